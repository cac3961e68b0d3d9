/*
 * Four public float margins; the constructor sets all four to one value.
 */
package layout;

public class Spacing {

    public float left;
    public float top;
    public float right;
    public float bottom;

    public Spacing(float all) {
        this.left = all;
        this.top = all;
        this.right = all;
        this.bottom = all;
    }
}

/*
 * Holds spring parameters; DEFAULT has tension 176 and friction 26, and since the constructor
 * leaves stiffness and damping at 0.0, DEFAULT prints
 * "tension,friction=[176.0,26.0]stiffness,damping=[0.0,0.0]".
 */
package app.spring;

public class SpringConfig {
    public static SpringConfig DEFAULT = new SpringConfig(176.0, 26.0);
    public int count;
    public double damping;
    public double friction;
    public double stiffness;
    public double tension;

    public SpringConfig(double tension, double friction) {
        this.tension = tension;
        this.friction = friction;
        this.count = 0;
    }

    @Override
    public String toString() {
        return "tension,friction=[" + this.tension + "," + this.friction + "]stiffness,damping=[" + this.stiffness + "," + this.damping + "]";
    }
}

/*
 * Makes a TypedArray AutoCloseable for try-with-resources: close() recycles this object, and the
 * wrapped array is kept in mBase.
 */
package android.content.res;

public class TypedArrayBox extends TypedArray implements AutoCloseable {
    protected final TypedArray mBase;

    @Override
    public void close() {
        recycle();
    }

    public TypedArrayBox(TypedArray base) {
        super(base.getResources());
        this.mBase = base;
    }
}

/*
 * Abstract get/set pair for one named float property of a T; subclasses supply both accessors.
 */
package app.animation;

/**
 * 一个属性 setter 和 getter
 */
public abstract class FloatAccessor<T> {
    /**
     * 属性名称
     */
    final String name;

    public FloatAccessor(String name) {
        this.name = name;
    }

    public abstract float getValue(T object);
    public abstract void setValue(T object, float value);
}

/*
 * Mutable box around one float, starting at the constructor's value and changed only through
 * setValue.
 */
package app.animation;

/**
 * 获取和设置 value
 */
public final class FloatHolder {
    /**
     * 浮点数值
     */
    private float value = 0f;

    public FloatHolder(float value) {
        setValue(value);
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

}

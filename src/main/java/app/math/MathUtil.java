/*
 * Static helpers that scale by twice a square root or return unchanged.
 */
package app.math;

public class MathUtil {
    public static double scaleBySqrt(double value, double factor) {
        // Example: value 3 with factor 4 gives 3 × (2 × 2) = 12; a negative factor gives NaN.
        return value * (Math.sqrt(factor) * 2.0);
    }

    public static double identity(double value) {
        return value;
    }
}

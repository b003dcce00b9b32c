/*
 * Computes the angle of the point (x, y) from the positive x axis, in radians from -π to π, and
 * the same angle in degrees; x comes first, unlike Math.atan2.
 */
package unnamed;

public final class AngleUtils {

    /**
     * The left half adds or subtracts π by the sign of y, so (-1, 1) gives atan(-1) + π = 3π/4;
     * the origin gives 0.
     */
    public static double atan2(double x, double y) {
        double result = 0.0;
        if (x == 0.0) {
            if (y == 0.0) {
                return result;
            } else if (y > 0.0) {
                return Math.PI / 2.0;
            } else {
                return -Math.PI / 2.0;
            }
        } else if (x > 0) {
            result = Math.atan(y / x);
        } else if (x < 0.0) {
            if (y >= 0.0) {
                result = Math.atan(y / x) + Math.PI;
            } else {
                result = Math.atan(y / x) - Math.PI;
            }
        }
        return result;
    }

    public static double atan2Degrees(double x, double y) {
        double result = atan2(x, y);
        return ((result * 180.0) / Math.PI);
    }

}

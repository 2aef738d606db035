/**
 * atan2 and acos, which CLDC 1.1's Math lacks. Results in radians.
 */
public class MathUtils {
	private static double atan(double x) {
		if (x < 0) {
			// atan is odd, so negative inputs reuse the positive case.
			return -atan(-x);
		}
		if (x > 1) {
			// For x > 1, atan(x) = pi/2 - atan(1/x), which keeps x within 0..1.
			return Math.PI / 2 - atan(1 / x);
		}
		// halve the angle twice, so |x| <= 0.2 and the series converges fast
		x = x / (1 + Math.sqrt(1 + x * x));
		x = x / (1 + Math.sqrt(1 + x * x));
		double sum = 0;
		double term = x;
		// Twelve odd-power terms; 4 * sum undoes the two halvings.
		for (int n = 1; n < 24; n += 2) {
			sum += term / n;
			term = -term * x * x;
		}
		return 4 * sum;
	}

	public static double atan2(double y, double x) {
		if (x > 0) {
			return atan(y / x);
		}
		if (x < 0) {
			return y >= 0 ? atan(y / x) + Math.PI : atan(y / x) - Math.PI;
		}
		if (y > 0) {
			return Math.PI / 2;
		}
		return y < 0 ? -Math.PI / 2 : 0;
	}

	public static double acos(double x) {
		// x must lie within -1..1, or sqrt gives NaN.
		return atan2(Math.sqrt(1 - x * x), x);
	}
}

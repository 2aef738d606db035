/**
 * Perspective map between code modules (column, row) and image pixels, fixed by the centres of
 * the four corner marks CodeLocator finds. In module units the code is 11 x 11: the data grid
 * is columns 0..8, rows 0..10; column 10 holds the long bar (rows 2..8) with the small mark at
 * row 0 beyond one end and the wide bar (columns 6..10, row 10) beyond the other; single-module
 * marks sit at columns 0 of rows 0 and 10. The corners passed are, in order, the mark at (0, 0),
 * the small mark at (10, 0), the wide bar's centre (8, 10) and the mark at (0, 10).
 */
public class GridTransform {
	private static final int[] MODULES = { 0, 0, 10, 0, 8, 10, 0, 10 };

	// x = (h0 u + h1 v + h2) / (h6 u + h7 v + 1), y = (h3 u + h4 v + h5) / (h6 u + h7 v + 1)
	private double[] h = new double[8];

	/** toModules false maps a module to its pixel, true maps a pixel back to module units. */
	public GridTransform(int xa, int ya, int xb, int yb, int xc, int yc, int xd, int yd, boolean toModules) {
		int[] image = { xa, ya, xb, yb, xc, yc, xd, yd };
		int[] from = toModules ? image : MODULES;
		int[] to = toModules ? MODULES : image;
		// Eight unknowns h0..h7 and two equations per corner; column 8 holds the right-hand side.
		double[][] m = new double[8][9];
		for (int i = 0; i < 4; i++) {
			double u = from[2 * i], v = from[2 * i + 1], x = to[2 * i], y = to[2 * i + 1];
			double[] r1 = m[2 * i], r2 = m[2 * i + 1];
			// These rows come from x (h6 u + h7 v + 1) = h0 u + h1 v + h2, rearranged, and
			// likewise for y.
			r1[0] = u; r1[1] = v; r1[2] = 1; r1[6] = -u * x; r1[7] = -v * x; r1[8] = x;
			r2[3] = u; r2[4] = v; r2[5] = 1; r2[6] = -u * y; r2[7] = -v * y; r2[8] = y;
		}
		// Gaussian elimination with partial pivoting
		for (int c = 0; c < 8; c++) {
			int best = c;
			for (int r = c + 1; r < 8; r++) {
				if (Math.abs(m[r][c]) > Math.abs(m[best][c])) {
					best = r;
				}
			}
			// Moving the largest pivot up keeps rounding errors small.
			double[] t = m[c]; m[c] = m[best]; m[best] = t;
			if (m[c][c] == 0) {
				return; // corners in a line: every point maps to 0,0
			}
			// Clears the column in every other row as well, so each row ends with a single
			// unknown.
			for (int r = 0; r < 8; r++) {
				if (r != c) {
					double f = m[r][c] / m[c][c];
					for (int k = c; k < 9; k++) {
						m[r][k] -= f * m[c][k];
					}
				}
			}
		}
		for (int c = 0; c < 8; c++) {
			// Only the diagonal is left, so each unknown is its row's right side divided by its
			// pivot.
			h[c] = m[c][8] / m[c][c];
		}
	}

	public Point apply(int u, int v) {
		// A w of 0 lies on the horizon line and maps to 0,0.
		double w = h[6] * u + h[7] * v + 1;
		Point p = new Point();
		if (w != 0) {
			// Rounds half up: 2.5 gives 3 and -2.5 gives -2.
			p.x = (int) Math.floor((h[0] * u + h[1] * v + h[2]) / w + 0.5);
			p.y = (int) Math.floor((h[3] * u + h[4] * v + h[5]) / w + 0.5);
		}
		return p;
	}
}

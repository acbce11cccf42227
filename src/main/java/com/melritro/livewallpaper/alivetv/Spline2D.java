/*
 * Builds a natural cubic spline through 2D control points, with one set of segment cubics per
 * axis, and samples it by a swing value. The constructor splits the points into x and y
 * coordinates and passes each to Curve.calcCurve. getPositionAt maps its argument onto the
 * segments and evaluates both axes' Cubic at the same local parameter. At least two control points
 * are needed.
 */
package com.melritro.livewallpaper.alivetv;

public final class Spline2D {
	private final Cubic[] x;
	private final Cubic[] y;

	private int count;
	private float[] positionTemp = new float[2];
	
	
	public Spline2D(final float[][] controlPoints) {
		count = controlPoints.length;
		float[] xCoords = new float[count];
		float[] yCoords = new float[count];
		for (int i = 0; i < count; i++) {
			xCoords[i] = controlPoints[i][0];
			yCoords[i] = controlPoints[i][1];
		}
		x = Curve.calcCurve(count - 1, xCoords);
		y = Curve.calcCurve(count - 1, yCoords);		
	}
	
	public final float[] getPositionAt(double t) {
		// Maps t from -maxSwing..maxSwing onto 0..count-1; e.g. count 5 and t 0 give fraction 0.5
		// and t 2, the start of segment 2.
		double fraction = (float) ((MainThread.maxSwing + t) / (MainThread.maxSwing * 2d));
		t = fraction * (count - 1);
		// The same array is returned on every call, so callers must copy it before calling again.
		// clamp to the valid segment range
		if (t < 0d) {
			t = 0d;
		}
		if (t >= count - 1) {
			// t equal to count-1 would index one past the last segment, so it is pulled just below
			// and the last cubic is evaluated near u = 1.
			t = count - 1 - Math.ulp(count - 1);
		}
		final int i = (int) t;
		t -= i;

		positionTemp[0] = (float) x[i].eval(t);
		positionTemp[1] = (float) y[i].eval(t);
		return positionTemp;
	}

	static final class Cubic {
		private final float constant;
		private final float linear;
		private final float quadratic;
		private final float cubic;

		Cubic(final float c, final float l, final float q, final float cb) {
			constant = c;
			linear = l;
			quadratic = q;
			cubic = cb;
		}

		/**
		 * Horner form of constant + linear·u + quadratic·u² + cubic·u³, with u in 0..1 within a
		 * segment.
		 */
		final double eval(double u) {
			return (((cubic * u) + quadratic) * u + linear) * u + constant;
		}
	}
	
	private static final class Curve {
		/**
		 * Solves the tridiagonal system for the slope D at each point (2 on the diagonal at the
		 * ends, 4 inside). gamma and delta come from forward elimination, and D from back
		 * substitution. Each segment then becomes a cubic that starts at x[i] with slope D[i] and
		 * ends at x[i+1] with slope D[i+1].
		 */
		static final Cubic[] calcCurve(int n, final float[] x) {
			final float[] gamma = new float[n + 1];
			float[] delta = new float[n + 1];
			float[] D = new float[n + 1];
			int i;
			gamma[0] = 0.5f;
			for (i = 1; i < n; i++) {
				gamma[i] = 1 / (4 - gamma[i - 1]);
			}
			gamma[n] = 1 / (2 - gamma[n - 1]);

			delta[0] = 3 * (x[1] - x[0]) * gamma[0];
			for (i = 1; i < n; i++) {
				delta[i] = (3 * (x[i + 1] - x[i - 1]) - delta[i - 1]) * gamma[i];
			}
			delta[n] = (3 * (x[n] - x[n - 1]) - delta[n - 1]) * gamma[n];

			D[n] = delta[n];
			for (i = n - 1; i >= 0; i--) {
				D[i] = delta[i] - gamma[i] * D[i + 1];
			}

			/* now compute the coefficients of the cubics */
			Cubic[] cubics = new Cubic[n];
			for (i = 0; i < n; i++) {
				cubics[i] = new Cubic(x[i], D[i], 3 * (x[i + 1] - x[i]) - 2 * D[i] - D[i + 1], 2
					* (x[i] - x[i + 1]) + D[i] + D[i + 1]);
			}
			return cubics;
		}
	}
	
}

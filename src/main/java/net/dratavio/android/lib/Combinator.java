/*
 * Enumerates candidate circles on a W by H surface as an 11 by 11 by 9 grid of center x, center y
 * and radius. It calls the supplied function once for each circle that lies fully inside the
 * surface, then logs the time spent.
 */
package net.dratavio.android.lib;

import android.util.Log;

/**
 * Class to generate combinations of state variables.
 * 
 */
public class Combinator {

	public interface CombinationFunction {
		void apply(float x, float y, float r);
	}

	private static final String TAG = "Combinator";

	final int center_x0;
	final int center_y0;
	final int radius;
	final int width;
	final int height;


	/**
	 * Constructor.
	 * 
	 * @param W the width of the surface
	 * @param H the height of the surface
	 * @param R acceptable radius
	 */
	public Combinator(int W, int H, int R) {
		this.width = W;
		this.height = H;
		this.radius = R;
		this.center_x0 = W >> 1;
		this.center_y0 = H >> 1;
	}


	public void generate(CombinationFunction func) {
		long start = System.currentTimeMillis();

		int counter = 0;
		int x_span = 11;
		int y_span = 11;
		int r_span = 9;
		// Both center offsets span 12% of the width around the middle; for W=640 the x step is
		// 76.8/10 = 7.68, running from 281.6 to 358.4.
		float x_range = width * 0.12f;
		float y_range = width * 0.12f;
		// Radii shrink from R to 0.94R; R=200 steps down by 1.5 to 188.
		float r_range = radius * 0.06f;

		float x_incr = x_range / (x_span - 1.0f);
		float y_incr = y_range / (y_span - 1.0f);
		float r_incr = r_range / (r_span - 1.0f);

		for (int i = 0; i < x_span; i++) {
			for (int j = 0; j < y_span; j++) {
				for (int k = 0; k < r_span; k++) {
					float x0 = (center_x0 - x_range / 2.0f) + i * x_incr;
					float y0 = (center_y0 - y_range / 2.0f) + j * y_incr;
					float r = radius - k * r_incr;

					if (x0 + r > width || x0 - r < 0 || y0 + r > height || y0 - r < 0) {
						continue;
					}
					counter++;
					func.apply(x0, y0, r);
				}
			}
		}
		long end = System.currentTimeMillis();

		long duration = end - start;
		Log.d(TAG, "generate took " + duration + "(ms) for " + counter + " attempts");
		Log.d(TAG, "avg attempt cost :  " + (double) duration / counter + "(ms)");
	}

}

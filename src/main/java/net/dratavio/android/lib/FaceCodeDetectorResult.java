/*
 * Extends the ZXing detector result with the best-scoring State, which FaceCodeDecoder needs to
 * position its sampler.
 */
package net.dratavio.android.lib;

import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;

public class FaceCodeDetectorResult extends DetectorResult {
	private State best;

	public FaceCodeDetectorResult(BitMatrix bits, ResultPoint[] points, State best) {
		super(bits, points);
		this.best = best;
	}


	public State getBest() {
		return best;
	}
}

/*
 * Keeps a binarized image and, on each detect call, runs a fresh PatternFinder over it and returns
 * that finder's result.
 */
package net.dratavio.android.lib;

import com.google.zxing.DecodeHintType;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

/**
 * Finds the FaceCode pattern in a binarized image.
 */
public class FaceCodeDetector {
	private final BitMatrix image;

	public FaceCodeDetector(BitMatrix image) {
		this.image = image;
	}

	public FaceCodeDetectorResult detect(Map<DecodeHintType, ?> hints) {
		return new PatternFinder(image).find();
	}
}

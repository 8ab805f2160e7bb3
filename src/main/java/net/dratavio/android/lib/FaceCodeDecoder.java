/*
 * Reads the bits of a circular code from a binarized image, given the center, radius and angle of
 * the best detected State. It samples every sector and corona into a Code, rotates the sectors so
 * the single all-zero sector comes first, overwrites corona 2 with a fixed pattern, checks corona
 * 1 and returns the nibbles as a letter string.
 */
package net.dratavio.android.lib;

import android.util.Log;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;

import java.util.Arrays;

public class FaceCodeDecoder {
	private static final String TAG = "FaceCodeDecoder";

	/**
	 * Convert the detected barcode to a string.
	 * 
	 * @param bits the bits to parse
	 * @param best the detected code position
	 * @return eventual result
	 * @throws ChecksumException
	 * @throws FormatException
	 */
	public DecoderResult decode(BitMatrix bits, State best) throws ChecksumException, FormatException {

		// SAMPLER
		// -------
		InterpolatingBitMatrix data = new InterpolatingBitMatrix(bits);
		Sampler.SamplerFactory sf = new Sampler.SamplerFactory();
		Sampler sampler = sf.sampler(data, best.center_x, best.center_y, best.radius, best.degreeOffset);

		int sectorsInCircle = sampler.getSectorsInCircle();
		int samplesOnCirc = sampler.getSamplesOnCirc();
		int coronasNumber = sampler.getCoronasNumber();
		int samplesOnRadius = sampler.getSamplesOnRadius();
		float[] transport = Sampler.createTransport();
		float threshold = 0.5f;
		Code code = new Code();

		for (int s = 0; s < sectorsInCircle; s++) {
			for (int k = 0; k < samplesOnCirc; k++) {
				for (int c = 0; c < coronasNumber; c++) {
					for (int t = 0; t < samplesOnRadius; t++) {
						sampler.getPoint(s, c, k, t, transport);
						float value = sampler.getValue(transport);
						boolean shouldBeWhite = value > threshold;
						// Samples are thresholded at 0.5, and each one overwrites its cell, so a
						// cell ends with its last sample, the one at the highest k and t.
						code.set(s, c, shouldBeWhite);
					}
				}
			}
		}


		Code corrected = rotate(code, sectorsInCircle);
		corrected.setCorona(2, "001010101010101010101010101010101010");

		checkCrc(corrected);

		String text = corrected.asMessage();
		return new DecoderResult(null, text, null, null);
	}


	private void checkCrc(Code code) throws ChecksumException {
		int corona = 1;
		boolean special = code.isSpecial(corona);
		boolean validate = code.validate(corona);
		String crc32 = code.crc32Hex(corona);
		int cmpCrc = code.cmpCrc(corona);
		Log.d(TAG, "special : " + special);
		Log.d(TAG, "validate : " + validate);
		Log.d(TAG, "crc32 : " + crc32);
		Log.d(TAG, "crcCmp : " + cmpCrc);
		// Corona 1 passes if it matches the alternating pattern or if its 4-bit CRC field agrees.
		if (special || validate) {
			return; // OK
		}

		throw ChecksumException.getChecksumInstance();
	}


	private Code rotate(Code code, int sectorsInCircle) throws FormatException {

		String msg = code.asMessage();
		int[] nibbles = code.asIntArray();
		int cnt = 0;
		for (int s = 0; s < sectorsInCircle; s++) {
			if( 0 == nibbles[s]) {
				cnt++;
			}
		}
		Log.d(TAG, "NIBBLES: " + Arrays.toString(nibbles));
		// Zero or several all-zero sectors leave the start ambiguous, so decoding fails with
		// FormatException.
		if (1 != cnt) {
			throw FormatException.getFormatInstance();
		}
		int os = msg.indexOf("A");

		// OUTPUT
		// ------
		Code result = new Code();

		for (int s = 0; s < sectorsInCircle; s++) {
			for (int c = 0; c < Geometry.CORONAS_NUMBER; c++) {
				// New sector s reads old sector s + os, wrapping around; with the zero nibble at
				// sector 5 of 36, new sector 0 is old 5 and new sector 31 is old 0.
				boolean b = code.get((s + os) % sectorsInCircle, c);
				result.set(s, c, b);
			}
		}
		return result;
	}

}

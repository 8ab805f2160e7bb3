/*
 * Classifies a point of the ringed, sectored pattern, given its distance as a fraction of the
 * outer radius and its angle, as Inside, Outside, a fixed White or Black cell, or a User cell. The
 * two constructor flags choose the variant, and getExpectedMatches counts the fixed cells it
 * yields. asImage draws the pattern by calling type() for every ring and sector, so the picture
 * always follows the same rules.
 */
package net.dratavio.android.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

// è un bruttissimo utilizzo dello strategy pattern.
public class PointInfoTypePicker {

	/**
	 * When false, sector 0 breaks the black and white alternation of the first and third rings.
	 */
	private final boolean symmetric;
	private final boolean moreUser;

	public PointInfoTypePicker(final boolean moreUser,
			final boolean sym) {

		this.moreUser = moreUser;
		symmetric = sym;
	}

	/**
	 * Bands compare projRatio with Geometry's float barriers widened to double, so asImage passing
	 * the same barriers lands exactly on each band's upper bound. Sectors are 10 degrees wide, so
	 * an angle of 0–359 gives sectorIndex 0–35.
	 */
	public PointInfoType type(double projRatio, double angle) {

		// settori da 10 gradi
		final int sectorIndex = (int) angle / Geometry.SECTOR_DEGREES;
		if (projRatio <= Geometry.BARRIER_0) {
			return PointInfoType.Inside;
		}
		else if (Geometry.BARRIER_0 < projRatio && projRatio <= Geometry.BARRIER_1) {
			// Because && binds before ||, odd sectors are White, and sector 0, though even, is
			// White too when the picker is not symmetric.
			if (sectorIndex % 2 == 1 || !symmetric && sectorIndex == 0) {
				return PointInfoType.White;
			}
			else {
				return PointInfoType.Black;
			}
		}
		else if (Geometry.BARRIER_1 < projRatio && projRatio <= Geometry.BARRIER_2) {
			return PointInfoType.User;
		}
		else if (Geometry.BARRIER_2 < projRatio && projRatio <= Geometry.BARRIER_3) {
			if (moreUser) {
				return PointInfoType.User;
			}
			else {
				if (sectorIndex % 2 == 1 || !symmetric && sectorIndex == 0) {
					return PointInfoType.White;
				}
				else {
					return PointInfoType.Black;
				}
			}
		}
		else if (Geometry.BARRIER_3 < projRatio && projRatio <= Geometry.BARRIER_4) {
			// The outermost fixed ring reverses the inner alternation: even sectors are White and
			// odd ones Black, with no exception for sector 0.
			if (sectorIndex % 2 == 0) {
				return PointInfoType.White;
			}
			else {
				return PointInfoType.Black;
			}
		}

		else if (Geometry.BARRIER_4 < projRatio) {
			return PointInfoType.Outside;
		}
		else {
			// Reached only when projRatio is NaN, since every comparison with NaN is false.
			throw new RuntimeException("caso impossibile");
		}
	}

	public boolean isFixedCorona(int i) {
		
		// Counts the same rings as getFixedCoronas: with moreUser only 0 and 3 are fixed,
		// otherwise 0, 2 and 3 are.
		return i == 0 || i == 3 || (!moreUser && i == 2); 
	}
	public int getExpectedMatches() {
		// Worked with 36 sectors: symmetric without moreUser gives 36*3-2 = 106, symmetric with
		// moreUser gives 36*2-1 = 71, and asymmetric without moreUser gives 108.
		return Geometry.sectorsInCircle()*getFixedCoronas()-(symmetric? (moreUser?1:2):0);
	}

	public int getFixedCoronas() {
		return moreUser? 2 : 3;
	}
	
	void saveAsPng(int outsideLength)
	{
		Bitmap out = asImage(outsideLength);

		Utils.saveToSd(out, "detector_pattern");
	}

	public Bitmap asImage(int outsideLength) {
		int maxRay = outsideLength >> 1;
		Bitmap bmp = Bitmap.createBitmap(outsideLength, outsideLength, Bitmap.Config.ARGB_8888);
		Canvas c  = new Canvas(bmp);
		Paint p = new Paint();
		p.setStyle(Paint.Style.FILL);
		p.setAntiAlias(true);

		float[] arr = Geometry.BARRIERS;
		int sectorNum = Geometry.sectorsInCircle();
		int barriersNumber = arr.length;
		
		for (int i = 0; i < sectorNum; i++) {
			// Wedges go from the last barrier inward as filled pies, so each smaller wedge paints
			// over the centre of the larger one and only a ring of each colour is left; arr[0] is
			// drawn last.
			for (int j = 1; j <= barriersNumber; j++) {
				double ratio = arr[barriersNumber - j];
				float valFloat = (float)Math.ceil(maxRay*ratio);
				RectF rf = new RectF(maxRay - valFloat, maxRay - valFloat, maxRay + valFloat, maxRay + valFloat);
				int startAngle = i * Geometry.SECTOR_DEGREES;
				PointInfoType pit = type(ratio, startAngle);
				int pitColor;
				switch (pit) {
				case White:
					pitColor = Color.WHITE;
					break;
				case User:
					pitColor = Color.BLUE;
					break;
				case Black:
					pitColor = Color.BLACK;
					break;
				// Inside and Outside come out gray.
				default:
					pitColor = Color.GRAY;
				}
				p.setColor(pitColor );
				c.drawArc(rf, startAngle, Geometry.SECTOR_DEGREES, true, p);
			}
			
		}
		return bmp;
	}
}

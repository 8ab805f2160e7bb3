/*
 * Precomputes image coordinates of evenly spread sample points in every sector and ring of a
 * circle, then reads interpolated values at them from an InterpolatingBitMatrix. SamplerFactory
 * caches the cosine and sine of each angular sample per rotation offset, and sampler() turns them
 * into one flat float array owned by the new Sampler. getPoint copies one sample's four floats
 * into a caller buffer, typically from createTransport, and getValue reads the matrix there.
 */
package net.dratavio.android.lib;

import java.util.HashMap;

public class Sampler {

	private int sectorsInCircle  = Geometry.sectorsInCircle();
	private int coronasNumber  = Geometry.CORONAS_NUMBER;
	private int samplesOnCirc;
	private int samplesOnRadius;
	private int samplesInSector;
	private int samplesInSubSector;
	private float[] points;
	private InterpolatingBitMatrix matrix;
	/**
	 * points contiene 4 float per campione (x, y, rapporto sul raggio, angolo in gradi),
	 * ordinati per settore, campione sulla circonferenza, corona, campione sul raggio.
	 */
	private Sampler(int samplesOnCirc, int samplesOnRadius, float[] points, InterpolatingBitMatrix matrix) {
		super();
		this.samplesOnCirc = samplesOnCirc;
		this.samplesOnRadius = samplesOnRadius;
		// Strides into points, counted in samples: one sector holds
		// samplesOnCirc*samplesOnRadius*coronas samples, and one angular sample holds
		// coronas*samplesOnRadius.
		samplesInSector = samplesOnCirc * samplesOnRadius * coronasNumber;
		samplesInSubSector = coronasNumber * samplesOnRadius;
		this.points = points;
		this.matrix = matrix;
	}

	/**
	 * @return quanti campioni ci sono in ogni area (settore e corona)
	 */
	public int getSamplesPerArea() {
		
		return samplesOnCirc * samplesOnRadius;
	}
	
	public void getPoint(int sector, int s, int i, int c, float[] outpoint) {
		// Here s is the ring and i the angular sample. Example with 1 angular sample, 2 radial
		// samples and 4 rings: sector 1, ring 2, angular sample 0, radial sample 1 gives 8 + 0 + 4
		// + 1 = 13, so floats 52 to 55 are copied.
		int offset = (sector*samplesInSector)+(i*samplesInSubSector)+(s*samplesOnRadius)+(c);
		outpoint[0] = points[4*offset];
		outpoint[1] = points[4*offset+1];
		outpoint[2] = points[4*offset+2];
		outpoint[3] = points[4*offset+3];
	}
	
	public float getValue(float x, float y) {
		return matrix.get(x, y);
	}

	public float getValue(float[] point) {
		return getValue(point[0], point[1]);
	}
	
	public int getSamplesOnCirc() {
		return samplesOnCirc;
	}

	public void setSamplesOnCirc(int samplingRatioS) {
		this.samplesOnCirc = samplingRatioS;
	}

	public int getSamplesOnRadius() {
		return samplesOnRadius;
	}

	public void setSamplesOnRadius(int samplingRatioR) {
		this.samplesOnRadius = samplingRatioR;
	}

	public int getSectorsInCircle() {
		return sectorsInCircle;
	}

	public void setSectorsInCircle(int sectorsInCircle) {
		this.sectorsInCircle = sectorsInCircle;
	}

	public int getCoronasNumber() {
		return coronasNumber;
	}

	public void setCoronasNumber(int coronasNumber) {
		this.coronasNumber = coronasNumber;
	}
	
	/**
	 * Each index is checked against its own range, then passed on in getPoint's order, so c fills
	 * the ring slot and q the radial slot.
	 */
	public void getPointChecked(int s, int c, int i, int q, float[] outpoint) {
		if (!(s>=0 && s < sectorsInCircle))
			throw new RuntimeException("sector out of range: [0," + sectorsInCircle + ")");

		if (!(c>=0 && c < coronasNumber))
			throw new RuntimeException("corona out of range: [0," + coronasNumber + ")");

		if (!(i>=0 && i < samplesOnCirc))
			throw new RuntimeException("sampleOnCirc out of range: [0," + samplesOnCirc + ")");

		if (!(q>=0 && q < samplesOnRadius))
			throw new RuntimeException("sampleOnRadius out of range: [0," + samplesOnRadius + ")");
		
		getPoint(s, c, i, q, outpoint);
	}
	
	/**
	 * A reusable buffer for the four floats getPoint writes, so repeated reads need no new array.
	 */
	public static float[] createTransport() {
		return new float[4];
		}

	public static class SamplerFactory {

		/**
		 * Angle tables keyed by rotation offset; each is built once and shared by every Sampler
		 * made with that offset.
		 */
		private HashMap<Float, float[]> cossin = new HashMap<Float, float[]>();
		private int samplesOnCirc;
		private int samplesOnRadius;

		/**
		 * The setters are private, so a factory samples once per sector along the circle and once
		 * per ring along the radius.
		 */
		public SamplerFactory() {
			setSamplesOnCirc(1);
			setSamplesOnRadius(1);
		}

		private void setSamplesOnCirc(int samplesOnCirc) {
			this.samplesOnCirc = samplesOnCirc;
		}

		private void setSamplesOnRadius(int samplesOnRadius) {
			this.samplesOnRadius = samplesOnRadius;
		}

		// per ogni campione sulla circonferenza: coseno, seno, angolo in gradi (senza offset), angolo in radianti (con offset)
		private float[] getOrCreate(float offset) {
			float[] cossin2 = cossin.get(offset);
			if (cossin2 == null) {
				cossin2 = new float[samplesOnCirc * Geometry.sectorsInCircle() * 4];
				cossin.put(offset, cossin2);

				int index = 0;

				// No sample lands on a sector border: with 10-degree sectors and one sample, tmp
				// is 5 and the sample sits mid-sector, and with four samples they sit at +2, +4,
				// +6 and +8.
				float tmp = Geometry.SECTOR_DEGREES / (samplesOnCirc + 1.0f);
				int sectorsInCircle = Geometry.sectorsInCircle();
				for (int indexSectors = 0; indexSectors < sectorsInCircle; indexSectors++) {
					int startingAngle = Geometry.SECTOR_DEGREES * indexSectors;

					for (int sample = 1; sample <= samplesOnCirc; sample++) {
						// sottocampionamento: il settore è diviso in samplesOnCirc+1 parti uguali
						float phi = startingAngle + tmp * sample;
						float phi1 = (float) (Math.toRadians(phi + offset));
						cossin2[index * 4] = (float) Math.cos(phi1);
						cossin2[index * 4 + 1] = (float) Math.sin(phi1);
						// The degree value leaves out the offset so it stays relative to the
						// pattern, while cosine and sine use the rotated angle for image
						// positions.
						cossin2[index * 4 + 2] = phi;
						cossin2[index * 4 + 3] = phi1;
						index++;
					}
				}

			}
			return cossin2;

		}

		public Sampler sampler(InterpolatingBitMatrix matrix, float cx, float cy, float outsideRadius, float offset) {
			float cossin[] = getOrCreate(offset);
			int h = matrix.getHeight();
			int l = matrix.getWidth();
			
			// Only a circle crossing the left or top edge is rejected; one crossing the right or
			// bottom edge goes ahead unchanged.
			if (cx - outsideRadius < 0 || cy - outsideRadius < 0) {
				throw new RuntimeException("raggio fuori range piccolo!");
			}
			else if (cx + outsideRadius > l || cy + outsideRadius > h) {
				// raggio fuori range grande: tollerato
			}
			
			float[] points = new float[samplesOnCirc * Geometry.sectorsInCircle() * samplesOnRadius * Geometry.CORONAS_NUMBER * 4];
			Sampler sampler = new Sampler(samplesOnCirc, samplesOnRadius, points, matrix);
			
			// Radial samples sit k*tmp above the ring's inner barrier for k from 1 to
			// samplesOnRadius; with one sample that is half of CORONA_OVER_RADIUS_RATIO.
			float tmp = Geometry.CORONA_OVER_RADIUS_RATIO / (1.0f + samplesOnRadius);
			int sectorsInCircle = Geometry.sectorsInCircle();
			int index = 0;
			int index2 = 0;
			for (int sector = 0; sector < sectorsInCircle; sector++) {
				for (int circSample = 0; circSample < samplesOnCirc; circSample++) {
					// index walks the angle table in the sector-then-sample order it was built in,
					// while index2 fills points in the order getPoint's strides assume.
					int cossinIndex = index * 4;
					index++;
					float cos1 = cossin[cossinIndex];
					float sin1 = cossin[cossinIndex + 1];
					float ang1 = cossin[cossinIndex + 2];
					for (int corona = 0; corona < Geometry.CORONAS_NUMBER; corona++) {
						float innerBarrier = Geometry.inBarrier(corona);
						for (int radialSample = 1; radialSample <= samplesOnRadius; radialSample++) {
							int pointIndex = index2 * 4;
							index2++;
							float insidePoint = radialSample * tmp + innerBarrier;
							float dist = insidePoint * outsideRadius;
							points[pointIndex] = dist * cos1 + cx;
							points[pointIndex + 1] = dist * sin1 + cy;
							points[pointIndex + 2] = insidePoint;
							points[pointIndex + 3] = ang1;
						}
					}
				}

			}
			return sampler;
		}

	}
}

/*
 * Scores one candidate State by summing, per sector and corona cell, how well the sampled points
 * in the fixed coronas agree with the black or white the picker expects there. accumulate fills
 * the sums from a Sampler and a PointInfoTypePicker. The summary methods then count evaluated
 * cells, total the energy and count cells over 0.5, while matchingPoints turns chosen samples into
 * ResultPoints. PointsFilter subclasses decide which samples matchingPoints keeps.
 */
package net.dratavio.android.lib;

import com.google.zxing.ResultPoint;

import java.util.List;

public class EnergyAccumulator {

	/**
	 * Caches the sampler's four loop sizes and the last index of each, so subclasses can test for
	 * edge samples without asking the sampler again.
	 */
	static public abstract class PointsFilter {
		protected final int sectorsInCircle;
		protected final int samplesOnCirc;
		protected final int coronasNumber;
		protected final int samplesOnRadius;
		protected final int s_lim;
		protected final int k_lim;
		protected final int c_lim;
		protected final int t_lim;

		public PointsFilter(Sampler sampler) {
			this.sectorsInCircle = sampler.getSectorsInCircle();
			this.samplesOnCirc = sampler.getSamplesOnCirc();
			this.coronasNumber = sampler.getCoronasNumber();
			this.samplesOnRadius = sampler.getSamplesOnRadius();
			this.s_lim = sectorsInCircle - 1;
			this.k_lim = samplesOnCirc - 1;
			this.c_lim = coronasNumber - 1;
			this.t_lim = samplesOnRadius - 1;
		}

		public abstract boolean accept(int s, int k, int c, int t, boolean matched);
	}

	public static class ExternalCircPointsFilter extends PointsFilter {
		public ExternalCircPointsFilter(Sampler sampler) {
			super(sampler);
		}

		@Override
		public boolean accept(int s, int k, int c, int t, boolean matched) {
			// Keeps only the outermost sample of each sector, the last point along the circle,
			// corona and radius; matched is ignored.
			return k == k_lim && c == c_lim && t == t_lim;
		}
	}

	/**
	 * Sums and hit counts are flat arrays indexed by sector times CORONAS_NUMBER plus corona.
	 */
	float[] energy;
	int[] counts;
	private State state;

	public EnergyAccumulator(State state) {
		this.energy = new float[Geometry.CORONAS_NUMBER * Geometry.sectorsInCircle()];
		this.counts = new int[energy.length];
		this.state = state;
	}


	public State getState() {
		return state;
	}


	/**
	 * Accumulates energy for current state for points from the fixed coronas only.
	 */
	public void accumulate(Sampler sampler, PointInfoTypePicker pit) {
		int sectorsInCircle = sampler.getSectorsInCircle();
		int samplesOnCirc = sampler.getSamplesOnCirc();
		int coronasNumber = sampler.getCoronasNumber();
		int samplesOnRadius = sampler.getSamplesOnRadius();
		float[] transport = Sampler.createTransport();

		for (int s = 0; s < sectorsInCircle; s++) {
			for (int k = 0; k < samplesOnCirc; k++) {
				for (int c = 0; c < coronasNumber; c++) {
					if (!pit.isFixedCorona(c)) {
						continue; // jump over coronas
					}
					for (int t = 0; t < samplesOnRadius; t++) {
						sampler.getPoint(s, c, k, t, transport);
						float value = sampler.getValue(transport);
						PointInfoType pt = pit.type(transport[2], transport[3]);

						// A Black point adds the sampled value, a White one adds its complement,
						// and any other type leaves the cell untouched, including its count.
						switch (pt) {
							case Black:
								this.add(s, c, value);
								break;
							case White:
								this.add(s, c, 1.0f - value);
								break;
						}
					}
				}
			}
		}

	}

	public void matchingPoints(Sampler sampler, PointInfoTypePicker pit, List<ResultPoint> acc,
			PointsFilter filter) {
		int sectorsInCircle = sampler.getSectorsInCircle();
		int samplesOnCirc = sampler.getSamplesOnCirc();
		int coronasNumber = sampler.getCoronasNumber();
		int samplesOnRadius = sampler.getSamplesOnRadius();
		float[] transport = Sampler.createTransport();

		for (int s = 0; s < sectorsInCircle; s++) {
			for (int k = 0; k < samplesOnCirc; k++) {
				for (int c = 0; c < coronasNumber; c++) {
					if (!pit.isFixedCorona(c)) {
						continue; // jump over coronas
					}
					for (int t = 0; t < samplesOnRadius; t++) {
						// Energy depends only on s and c, so every sample of a cell shares one
						// matched flag.
						float en = this.energy(s, c);
						boolean matched = matched(en);
						// With no filter every fixed-corona sample is kept; with no list the
						// points are computed but discarded.
						if (null != filter) {
							if (!filter.accept(s, k, c, t, matched)) {
								continue;
							}
						}
						sampler.getPoint(s, c, k, t, transport);
						if (null != acc) {
							acc.add(new ResultPoint(transport[0], transport[1]));
						}
					}
				}
			}
		}

	}


	public void add(int s, int c, float value) {
		int idx = idx(s, c);
		energy[idx] += value;
		counts[idx]++;
	}

	public float energy(int s, int c) {
		int idx = idx(s, c);
		return energy[idx];
	}

	private int idx(int s, int c) {
		return s * Geometry.CORONAS_NUMBER + c;
	}

	/**
	 * A total number of evaluated areas (total - not evaluated).
	 */
	public int getEvaluatedAreas() {
		int ret = 0;
		int n = counts.length;
		for (int i = 0; i < n; i++) {
			// A cell counts once it has received at least one add, whatever the values added.
			if (0 != counts[i]) {
				ret++;
			}
		}
		return ret;
	}

	public float getEnergySum() {
		float ret = 0;
		int n = counts.length;
		for (int i = 0; i < n; i++) {
			ret += energy[i];
		}
		return ret;
	}

	public int matches() {
		int ret = 0;
		int n = counts.length;
		for (int i = 0; i < n; i++) {
			if (matched(energy[i])) {
				ret++;
			}
		}
		return ret;
	}


	private boolean matched(float energy) {
		// The threshold applies to the raw sum, not to the sum divided by counts.
		return energy > 0.5;
	}

}

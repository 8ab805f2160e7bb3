/*
 * Locates a face code in a binary image by brute force. Every candidate circle from Combinator is
 * sampled through an interpolating view at several rotation offsets, and each sample is scored by
 * an EnergyAccumulator. The accumulator with the most matches wins when it reaches the expected
 * count. Otherwise, among those tied at the top match count, the one centred nearest the image
 * centre is chosen and no state is reported. The winner is then resampled to collect its matching
 * points for the result.
 */
package net.dratavio.android.lib;

import android.util.Log;
import android.util.SparseArray;

import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PatternFinder {
    private static final String TAG = "PatternFinder";

    private final BitMatrix bitMatrix;

    public PatternFinder(BitMatrix bitMatrix) {
        this.bitMatrix = bitMatrix;
    }

    public FaceCodeDetectorResult find() {
        // wrap original bit matrix to be have interpolated values
        final InterpolatingBitMatrix image = new InterpolatingBitMatrix(bitMatrix);

        int imgWidth = image.getWidth();
        int imgHeight = image.getHeight();
        final Sampler.SamplerFactory samplerFactory = new Sampler.SamplerFactory();
        final PointInfoTypePicker infoTypePicker = new PointInfoTypePicker(true, true);
        final List<EnergyAccumulator> accs = new ArrayList<EnergyAccumulator>();
        new Combinator(imgWidth, imgHeight, imgWidth >> 1).generate(new Combinator.CombinationFunction() {
            @Override
            public void apply(float center_x, float center_y, float radius) {
                // Offsets run -10, -6, -2, 2, 6, 10 degrees, so each candidate circle yields six
                // accumulators.
                for (float degreeOffset = -10f; degreeOffset <= 10f; degreeOffset += 4f) {
                    Sampler sampler = samplerFactory.sampler(image, center_x, center_y, radius, degreeOffset);
                    // Create EnergyAccumulator with the sampled pixels

                    EnergyAccumulator ea = new EnergyAccumulator(new State(center_x, center_y, radius, degreeOffset));
                    ea.accumulate(sampler, infoTypePicker);
                    accs.add(ea);
                }
            }
        });
        SparseArray<List<EnergyAccumulator>> accsByMatches = new SparseArray<List<EnergyAccumulator>>();
        EnergyAccumulator bestEnergy = null;
        EnergyAccumulator bestMatch  = null;
        for (EnergyAccumulator acc : accs) {
            // Strict comparisons keep the earliest accumulator on ties, for both energy and
            // matches.
            if (bestEnergy == null || acc.getEnergySum() > bestEnergy.getEnergySum()) {
                bestEnergy = acc;
            }

            int m = acc.matches();
            if (bestMatch == null || m > bestMatch.matches()) {
                bestMatch = acc;
            }
            // Grouping by match count lets the fallback branch look up every accumulator tied with
            // the best one.
            List<EnergyAccumulator> sameMatches = accsByMatches.get(m);
            if (sameMatches == null) {
                sameMatches = new ArrayList<EnergyAccumulator>();
                accsByMatches.put(m, sameMatches);
            }
            sameMatches.add(acc);
        }
        Log.d(TAG, "tentativi : " + accs.size());
        Log.d(TAG, "bE[energia] : " + bestEnergy.getEnergySum() + "/" + infoTypePicker.getExpectedMatches());
        Log.d(TAG, "bE[matches] : " + bestEnergy.matches()      + "/" + infoTypePicker.getExpectedMatches());
        Log.d(TAG, "bM[energia] : " + bestMatch.getEnergySum() + "/" + infoTypePicker.getExpectedMatches());
        Log.d(TAG, "bM[matches] : " + bestMatch.matches()      + "/" + infoTypePicker.getExpectedMatches());

        EnergyAccumulator ea = null;
        State state = null;

        // Reaching the picker's expected match count is the only case where a state is passed on;
        // below it, state stays null.
        if (bestMatch.matches() >= infoTypePicker.getExpectedMatches()) {
            // Enough matches found
            ea = bestMatch;
            state =  ea.getState();
        } else {
            // Find best coherence; no valid state is reported in this case
            List<NicePoints> nicePoints = new ArrayList<NicePoints>();
            for (EnergyAccumulator acc : accsByMatches.get(bestMatch.matches())) {
                nicePoints.add(new NicePoints(acc, imgWidth, imgHeight));
            }
            // Collections.min uses compareTo, picking the tied accumulator whose centre is closest
            // to the image centre.
            NicePoints bc = Collections.min(nicePoints);
            ea = bc.ea;
        }
        State bestState = ea.getState();

        // ricampione con i dati corretti
        Sampler sampler2 = samplerFactory.sampler(image, bestState.center_x, bestState.center_y, bestState.radius, bestState.degreeOffset);
        List<ResultPoint> matchingPoints = new ArrayList<ResultPoint>(100);
        ea.matchingPoints(sampler2, infoTypePicker, matchingPoints, new EnergyAccumulator.ExternalCircPointsFilter(sampler2));

        return new FaceCodeDetectorResult(bitMatrix, matchingPoints.toArray(new ResultPoint[matchingPoints.size()]), state);
    }

    private static class NicePoints implements Comparable<NicePoints> {
        private EnergyAccumulator ea;
        private int distance;

        NicePoints(EnergyAccumulator ea, int imgWidth, int imgHeight) {
            this.ea = ea;

            State bs = ea.getState();
            float center_x = bs.center_x;
            float center_y = bs.center_y;
            // Manhattan distance from the image centre, with each term truncated to int. In a
            // 640x480 image a centre at (300, 250) gives |320-300| + |240-250| = 30.
            distance = (int) Math.abs((imgWidth >> 1) - center_x) + (int) Math.abs((imgHeight >> 1) - center_y);
        }

        @Override
        public int compareTo(NicePoints another) {
            // Smaller distance sorts first; the subtraction stays small because distances are
            // bounded by the image size.
            return this.distance - another.distance;
        }
    }
}

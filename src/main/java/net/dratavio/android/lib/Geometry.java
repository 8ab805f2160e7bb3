/*
 * Holds the constants and small helpers for face-code ring geometry: a circle split into
 * fixed-degree sectors, and a sorted array of barrier fractions whose neighbouring pairs bound
 * each corona.
 */
package net.dratavio.android.lib;

/**
 * Facile box per le costanti sulla geometria dei FaceCode
 */
public final class Geometry {
    /** ampiezza in gradi di un settore */

    public static final int SECTOR_DEGREES = 10;

    public static final float BARRIER_0 = 0.76f;
    public static final float BARRIER_1 = 0.82f;
    public static final float BARRIER_2 = 0.88f;
    public static final float BARRIER_3 = 0.94f;
    public static final float BARRIER_4 = 1.0f;

    public static final float[] BARRIERS = new float[] {
            BARRIER_0,
            BARRIER_1,
            BARRIER_2,
            BARRIER_3,
            BARRIER_4};
    /**
     * Four coronas, one per gap between the five barriers.
     */
    public static final int CORONAS_NUMBER = BARRIERS.length - 1;

    public static final double RADIUS = 1;
    public static final float EXTRA_CAMERA = 0.06f;

    public static final float CORONA_OVER_RADIUS_RATIO = 0.06f;



    /**
     * Corona n spans inBarrier(n) to outBarrier(n), so n must be 0 to CORONAS_NUMBER-1; for n = 0
     * that is 0.76 to 0.82.
     */
    public static final double outBarrier(int n) {
        return BARRIERS[n+1];
    }

    public static final float inBarrier(int n) {
        return BARRIERS[n];
    }

    public static final float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx*dx + dy*dy);
    }

    public static final float innerCameraRadius(float radius) {
        return 0.7f * radius;
    }

    /**
     * 360 / 10 gives 36 sectors.
     */
    public static final int sectorsInCircle() {
        return 360 / SECTOR_DEGREES;
    }
}

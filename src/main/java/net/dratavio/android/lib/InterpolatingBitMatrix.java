/*
 * Reads a ZXing BitMatrix at fractional coordinates, treating set bits as 1 and unset bits as 0,
 * and blends the four surrounding pixels bilinearly.
 */
package net.dratavio.android.lib;

import com.google.zxing.common.BitMatrix;

/**
 * Bit matrix facade with interpolation
 */
public class InterpolatingBitMatrix {
    private final BitMatrix bitMatrix;

    public InterpolatingBitMatrix(BitMatrix bitMatrix) {
        this.bitMatrix = bitMatrix;
    }

    public int getWidth() {
        return bitMatrix.getWidth();
    }

    public int getHeight() {
        return bitMatrix.getHeight();
    }

    public float get(float x, float y) {
        // Bilinear Interpolation
        float x1 = (float) Math.floor(x);
        float x2 = (float) Math.ceil(x);
        float y1 = (float) Math.floor(y);
        float y2 = (float) Math.ceil(y);

        float x1_x2 = x1 - x2;
        float y1_y2 = y1 - y2;

        // Check if (x, y) is exactly on a row or column
        if (x1_x2 == 0 && y1_y2 == 0) {
            return valueAt(x1, y1);
        } else if (x1_x2 == 0) {
            float vx1 = valueAt(x1, y1);
            float vx2 = valueAt(x1, y2);
            return (vx1 - vx2) * (y - y2) / y1_y2 + vx2;
        } else if (y1_y2 == 0) {
            float vy1 = valueAt(x1, y2);
            float vy2 = valueAt(x2, y2);
            return (vy1 - vy2) * (x - x2) / x1_x2 + vy2;
        } else {
            float squareArea = x1_x2 * y1_y2;
            float ax1 = x1 - x;
            float ax2 = x - x2;
            float ay1 = y1 - y;
            float ay2 = y - y2;
            return (valueAt(x1, y1) * ax2 * ay2 +
                    valueAt(x2, y1) * ax1 * ay2 +
                    valueAt(x1, y2) * ax2 * ay1 +
                    valueAt(x2, y2) * ax1 * ay1) / squareArea;
        }
    }

    private float valueAt(float x, float y) {
        // Coordinates are truncated to ints, so callers should keep x and y, including their
        // ceiling neighbours, within the matrix.
        return bitMatrix.get((int) x, (int) y) ? 1f : 0f;
    }
}

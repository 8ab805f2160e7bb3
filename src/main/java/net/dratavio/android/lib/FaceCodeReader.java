/*
 * Adapts the face-code pipeline to the ZXing Reader interface. The image is binarized, a detector
 * searches it, and the shared decoder turns the detected bits and best state into text. Failure to
 * find a code surfaces as ZXing's NotFoundException, and the returned Result carries the
 * detector's points but no raw bytes.
 */
package net.dratavio.android.lib;

import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.DecoderResult;

import java.util.Map;

public class FaceCodeReader implements Reader {
    private static final String TAG = "FaceCodeReader";

    private final FaceCodeDecoder decoder = new FaceCodeDecoder();

    public FaceCodeReader() {}

    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException,
            FormatException {
        return decode(image, null);
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
            throws NotFoundException, ChecksumException, FormatException {
        Log.d(TAG, "image size: " +image.getWidth() + "x" + image.getHeight());
        FaceCodeDetectorResult detectorResult = new FaceCodeDetector(image.getBlackMatrix()).detect(hints);
        // No best state means the detector found nothing usable, so decoding is skipped and the
        // shared not-found exception is thrown.
        if (detectorResult.getBest() == null)
            throw NotFoundException.getNotFoundInstance();
        DecoderResult decoderResult = decoder.decode(detectorResult.getBits(), detectorResult.getBest());
        return new Result(decoderResult.getText(), null, detectorResult.getPoints(), BarcodeFormat.FACE_CODE);
    }

    @Override
    public void reset() {

    }
}

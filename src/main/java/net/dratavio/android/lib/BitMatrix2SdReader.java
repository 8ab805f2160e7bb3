/*
 * Wraps another ZXing Reader. On the decode that takes hints, it first writes the binarized black
 * matrix of the image to storage as a timestamped bitmap, then delegates. The plain decode and
 * reset pass straight to the wrapped reader, so only calls with hints produce a saved file.
 */
package net.dratavio.android.lib;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class BitMatrix2SdReader implements Reader {
	private final Reader reader;
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyMMdd_hhmmss");

	public BitMatrix2SdReader(Reader reader) {
		this.reader = reader;
	}

	@Override
	public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException,
			FormatException {
		return reader.decode(image);
	}

	@Override
	public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException, ChecksumException,
			FormatException {
		saveToSd(image);
		return reader.decode(image, hints);
	}

	@Override
	public void reset() {
		reader.reset();
	}

	private void saveToSd(BinaryBitmap image) throws NotFoundException {
		String date = sdf.format(new Date());
		Bitmap btm = Utils.toBitmap(image.getBlackMatrix());
		String fileName = "bitMatrix_" + date;
		Utils.saveToSd(btm, fileName);
		// The bitmap is needed only for the write, so its pixel memory is released right after.
		btm.recycle();
	}
}

package net.dratavio.android.lib;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public final class FaceCodeMultiFormatReader implements Reader {

	private Map<DecodeHintType, ?> hints;
	private Reader[] readers;

	/**
	 * This version of decode passes null as a hint to the decoders and rebuilds the readers on
	 * every call. Use setHints() followed by decodeWithState() for continuous scan applications.
	 * 
	 * @param image The pixel data to decode
	 * @return The contents of the image
	 * @throws NotFoundException Any errors which occurred
	 */
	public Result decode(BinaryBitmap image) throws NotFoundException {
		// Readers are rebuilt on every call, so no state carries over between decodes.
		setHints(null);
		return decodeInternal(image);
	}

	/**
	 * Decode an image using the hints provided. Does not honor existing state.
	 * 
	 * @param image The pixel data to decode
	 * @param hints The hints to use, clearing the previous state.
	 * @return The contents of the image
	 * @throws NotFoundException Any errors which occurred
	 */
	public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException {
		setHints(hints);
		return decodeInternal(image);
	}

	/**
	 * Decode an image using the state set up by calling setHints() previously.
	 * 
	 * @param image The pixel data to decode
	 * @return The contents of the image
	 * @throws NotFoundException Any errors which occurred
	 */
	public Result decodeWithState(BinaryBitmap image) throws NotFoundException {
		// Make sure to set up the default state so we don't crash
		if (readers == null) {
			setHints(null);
		}
		return decodeInternal(image);
	}

	/**
	 * This method adds state to the reader. By setting the hints once, subsequent calls to
	 * decodeWithState(image) can reuse the same set of readers.
	 * 
	 * @param hints The set of hints to use for subsequent calls to decode(image)
	 */
	public void setHints(Map<DecodeHintType, ?> hints) {
		this.hints = hints;

		// Order matters: QR is tried first, and the first reader that returns a result wins.
		Collection<Reader> readers = new ArrayList<>();
		// Put zxing's QR Code reader on position [0].
		readers.add(new QRCodeReader());
		// add our FaceCode reader
		readers.add(new FaceCodeReader());

		this.readers = readers.toArray(new Reader[readers.size()]);
	}

	/**
	 * Resets any internal state the readers may have stored.
	 * 
	 */
	public void reset() {
		if (readers != null) {
			for (Reader reader : readers) {
				reader.reset();
			}
		}
	}

	/**
	 * Each ReaderException is swallowed so the next reader gets a try, and NotFoundException is
	 * thrown only when all fail. Other runtime exceptions still propagate.
	 */
	private Result decodeInternal(BinaryBitmap image) throws NotFoundException {
		if (readers != null) {
			for (Reader reader : readers) {
				try {
					return reader.decode(image, hints);
				} catch (ReaderException re) {
					// continue
				}
			}
		}
		throw NotFoundException.getNotFoundInstance();
	}

}

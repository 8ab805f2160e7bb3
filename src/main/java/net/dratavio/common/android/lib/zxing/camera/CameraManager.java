package net.dratavio.common.android.lib.zxing.camera;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Owns the camera: opens and closes it on the preview surface, hands out preview frames and maps
 * the framing square on screen to the camera's frame.
 */
public final class CameraManager {
	private static final int CIRCLE_MARGIN_PX = 40;

	private static CameraManager cameraManager;

	private Camera camera;
	private Point previewMeasuredSize;
	private Point cameraResolution;
	private Rect framingRect;
	private Rect framingRectInPreview;

	public static CameraManager get() {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
		return cameraManager;
	}

	/**
	 * Opens the camera on the holder; width and height are the preview view's size.
	 */
	public void openDriver(SurfaceHolder holder, int width, int height) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		cameraResolution = new Point(size.width, size.height);
		previewMeasuredSize = new Point(width, height);
		framingRect = null;
		framingRectInPreview = null;
	}

	public void closeDriver() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null) {
			camera.startPreview();
		}
	}

	/** Asks for one preview frame; nothing happens while the camera is closed. */
	public void requestPreviewFrame(Camera.PreviewCallback callback) {
		if (camera != null) {
			camera.setOneShotPreviewCallback(callback);
		}
	}

	/**
	 * Switches the torch on when it is off and off when it is on, and returns the new state. Null
	 * parameters stand for the camera's own; without a camera nothing changes.
	 */
	public boolean toggleFlash(Camera.Parameters parameters) {
		if (camera == null) {
			return false;
		}
		if (parameters == null) {
			parameters = camera.getParameters();
		}
		boolean on = !Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode());
		parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(parameters);
		return on;
	}

	public Point getPreviewMeasuredSize() {
		return previewMeasuredSize;
	}

	/**
	 * The square the viewfinder's circle is drawn in: centred, its half side half the view's
	 * shorter side, less the margin when larger than it.
	 */
	public Rect getFramingRect() {
		if (framingRect == null && previewMeasuredSize != null) {
			int cx = previewMeasuredSize.x >> 1;
			int cy = previewMeasuredSize.y >> 1;
			int r = Math.min(cx, cy);
			if (r > CIRCLE_MARGIN_PX) {
				r -= CIRCLE_MARGIN_PX;
			}
			framingRect = new Rect(cx - r, cy - r, cx + r, cy + r);
		}
		return framingRect;
	}

	/**
	 * The framing square in the camera frame's coordinates. One scale serves both axes, the one
	 * that fits the view in the frame, so the square stays square.
	 */
	public Rect getFramingRectInPreview() {
		Rect rect = getFramingRect();
		if (framingRectInPreview == null && rect != null) {
			float scale = Math.min((float) cameraResolution.x / previewMeasuredSize.x,
					(float) cameraResolution.y / previewMeasuredSize.y);
			int r = (int) (rect.width() * scale) >> 1;
			int cx = cameraResolution.x >> 1;
			int cy = cameraResolution.y >> 1;
			framingRectInPreview = new Rect(cx - r, cy - r, cx + r, cy + r);
		}
		return framingRectInPreview;
	}

	/**
	 * The luminance of a preview frame cropped to the framing square, mirrored left to right when
	 * reverseImage is set.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, boolean reverseImage) {
		Rect rect = getFramingRectInPreview();
		return new PlanarYUVLuminanceSource(data, cameraResolution.x, cameraResolution.y, rect.left, rect.top,
				rect.width(), rect.height(), reverseImage);
	}
}

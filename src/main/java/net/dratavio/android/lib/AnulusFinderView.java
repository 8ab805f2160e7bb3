package net.dratavio.android.lib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

import net.dratavio.android.R;
import net.dratavio.common.android.lib.zxing.camera.CameraManager;

/**
 * This view is overlaid on top of the camera preview. It darkens everything outside a centered
 * circle, or shows the result bitmap once one is set.
 * 
 */
public final class AnulusFinderView extends View {

	public static final float RADIUS = 2.0f;

	private static final int[] SCANNER_ALPHA = { 0, 64, 128, 192, 255, 192, 128, 64 };
	private static final long ANIMATION_DELAY = 80L;
	private static final int CURRENT_POINT_OPACITY = 0xA0;
	private static final int MAX_RESULT_POINTS = 20;


	private final Paint paint;

	private final int maskColor;
	private final int resultColor;
	private final int frameColor;
	private final int laserColor;
	private final int resultPointColor;

	private int scannerAlpha;
	private List<ResultPoint> possibleResultPoints;
	private List<ResultPoint> lastPossibleResultPoints;

	/** anulusMask's an ARGB_8888 Bitmap of the measured preview size. */
	private Bitmap anulusMask = null;

	public AnulusFinderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint();
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.zxinglib_viewfinder_mask);
		resultColor = resources.getColor(R.color.zxinglib_result_view);
		frameColor = resources.getColor(R.color.zxinglib_viewfinder_frame);
		laserColor = resources.getColor(R.color.zxinglib_viewfinder_laser);
		resultPointColor = resources.getColor(R.color.zxinglib_possible_result_points);
		scannerAlpha = 0;
		possibleResultPoints = new ArrayList<ResultPoint>(5);
		lastPossibleResultPoints = null;

		// init mask objects
		// -----------------
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextSize(30.0f);
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	}

	@Override
	public void onDraw(Canvas canvas) {
		Rect frame = CameraManager.get().getFramingRect();
		Rect previewFrame = CameraManager.get().getFramingRectInPreview();
		// Nothing is drawn until the camera manager has computed both framing rectangles.
		if (frame == null || previewFrame == null) {
			return;
		}

		Point ps = CameraManager.get().getPreviewMeasuredSize();
		int width = ps.x;
		int height = ps.y;

		paint.setColor(resultBitmap != null ? resultColor : maskColor);

		if (resultBitmap != null) {
			/* Draw the result bitmap centered and semi-transparent */
			paint.setAlpha(CURRENT_POINT_OPACITY);
			// Centers the bitmap: >> 1 halves the spare space, e.g. width 720 and bitmap width 600
			// give offX 60. A bitmap larger than the view gives a negative offset.
			int offX = (width - resultBitmap.getWidth()) >> 1;
			int offY = (height - resultBitmap.getHeight()) >> 1;
			canvas.drawBitmap(resultBitmap, offX, offY, paint);
		} else {
			/*
			 * displaying decorative mask (i.e. the area outside the circle darkened, the circle outlined)
			 */
			if (anulusMask == null) {
				// The mask is built on the first mask draw, sized from the preview measured then,
				// and reused on every later draw.
				int cx = width >> 1;
				int cy = height >> 1;

				anulusMask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas holder = new Canvas(anulusMask);
				holder.drawColor(maskColor);
				// The circle is inscribed in the framing square, whose half side is half the shorter
				// side, less the margin only when larger than it, e.g. 720x1280 gives 360 - 40 = 320.
				int r = frame.width() >> 1;
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setColor(Color.TRANSPARENT);
				// CLEAR punches a fully transparent hole so the preview shows through; a normal
				// mode drawing a transparent colour would leave the mask unchanged.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				holder.drawCircle(cx, cy, r, paint);
				// A 2 px red outline is then stroked on the hole's edge.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
				paint.setColor(Color.RED);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(2);
				holder.drawCircle(cx, cy, r, paint);
			}

			canvas.drawBitmap(anulusMask, 0, 0, null);
		}
	}

	private Bitmap resultBitmap;
	private Paint mTextPaint;


	/**
	 * Clears the result bitmap so the next draw shows the mask again.
	 */
	public void drawViewfinder() {
		resultBitmap = null;
		invalidate();
	}

	/**
	 * Draw a bitmap instead of the live scanning display.
	 * 
	 * @param barcode An image of the decoded barcode.
	 */
	public void drawResultBitmap(Bitmap barcode) {
		resultBitmap = barcode;
		invalidate();
	}


	/**
	 * Keeps at most MAX_RESULT_POINTS points: once exceeded, the oldest are dropped until
	 * MAX_RESULT_POINTS / 2 remain, e.g. 21 points trim to 10.
	 */
	public void addPossibleResultPoint(ResultPoint point) {
		List<ResultPoint> points = possibleResultPoints;
		synchronized (point) {
			points.add(point);
			int size = points.size();
			if (size > MAX_RESULT_POINTS) {
				// trim it
				points.subList(0, size - MAX_RESULT_POINTS / 2).clear();
			}
		}
	}


	/**
	 * Replaces the stored points with the contents of the given list.
	 */
	public void addPossibleResultPoint(List<ResultPoint> rps) {
		List<ResultPoint> points = possibleResultPoints;
		synchronized (rps) {
			points.clear();
			points.addAll(rps);
		}
	}
}

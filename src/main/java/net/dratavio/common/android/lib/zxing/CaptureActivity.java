/*
 * Runs the scanner: when the activity is resumed and its preview surface exists, the camera opens
 * and preview frames are asked for one at a time. Each frame is cropped to the framing square,
 * binarized and decoded off the main thread; a miss asks for the next frame, and a hit returns to
 * the main thread. There the settings decide on beep, vibration and copying. The text then goes
 * back to a calling activity or, when online, to the server, whose Answer saves it in history and
 * opens any url. A push message in an intent is looked up the same way.
 */
package net.dratavio.common.android.lib.zxing;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.dratavio.android.R;
import net.dratavio.android.lib.AnulusFinderView;
import net.dratavio.android.lib.DrataVioDef;
import net.dratavio.android.lib.FaceCodeMultiFormatReader;
import net.dratavio.android.lib.GpsManager;
import net.dratavio.android.lib.NetworkHelper;
import net.dratavio.android.lib.SettingsActivity;
import net.dratavio.android.lib.Utils;
import net.dratavio.android.lib.database.DatabaseManager;
import net.dratavio.android.lib.database.DrataVio;
import net.dratavio.android.lib.gcm.Message;
import net.dratavio.android.lib.net.WebApi;
import net.dratavio.common.android.lib.zxing.camera.CameraManager;
import net.dratavio.common.android.lib.zxing.config.SettingsManager;
import net.dratavio.common.android.lib.zxing.config.ZXingLibConfig;

import org.json.JSONObject;

/**
 * The scanner: decodes camera preview frames off the main thread and either returns the result to
 * the activity that asked for it, or looks the code up on the app server and keeps it in the
 * history.
 */
public class CaptureActivity extends FragmentActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = "CaptureActivity";

	private final FaceCodeMultiFormatReader reader = new FaceCodeMultiFormatReader();
	/**
	 * A single thread, so frames decode one after another in request order and the shared reader
	 * never runs twice at once.
	 */
	private final ExecutorService decoder = Executors.newSingleThreadExecutor();
	/**
	 * Decode outcomes are posted here, so views, camera and settings are touched only on the main
	 * thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private ZXingLibConfig config;
	private AnulusFinderView viewfinderView;
	private SurfaceView previewView;
	/**
	 * Opening needs both a resumed activity and a surface: onResume opens the camera only when
	 * this is set, and surfaceCreated opens it otherwise, so either order works.
	 */
	private boolean hasSurface;
	private NetworkHelper networkHelper;
	private GpsManager gpsManager;
	private WebApi webApi;
	private ToneGenerator beeper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!SettingsManager.getInstance().initialized) {
			SettingsManager.getInstance().initSettings(this);
		}
		String lang = SettingsManager.getInstance().getPar(SettingsManager.KEY_PREF_LANGUAGE);
		if (lang != null && !lang.equals("")) {
			SettingsActivity.applyLanguage(getResources(), lang);
		}
		setContentView(R.layout.capture);
		if (!DatabaseManager.getInstance().initialized) {
			DatabaseManager.getInstance().init(this);
		}

		Intent intent = getIntent();
		config = (ZXingLibConfig) intent.getSerializableExtra(ZXingLibConfig.INTENT_KEY);
		if (config == null) {
			config = new ZXingLibConfig();
		}
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Only a CHARACTER_SET extra becomes a hint; without one the reader gets an empty hint
		// map.
		if (intent.getStringExtra("CHARACTER_SET") != null) {
			hints.put(DecodeHintType.CHARACTER_SET, intent.getStringExtra("CHARACTER_SET"));
		}
		reader.setHints(hints);

		viewfinderView = (AnulusFinderView) findViewById(R.id.viewfinder_view);
		previewView = (SurfaceView) findViewById(R.id.preview_view);
		previewView.getHolder().addCallback(this);
		networkHelper = new NetworkHelper(this);
		gpsManager = new GpsManager(this);
		webApi = new WebApi(this);
		askForPush(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so that later getIntent calls see the newest intent, not the one that started the
		// activity.
		setIntent(intent);
		askForPush(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasSurface) {
			startCamera(previewView.getHolder());
		}
	}

	@Override
	protected void onPause() {
		// The camera is released before the activity pauses; onResume reopens it if the surface
		// still exists.
		CameraManager.get().closeDriver();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		decoder.shutdown();
		if (beeper != null) {
			beeper.release();
		}
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		startCamera(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void startCamera(SurfaceHolder holder) {
		try {
			// Reuses an open camera and recomputes sizes from the view's current dimensions,
			// clearing the cached framing squares.
			CameraManager.get().openDriver(holder, previewView.getWidth(), previewView.getHeight());
			CameraManager.get().startPreview();
			resumeScanning();
		} catch (IOException e) {
			Log.e(TAG, "camera", e);
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		// The crop uses the framing square of the moment; with a one-shot callback, no other frame
		// arrives until the next request.
		final BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
				CameraManager.get().buildLuminanceSource(data, config.reverseImage)));
		decoder.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final Result result = reader.decodeWithState(image);
					// The binarized crop as a black and white bitmap, later shown or saved as the
					// code's image.
					final Bitmap crop = Utils.toBitmap(image.getBlackMatrix());
					handler.post(new Runnable() {
						@Override
						public void run() {
							handleDecode(result, crop);
						}
					});
				} catch (ReaderException e) {
					// Any ReaderException, such as not found or checksum, counts as a miss: the
					// next frame is requested from the main thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							CameraManager.get().requestPreviewFrame(CaptureActivity.this);
						}
					});
				}
			}
		});
	}

	private void handleDecode(Result result, Bitmap crop) {
		SettingsManager settings = SettingsManager.getInstance();
		// Beep and vibration both default to on when the setting is absent.
		if (settings.getBoolean(SettingsManager.KEY_PREF_BEEP, true)) {
			if (beeper == null) {
				beeper = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
			}
			beeper.startTone(ToneGenerator.TONE_PROP_BEEP);
		}
		if (settings.getBoolean(SettingsManager.KEY_PREF_VIBRATE, true)) {
			((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200L);
		}
		if (DrataVioDef.SHOW_RESULT_BITMAP) {
			viewfinderView.drawResultBitmap(crop);
		}
		if (config.copyToClipboard) {
			((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE))
					.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), result.getText()));
		}
		// Started for a result: the text and a format name such as FACE_CODE go back, and nothing
		// is sent or saved.
		if (getCallingActivity() != null) {
			Intent intent = new Intent();
			intent.putExtra("SCAN_RESULT", result.getText());
			intent.putExtra("SCAN_RESULT_FORMAT", result.getBarcodeFormat().name());
			setResult(RESULT_OK, intent);
			finish();
			return;
		}
		// Offline cases prompt for the relevant settings and go straight back to scanning, sending
		// nothing.
		if (networkHelper.isAirplaneModeOn()) {
			networkHelper.askForFlightSettings();
			resumeScanning();
			return;
		}
		if (!networkHelper.isNetworkConnected()) {
			networkHelper.askForNetworkSettings();
			resumeScanning();
			return;
		}
		Location location = gpsManager.getLastBestLocation();
		Answer answer = new Answer(result.getText(), crop, location);
		if (result.getBarcodeFormat() == BarcodeFormat.FACE_CODE) {
			// On this path no frame is requested here; scanning waits until the Answer gets a
			// response or an error.
			webApi.getFaceCodeActionJSON(result.getText(), answer, answer, location);
		} else {
			webApi.getQRCodeActionJSON(result.getText(), answer, answer, location);
		}
	}

	private void askForPush(Intent intent) {
		Message message = (Message) intent.getSerializableExtra("msg");
		if (message != null) {
			Location location = gpsManager.getLastBestLocation();
			// The push id is recorded as the code, and with no crop no image file is written.
			Answer answer = new Answer(message.getIdPush(), null, location);
			webApi.getFaceCodePushJSON(answer, answer, location, message);
		}
	}

	private void resumeScanning() {
		viewfinderView.drawViewfinder();
		CameraManager.get().requestPreviewFrame(this);
	}

	/**
	 * The server's answer for a code: kept in the history, with the crop saved as its image, and
	 * its url opened.
	 */
	private class Answer implements Response.Listener<JSONObject>, Response.ErrorListener {
		/**
		 * The looked-up text, the crop and the location at scan time; crop and location may be
		 * null.
		 */
		private final String code;
		private final Bitmap crop;
		private final Location location;

		Answer(String code, Bitmap crop, Location location) {
			this.code = code;
			this.crop = crop;
			this.location = location;
		}

		@Override
		public void onResponse(JSONObject json) {
			DrataVio drataVio = new DrataVio();
			drataVio.setCode(code);
			// Missing keys give null, so an answer without a url opens nothing.
			drataVio.setUrl(json.optString("url", null));
			drataVio.setText(json.optString("text", null));
			drataVio.setDate(new Date());
			if (location != null) {
				drataVio.setLat(location.getLatitude());
				drataVio.setLon(location.getLongitude());
			}
			if (crop != null) {
				// The file is named after the same timestamp, e.g. code_1700000000000.png; when
				// saving fails, saveToSd returns null and no file path is kept.
				drataVio.setFileUri(Utils.saveToSd(crop, "code_" + drataVio.getDate().getTime()));
			}
			DatabaseManager.getInstance().addDrataVioInHistory(CaptureActivity.this, drataVio);
			// Only a non-empty url is opened; the record is stored first either way.
			if (drataVio.getUrl() != null && drataVio.getUrl().length() > 0) {
				Utils.openWeb(CaptureActivity.this, drataVio.getUrl());
			}
			resumeScanning();
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// Any failure, including a server error, shows the no-internet toast, saves nothing
			// and resumes scanning.
			networkHelper.toastNoInternet();
			resumeScanning();
		}
	}
}

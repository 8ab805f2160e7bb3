/*
 * Checks the scanner from the calling app's side: IntentIntegrator asks a plain host activity to
 * start CaptureActivity for a result, Scanner builds that activity, fakes its surface and hands
 * drawn NV21 frames to the camera's one-shot preview callback, and the result code and intent are
 * parsed back into an IntentResult. Beep, vibration and clipboard effects are read from
 * Robolectric's shadows. The camera lives in the static CameraManager, so it is closed after each
 * test as well as in setUp.
 */
package net.dratavio.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.View;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToneGenerator;

import net.dratavio.android.R;
import net.dratavio.common.android.lib.zxing.CaptureActivity;
import net.dratavio.common.android.lib.zxing.camera.CameraManager;
import net.dratavio.common.android.lib.zxing.config.SettingsManager;
import net.dratavio.common.android.lib.zxing.config.ZXingLibConfig;
import net.dratavio.common.android.lib.zxing.integrator.IntentIntegrator;
import net.dratavio.common.android.lib.zxing.integrator.IntentResult;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
	private Activity host;
	/**
	 * Set by openForResult; the scan tests read the result code and intent from it.
	 */
	private CaptureActivity scanner;

	@Before
	public void setUp() {
		Scanner.reset();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		CameraManager.get().closeDriver();
	}

	/** Starts the scanner that IntentIntegrator asked the host to open for a result. */
	private ShadowActivity.IntentForResult openForResult() {
		// Robolectric only records the request, so the activity is built by hand from its intent.
		ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
		scanner = Scanner.start(request.intent).get();
		// Gives the scanner the caller that a real start for result would have.
		shadowOf(scanner).setCallingActivity(host.getComponentName());
		return request;
	}

	/** IntentIntegrator opens the scanner for a result; the scanner answers it with the decoded frame. */
	private IntentResult scanFor(ZXingLibConfig config, boolean mirror) throws Exception {
		IntentIntegrator.initiateScan(host, config);
		ShadowActivity.IntentForResult request = openForResult();
		// The scanner is finishing once it has answered, which ends the frame loop.
		Scanner.scan(Scanner.faceCodeFrame(mirror), scanner::isFinishing);
		// The host gets the result as the system would deliver it; the same code and intent are
		// then parsed with the request's code.
		shadowOf(host).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		return IntentIntegrator.parseActivityResult(request.requestCode, shadowOf(scanner).getResultCode(),
				shadowOf(scanner).getResultIntent());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void launcherOpensScannerWithPreviewOverlayAndToolbar() {
		Context app = RuntimeEnvironment.getApplication();
		List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0);
		// The launcher entry in the manifest must be the scanner.
		assertEquals(CaptureActivity.class.getName(), launchers.get(0).activityInfo.name);
		CaptureActivity scanner = Scanner.start(new Intent(app, CaptureActivity.class)).get();
		assertTrue(scanner.findViewById(R.id.viewfinder_view) instanceof AnulusFinderView);
		assertNotNull(scanner.findViewById(R.id.scan));
		// The framing rect exists only once the surface is created, which Scanner.start does; in
		// camera coordinates it must stay square.
		assertTrue(CameraManager.get().getFramingRect().width() > 0);
		assertEquals(CameraManager.get().getFramingRectInPreview().width(), CameraManager.get().getFramingRectInPreview().height());
		View overlay = scanner.findViewById(R.id.viewfinder_view);
		Bitmap shot = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
		overlay.draw(new Canvas(shot));
		// Pixel (1,1) lies outside the circle and shows the mask colour, while the centre is left
		// clear.
		assertEquals(scanner.getResources().getColor(R.color.zxinglib_viewfinder_mask), shot.getPixel(1, 1));
		assertEquals(Color.TRANSPARENT, shot.getPixel(overlay.getWidth() / 2, overlay.getHeight() / 2));
	}

	@Test
	public void faceCodeFrameComesBackAsItsTextAndFormat() throws Exception {
		IntentResult result = scanFor(null, false);
		assertEquals(Scanner.TEXT, result.getContents());
		assertEquals("FACE_CODE", result.getFormatName());
		// With default settings the scan beeps once, vibrates for 200 ms and leaves the clipboard
		// alone.
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
		assertEquals(200L, shadowOf((Vibrator) host.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertFalse(((ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
		// The overlay keeps the decoded frame in a private field, read here by reflection, which
		// must be set after a decode.
		Field overlay = AnulusFinderView.class.getDeclaredField("resultBitmap");
		overlay.setAccessible(true);
		assertNotNull(overlay.get(scanner.findViewById(R.id.viewfinder_view)));
	}

	/** The QR holds the UTF-8 bytes of the text; zxing would guess UTF-8, the CHARACTER_SET extra says Latin-1. */
	@Test
	public void qrFrameComesBackAsQrCodeInTheAskedCharacterSet() throws Exception {
		// Each char of latin1 is one byte of the UTF-8 text, so the result matches only when the
		// scanner decodes in the asked character set.
		String latin1 = new String("Grüße".getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
		IntentIntegrator.initiateScan(host, "QR_CODE", "ISO-8859-1", null);
		openForResult();
		Scanner.scan(Scanner.qrFrame(latin1), scanner::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		assertEquals(latin1, shadowOf(scanner).getResultIntent().getStringExtra("SCAN_RESULT"));
		assertEquals("QR_CODE", shadowOf(scanner).getResultIntent().getStringExtra("SCAN_RESULT_FORMAT"));
	}

	@Test
	public void frameWithoutCodeAsksForTheNextFrame() throws Exception {
		IntentIntegrator.initiateScan(host);
		openForResult();
		// The blank frame decodes to nothing; unless the scanner then asks for another frame,
		// deliver hands nothing over and the scan below times out.
		Scanner.deliver(Scanner.frame());
		Scanner.scan(Scanner.faceCodeFrame(false), scanner::isFinishing);
	}

	@Test
	public void cancelAndOtherRequestsParse() {
		// A cancel with the integrator's request code gives a result with both fields null; any
		// other request code gives null even with RESULT_OK.
		IntentResult cancelled = IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_CANCELED, null);
		assertNull(cancelled.getContents());
		assertNull(cancelled.getFormatName());
		assertNull(IntentIntegrator.parseActivityResult(1, Activity.RESULT_OK, new Intent()));
	}

	@Test
	public void neitherBeepNorVibrationWhenSwitchedOff() throws Exception {
		// Stored before the scan, so the scanner finds both off when it starts.
		Scanner.setting(SettingsManager.KEY_PREF_BEEP, "false");
		Scanner.setting(SettingsManager.KEY_PREF_VIBRATE, "false");
		scanFor(null, false);
		assertEquals(0, ShadowToneGenerator.getPlayedTones().size());
		assertEquals(0L, shadowOf((Vibrator) host.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void copyToClipboardAndReverseImageAreHonoured() throws Exception {
		ZXingLibConfig config = new ZXingLibConfig();
		config.copyToClipboard = true;
		// The frame is drawn mirrored and decodes only because reverseImage makes the luminance
		// source flip it back.
		config.reverseImage = true;
		assertEquals(Scanner.TEXT, scanFor(config, true).getContents());
		ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(Scanner.TEXT, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}
}

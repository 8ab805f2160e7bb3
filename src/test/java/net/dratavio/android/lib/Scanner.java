package net.dratavio.android.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpServer;

import appserver.AppServer;
import net.dratavio.android.R;
import net.dratavio.android.lib.database.DatabaseManager;
import net.dratavio.common.android.lib.zxing.CaptureActivity;
import net.dratavio.common.android.lib.zxing.camera.CameraManager;
import net.dratavio.common.android.lib.zxing.config.SettingsManager;

/** Test helper: draws camera frames, starts the scanner as a device does and feeds it frames. */
final class Scanner {
	/** ANDROID.md's example: ring 1 bits of sectors 1..31, and the text it decodes to. */
	static final String BITS = "1100101011110000101011001110001";
	static final String TEXT = "AKHIFKFKFKHKHIFIFKFKFKHIFKHKFIFKFIHI";
	static final int WIDTH = 640, HEIGHT = 480;
	static final byte DARK = 30, LIGHT = (byte) 220;

	/** The app keeps singletons across Robolectric's fresh app data: make them load anew. */
	static void reset() {
		SettingsManager.getInstance().initialized = false;
		DatabaseManager.getInstance().initialized = false;
		CameraManager.get().closeDriver();
	}

	static void setting(String key, String value) {
		SettingsManager.getInstance().setPar(key, value, RuntimeEnvironment.getApplication());
	}

	static HttpServer server(String table) throws Exception {
		Path file = Files.createTempFile("codes", ".txt");
		Files.write(file, table.getBytes(StandardCharsets.UTF_8));
		HttpServer server = AppServer.start(0, file);
		setting(SettingsManager.KEY_PREF_BASE_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		return server;
	}

	/** Ring 1 of a code: the marker's 0, the bits of sectors 1..31, then the low 4 bits of their CRC. */
	static String ring1(String bits) {
		int v = 0;
		for (int i = 0; i < bits.length(); i++) {
			v |= (bits.charAt(i) - '0') << i;
		}
		CRC32 crc = new CRC32();
		crc.update(Integer.toHexString(v).getBytes());
		return "0" + bits + new StringBuilder(String.format("%4s", Long.toBinaryString(crc.getValue() & 0xf)).replace(' ', '0')).reverse();
	}

	/** A code with the given ring 1, its marker at sector start, mirrored when asked. */
	static void drawFaceCode(byte[] lum, int stride, float cx, float cy, float radius, String ring1, int start, boolean mirror) {
		for (int y = (int) (cy - radius); y <= cy + radius; y++) {
			for (int x = (int) (cx - radius); x <= cx + radius; x++) {
				double dx = mirror ? cx - x : x - cx, dy = y - cy, ratio = Math.hypot(dx, dy) / radius;
				if (ratio < 0.76 || ratio >= 1.0) {
					continue;
				}
				int ring = ratio < 0.82 ? 0 : ratio < 0.88 ? 1 : ratio < 0.94 ? 2 : 3;
				int sector = ((int) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360 / 10) - start + 36) % 36;
				boolean dark = ring == 0 ? sector != 0 && sector % 2 == 0
						: ring == 1 ? ring1.charAt(sector) == '1' : ring == 3 && sector % 2 == 1;
				lum[y * stride + x] = dark ? DARK : LIGHT;
			}
		}
	}

	/** A light NV21 preview frame. */
	static byte[] frame() {
		byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
		java.util.Arrays.fill(frame, 0, WIDTH * HEIGHT, LIGHT);
		java.util.Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 128);
		return frame;
	}

	static byte[] faceCodeFrame(boolean mirror) {
		Rect crop = CameraManager.get().getFramingRectInPreview();
		byte[] frame = frame();
		drawFaceCode(frame, WIDTH, crop.exactCenterX(), crop.exactCenterY(), crop.width() * 0.485f, ring1(BITS), 8, mirror);
		return frame;
	}

	static byte[] qrFrame(String text) throws Exception {
		Rect crop = CameraManager.get().getFramingRectInPreview();
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, crop.width(), crop.height());
		byte[] frame = frame();
		for (int y = 0; y < qr.getHeight(); y++) {
			for (int x = 0; x < qr.getWidth(); x++) {
				frame[(crop.top + y) * WIDTH + crop.left + x] = qr.get(x, y) ? DARK : LIGHT;
			}
		}
		return frame;
	}

	/** Starts the scanner and creates its preview surface, as a device does. */
	static ActivityController<CaptureActivity> start(Intent intent) {
		ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
		SurfaceView preview = controller.get().findViewById(R.id.preview_view);
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		return controller;
	}

	/** The camera hands the frame over if a frame was asked for, and forgets the request, as one-shot callbacks do. */
	static void deliver(byte[] frame) throws Exception {
		Field field = CameraManager.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(CameraManager.get());
		shadowOf(camera).invokePreviewCallback(frame);
		camera.setOneShotPreviewCallback(null);
	}

	/** Delivers the frame whenever one is asked for, until done (at most 20 s). */
	static void scan(byte[] frame, BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			deliver(frame);
			idle(50);
		}
		assertTrue("no result in time", done.getAsBoolean());
	}

	static void idle(long millis) throws InterruptedException {
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}
}

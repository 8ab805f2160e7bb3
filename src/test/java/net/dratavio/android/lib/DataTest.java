/*
 * Robolectric tests of library parts: FaceCode reading from synthetic luminance images, the circle
 * generator, and the reader that saves its binarized input. They also cover the pattern picture,
 * the JSON POST helper against a local HTTP server, and the history and settings stores. Each test
 * first runs Scanner.reset.
 */
package net.dratavio.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import net.dratavio.android.lib.database.DatabaseManager;
import net.dratavio.android.lib.database.DrataVio;
import net.dratavio.android.lib.net.JsonNetworkUtil;
import net.dratavio.common.android.lib.zxing.config.SettingsManager;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Scanner.reset();
	}

	/** A 400x400 image, centre (200,200), outer radius 194, as in ANDROID.md's example. */
	private static BinaryBitmap image(String ring1, int start, boolean mirror) {
		// One light byte per pixel, row-major, 400*400 = 160000 in all; the source covers the
		// whole image, unmirrored.
		byte[] lum = new byte[400 * 400];
		Arrays.fill(lum, Scanner.LIGHT);
		// A null ring leaves the image blank.
		if (ring1 != null) {
			Scanner.drawFaceCode(lum, 400, 200, 200, 194, ring1, start, mirror);
		}
		return new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(lum, 400, 400, 0, 0, 400, 400, false)));
	}

	private static void assertNotRead(BinaryBitmap image, Class<? extends ReaderException> expected) {
		try {
			new FaceCodeReader().decode(image);
			// Thrown inside the try but not a ReaderException, so it escapes the catch and fails
			// the test.
			throw new AssertionError("read a code");
		} catch (ReaderException e) {
			// Any subclass of expected passes; the message names the class actually thrown.
			assertTrue(e.getClass().getName(), expected.isInstance(e));
		}
	}

	@Test
	public void faceCodeIsReadFromAnyStartSector() throws Exception {
		// The same ring drawn from sector 0 and from sector 14 must give the same text.
		for (int start : new int[] { 0, 14 }) {
			Result result = new FaceCodeReader().decode(image(Scanner.ring1(Scanner.BITS), start, false));
			assertEquals(Scanner.TEXT, result.getText());
			assertEquals(BarcodeFormat.FACE_CODE, result.getBarcodeFormat());
		}
	}

	@Test
	public void combinatorTriesCirclesInsideAWideSurface() {
		// An array, so the lambda can count into it.
		final int[] tried = { 0 };
		new Combinator(200, 100, 40).generate((x, y, r) -> {
			// Every circle offered lies wholly inside the 200 by 100 surface.
			assertTrue(x - r >= 0 && x + r <= 200 && y - r >= 0 && y + r <= 100);
			tried[0]++;
		});
		assertTrue(tried[0] > 0);
	}

	@Test
	public void codesFailingTheirRulesAreNotRead() throws Exception {
		String ring1 = Scanner.ring1(Scanner.BITS);
		// Inverts only the character at index 35 and keeps the rest, e.g. a trailing 1 becomes 0.
		String badCrc = ring1.substring(0, 35) + (ring1.charAt(35) == '1' ? '0' : '1');
		assertNotRead(image(badCrc, 0, false), ChecksumException.class);
		assertNotRead(image(null, 0, false), NotFoundException.class);
		// A mirrored pattern may fail with any ReaderException subclass.
		assertNotRead(image(ring1, 0, true), ReaderException.class);
		// Thirty-six characters: a 0, thirty-one alternating bits and 1111; once read, its text
		// must start with A.
		String special = "0" + "1010101010101010101010101010101" + "1111";
		assertEquals('A', new FaceCodeReader().decode(image(special, 0, false)).getText().charAt(0));
	}

	@Test
	public void bitMatrix2SdReaderSavesTheBinarizedImageThenDecodes() throws Exception {
		Map<DecodeHintType, Object> hints = Collections.singletonMap(DecodeHintType.TRY_HARDER, (Object) true);
		Result result = new BitMatrix2SdReader(new FaceCodeReader()).decode(image(Scanner.ring1(Scanner.BITS), 0, false), hints);
		assertEquals(Scanner.TEXT, result.getText());
		// Exactly one bitMatrix_*.png must appear, at the image's full 400 width.
		File[] saved = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.startsWith("bitMatrix_") && name.endsWith(".png"));
		assertEquals(1, saved.length);
		Bitmap png = android.graphics.BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(400, png.getWidth());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void patternPictureDrawsRingsAndSectors() {
		PointInfoTypePicker picker = new PointInfoTypePicker(true, true);
		Bitmap picture = picker.asImage(200);
		// Each row is angle in degrees, fraction of the radius and expected colour; e.g. 15
		// degrees at 0.97 gives x = 100+97*cos15 ≈ 193.7, cut to 193, and y ≈ 125.1, cut to 125,
		// which must be black.
		double[][] expected = { { 5, 0.97, Color.WHITE }, { 15, 0.97, Color.BLACK }, { 5, 0.91, Color.BLUE },
				{ 5, 0.85, Color.BLUE }, { 5, 0.79, Color.BLACK }, { 15, 0.79, Color.WHITE }, { 5, 0.5, Color.GRAY } };
		for (double[] point : expected) {
			double angle = Math.toRadians(point[0]);
			int x = (int) (100 + 100 * point[1] * Math.cos(angle)), y = (int) (100 + 100 * point[1] * Math.sin(angle));
			assertEquals(Arrays.toString(point), (int) point[2], picture.getPixel(x, y));
		}
		picker.saveAsPng(100);
		// saveAsPng must leave detector_pattern.png in external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "detector_pattern.png").isFile());
	}

	@Test
	public void jsonRequestPostsTheMapAndReturnsTheAnswer() throws Exception {
		// Port 0 lets the system pick a free port, read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// /echo wraps the posted body under "received"; any other path answers with text that
			// is not JSON.
			byte[] body = exchange.getRequestURI().getPath().equals("/echo")
					? ("{\"received\": " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "}").getBytes()
					: "not json".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		// A non-ASCII character, a nested map and a JSON array, all expected back unchanged.
		params.put("name", "è");
		params.put("nested", Collections.singletonMap("k", "v"));
		params.put("list", new JSONArray("[1, \"two\"]"));
		JSONObject received = JsonNetworkUtil.makeRequest(url + "/echo", params).getJSONObject("received");
		assertEquals("è", received.getString("name"));
		assertEquals("v", received.getJSONObject("nested").getString("k"));
		assertEquals("two", received.getJSONArray("list").getString(1));
		// A body that is not JSON yields null, as does a refused connection once the server stops.
		assertNull(JsonNetworkUtil.makeRequest(url + "/text", params));
		server.stop(0);
		assertNull(JsonNetworkUtil.makeRequest(url + "/echo", params));
	}

	private static DrataVio code(String code, long time) {
		DrataVio drataVio = new DrataVio();
		drataVio.setCode(code);
		drataVio.setDate(new Date(time));
		return drataVio;
	}

	@Test
	public void databaseKeepsHistoryAndFavorites() {
		DatabaseManager db = DatabaseManager.getInstance();
		db.init(app);
		assertTrue(db.getHistory().isEmpty());
		// Timestamps in milliseconds; the later XYZ is expected first in history.
		DrataVio first = code("abc", 1000000000000L);
		db.addDrataVioInHistory(app, first);
		db.addDrataVioInHistory(app, code("XYZ", 1700000000000L));
		// Lookup ignores case: ABC finds abc, while an unknown or null code gives null.
		assertEquals("abc", db.getDrataVioByCode("ABC").getCode());
		assertNull(db.getDrataVioByCode("nope"));
		assertNull(db.getDrataVioByCode(null));

		first.setFavorite(true);
		assertTrue(db.updateDrataVioInHistory(app, first));
		assertEquals("abc", db.getFavorites().get(0).getCode());
		// Favorites list the updated record, while history stays newest first.
		assertEquals("XYZ", db.getHistory().get(0).getCode());

		assertTrue(db.deleteDrataVioInHistory(app, db.getDrataVioByCode("xyz")));
		// Reloading from storage shows the deletion persisted; clearAllData then empties both
		// lists.
		db.reloadHiCodes(app);
		assertEquals(1, db.getHistory().size());
		db.clearAllData(app);
		db.reloadHiCodes(app);
		assertTrue(db.getHistory().isEmpty());
		assertTrue(db.getFavorites().isEmpty());
	}

	@Test
	public void settingsHaveDefaultsTypedReadsAndArePersisted() {
		SettingsManager settings = SettingsManager.getInstance();
		settings.initSettings(app);
		// Fresh defaults: a base url, beep on, and an empty language and mobile id.
		assertEquals("http://appserver.codes.example/", settings.getPar(SettingsManager.KEY_PREF_BASE_URL));
		assertTrue(settings.getBoolean(SettingsManager.KEY_PREF_BEEP, false));
		assertEquals("", settings.getPar(SettingsManager.KEY_PREF_LANGUAGE));
		assertEquals("", settings.getPar(SettingsManager.KEY_PREF_KEY_MOB_ID));
		assertFalse(settings.getBoolean("unknown", false));

		settings.setPar("count", 42, app);
		settings.setPar("ratio", 0.5, app);
		settings.setPar(SettingsManager.KEY_PREF_PUSH, "TRUE", app);
		assertEquals(Integer.valueOf(42), settings.getInt("count"));
		assertEquals(Double.valueOf(0.5), settings.getDouble("ratio"));
		// The push value "TRUE" reads as no integer and, against a default of true, as false.
		assertNull(settings.getInt(SettingsManager.KEY_PREF_PUSH));
		assertFalse(settings.getBoolean(SettingsManager.KEY_PREF_PUSH, true));

		// A second instance reads what the first persisted.
		SettingsManager reloaded = new SettingsManager();
		reloaded.initSettings(app);
		assertEquals("TRUE", reloaded.getPar(SettingsManager.KEY_PREF_PUSH));
		settings.clearAllData(app);
		reloaded.initSettings(app);
		// After clearAllData, loading again restores the push default "true".
		assertEquals("true", reloaded.getPar(SettingsManager.KEY_PREF_PUSH));
	}
}

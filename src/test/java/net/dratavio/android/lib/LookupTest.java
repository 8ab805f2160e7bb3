/*
 * Starts CaptureActivity with no calling activity, so a decoded code is looked up on a local HTTP
 * server built from a table of code, url and text, then feeds it frames drawn by Scanner. Each
 * test waits on a condition and checks history, started activities, toasts or dialogs. setUp opens
 * the server and scanner; tearDown stops the server and closes the camera.
 */
package net.dratavio.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import net.dratavio.android.R;
import net.dratavio.android.lib.database.DatabaseManager;
import net.dratavio.android.lib.database.DrataVio;
import net.dratavio.common.android.lib.zxing.CaptureActivity;
import net.dratavio.common.android.lib.zxing.camera.CameraManager;

/** The scanner started as the app: a decoded code is looked up on the (stand-in) server. */
@RunWith(RobolectricTestRunner.class)
public class LookupTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private CaptureActivity scanner;

	@Before
	public void setUp() throws Exception {
		Scanner.reset();
		// One tab-separated row, code then url then text, ended by a newline.
		open(Scanner.TEXT + "\thttp://site.example/fc\tA FaceCode\n");
	}

	private void open(String table) throws Exception {
		server = Scanner.server(table);
		scanner = Scanner.start(new Intent(app, CaptureActivity.class)).get();
	}

	@After
	public void tearDown() {
		server.stop(0);
		// The camera manager is a process-wide singleton, so its camera is closed for the next
		// test.
		CameraManager.get().closeDriver();
	}

	private List<DrataVio> history() {
		return DatabaseManager.getInstance().getHistory();
	}

	@Test
	public void faceCodeIsSavedInHistoryWithThePositionAndItsLinkOpened() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(45.07);
		here.setLongitude(7.68);
		// The simulated GPS fix must end up in the saved latitude and longitude.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		// Scans until the lookup's answer has put something in history.
		Scanner.scan(Scanner.faceCodeFrame(false), () -> !history().isEmpty());
		DrataVio saved = history().get(0);
		assertEquals(Scanner.TEXT, saved.getCode());
		assertEquals("http://site.example/fc", saved.getUrl());
		assertEquals("A FaceCode", saved.getText());
		assertEquals(45.07, saved.getLat(), 1e-9);
		assertEquals(7.68, saved.getLon(), 1e-9);
		// The crop was written to a file.
		assertTrue(new File(saved.getFileUri()).isFile());
		// Reloading shows the record was stored.
		DatabaseManager.getInstance().reloadHiCodes(app);
		assertEquals(Scanner.TEXT, history().get(0).getCode());
		// The answer's url is opened with an ACTION_VIEW intent.
		Intent browser = shadowOf(scanner).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://site.example/fc", browser.getDataString());
	}

	@Test
	public void qrCodeIsLookedUpByItsBase64Text() throws Exception {
		// Both text and url are expected to equal the QR text.
		Scanner.scan(Scanner.qrFrame("https://qr.example/?a=1&b=2"), () -> !history().isEmpty());
		assertEquals("https://qr.example/?a=1&b=2", history().get(0).getText());
		assertEquals("https://qr.example/?a=1&b=2", history().get(0).getUrl());
	}

	@Test
	public void unknownCodeShowsTheToastAndSavesNothing() throws Exception {
		server.stop(0);
		// The camera is closed first so the new scanner can open it, over a table without this
		// code.
		CameraManager.get().closeDriver();
		open("OTHER\thttp://site.example/other\tOther\n");
		Scanner.scan(Scanner.faceCodeFrame(false), () -> ShadowToast.getLatestToast() != null);
		// An unknown code ends in the error path, shown with the no-internet toast.
		assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
		assertTrue(history().isEmpty());
	}

	private void promptAndNothingSent(int message) throws Exception {
		Scanner.scan(Scanner.faceCodeFrame(false), () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(app.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Waits so that any late request would have arrived before checking that none did.
		Scanner.idle(500);
		assertTrue(history().isEmpty());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void airplaneModeShowsItsPromptAndSendsNothing() throws Exception {
		Settings.System.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		promptAndNothingSent(R.string.airplane_mode_on);
	}

	@Test
	public void noNetworkShowsItsPromptAndSendsNothing() throws Exception {
		// No active network makes the scanner treat the device as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		promptAndNothingSent(R.string.decoding_requires_network);
	}
}

/*
 * Exercises the history, favourites, settings, about, privacy and toolbar screens against a
 * database seeded in setUp with two codes: an older favourite without position and a newer code
 * with one, each with a small saved image. Tests click views and read started activities, dialogs,
 * preferences and location requests from Robolectric's shadows rather than running the next
 * screens. The settings test also shows that the chosen language is stored and applied again when
 * the scanner restarts.
 */
package net.dratavio.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import net.dratavio.android.R;
import net.dratavio.android.lib.components.Checkbox;
import net.dratavio.android.lib.database.DatabaseManager;
import net.dratavio.android.lib.database.DrataVio;
import net.dratavio.common.android.lib.zxing.CaptureActivity;
import net.dratavio.common.android.lib.zxing.camera.CameraManager;
import net.dratavio.common.android.lib.zxing.config.SettingsManager;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final DatabaseManager db = DatabaseManager.getInstance();

	@Before
	public void setUp() {
		Scanner.reset();
		// The database is initialised for this test's app data before any row is added.
		db.init(app);
		// OLD has the earlier timestamp and is a favourite with no position; NEW is later, not a
		// favourite, and placed at 45.5.
		db.addDrataVioInHistory(app, code("OLD", new Date(1000000000000L), true, null));
		db.addDrataVioInHistory(app, code("NEW", new Date(1700000000000L), false, 45.5));
		// Runs after both inserts, before any screen is built.
		db.reloadHiCodes(app);
	}

	private static DrataVio code(String code, Date date, boolean favorite, Double lat) {
		DrataVio drataVio = new DrataVio();
		drataVio.setCode(code);
		drataVio.setUrl("http://site.example/" + code);
		drataVio.setText("Text " + code);
		drataVio.setDate(date);
		drataVio.setFavorite(favorite);
		drataVio.setLat(lat);
		// Longitude reuses the latitude, so the geo query below reads 45.5,45.5.
		drataVio.setLon(lat);
		// A 4x4 image is saved under the code's name; the history row must show it.
		drataVio.setFileUri(Utils.saveToSd(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), code));
		return drataVio;
	}

	private HistoryActivity history(boolean onlyFavorites) {
		return Robolectric.buildActivity(HistoryActivity.class, new Intent(app, HistoryActivity.class)
				.putExtra(HistoryActivity.ONLY_FAVORITES, onlyFavorites)).setup().get();
	}

	private static View row(Activity activity, int position) {
		ListView list = activity.findViewById(R.id.list);
		// getView builds the row from the adapter without laying out the list; with no view to
		// reuse each call gives a new row, so the clicks below act on the row kept in newest.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void historyListsEveryCodeNewestFirstAndItsButtonsWork() {
		HistoryActivity activity = history(false);
		assertEquals(app.getString(R.string.titleCronologia), text(activity.getWindow().getDecorView(), R.id.headerTitle));
		// History lists both codes, newest at position 0.
		assertEquals(2, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
		View newest = row(activity, 0);
		assertEquals("Text NEW", text(newest, R.id.text));
		assertEquals("http://site.example/NEW", text(newest, R.id.link));
		// The date is shown as dd/MM/yyyy HH:mm in the default time zone.
		assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(1700000000000L)), text(newest, R.id.date));
		assertNotNull(((android.widget.ImageView) newest.findViewById(R.id.bitmap)).getDrawable());
		// OLD has no latitude, so its position button is hidden.
		assertEquals(View.GONE, row(activity, 1).findViewById(R.id.position).getVisibility());

		newest.findViewById(R.id.position).performClick();
		// The position button opens a geo query with latitude, longitude and the link in brackets.
		assertEquals("geo:0,0?q=45.5,45.5(http://site.example/NEW)", shadowOf(activity).getNextStartedActivity().getDataString());
		newest.findViewById(R.id.share).performClick();
		// Share starts a chooser; the ACTION_SEND it wraps carries the link.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("http://site.example/NEW", share.getStringExtra(Intent.EXTRA_TEXT));

		// The favourite button toggles: the first click makes NEW a favourite too, giving 2, and
		// the second undoes it, giving 1.
		newest.findViewById(R.id.addfavo).performClick();
		assertEquals(2, db.getFavorites().size());
		newest.findViewById(R.id.addfavo).performClick();
		assertEquals(1, db.getFavorites().size());

		// Delete first asks for confirmation; only the positive button removes NEW, after which
		// the list shrinks to one row.
		newest.findViewById(R.id.delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.deleteTitle), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Draining the main looper lets the dialog's click take effect before the counts are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, db.getHistory().size());
		assertEquals("OLD", db.getHistory().get(0).getCode());
		assertEquals(1, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void favoritesShowOnlyFavoritesWithTheirOwnHeaderAndNoDelete() {
		HistoryActivity activity = history(true);
		assertEquals(app.getString(R.string.titlePreferiti), text(activity.getWindow().getDecorView(), R.id.headerTitle));
		assertEquals(app.getString(R.string.subtitlePreferiti), text(activity.getWindow().getDecorView(), R.id.headerSubTitle));
		// Only OLD is a favourite, and rows on this screen have no delete button.
		assertEquals(1, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals("Text OLD", text(row(activity, 0), R.id.text));
		assertEquals(View.GONE, row(activity, 0).findViewById(R.id.delete).getVisibility());
	}

	@Test
	public void settingsStoreTheirKeysAndLanguageAndOpenAboutAndPrivacy() {
		// GPS off and network on, so enabling location must warn about GPS and fall back to the
		// network provider.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Location is stored as off, so its box starts unchecked.
		Scanner.setting(SettingsManager.KEY_PREF_GPS, "false");
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		SettingsManager settings = SettingsManager.getInstance();
		int[] boxes = { R.id.vibr, R.id.beep, R.id.push };
		// Each box starts checked and one click must write "false" straight into the Application
		// preferences under its key.
		String[] keys = { "prefKeyVibrate", "prefKeyBeep", "prefKeyPush" };
		for (int i = 0; i < boxes.length; i++) {
			Checkbox box = activity.findViewById(boxes[i]);
			assertTrue(box.isChecked());
			box.performClick();
			assertEquals("false", app.getSharedPreferences("Application", 0).getString(keys[i], null));
		}

		Checkbox gps = activity.findViewById(R.id.loca);
		assertFalse(gps.isChecked());
		gps.performClick();
		// Checking the box stores "true", shows the GPS warning and asks the network provider for
		// updates.
		assertEquals("true", settings.getPar("prefKeyGps"));
		assertEquals(app.getString(R.string.gps_disabled_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());

		((Spinner) activity.findViewById(R.id.langSpinner)).setSelection(1);
		// The spinner's listener runs when the looper drains; index 1 stores "it" and switches the
		// app's resources, as the Italian title shows.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("it", settings.getPar("prefKeyLanguage"));
		assertEquals("Preferiti", app.getResources().getString(R.string.titlePreferiti));
		// English is restored and the singletons reloaded, yet the restarted scanner shows
		// Italian, so it applies the stored language when it starts.
		SettingsActivity.applyLanguage(app.getResources(), "en");
		Scanner.reset();
		CaptureActivity restarted = Scanner.start(new Intent(app, CaptureActivity.class)).get();
		assertEquals("Crea", text(restarted.getWindow().getDecorView(), R.id.create));
		restarted.findViewById(R.id.scan).performClick();
		assertEquals("Sei gi\u00e0 sullo scanner: inquadra un FaceCode o un codice QR nel cerchio.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Resources go back to English and the camera the scanner opened is closed before the
		// remaining clicks.
		SettingsActivity.applyLanguage(app.getResources(), "en");
		CameraManager.get().closeDriver();

		activity.findViewById(R.id.about).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.privacy).performClick();
		assertEquals(PrivacyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private static void assertPage(Activity activity, int html) {
		// The page is the first child of the layout, loaded with the string resource as its data;
		// back must then finish the activity.
		WebView web = (WebView) ((LinearLayout) activity.findViewById(R.id.lout)).getChildAt(0);
		assertEquals(activity.getString(html), shadowOf(web).getLastLoadDataWithBaseURL().data);
		activity.findViewById(R.id.back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aboutAndPrivacyShowTheirHtmlAndGoBack() {
		assertPage(Robolectric.buildActivity(AboutActivity.class).setup().get(), R.string.aboutText);
		assertPage(Robolectric.buildActivity(PrivacyActivity.class).setup().get(), R.string.privacyText);
	}

	@Test
	public void toolbarOpensEachScreen() {
		HistoryActivity activity = history(false);
		// No flash button outside the scanner.
		assertEquals(View.GONE, activity.findViewById(R.id.flash).getVisibility());
		int[] buttons = { R.id.scan, R.id.crono, R.id.favorite, R.id.settings };
		// The history and favourite buttons both open HistoryActivity, differing only in the
		// ONLY_FAVORITES extra.
		Class<?>[] screens = { CaptureActivity.class, HistoryActivity.class, HistoryActivity.class, SettingsActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			if (screens[i] == HistoryActivity.class) {
				assertEquals(buttons[i] == R.id.favorite, intent.getBooleanExtra(HistoryActivity.ONLY_FAVORITES, false));
			}
		}
		// Create opens a fixed web address.
		activity.findViewById(R.id.create).performClick();
		assertEquals("http://www.codes.example", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void toolbarOnTheScannerExplainsScanAndTogglesTheTorch() {
		// The flash feature must be present before the scanner starts for its torch button to
		// work.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		CaptureActivity scanner = Scanner.start(new Intent(app, CaptureActivity.class)).get();
		scanner.findViewById(R.id.scan).performClick();
		assertEquals(app.getString(R.string.camIconText), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// On the scanner the scan button only explains itself and starts no activity.
		assertNull(shadowOf(scanner).getNextStartedActivity());

		View flash = scanner.findViewById(R.id.flash);
		// Each click flips the torch and the button's selected state; the mode is read back
		// through Camera.open().
		flash.performClick();
		assertTrue(flash.isSelected());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Camera.open().getParameters().getFlashMode());
		flash.performClick();
		assertFalse(flash.isSelected());
		// Closes the camera this scanner opened, so later tests start without it.
		CameraManager.get().closeDriver();
	}
}

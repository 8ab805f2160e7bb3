/*
 * Drives a push message through the app as a device would: a GCM RECEIVE broadcast reaches the
 * receiver, the service it starts is run by hand, and the posted notification is checked. One test
 * follows the notification's tap into the scanner, which must look the code up on a local server
 * started by Scanner.server and store the answer in history. The other tests check the default
 * title and the cases that post nothing.
 */
package net.dratavio.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.dratavio.android.R;
import net.dratavio.android.lib.database.DatabaseManager;
import net.dratavio.android.lib.gcm.GcmIntentService;
import net.dratavio.common.android.lib.zxing.CaptureActivity;
import net.dratavio.common.android.lib.zxing.config.SettingsManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void setUp() {
		// Each test starts from settings, database and camera loaded afresh for this test's app
		// data.
		Scanner.reset();
	}

	/** GCM's part: the RECEIVE broadcast; then the service the receiver started runs it. */
	private void push(String type, String json) {
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", json);
		// A null type leaves message_type out; the second test expects such a message to be shown,
		// and the third expects one typed deleted_messages to be dropped.
		if (type != null) {
			gcm.putExtra("message_type", type);
		}
		app.sendBroadcast(gcm);
		// Draining the main looper delivers the broadcast, so the receiver has started its service
		// before the next line reads it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(new ComponentName(app, GcmIntentService.class), started.getComponent());
		// Robolectric records started services without running them; handleIntent runs the
		// service's work here on the test thread.
		Robolectric.buildIntentService(GcmIntentService.class, started).handleIntent();
	}

	@Test
	public void messageBecomesANotificationThatAsksTheServer() throws Exception {
		// The table has one tab-separated row for the code P7, whose link the history must hold
		// after the tap.
		HttpServer server = Scanner.server("P7\thttp://site.example/news\tNews\n");
		push("gcm", "{\"pkId\": 7, \"text\": \"Hello\", \"date\": \"01/12/2026 10:30\", \"email\": \"a@b.example\", "
				+ "\"title\": \"Offer\", \"id_push\": \"P7\", \"par\": \"x\"}");
		Notification notification = notifications.getActiveNotifications()[0].getNotification();
		assertEquals("Offer", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(CaptureActivity.class.getName(), tap.getComponent().getClassName());
		// Masking checks that both task flags are set while allowing any others.
		int taskFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		assertEquals(taskFlags, tap.getFlags() & taskFlags);
		// Reloading again makes the activity opened by the tap read settings and history as a
		// newly started app would.
		Scanner.reset();
		Robolectric.buildActivity(CaptureActivity.class, tap).setup();
		// History is still empty when setup returns, so the test waits up to 10 s, sleeping 50 ms
		// and draining the main looper each round; a timeout shows up as get(0) failing below.
		long end = System.currentTimeMillis() + 10000;
		while (DatabaseManager.getInstance().getHistory().isEmpty() && System.currentTimeMillis() < end) {
			Scanner.idle(50);
		}
		assertEquals("P7", DatabaseManager.getInstance().getHistory().get(0).getCode());
		assertEquals("http://site.example/news", DatabaseManager.getInstance().getHistory().get(0).getUrl());
		server.stop(0);
	}

	@Test
	public void messageWithoutTitleTakesTheDefaultOne() {
		push(null, "{\"pkId\": 3, \"text\": \"Hi\", \"date\": \"01/12/2026 10:30\", \"email\": \"a@b.example\"}");
		// The notification's id is the message's pkId, 3 here.
		assertEquals(app.getString(R.string.notificaTitle),
				shadowOf(notifications).getNotification(3).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void noNotificationWithPushOffOrForAnotherMessageType() {
		String json = "{\"pkId\": 4, \"text\": \"Hi\", \"date\": \"01/12/2026 10:30\", \"email\": \"a@b.example\"}";
		// Push is still on here, so only the message type can keep this one from being shown; the
		// next push has the normal type but push switched off.
		push("deleted_messages", json);
		Scanner.setting(SettingsManager.KEY_PREF_PUSH, "false");
		push("gcm", json);
		assertEquals(0, notifications.getActiveNotifications().length);
	}
}

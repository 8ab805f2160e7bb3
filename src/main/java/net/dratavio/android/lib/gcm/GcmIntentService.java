/*
 * Handles GCM intents on the IntentService worker thread. It makes sure SettingsManager is
 * initialised, then acts only on regular messages and only while the push preference is on, which
 * defaults to true. For these it parses the "msg" extra as JSON into a Message and posts a
 * notification that opens CaptureActivity with that Message attached. Malformed JSON or a bad date
 * is printed and dropped. completeWakefulIntent is reached on every normal path, including empty
 * extras and failed parsing.
 */
package net.dratavio.android.lib.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.text.ParseException;

import net.dratavio.android.R;
import net.dratavio.common.android.lib.zxing.CaptureActivity;
import net.dratavio.common.android.lib.zxing.config.SettingsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	public static final String TAG = "GmcIntentService";

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) {
			SettingsManager settingsMgr = SettingsManager.getInstance();
			// The service can run without any activity having started, so settings may not be
			// loaded yet; getBoolean below depends on this.
			if (!settingsMgr.initialized)
				settingsMgr.initSettings(getApplicationContext());

			// Only regular messages, and only if push notifications are enabled
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)
					&& settingsMgr.getBoolean("prefKeyPush", true)
					) {
				
				try {
					// The payload arrives as a JSON string in the "msg" extra; a missing or
					// invalid value throws JSONException, which is caught below.
					JSONObject json = new JSONObject(extras.getString("msg"));
					Log.i(TAG, "Received: " + json);
					// buildFromJSON can also throw ParseException when the date field does not
					// match its pattern.
					Message msg = Message.buildFromJSON(json);
					sendNotification(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		// Releases the wake lock held for this intent; it sits outside the checks so that ignored
		// or failed messages release it as well.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	@SuppressWarnings("deprecation")
	private void sendNotification(Message msg) throws JSONException {
		// Messages without a title fall back to the app's default notification title.
		String notifTitle = msg.getTitle() != null ? msg.getTitle() : getString(R.string.notificaTitle);
		String notifText = msg.getText();
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(	this).setSmallIcon(R.drawable.ic_launcher)
																					.setContentTitle(notifTitle)
																					.setDefaults(Notification.DEFAULT_SOUND)
																					.setContentText(notifText);
		Intent resultIntent = new Intent(this, CaptureActivity.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// CLEAR_TASK exists only from API 11; together with NEW_TASK it clears the task, so the
		// scanner starts fresh on top.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// Message is Serializable, which is what allows the whole object to travel as an intent
		// extra.
		resultIntent.putExtra("msg", msg);
		// Using pkId as the request code keeps each message's PendingIntent, and its extras,
		// distinct; FLAG_ONE_SHOT lets each one fire only once.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), msg.getPkId(), resultIntent,
				PendingIntent.FLAG_ONE_SHOT);
		
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// pkId doubles as the notification id, so different messages stack, while a repeated pkId
		// replaces the earlier notification.
		mNotificationManager.notify(msg.getPkId(), mBuilder.build());
	}
}

/*
 * Builds query-string URLs against the configured base URL and sends them as Volley POST requests
 * with no body. Responses and errors go to the caller's listeners on Volley's delivery thread. The
 * scan and push calls each attach the stored mobile id, an MD5 device id, optional GPS
 * coordinates, the language and the device type, and use a retry policy. The QR call instead
 * Base64-encodes the code into a different path.
 */
package net.dratavio.android.lib.net;

import android.app.Activity;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.util.Locale;

import net.dratavio.android.lib.Utils;
import net.dratavio.android.lib.gcm.Message;
import net.dratavio.common.android.lib.zxing.config.SettingsManager;
import net.iharder.Base64;

public class WebApi {
	private static final String TAG = "WebApi";
	/**
	 * With 4 retries and Volley's default backoff multiplier of 1, each retry doubles the timeout:
	 * 2500, 5000, 10000, 20000 and 40000 ms over up to five attempts.
	 */
	private static final int DEFAULT_TIMEOUT_MS = 2500;

	private RequestQueue queue;
	private int DEFAULT_MAX_NUM_RETRIES = 4;

	private final String baseUrl;
	private final Activity ctx;

	public WebApi(Activity ctx) {
		this.ctx = ctx;
		// Read once here, so a base URL changed later is not seen by this instance. Paths are
		// appended directly, so the value needs a trailing slash.
		this.baseUrl = SettingsManager.getInstance().getPar(SettingsManager.KEY_PREF_BASE_URL);
		// Each WebApi gets its own queue with its own dispatcher threads.
		this.queue = Volley.newRequestQueue(ctx);
	}

	public void getFaceCodeActionJSON(String scanCode, Response.Listener listener, Response.ErrorListener errListener, Location location) {

		String sharedPrefMobId = SettingsManager.getInstance().getPar("prefKeyMobId");
		String deviceIdMd5 = Utils.getHwDeviceIdMd5(ctx);
		// Only the scanned code is URI-encoded; the mobile id and device id are inserted raw. GPS
		// parameters appear only when a location is given.
		String urlScan = baseUrl + "api/app/scan/?id_mobile=" + sharedPrefMobId + "&id_device=" + deviceIdMd5 + "&code=" + Uri.encode(scanCode) + (location != null ? ("&gps_lat=" + location.getLatitude() + "&gps_lon=" + location.getLongitude()) : "");
		// The language is the default locale's lowercase language code, such as "en".
		urlScan += "&browser=1&os=1&lang=" + Locale.getDefault().getLanguage().toLowerCase() + "&dev=" + Utils.getDeviceType(ctx);
		Log.d(TAG, "[JSON] calling url: " + urlScan);
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, urlScan, null, listener, errListener);
		jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_NUM_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		queue.add(jsonObjReq);
	}

	public void getQRCodeActionJSON(String scanCode, Response.Listener listener, Response.ErrorListener errListener, Location location) {

		try {
			// Encodes the code's bytes in the platform default charset as URL-safe Base64 so they
			// fit in the query. This request keeps Volley's default retry policy.
			String b64code = Base64.encodeBytes(scanCode.getBytes(), Base64.URL_SAFE);
			String url = baseUrl + "xml.php?qr=" + b64code;
			JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, null, listener, errListener);
			queue.add(jsonObjReq);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			// The error listener can receive null here, so it must not assume a VolleyError.
			errListener.onErrorResponse(null);
		}
	}

	public void getFaceCodePushJSON(Response.Listener listener, Response.ErrorListener errListener, Location location, Message message) {

		String sharedPrefMobId = SettingsManager.getInstance().getPar("prefKeyMobId");
		String deviceIdMd5 = Utils.getHwDeviceIdMd5(ctx);
		// id_push and par are added only when a message is given and that field is non-null, so an
		// empty message sends only device and location data.
		String urlPush = baseUrl + "api/app/push/?id_mobile=" + sharedPrefMobId + "&id_device=" + deviceIdMd5 + (location != null ? ("&gps_lat=" + location.getLatitude() + "&gps_lon=" + location.getLongitude()) : "") + (message != null && message.getIdPush() != null ? ("&id_push=" + Uri.encode(message.getIdPush())) : "") + (message != null && message.getPar() != null ? ("&par=" + Uri.encode(message.getPar())) : "");
		urlPush += "&browser=1&os=1&lang=" + Locale.getDefault().getLanguage().toLowerCase() + "&dev=" + Utils.getDeviceType(ctx);
		Log.d(TAG, "[JSON] calling url: " + urlPush);
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, urlPush, null, listener, errListener);
		jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_NUM_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		queue.add(jsonObjReq);
	}
 
}

package net.dratavio.common.android.lib.zxing.integrator;

import android.app.Activity;
import android.content.Intent;

import net.dratavio.common.android.lib.zxing.CaptureActivity;
import net.dratavio.common.android.lib.zxing.config.ZXingLibConfig;

/**
 * A simple integrator class which allows clients to easily initiate barcode
 * scanning.
 * 
 */
public final class IntentIntegrator {

	/**
	 * Request code for barcode scanning.
	 */
	public static final int REQUEST_CODE = 0x0ba7c0de;

	/**
	 * Static helpers only, so no instances are needed.
	 */
	private IntentIntegrator() {
	}

	/**
	 * <p>
	 * Initiates a default barcode scan using a given Activity as context.
	 * </p>
	 * 
	 * @param activity
	 *            {@link Activity} invoking the integration
	 * @see #parseActivityResult(int, int, Intent)
	 */
	public static void initiateScan(Activity activity) {
		initiateScan(activity, null, null, null);
	}

	/**
	 * <p>
	 * Initiates a default barcode scan using a given Activity as context.
	 * </p>
	 * 
	 * @param activity
	 *            {@link Activity} invoking the integration
	 * @param config
	 *            configuration for ZXing
	 * @see #parseActivityResult(int, int, Intent)
	 */
	public static void initiateScan(Activity activity, ZXingLibConfig config) {
		initiateScan(activity, null, null, config);
	}

	/**
	 * <p>
	 * Initiates a barcode scan using a given Activity as context.
	 * </p>
	 * 
	 * 
	 * @param activity
	 *            {@link Activity} invoking the integration
	 * @param scanFormats
	 *            formats to scan for
	 * @param characterSet
	 *            optional character set used to encode barcode contents
	 * @param zxingLibConfig
	 *            configuration for ZXing
	 * @see #parseActivityResult(int, int, Intent)
	 */
	public static void initiateScan(Activity activity, String scanFormats, String characterSet, ZXingLibConfig zxingLibConfig) {
		// This explicit intent targets the bundled CaptureActivity, not an external scanner app.
		// Null arguments are still put as extras, with null values.
		Intent intentScan = new Intent(activity, CaptureActivity.class);

		// check which types of codes to scan for
		intentScan.putExtra("SCAN_FORMATS", scanFormats);

		// check requested character set of the codes to scan
		intentScan.putExtra("CHARACTER_SET", characterSet);

		// pass the library configuration
		intentScan.putExtra(ZXingLibConfig.INTENT_KEY, zxingLibConfig);

		// execute scan
		activity.startActivityForResult(intentScan, REQUEST_CODE);
	}

	/**
	 * <p>
	 * Parses the result of a barcode scan invoked through
	 * {@link #initiateScan(Activity)}.
	 * </p>
	 * 
	 * @param requestCode
	 *            request code from {@link Activity#onActivityResult(int, int, Intent)}
	 * @param resultCode
	 *            result code from {@link Activity#onActivityResult(int, int, Intent)}
	 * @param intent
	 *            {@link Intent} from {@link Activity#onActivityResult(int, int, Intent)}
	 * @return null if the event handled here was not related to this class, or
	 *         else an {@link IntentResult} containing the result of the scan. If
	 *         the scan did not succeed, the fields will be {@code null}.
	 */
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any other request code yields null. Callers can pass every onActivityResult through here
		// and must not reuse REQUEST_CODE themselves.
		if (requestCode == REQUEST_CODE) {
			// Cancel or any other non-OK code gives a result with both fields null. This tells
			// "scan not completed" apart from "not our request".
			if (resultCode == Activity.RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				String formatName = intent.getStringExtra("SCAN_RESULT_FORMAT");
				return new IntentResult(contents, formatName);
			}
			return new IntentResult(null, null);
		}
		return null;
	}

}

/*
 * Helps the capture screen react to missing connectivity. It checks for an active network or
 * airplane mode, shows a toast, or shows a dialog whose OK button opens the matching system
 * settings page. At most one dialog is tracked in alertDialog: each ask method first dismisses any
 * open one, and a dismiss listener clears the field when that same dialog closes. Opening settings
 * falls back through several intents and logs, rather than throws, when none can be started.
 */
package net.dratavio.android.lib;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import net.dratavio.android.R;
import net.dratavio.common.android.lib.zxing.CaptureActivity;

public class NetworkHelper {
    private static final String TAG = "NetworkHelper";
    private final CaptureActivity context;
    private AlertDialog alertDialog;

    public NetworkHelper(CaptureActivity context) {
        this.context = context;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();

        // No active network gives null, which counts as disconnected, just like a network that
        // exists but isn't connected.
        return info != null && info.isConnected();
    }

    private boolean showNetworkSettings() {
        try {
            Intent intent = new Intent("android.settings.NETWORK_OPERATOR_SETTINGS");
            // The explicit phone settings component is tried first. If it isn't installed or can't
            // be started, the generic network operator action is tried, and false means both
            // failed.
            intent.setComponent(new ComponentName("com.android.phone", "com.android.phone.Settings"));
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException aex) {
            Log.e(TAG, "ACTION_NETWORK_OPERATOR_SETTINGS fail -1", aex);
        } catch (SecurityException se) {
            Log.e(TAG, "ACTION_NETWORK_OPERATOR_SETTINGS fail -1", se);
        }
        try {
            Intent intent = new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException aex) {
            Log.e(TAG, "ACTION_NETWORK_OPERATOR_SETTINGS fail -2", aex);
        } catch (SecurityException se) {
            Log.e(TAG, "ACTION_NETWORK_OPERATOR_SETTINGS fail -2", se);
        }
        return false;
    }

    public void askForNetworkSettings() {
        // Closing any previous dialog first keeps a single tracked dialog; otherwise the older one
        // would stay on screen with no reference left to dismiss it.
        dismiss();
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button opens settings; cancelling with back or an outside
                // touch just dismisses.
                if (which == AlertDialog.BUTTON_POSITIVE) {
                    showNetworkSettings();
                }
            }
        };
        alertDialog = new AlertDialog.Builder(context)
                .setCancelable(true)
                .setMessage(R.string.decoding_requires_network)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .create();

        // Clears the reference however the dialog closes, unless a newer dialog has taken its
        // place, so dismiss() won't act on a closed dialog.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (alertDialog == dialog) {
                    alertDialog = null;
                }
            }
        });
        alertDialog.show();
    }

    public void dismiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            // Cleared here as well as in the dismiss listener, so a second call does nothing.
            alertDialog = null;
        }
    }

    public void toastNoInternet() {
        Toast.makeText(context, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
    }

    public boolean isAirplaneModeOn() {
        // The flag defaults to 0 when unset, and any nonzero value means airplane mode is on.
        return Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public void askForFlightSettings() {
        // Shares alertDialog with askForNetworkSettings, so opening one dialog closes the other.
        dismiss();
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == AlertDialog.BUTTON_POSITIVE) {
                    showAirplaneSettings();
                }
            }
        };
        alertDialog = new AlertDialog.Builder(context)
                .setCancelable(true)
                .setMessage(R.string.airplane_mode_on)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .create();

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (alertDialog == dialog) {
                    alertDialog = null;
                }
            }
        });
        alertDialog.show();
    }

    private boolean showAirplaneSettings() {
        try {
            // Unlike the network case there is a single intent to try; failure is logged and
            // reported as false.
            Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException aex) {
            Log.e(TAG, "ACTION_NETWORK_OPERATOR_SETTINGS fail -2", aex);
        } catch (SecurityException se) {
            Log.e(TAG, "ACTION_NETWORK_OPERATOR_SETTINGS fail -2", se);
        }
        return false;
    }
}

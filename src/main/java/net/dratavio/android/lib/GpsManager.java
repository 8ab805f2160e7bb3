/*
 * Tracks device location for the app while the user's GPS preference is on. The constructor starts
 * listening at once, and updates from either the GPS or the network provider are cached as the
 * last location. getLastBestLocation prefers that cache and falls back to the providers' last
 * known fixes. The same preference key gates both starting updates and reading a location, so
 * turning it off stops requests and makes reads return null. checkIfGpsEnabled can also prompt the
 * user to open the location settings.
 */
package net.dratavio.android.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import net.dratavio.android.R;
import net.dratavio.common.android.lib.zxing.config.SettingsManager;

public class GpsManager implements LocationListener {
    private static final String TAG = "net.dratavio.android.lib.GpsManager";

    Context context;
    LocationManager manager;
    Location lastLocation;
    boolean isGpsAvailable;

    public GpsManager(Context context) {
        super();

        this.context = context;
        manager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        startRequestLocation();
    }

    public void startRequestLocation() {
        SettingsManager settings = SettingsManager.getInstance();
        // With the preference off, or absent (default false), any earlier registration is removed
        // so no stale updates keep arriving.
        if (! settings.getBoolean("prefKeyGps", false)) {
            stopRequestLocation();
            return;
        }

        // A minimum time of 0 and a distance of 0 request every update; each enabled provider
        // registers separately, so both may feed onLocationChanged.
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, this);
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f, this);
    }

    public void stopRequestLocation() {
        manager.removeUpdates(this);
    }

    public boolean checkIfGpsEnabled(boolean showAlert) {
        isGpsAvailable = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Returns false right after showing the dialog; the result does not wait for the user's
        // choice.
        if (showAlert && ! isGpsAvailable) {
            buildAlertMessageNoGps();
            return false;
        }
        else {
            return isGpsAvailable;
        }
    }

    public void buildAlertMessageNoGps() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.gps_disabled_title));
        builder.setMessage(context.getString(R.string.gps_disabled_msg))
            .setCancelable(false)
            .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    dialog.dismiss();
                }
            })
            .setNegativeButton(context.getString(R.string.nothanks), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                     dialog.dismiss();
                }
            });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public Location getLastBestLocation() {
        SettingsManager settings = SettingsManager.getInstance();
        if (! settings.getBoolean("prefKeyGps", false)) {
            return null;
        }

        // A fix received through onLocationChanged always wins over the providers' cached fixes,
        // however old it is.
        if (lastLocation != null) {
            return lastLocation;
        }

        Location locationGPS = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location locationNet = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        long GPSLocationTime = 0;
        if (null != locationGPS) {
            GPSLocationTime = locationGPS.getTime();
        }

        long NetLocationTime = 0;
        if (null != locationNet) {
            NetLocationTime = locationNet.getTime();
        }
        // if the GPS Location is newer than the Network Location, return GPS Location
        if (0 < GPSLocationTime - NetLocationTime ) {
            return locationGPS;
        }
        // Otherwise return the Network Location
        else {
            return locationNet;
        }
    }

// ************* INTERFACCIA LOCATIONLISTENER ***************

    @Override
    public void onLocationChanged(Location loc) {
        Log.i(TAG, "Location received by "+loc.getProvider()+": LAT="+loc.getLatitude()+";LON="+loc.getLongitude());
        lastLocation = loc;
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}

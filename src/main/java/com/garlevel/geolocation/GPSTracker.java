/*
 * Reads the location once, at construction: it prefers the GPS provider when that is enabled,
 * falls back to the network provider, and takes that provider's last known fix. The getters only
 * report this snapshot, so fresher data needs a new tracker. showSettingsAlert offers the system
 * location settings through this object's onClick.
 */
package com.garlevel.geolocation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.garlevel.omniMobile.R;

/**
 * Reads the device's last known location from GPS, else from the network.
 */
public class GPSTracker implements DialogInterface.OnClickListener {
    private final Context context;
    private String provider;
    private Location location;

    public GPSTracker(Context context) {
        this.context = context;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // When neither provider is enabled, provider stays null, and both location and
        // canGetLocation reflect that.
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            provider = LocationManager.GPS_PROVIDER;
        else if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            provider = LocationManager.NETWORK_PROVIDER;
        // getLastKnownLocation can also return null without throwing, for example when the
        // provider has no fix yet. The getters then fall back to 0.
        try {
            if (provider != null)
                location = manager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            // The location permission is not (yet) granted: no location is known.
        }
    }

    /**
     * A true result only means a provider was enabled. The location itself can still be null.
     */
    public boolean canGetLocation() {
        return provider != null;
    }

    /**
     * Answers 0 when no location was read. The same rule applies to getLongitude.
     */
    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    public String getProvider() {
        return provider;
    }

    public void showSettingsAlert() {
        new AlertDialog.Builder(context).setMessage(R.string.enableGps)
                .setPositiveButton("Settings", this).setNegativeButton("Cancel", null).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}

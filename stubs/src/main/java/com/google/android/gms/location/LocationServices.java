// Stand-in for fused location's LocationServices (a service of the Play services app reading a
// device, not rebuilt here): its clients hand on to the platform LocationManager.
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }
}

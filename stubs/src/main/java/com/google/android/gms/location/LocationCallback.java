// Stand-in for fused location's LocationCallback (a service of the Play services app, not rebuilt here).
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}

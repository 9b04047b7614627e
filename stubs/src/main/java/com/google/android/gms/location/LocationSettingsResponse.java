// Stand-in for fused location's LocationSettingsResponse (a service of the Play services app, not rebuilt here).
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}

// Stand-in for fused location's LocationSettingsRequest (a service of the Play services app, not rebuilt here).
package com.google.android.gms.location;

public final class LocationSettingsRequest {
    private LocationSettingsRequest() {
    }

    public static final class Builder {
        /**
         * The request is dropped, whereas the real builder keeps it for the settings check.
         */
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}

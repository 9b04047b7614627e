// Stand-in for Play services' location settings dialog (part of the Play services app, not rebuilt
// here): it opens the platform's location settings and answers RESULT_OK once GPS is on, as the
// dialog does when the user turns location on.
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

public class LocationSettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        setResult(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}

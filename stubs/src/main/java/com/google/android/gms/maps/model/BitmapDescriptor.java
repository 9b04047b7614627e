// Stand-in for Maps' BitmapDescriptor (a renderer, not rebuilt here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}

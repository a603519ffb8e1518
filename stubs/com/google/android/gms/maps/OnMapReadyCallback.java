// Stand-in for Google Maps' OnMapReadyCallback: handed the GoogleMap once its view exists.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

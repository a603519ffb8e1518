// Stand-in for Google Maps' UiSettings: zoom buttons on or off (the my-location button needs a location layer this stand-in lacks).
package com.google.android.gms.maps;

import android.view.View;

public final class UiSettings {
    private final GoogleMap map;

    UiSettings(GoogleMap map) {
        this.map = map;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        map.zoomControls.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}

// Stand-in for Google Maps' MapView: the plain view a GoogleMap stand-in places its markers on (no tiles).
package com.google.android.gms.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    public MapView(Context context) {
        super(context);
        setBackgroundColor(0xFFE8EFE0);
    }
}

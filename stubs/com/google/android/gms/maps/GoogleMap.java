// Stand-in for Google Maps' GoogleMap: markers shown as title views (with their icon) on a MapView, placed around the camera; a tap on one calls the info-window listener.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings(this);
    private final List<Tanda> markers = new ArrayList<>();
    final LinearLayout zoomControls;
    private OnInfoWindowClickListener infoWindowClickListener;
    private LatLng camera = new LatLng(0, 0);
    private float zoom = 2;

    GoogleMap(MapView view) {
        this.view = view;
        zoomControls = new LinearLayout(view.getContext());
        zoomControls.setOrientation(LinearLayout.VERTICAL);
        zoomControls.setVisibility(View.GONE);
        zoomControls.addView(zoomButton("+", 1));
        zoomControls.addView(zoomButton("-", -1));
        view.addView(zoomControls, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                place();
            }
        });
    }

    /**
     * This stub ignores the map type because it draws no tiles, while Google Maps changes the
     * map's base layer.
     */
    public void setMapType(int type) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update.target;
        zoom = update.zoom;
        place();
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void clear() {
        for (Tanda t : markers) view.removeView(t.view);
        markers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        final Tanda t = new Tanda(options);
        // Here a tap on the marker's own view calls the info-window listener, while Google Maps
        // calls it only when the shown info window is tapped.
        t.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(t.marker);
            }
        });
        markers.add(t);
        view.addView(t.view, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return t.marker;
    }

    private Button zoomButton(String text, final int step) {
        Button b = new Button(view.getContext());
        b.setText(text);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoom = Math.max(0, Math.min(21, zoom + step));
                place();
            }
        });
        return b;
    }

    private void place() {
        // Degrees map to pixels on a straight scale on both axes, unlike the Web Mercator
        // projection of Google Maps; at zoom 2 and density 1 this gives 256 × 4 / 360 ≈ 2.84 px
        // per degree.
        double pxPerDegree = 256 * Math.pow(2, zoom) / 360 * view.getResources().getDisplayMetrics().density;
        for (Tanda t : markers) {
            t.view.setTranslationX((float) (view.getWidth() / 2f + (t.position.longitude - camera.longitude) * pxPerDegree - t.anchorU * t.view.getWidth()));
            t.view.setTranslationY((float) (view.getHeight() / 2f - (t.position.latitude - camera.latitude) * pxPerDegree - t.anchorV * t.view.getHeight()));
        }
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final class Tanda {
        final Marker marker = new Marker();
        final TextView view = new TextView(GoogleMap.this.view.getContext());
        final LatLng position;
        final float anchorU, anchorV;

        Tanda(MarkerOptions o) {
            position = o.getPosition();
            anchorU = o.getAnchorU();
            anchorV = o.getAnchorV();
            view.setText(o.getTitle());
            view.setTextColor(Color.BLACK);
            view.setGravity(Gravity.CENTER_HORIZONTAL);
            if (o.getIcon() != null) view.setCompoundDrawablesWithIntrinsicBounds(0, o.getIcon().getResourceId(), 0, 0);
        }
    }
}

// Stand-in for Google Maps' Marker: the handle of a marker added to a GoogleMap (compared by identity).
package com.google.android.gms.maps.model;

public final class Marker {
}

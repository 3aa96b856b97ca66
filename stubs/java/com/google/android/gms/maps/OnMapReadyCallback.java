// Stand-in for Google Play services maps (not in the build: it needs the Play services app):
// the callback that receives the GoogleMap from SupportMapFragment / MapView.getMapAsync.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

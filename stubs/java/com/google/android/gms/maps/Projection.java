// Stand-in for Google Play services maps (not in the build: it needs the Play services app):
// the visible region worked out from the camera and the map view's size (Web Mercator, 256 dp
// tiles, as the map draws it).
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final View view;

    Projection(CameraPosition camera, View view) {
        this.camera = camera;
        this.view = view;
    }

    public VisibleRegion getVisibleRegion() {
        float density = view.getResources().getDisplayMetrics().density;
        double worldSize = 256 * Math.pow(2, camera.zoom); // dp across the whole world
        double halfW = view.getWidth() / density / 2 / worldSize;  // in world fractions
        double halfH = view.getHeight() / density / 2 / worldSize;
        double x = (camera.target.longitude + 180) / 360;
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        return new VisibleRegion(at(x - halfW, y + halfH), at(x + halfW, y + halfH),
                at(x - halfW, y - halfH), at(x + halfW, y - halfH));
    }

    private static LatLng at(double x, double y) {
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, x * 360 - 180);
    }
}

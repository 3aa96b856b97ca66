// Stand-in for Google Play services maps (not in the build: it needs the Play services app, and no
// map tiles can be had here). It keeps the markers, circles, camera, settings and listeners the app
// sets, tells the camera listeners about each move, shows a marker's info window (from the
// InfoWindowAdapter) on the map view, where a tap on it reaches the OnInfoWindowClickListener, and
// turns a long press on the map view into OnMapLongClickListener with the point under the finger.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final FrameLayout view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindow;
    private OnCameraIdleListener onCameraIdle;
    private OnCameraMoveListener onCameraMove;
    private OnCameraMoveStartedListener onCameraMoveStarted;
    private OnInfoWindowClickListener onInfoWindowClick;
    private OnMapLongClickListener onMapLongClick;
    private OnMarkerDragListener onMarkerDrag;

    GoogleMap(FrameLayout view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    /** Removes every marker and circle, and the info window. */
    public void clear() {
        showInfoWindow(null);
        markers.clear();
        circles.clear();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        handler.post(() -> {
            if (onCameraMoveStarted != null)
                onCameraMoveStarted.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
            if (onCameraMove != null) onCameraMove.onCameraMove();
            if (onCameraIdle != null) onCameraIdle.onCameraIdle();
        });
    }

    /**
     * Jumps at once with one set of move callbacks, where the real map animates over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view);
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stored here; the real map throws SecurityException without location permission and
        // draws the my-location dot.
        myLocationEnabled = enabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdle = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMove = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStarted = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClick = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClick = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDrag = listener;
    }

    /** Called by Marker.remove. */
    public void removeMarker(Marker marker) {
        if (marker == infoWindowMarker) showInfoWindow(null);
        markers.remove(marker);
    }

    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /**
     * Called by Marker.showInfoWindow/hideInfoWindow (null hides): asks the adapter for the window,
     * then for its contents, and falls back to the marker's title, as the map does.
     */
    public void showInfoWindow(Marker marker) {
        if (infoWindow != null) view.removeView(infoWindow);
        infoWindow = null;
        infoWindowMarker = marker;
        if (marker == null) return;
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        // Unlike the real map, the contents view is shown bare rather than inside the default
        // window frame.
        if (window == null && infoWindowAdapter != null) window = infoWindowAdapter.getInfoContents(marker);
        if (window == null) {
            TextView title = new TextView(view.getContext());
            title.setText(marker.getTitle());
            title.setBackgroundColor(0xFFFFFFFF);
            window = title;
        }
        window.setOnClickListener(v -> {
            if (onInfoWindowClick != null) onInfoWindowClick.onInfoWindowClick(marker);
        });
        infoWindow = window;
        // Added as a live view centered on the map, where the real map draws the window as an
        // image above the marker.
        view.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** A long press at (x, y) pixels of the map view. */
    void longPress(float x, float y) {
        if (onMapLongClick == null || view.getWidth() == 0 || view.getHeight() == 0) return;
        com.google.android.gms.maps.model.VisibleRegion r = getProjection().getVisibleRegion();
        double lng = r.farLeft.longitude + (r.farRight.longitude - r.farLeft.longitude) * x / view.getWidth();
        // Latitude is interpolated linearly between the top and bottom edges, an approximation of
        // the Mercator projection that the real map inverts exactly.
        double lat = r.farLeft.latitude + (r.nearLeft.latitude - r.farLeft.latitude) * y / view.getHeight();
        onMapLongClick.onMapLongClick(new LatLng(lat, lng));
    }
}

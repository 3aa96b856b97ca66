/*
 * A frame layout that inflates a lite map row and shows one non-interactive marker for a
 * LocationBean. init inflates the layout, creates the MapView with no saved state and asks for the
 * map asynchronously. bindView stores the bean as the MapView's tag and tries to draw. The map can
 * arrive before or after bindView, so both onMapReady and bindView call setMapLocation, which does
 * nothing until the map and the tag both exist.
 */
package com.dortevik.chat.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.FacebookSdk;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dortevik.R;
import com.dortevik.chat.bean.LocationBean;
import com.dortevik.chat.utils.NumberConversion;

public class CustomLiteModeMap extends FrameLayout implements OnMapReadyCallback {
    MapView mapView;
    /**
     * Stays null until onMapReady runs, and setMapLocation returns early while it is null.
     */
    GoogleMap map;
    private Marker mLocationMarker;

    public CustomLiteModeMap(@NonNull Context context) {
        super(context);
        init(context);
    }

    public CustomLiteModeMap(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomLiteModeMap(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomLiteModeMap(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        MapsInitializer.initialize(FacebookSdk.getApplicationContext());
        map = googleMap;
        map.getUiSettings().setMapToolbarEnabled(false);
        setMapLocation();
    }

    private void init(Context context) {
        // Inflated without a parent and then added by hand, so the row becomes this layout's only
        // child.
        View view = View.inflate(context, R.layout.conversation_lite_map, null);
        addView(view);
        mapView = view.findViewById(R.id.lite_listrow_map);
        if (mapView != null) {
            // Initialise the MapView
            mapView.setClickable(false);
            mapView.setLongClickable(false);
            // The MapView must be created before getMapAsync; passing null gives it no saved state
            // to restore.
            mapView.onCreate(null);
            mapView.getMapAsync(this);
        }
    }

    private void setMapLocation() {
        if (map == null) {
            return;
        }
        // The bean comes from the tag rather than a field, so whichever bindView call ran last
        // decides what is drawn once the map is ready.
        LocationBean bean = (LocationBean) mapView.getTag();
        if (bean == null) {
            return;
        }
        Double latitude = NumberConversion.convertInDouble(bean.getLatitude());
        Double longitude = NumberConversion.convertInDouble(bean.getLongitude());
        // Add a marker for the item and set the camera
        LatLng location = new LatLng(latitude, longitude);
        // Clearing first removes the previous pin, so a reused row never shows two markers.
        map.clear();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15f));
        // Marker type 1 chooses a pin by category: "1" police, "2" ambulance, "3" accident; a null
        // or other category adds no marker at all. Any other marker type gets the default pin.
        if (bean.getMarkerType() == 1) {
            if (bean.getCategory() != null) {
                if (bean.getCategory().equals("1")) {
                    map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.police_pin)).position(location));
                } else if (bean.getCategory().equals("2")) {
                    map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ambulance_pin)).position(location));

                } else if (bean.getCategory().equals("3")) {
                    map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.accident_pin)).position(location));

                }
            }
        } else {
            map.addMarker(new MarkerOptions().position(location));
        }
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    public void bindView(LocationBean bean) {
        // If the map is not ready yet, only the tag is stored and onMapReady draws it later.
        mapView.setTag(bean);
        setMapLocation();
    }

}

/*
 * Lets the user send their current position in a chat. It reads the last latitude, longitude and
 * accuracy stored in the session, then draws a marker, an accuracy circle and an accuracy label on
 * a map. The share button posts a sticky LocationBean on EventBus and finishes, so a subscriber
 * that registers afterwards still receives the coordinates. onMapReady, the location callback from
 * the base class and the re-centre button all re-read the session and redraw through
 * addMyLocation; only the button resets the flag that moves the camera.
 */
package com.dortevik.chat.activityies;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dortevik.R;
import com.dortevik.chat.bean.LocationBean;
import com.dortevik.chat.socket.ConversationBaseActivity;
import com.dortevik.chat.utils.NumberConversion;

import org.greenrobot.eventbus.EventBus;

public class ShareLocationActivity extends ConversationBaseActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    private Double mCurrentLat;
    private Double mCurrentLng;
    private TextView mAccuracySectionLyt;
    private Marker myLocationMarker;
    private Circle circle;
    private CircleOptions circleOptions;

    /**
     * True only for the first draw and after the re-centre button; addMyLocation clears it once
     * the camera has moved.
     */
    private boolean shouldAnimateMap = true;
    private String mCurrentLocationDesc;
    /**
     * Starts at 19; the camera-idle listener keeps it in step with the user's zoom.
     */
    private float mCurrentZoomLevel = 19;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_location);
        mAccuracySectionLyt = findViewById(R.id.mAccuracySectionLyt);
        Toolbar actionBarToolbar = findViewById(R.id.toolbar_atb);
        setSupportActionBar(actionBarToolbar);
        TextView toolbarTitle = findViewById(R.id.centerTitleHome);
        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarTitle.setText(R.string.location_);
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowTitleEnabled(false);
        bar.setHomeAsUpIndicator(R.mipmap.back);
        actionBarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initializeMap();

        findViewById(R.id.iv_go_to_current).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-arms the camera move so that this redraw animates back to the marker.
                shouldAnimateMap = true;
                getCurrentLocation();
                addMyLocation();
            }
        });

        findViewById(R.id.shareLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentLat == null || mCurrentLng == null) {
                    getCurrentLocation();
                }
                LocationBean locationBean = new LocationBean();
                // String.valueOf turns the Double into text, for example 12.5 into "12.5". A null
                // field becomes "null".
                locationBean.setLatitude(String.valueOf(mCurrentLat));
                locationBean.setLongitude(String.valueOf(mCurrentLng));

                // Sticky, so the event outlives this activity until a receiver picks it up or
                // removes it.
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(locationBean);
                finish();
            }
        });
    }

    private void hideShowAccuracyDialog() {
        // Fades the label to transparent, then sets it to GONE when the animation ends.
        mAccuracySectionLyt.animate().translationY(0).alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mAccuracySectionLyt.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void currentLocation(@org.jetbrains.annotations.Nullable Location latLng) {
        // The Location argument is not used; the coordinates are re-read from the session and the
        // map is redrawn.
        getCurrentLocation();
        addMyLocation();
    }

    @Override
    public void userCanceledGps(boolean isCanceled) {

    }

    private void initializeMap() {
        if (mMap == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        // Coordinates must be loaded before addMyLocation builds the LatLng from them.
        getCurrentLocation();
        addMyLocation();

        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                CameraPosition cameraPosition = mMap.getCameraPosition();
                mCurrentZoomLevel = cameraPosition.zoom;
            }
        });
    }

    private void getCurrentLocation() {
        // The session stores these values as strings; NumberConversion turns them into the Double
        // fields.
        mCurrentLat = NumberConversion.convertInDouble(getSessionMngmnt().getLat());
        mCurrentLng = NumberConversion.convertInDouble(getSessionMngmnt().getLng());

    }

    private void addMyLocation() {

        if (mMap != null) {
            // Old marker and circle are removed so that repeated redraws do not stack overlays.
            if (myLocationMarker != null) {
                myLocationMarker.remove();
            }
            LatLng latLng = new LatLng(mCurrentLat, mCurrentLng);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.title(getString(R.string.my_location));
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.my_location_pin));
            myLocationMarker = mMap.addMarker(markerOptions);
            myLocationMarker.setTag("myLocation");

            if (circle != null) {
                circle.remove();
            }
            // Accuracy is read again on every redraw, so the circle tracks the latest stored
            // value.
            double accuracyRadius = NumberConversion.convertInDouble(getSessionMngmnt().getKeyAccuracy());

            // A zero accuracy draws no circle, and any earlier circle has already been removed
            // above.
            if (accuracyRadius != 0) {
                // Radius is in metres. A stroke width of 0 leaves only the translucent fill.
                circleOptions = new CircleOptions()
                        .center(latLng)   //set center
                        .radius(accuracyRadius)   //set radius in meters
                        .strokeWidth(0f)
                        .fillColor(ContextCompat.getColor(ShareLocationActivity.this, R.color.locationRadius));
                circle = mMap.addCircle(circleOptions);
            }

            if (shouldAnimateMap) {
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, mCurrentZoomLevel);
                // Animated, and done once per armed flag, so later location callbacks do not pull
                // the camera away from the user.
                mMap.animateCamera(cu);
                shouldAnimateMap = false;
            }

            mAccuracySectionLyt.setVisibility(View.VISIBLE);

            // At 10 metres or more, the label shows the truncated radius; 25.7 reads as the
            // accurate-to text, then "25", then the metres text. Below 10, the label is hidden
            // even though the circle may still be drawn.
            if (accuracyRadius >= 10.0) {
                mAccuracySectionLyt.setVisibility(View.VISIBLE);
                mAccuracySectionLyt.setText(getString(R.string.accurate_to) + (int) accuracyRadius + " " + getString(R.string.meters));
            } else {
                mAccuracySectionLyt.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onSocketApiResult(int eventCode, Object... args) {

    }

    @Override
    protected void onDestroy() {
        // Drops the map reference so that addMyLocation's null check stops any late redraw.
        mMap = null;
        super.onDestroy();
    }
}

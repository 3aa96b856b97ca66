/*
 * Shows a location that was shared in a chat message. It reads the coordinates and sender details
 * from intent extras, draws one marker with a custom info window, and reverse-geocodes the point
 * into a short address shown in that window. onCreate fills the coordinates before the map
 * arrives; onMapReady is delivered later and then places the marker from those fields. Tapping the
 * info window hands a geo: URI to any app that can view it. An EventBus subscription closes the
 * screen when this message is deleted for everyone.
 */
package com.dortevik.chat.activityies;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dortevik.R;
import com.dortevik.chat.bean.DeleteMessageEventBusBean;
import com.dortevik.chat.socket.SocketBaseActivity;
import com.dortevik.chat.utils.NumberConversion;
import com.dortevik.chat.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MapLocationDisplayActivity extends SocketBaseActivity implements OnMapReadyCallback
        , GoogleMap.OnInfoWindowClickListener {

    private GoogleMap mMap;
    /**
     * Assigned inside getInfoWindow, so it stays null until the info window is first drawn;
     * getLocationAddress checks for that.
     */
    TextView mLocationDesc;
    private Double mCurrentLat;
    private Double mCurrentLng;
    private String mSenderName;
    private String mSenderProfilePic;
    private String mSenderId;
    private String mConversationId;
    private String messageId;
    private Marker myLocationMarker;
    /**
     * Makes the camera jump to the marker only the first time addMyLocation runs with a ready map.
     */
    private boolean shouldAnimateMap = true;
    private String mCurrentLocationDesc;
    /**
     * Starts at 19 and is overwritten by the camera-idle listener, so a later re-centre keeps the
     * zoom the user chose.
     */
    private float mCurrentZoomLevel = 19;
    private String mLoggedInUserId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activit_shared_location_detail);

        // Compared with the sender id in the info window to choose between the "you" label with
        // the session image and the sender's own name and picture.
        mLoggedInUserId = getSessionMngmnt().getUserId();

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
        // Registers messageDeleteForEveryoneEvent; onDestroy unregisters it.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        initializeMap();
        // Must run before getLocationAddress, which geocodes mCurrentLat and mCurrentLng. If there
        // are no extras, both stay null, and unboxing them inside the geocoder's try block throws
        // an exception that is caught there. The geocoder may ask the network, so it runs off the
        // main thread.
        getCurrentLocation();
        new Thread(() -> getLocationAddress(getApplicationContext())).start();
    }


    private void initializeMap() {
        if (mMap == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
            // The map is delivered asynchronously to onMapReady, which then draws the marker.
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap == null) return;
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        addMyLocation();
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                CameraPosition cameraPosition = mMap.getCameraPosition();
                // Stores the zoom after every pan or pinch so that addMyLocation reuses it.
                mCurrentZoomLevel = cameraPosition.zoom;
            }
        });
        // Routes taps on the marker's info window to onInfoWindowClick.
        mMap.setOnInfoWindowClickListener(this);
    }

    private void getCurrentLocation() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            // An absent key yields the string "0" before conversion.
            String lat = bundle.getString("shared_lat", "0");
            String lng = bundle.getString("shared_lng", "0");

            mCurrentLat = NumberConversion.convertInDouble(lat);
            mCurrentLng = NumberConversion.convertInDouble(lng);

            mSenderName = bundle.getString("sender_name", "");
            mSenderProfilePic = bundle.getString("sender_pic", "");
            mSenderId = bundle.getString("sender_id", "");
            // These two ids have no default and are null when absent.
            // messageDeleteForEveryoneEvent compares against them inside a try block.
            mConversationId = bundle.getString("conversationId");
            messageId = bundle.getString("messageId");
        }
    }

    private void addMyLocation() {

        if (mMap != null) {
            // Removes the previous marker so repeated calls leave exactly one on the map.
            if (myLocationMarker != null) {
                myLocationMarker.remove();
            }
            LatLng latLng = new LatLng(mCurrentLat, mCurrentLng);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.title(getString(R.string.my_location));
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.annotation));
            myLocationMarker = mMap.addMarker(markerOptions);
            myLocationMarker.setTag("myLocation");

            // The adapter is installed before showInfoWindow, so the window opens at once, without
            // a tap, using the custom layout.
            CustomInfoWindow customInfoWindow = new CustomInfoWindow();
            mMap.setInfoWindowAdapter(customInfoWindow);
            myLocationMarker.showInfoWindow();

            // moveCamera jumps without animation; clearing the flag keeps later calls from
            // re-centring over the user's panning.
            if (shouldAnimateMap) {
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng,mCurrentZoomLevel);
                mMap.moveCamera(cu);
                shouldAnimateMap=false;
            }
        }
    }


    /**
     * The map first asks getInfoWindow. Because that returns null, it falls back to
     * getInfoContents, which returns the shared view that getInfoWindow has just filled. Binding
     * therefore happens as a side effect of the first call.
     */
    private class CustomInfoWindow implements GoogleMap.InfoWindowAdapter {
        private View myContentsView;
        private boolean isProfileImageShown;

        CustomInfoWindow() {
            // Inflated once and reused every time the window is shown, so each showing rebinds the
            // same views.
            myContentsView = getLayoutInflater().inflate(R.layout.conversation_shared_location_window, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            ImageView mProfileImageView = myContentsView.findViewById(R.id.mProfileImg);
            TextView mSenderName = myContentsView.findViewById(R.id.mSenderName);
             mLocationDesc = myContentsView.findViewById(R.id.mlocationDesc);

            // When the logged-in user shared the location, the label uses the session name plus a
            // suffix. The field mSenderProfilePic is overwritten with the session image.
            if (mSenderId.equals(mLoggedInUserId)) {
                mSenderName.setText(getSessionMngmnt().getUserName() + " " + getString(R.string.location_you));
                mSenderProfilePic = getSessionMngmnt().getUserImage();

            } else {
                // The local TextView named mSenderName shadows the field, so the sender's name
                // string is read through the outer instance.
                mSenderName.setText(MapLocationDisplayActivity.this.mSenderName);
            }
            // A null picture is replaced with an empty string before it reaches Glide.
            if (mSenderProfilePic == null) {
                mSenderProfilePic = "";
            }
            // Glide loads asynchronously, but the map draws the info window as a snapshot when it
            // is shown. The listener re-shows the window once the image is ready so that the
            // picture actually appears.
            Glide.with(getApplicationContext()).load(mSenderProfilePic).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false lets Glide handle the failure itself, for example with any
                    // placeholder it was given.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Posting defers the re-show until after Glide, given false below, has set the
                    // drawable into the ImageView. Re-showing earlier would snapshot the old
                    // image. Only the first image re-shows: a re-show binds again and the image
                    // comes once more, from the memory cache, which would re-show endlessly.
                    if (isProfileImageShown) {
                        return false;
                    }
                    isProfileImageShown = true;
                    final Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Re-show the info window so the loaded image is drawn
                            if (marker.isInfoWindowShown()) {
                                marker.showInfoWindow();
                            }
                        }
                    });
                    // False means Glide still places the drawable into mProfileImageView.
                    return false;
                }
            }).into(mProfileImageView);

            // Filled only if geocoding has already produced an address; otherwise the view keeps
            // whatever text it had.
            if (mCurrentLocationDesc != null)
                mLocationDesc.setText(mCurrentLocationDesc);

            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {

            return myContentsView;
        }

    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // For lat 12.5 and lng 77.6 this builds "geo:12.5,77.6?q=12.5,77.6". The q part asks the
        // viewer to drop a pin at the same point it centres on.
        String geoMarker = "geo:" + mCurrentLat + "," + mCurrentLng + "?q=" + mCurrentLat + "," + mCurrentLng;

        Uri gmmIntentUri = Uri.parse(geoMarker);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // When no installed app handles geo: URIs, the tap does nothing.
        if (mapIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(mapIntent);
        }
    }

    private void getLocationAddress(Context context) {
        StringBuilder addressConcat = new StringBuilder();
        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(context, Locale.getDefault());

        try {
            // At most one result is requested, and only the first is used.
            addresses = geocoder.getFromLocation(mCurrentLat, mCurrentLng, 1);
            if (addresses.size() == 0)
                return;
            Address address = addresses.get(0);
            if (address == null) {
                return;
            }

            String subLocality = address.getSubLocality();

            // Empty parts and the literal string "null" are skipped. With sub-locality A, city B,
            // country C and postal code 123, the result is " A,  B,  C 123", with a leading space
            // and double spaces after the commas.
            if (!ValidationUtils.isFieldEmpty(subLocality) && !"null".equals(subLocality))
                addressConcat.append(" ").append(subLocality).append(", ");

            String city = address.getLocality();

            if (!ValidationUtils.isFieldEmpty(city) && !"null".equals(city))
                addressConcat.append(" ").append(city).append(", ");

            String country = address.getCountryName();
            if (!ValidationUtils.isFieldEmpty(country) && !"null".equals(country))
                addressConcat.append(" ").append(country);

            String postalCode = address.getPostalCode();

            if (!ValidationUtils.isFieldEmpty(postalCode) && !"null".equals(postalCode))
                addressConcat.append(" ").append(postalCode);

            // Kept in a field so that an info window drawn later can still show it.
            runOnUiThread(() -> {
                mCurrentLocationDesc = addressConcat.toString();
                // If the window is already shown, it is shown again with the address.
                if (myLocationMarker != null && myLocationMarker.isInfoWindowShown()) {
                    myLocationMarker.showInfoWindow();
                }
            });

        } catch (Exception e) {
            // Geocoder I/O failures, or null coordinates, end up here and leave
            // mCurrentLocationDesc unset.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (mMap != null) {
            // Detaches the adapter, which holds the inflated view, from the map before the
            // activity goes away.
            mMap.setInfoWindowAdapter(null);
        }
        mMap = null;
        // Pairs with the register call in onCreate.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageDeleteForEveryoneEvent(DeleteMessageEventBusBean deleteMessageEventBusBean) {
        try {
            // Finishes this screen when a deletion in the same conversation lists this screen's
            // messageId. A null mConversationId or messageId throws here and is caught below.
            if (mConversationId.equals(deleteMessageEventBusBean.getConversationId())) {
                ArrayList<String> msgIds = deleteMessageEventBusBean.getMessageIds();
                if (msgIds != null && msgIds.size() > 0) {
                    for (String id :
                            msgIds) {
                        if (messageId.equals(id)) {
                            finish();
                        }
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether or not the ids matched. It removes any sticky DeleteMessageEventBusBean so
        // that the event is not redelivered to later sticky subscribers.
        org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(DeleteMessageEventBusBean.class);
    }


    /**
     * Socket results are ignored on this screen.
     */
    @Override
    protected void onSocketApiResult(int eventCode, Object... args) {

    }
}

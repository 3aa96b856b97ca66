/*
 * Wraps one geocoded Address and formats its fields as strings for display, with getAddress giving
 * the autocomplete row text.
 */
package com.dortevik.home.selectLocation;

import android.location.Address;

public class GeoSearchResult {
    private Address address;

    public GeoSearchResult(Address address) {
        this.address = address;
    }

    public String getCity() {
        return address.getLocality();
    }

    public String getState() {
        return address.getAdminArea();
    }

    public String getCountry() {
        return address.getCountryName();
    }

    public String getLatitude() {
        return String.valueOf(address.getLatitude());
    }

    public String getLongitude() {
        return String.valueOf(address.getLongitude());
    }

    public String getAddress() {
        StringBuilder builder = new StringBuilder();
        builder.append(address.getAddressLine(0) + "\n");
        for (int i = 1; i <= address.getMaxAddressLineIndex(); i++) {
            builder.append(address.getAddressLine(i)).append(", ");
        }
        StringBuilder stringBuilder1 = new StringBuilder(builder.substring(0, builder.length() - (builder.toString().endsWith(", ") ? 2 : 1)));
        return stringBuilder1.toString();
    }

    @Override
    public String toString() {

        // Joins the feature name, when set, and every address line with ", ", e.g. feature X with
        // lines A and B gives "X, A, B".
        StringBuilder stringBuilder = new StringBuilder();
        if (address.getFeatureName() != null) {
            stringBuilder.append(address.getFeatureName()).append(", ");
        }
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            stringBuilder.append(i > 0 ? ", " : "").append(address.getAddressLine(i));
        }

        return stringBuilder.toString();
    }

}

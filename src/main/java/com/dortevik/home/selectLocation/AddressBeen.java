/*
 * Holds one address entry as a display string and a place ID string, both set and read through
 * plain getters and setters.
 */
package com.dortevik.home.selectLocation;

public class AddressBeen {

    private String addressString;
    private String placeID;

    public String getAddressString() {
        return addressString;
    }

    public void setAddressString(String addressString) {
        this.addressString = addressString;
    }

    public String getPlaceID() {
        return placeID;
    }

    public void setPlaceID(String placeID) {
        this.placeID = placeID;
    }

}

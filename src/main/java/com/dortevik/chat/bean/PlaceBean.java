package com.dortevik.chat.bean;

import java.io.Serializable;

/** Coordinates and address text of a place: the common part of the chat's and the map's place beans. */
public class PlaceBean implements Serializable {
    private String latitude;
    private String longitude;
    private String locationDetail;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLocationDetail() {
        return locationDetail;
    }

    public void setLocationDetail(String locationDetail) {
        this.locationDetail = locationDetail;
    }
}

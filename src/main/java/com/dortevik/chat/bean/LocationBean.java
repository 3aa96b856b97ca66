package com.dortevik.chat.bean;

/** A place shown or shared in the chat: coordinates, address text and, for map flags, the marker type and category. */
public class LocationBean extends PlaceBean {
    private int markerType;
    private String category;

    public int getMarkerType() {
        return markerType;
    }

    public void setMarkerType(int markerType) {
        this.markerType = markerType;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}

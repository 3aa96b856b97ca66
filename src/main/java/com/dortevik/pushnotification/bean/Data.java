/*
 * Carries a push's sender profile fields and the pop-up's image, button text and background
 * colour, set once by the constructor and never changed. Gson writes and reads it by field name,
 * since no annotation renames a field, so the field names are the JSON keys of the "userData"
 * extra. Only the three pop-up values have getters; the other fields travel in the JSON alone.
 */
package com.dortevik.pushnotification.bean;

import java.util.List;

/**
 * The sender and pop-up details of an admin/profile push, handed from the push service to the home
 * screen as JSON (Gson) in the "userData" extra.
 */
public class Data {

    private String country;
    private String birthdate;
    private String city;
    private String userImage;
    private String notificationId;
    private String aliasName;
    /**
     * senderId, photoCount and id are ints, so Gson rejects a non-numeric value for them, and a
     * missing one stays 0.
     */
    private int senderId;
    private String aboutMe;
    /**
     * The element type is Object, so Gson reads JSON objects in this list back as maps.
     */
    private List<Object> relationDetails;
    private int photoCount;
    private String fullName;
    private String backgroundColor;
    private String isOnline;
    private String state;
    private int id;
    private String buttonText;
    private String popUpImageUrl;
    private String age;
    private String recipientId;

    public Data(String country, String birthdate, String city, String userImage, String notificationId,
                String aliasName, int senderId, String aboutMe, List<Object> relationDetails, int photoCount,
                String fullName, String backgroundColor, String isOnline, String state, int id,
                String buttonText, String popUpImageUrl, String age, String recipientId) {
        this.country = country;
        this.birthdate = birthdate;
        this.city = city;
        this.userImage = userImage;
        this.notificationId = notificationId;
        this.aliasName = aliasName;
        this.senderId = senderId;
        this.aboutMe = aboutMe;
        this.relationDetails = relationDetails;
        this.photoCount = photoCount;
        this.fullName = fullName;
        this.backgroundColor = backgroundColor;
        this.isOnline = isOnline;
        this.state = state;
        this.id = id;
        this.buttonText = buttonText;
        this.popUpImageUrl = popUpImageUrl;
        this.age = age;
        this.recipientId = recipientId;
    }

    public String getPopUpImageUrl() {
        return popUpImageUrl;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }
}

package com.dortevik.home.maps;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A road flag on the map: its place (street, city, state, country, coordinates), what the user wrote (name,
 * description), its category ("1" police, "2" ambulance, "3" accident), its dates, whether this user may delete it
 * and has voted on it, and its gallery image URLs. Passed between the map screens as the "location" extra.
 */
public class BlockerBean implements Serializable {
    private String id;
    private String latitude;
    private String longitude;
    private String name;
    private String description;
    private String street;
    private String city;
    private String state;
    private String country;
    private String createdDate;
    private String modifiedDate;
    private String startDate;
    private String isVote;
    private String isDeletable;
    private String flagCategory;
    private ArrayList<String> images = new ArrayList<>();

    public BlockerBean() {
    }

    public BlockerBean(String latitude, String longitude, String name, String description, String street,
                       String createdDate, String modifiedDate, String isVote, String startDate) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.description = description;
        this.street = street;
        this.createdDate = createdDate;
        this.modifiedDate = modifiedDate;
        this.isVote = isVote;
        this.startDate = startDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getIsVote() {
        return isVote;
    }

    public String getIsDeletable() {
        return isDeletable;
    }

    public void setIsDeletable(String isDeletable) {
        this.isDeletable = isDeletable;
    }

    public String getFlagCategory() {
        return flagCategory;
    }

    public void setFlagCategory(String flagCategory) {
        this.flagCategory = flagCategory;
    }

    public ArrayList<String> getImages() {
        return images;
    }
}

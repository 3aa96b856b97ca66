package com.dortevik.home.maps;

import com.dortevik.home.selectLocation.PlaceAddressBean;

import java.util.ArrayList;

/**
 * A road flag on the map: its place (street, city, state, country, coordinates), what the user wrote (name,
 * description), its category ("1" police, "2" ambulance, "3" accident), its dates, whether this user may delete it
 * and has voted on it, and its gallery image URLs. Passed between the map screens as the "location" extra.
 */
public class BlockerBean extends PlaceAddressBean {
    private String id;
    private String name;
    private String description;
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
        setLatitude(latitude);
        setLongitude(longitude);
        this.name = name;
        this.description = description;
        setStreet(street);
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

package com.dortevik.home.selectLocation;

import com.dortevik.chat.bean.PlaceBean;

/** A place with its street, city, state and country: the common part of the location picks and the map's road flags. */
public class PlaceAddressBean extends PlaceBean {
    private String street;
    private String city;
    private String state;
    private String country;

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
}

package com.dortevik.home.selectLocation;

import java.io.Serializable;

/**
 * A place picked on the location screens: a popular city, a Places/Geocoder address (locationOrCity 1)
 * or the device position (locationOrCity 2). "from" names the home tab (0 nearby, 1 online) it filters.
 */
public class PopularCityBean implements Serializable {
    private String city;
    private String state;
    private String country;
    private String stateShort;
    private String countryShort;
    private String latitude;
    private String longitude;
    private String street;
    private int locationOrCity;
    private int from;

    public PopularCityBean() {
    }

    public PopularCityBean(String city, String state, String country, String stateShort, String countryShort) {
        this.city = city;
        this.state = state;
        this.country = country;
        this.stateShort = stateShort;
        this.countryShort = countryShort;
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

    public String getStateShort() {
        return stateShort;
    }

    public void setStateShort(String stateShort) {
        this.stateShort = stateShort;
    }

    public String getCountryShort() {
        return countryShort;
    }

    public void setCountryShort(String countryShort) {
        this.countryShort = countryShort;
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

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public int getLocationOrCity() {
        return locationOrCity;
    }

    public void setLocationOrCity(int locationOrCity) {
        this.locationOrCity = locationOrCity;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }
}

package com.dortevik.home.selectLocation;

/**
 * A place picked on the location screens: a popular city, a Places/Geocoder address (locationOrCity 1)
 * or the device position (locationOrCity 2). "from" names the home tab (0 nearby, 1 online) it filters.
 */
public class PopularCityBean extends PlaceAddressBean {
    private String stateShort;
    private String countryShort;
    private int locationOrCity;
    private int from;

    public PopularCityBean() {
    }

    public PopularCityBean(String city, String state, String country, String stateShort, String countryShort) {
        setCity(city);
        setState(state);
        setCountry(country);
        this.stateShort = stateShort;
        this.countryShort = countryShort;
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

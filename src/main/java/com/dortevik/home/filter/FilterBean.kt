/*
 * Holds search filter choices as nullable strings, where null means an option is unset, next to
 * display strings whose names end in Text. shouldFilter() reports whether any checked value is
 * set. shouldStar() returns the separately stored shouldFilter flag. clear() resets every field so
 * one instance can be reused for a fresh search.
 */
package com.dortevik.home.filter

class FilterBean {
    var lookingFor: String? = null
    var interestedIn: String? = null
    var lastOnline: String? = null
    var gender: String? = null
    var ageFrom: String? = null
    var ageTo: String? = null
    var locationCountry: String? = null
    /**
     * Each _short field sits beside its full-name counterpart, and shouldFilter() checks both.
     */
    var locationCountry_short: String? = null
    var locationState: String? = null
    var locationState_short: String? = null
    var locationCity: String? = null
    var verifiedAndPremium: String? = null
    var filterVip: String? = null
    var languagesSpoken: String? = null
    var heightFeet: String? = null
    var heightInches: String? = null
    var bodyType: String? = null
    var nationality: String? = null
    var ethnicity: String? = null
    var children: String? = null
    var relationShip: String? = null
    var smoker: String? = null
    var drinker: String? = null
    var eyeColor: String? = null
    var hairColor: String? = null
    /**
     * This stored flag is separate from the shouldFilter() function below. That function never
     * updates it, and within this class only clear() resets it, to false.
     */
    var shouldFilter: Boolean? = false
    var lookingForText: String? = null
    var interestedInText: String? = null
    var lastOnlineText: String? = null
    var genderText: String? = null
    var ageText: String? = null
    var locationText: String? = null
    var verifiedAndPremiumText: String? = null
    var languagesSpokenText: String? = null
    var heightText: String? = null
    var bodyTypeText: String? = null
    var nationalityText: String? = null
    var ethnicityText: String? = null
    var childrenText: String? = null
    var relationShipText: String? = null
    var smokerText: String? = null
    var drinkerText: String? = null
    var eyeColorText: String? = null
    var hairColorText: String? = null
    var isStarText: String? = null
    /**
     * Returns true as soon as any listed value is non-null, even an empty string. filterVip and
     * every Text field except isStarText are not checked. So setting only filterVip returns false,
     * while setting only isStarText returns true.
     */
    fun shouldFilter(): Boolean {
        return lookingFor != null
                || lastOnline != null
                || interestedIn != null
                || gender != null
                || ageFrom != null
                || ageTo != null
                || locationCity != null
                || locationState != null
                || locationState_short != null
                || locationCountry != null
                || locationCountry_short != null
                || verifiedAndPremium != null
                || languagesSpoken != null
                || heightFeet != null
                || heightInches != null
                || bodyType != null
                || nationality != null
                || ethnicity != null
                || children != null
                || relationShip != null
                || smoker != null
                || drinker != null
                || eyeColor != null
                || hairColor != null
                || isStarText != null
    }

    /**
     * Returns the stored flag, not the result of shouldFilter(). If the property has been set to
     * null, the !! throws NullPointerException.
     */
    fun shouldStar(): Boolean {
        return shouldFilter!!
    }

    /**
     * Sets shouldFilter back to false rather than null, so shouldStar() does not throw after a
     * reset.
     */
    fun clear() {
        lookingFor = null
        interestedIn = null
        lastOnline = null
        gender = null
        ageFrom = null
        ageTo = null
        locationCountry = null
        locationCountry_short = null
        locationState = null
        locationState_short = null
        locationCity = null
        verifiedAndPremium = null
        filterVip = null
        languagesSpoken = null
        heightFeet = null
        heightInches = null
        bodyType = null
        nationality = null
        ethnicity = null
        children = null
        relationShip = null
        smoker = null
        drinker = null
        eyeColor = null
        hairColor = null
        shouldFilter = false
        lookingForText = null
        interestedInText = null
        lastOnlineText = null
        genderText = null
        ageText = null
        locationText = null
        verifiedAndPremiumText = null
        languagesSpokenText = null
        heightText = null
        bodyTypeText = null
        nationalityText = null
        ethnicityText = null
        childrenText = null
        relationShipText = null
        smokerText = null
        drinkerText = null
        eyeColorText = null
        hairColorText = null
        isStarText = null
    }
}

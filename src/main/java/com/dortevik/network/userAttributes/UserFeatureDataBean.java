/*
 * Holds the twelve attribute option lists that UserAttributesData fills from the server response
 * and posts on EventBus, so a subscriber gets every list in one object. Each field is a plain list
 * reference with a getter and a setter and no checks or defaults.
 */
package com.dortevik.network.userAttributes;

import java.util.List;

public class UserFeatureDataBean {
    /**
     * Every list starts as null and stays null until its setter runs; a bean built by
     * UserAttributesData has all twelve set before it is posted.
     */
    private List<EyeBean> eyeColor;
    private List<HairColorBean> hairColors;
    private List<BodyTypeBean> bodyTypes;
    private List<DrinkingTypeBean> drinkingTypes;
    private List<SmokingTypeBean> smokingTypes;
    private List<RelationTypeBean> relationTypes;
    private List<EthnicityTypeBean> ethnicityTypes;
    private List<CountriesBean> countries;
    private List<LanguagesBean> languages;
    private List<GenderTypeBean> gender;
    private List<HobbiesBean> hobbies;
    private List<EducationBean> education;

    public List<EyeBean> getEyeColor() {
        return eyeColor;
    }

    /**
     * Stores the list reference itself, not a copy, so whoever still holds that list can change
     * what getEyeColor returns; every other setter here behaves the same way.
     */
    public void setEyeColor(List<EyeBean> eyeColor) {
        this.eyeColor = eyeColor;
    }

    public List<HairColorBean> getHairColors() {
        return hairColors;
    }

    public void setHairColors(List<HairColorBean> hairColors) {
        this.hairColors = hairColors;
    }

    public List<BodyTypeBean> getBodyTypes() {
        return bodyTypes;
    }

    public void setBodyTypes(List<BodyTypeBean> bodyTypes) {
        this.bodyTypes = bodyTypes;
    }

    public List<DrinkingTypeBean> getDrinkingTypes() {
        return drinkingTypes;
    }

    public void setDrinkingTypes(List<DrinkingTypeBean> drinkingTypes) {
        this.drinkingTypes = drinkingTypes;
    }

    public List<SmokingTypeBean> getSmokingTypes() {
        return smokingTypes;
    }

    public void setSmokingTypes(List<SmokingTypeBean> smokingTypes) {
        this.smokingTypes = smokingTypes;
    }

    public List<RelationTypeBean> getRelationTypes() {
        return relationTypes;
    }

    public void setRelationTypes(List<RelationTypeBean> relationTypes) {
        this.relationTypes = relationTypes;
    }

    public List<EthnicityTypeBean> getEthnicityTypes() {
        return ethnicityTypes;
    }

    public void setEthnicityTypes(List<EthnicityTypeBean> ethnicityTypes) {
        this.ethnicityTypes = ethnicityTypes;
    }

    public List<CountriesBean> getCountries() {
        return countries;
    }

    public void setCountries(List<CountriesBean> countries) {
        this.countries = countries;
    }

    public List<LanguagesBean> getLanguages() {
        return languages;
    }

    public void setLanguages(List<LanguagesBean> languages) {
        this.languages = languages;
    }

    public List<GenderTypeBean> getGender() {
        return gender;
    }

    public void setGender(List<GenderTypeBean> gender) {
        this.gender = gender;
    }

    public List<HobbiesBean> getHobbies() {
        return hobbies;
    }

    public void setHobbies(List<HobbiesBean> hobbies) {
        this.hobbies = hobbies;
    }

    public List<EducationBean> getEducation() {
        return education;
    }

    public void setEducation(List<EducationBean> education) {
        this.education = education;
    }
}

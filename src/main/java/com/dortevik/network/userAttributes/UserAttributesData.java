/*
 * Fetches the profile attribute option lists from the server and publishes them together as one
 * UserFeatureDataBean on the default EventBus. getData builds a POST request that carries the
 * session's language id and registers this object as the result listener. The network layer then
 * calls onResult, which checks the status field and, for request code 1, passes the data object to
 * parseData. parseData turns each of twelve JSON arrays into a list of beans, stores the lists on
 * the bean and posts it. The Activity saved by getData is shared state, used later to show the
 * server's message when the status is not 1.
 */
package com.dortevik.network.userAttributes;

import android.app.Activity;

import com.dortevik.network.VolleyCustomRequest;
import com.dortevik.utils.ApiUrls;
import com.dortevik.utils.CustomToasts;
import com.dortevik.utils.SessionMgmt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAttributesData implements VolleyCustomRequest.ServiceResultListener {
    /**
     * Set by getData and read in onResult for the toast, so getData must run before a result
     * arrives on this instance; calling getData again replaces it.
     */
    private Activity mActivity;

    public UserAttributesData() {
    }

    /**
     * Starts the request and returns at once; the outcome comes back asynchronously through
     * onResult, not as a return value. Request code 1 passed below is the value onResult matches
     * to route the response to parseData, so the two must change together.
     */
    public void getData(Activity activity) {
        this.mActivity = activity;
        SessionMgmt session = new SessionMgmt(activity);

        VolleyCustomRequest volleyCustomRequest = new VolleyCustomRequest(activity);
        volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.INSTANCE.getUserFeatureDataUrl());
        // Registers this instance so the request reports back to onResult and onError here.
        volleyCustomRequest.setServiceResultListener(this);
        Map<String, String> params = new HashMap<>();
        // The language id kept in the session is the only parameter sent, under the key lang_id.
        params.put("lang_id", session.getKeyLanguage());
        volleyCustomRequest.setParams(params);
        volleyCustomRequest.executeRequestEditProfile(1, true);
    }

    /**
     * A body that is not valid JSON throws JSONException, which is only printed, so nothing is
     * shown or posted. optInt yields 0 when status is missing or not numeric, which lands in the
     * toast branch. Example: {"status":0,"message":"Error"} shows a short toast reading Error,
     * while {"status":1,"data":{...}} with request code 1 goes to parseData.
     */
    @Override
    public void onResult(String response, int requestCode) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optInt("status") == 1) {
                // Only request code 1 is handled; a successful response with any other code does
                // nothing.
                switch (requestCode) {
                    case 1:
                        // getJSONObject throws if data is absent or not an object, so parseData is
                        // skipped through the catch below.
                        parseData(jsonObject.getJSONObject("data"));
                        break;
                }
            } else {
                // optString returns an empty string when message is missing, so the toast text can
                // be blank.
                CustomToasts.get().infoToastShort(mActivity, jsonObject.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String result, String response, String networkType, int statusCode, int requestCode) {

    }

    /**
     * Because all twelve arrays are looked up first with getJSONArray, one missing or non-array
     * key throws before any loop runs, and the catch means no bean is posted: the event is all or
     * nothing.
     */
    private void parseData(JSONObject data) {
        List<EyeBean> eyeColorList = new ArrayList<>();
        List<HairColorBean> hairColorList = new ArrayList<>();
        List<BodyTypeBean> bodyTypesList = new ArrayList<>();
        List<DrinkingTypeBean> drinkingTypesList = new ArrayList<>();
        List<SmokingTypeBean> smokingTypesList = new ArrayList<>();
        List<RelationTypeBean> relationTypesList = new ArrayList<>();
        List<EthnicityTypeBean> ethnicityTypesList = new ArrayList<>();
        List<CountriesBean> countryList = new ArrayList<>();
        List<LanguagesBean> languageList = new ArrayList<>();
        List<GenderTypeBean> genderTypeBeanList = new ArrayList<>();
        List<HobbiesBean> hobbiesBeanList = new ArrayList<>();
        List<EducationBean> educationBeanList = new ArrayList<>();

        UserFeatureDataBean userFeatureDataBean = new UserFeatureDataBean();
        try {
            // Every key here must be present. The array names differ from the keys inside their
            // items; for example relation_types holds relationship_type_id and
            // relationship_type_name.
            JSONArray eyeColorJsonArray = data.getJSONArray("eye_colors");
            JSONArray hairColorJsonArray = data.getJSONArray("hair_colors");
            JSONArray bodyTypeJsonArray = data.getJSONArray("body_types");
            JSONArray drinkingTypeJsonArray = data.getJSONArray("drinking_types");
            JSONArray smokingTypeJsonArray = data.getJSONArray("smoking_types");
            JSONArray relationshipTypeJsonArray = data.getJSONArray("relation_types");
            JSONArray ethnicityTypeJsonArray = data.getJSONArray("ethnicity_types");
            JSONArray countryJsonArray = data.getJSONArray("countries");
            JSONArray languageJsonArray = data.getJSONArray("languages");
            JSONArray genderJsonArray = data.getJSONArray("gender_types");
            JSONArray hobbiesJsonArray = data.getJSONArray("hobbies");
            JSONArray educationJsonArray = data.getJSONArray("educations");

            // optString gives an empty string for a missing id or name, so an incomplete item
            // still yields a bean, while an element that is not an object makes getJSONObject
            // throw and aborts the whole parse. Example:
            // [{"eye_color_id":"2","eye_color_name":"Green"}] gives one EyeBean built from "2" and
            // "Green".
            for (int i = 0; i < eyeColorJsonArray.length(); i++) {
                JSONObject eyeColorObject = eyeColorJsonArray.getJSONObject(i);
                EyeBean eyeBean = new EyeBean(eyeColorObject.optString("eye_color_id"),
                        eyeColorObject.optString("eye_color_name"));
                eyeColorList.add(eyeBean);
            }
            userFeatureDataBean.setEyeColor(eyeColorList);

            for (int i = 0; i < hairColorJsonArray.length(); i++) {
                JSONObject hairColorObject = hairColorJsonArray.getJSONObject(i);
                HairColorBean hairColorBean = new HairColorBean(hairColorObject.optString("hair_color_id"),
                        hairColorObject.optString("hair_color_name"));
                hairColorList.add(hairColorBean);
            }
            userFeatureDataBean.setHairColors(hairColorList);

            for (int i = 0; i < bodyTypeJsonArray.length(); i++) {
                JSONObject bodyTypeObject = bodyTypeJsonArray.getJSONObject(i);
                BodyTypeBean hairColorBean = new BodyTypeBean(bodyTypeObject.optString("body_type_id"),
                        bodyTypeObject.optString("body_type_name"));
                bodyTypesList.add(hairColorBean);
            }
            userFeatureDataBean.setBodyTypes(bodyTypesList);

            for (int i = 0; i < drinkingTypeJsonArray.length(); i++) {
                JSONObject drinkingTypeObject = drinkingTypeJsonArray.getJSONObject(i);
                DrinkingTypeBean drinkingTypeBean = new DrinkingTypeBean(drinkingTypeObject.optString("drinking_type_id"),
                        drinkingTypeObject.optString("drinking_type_name"));
                drinkingTypesList.add(drinkingTypeBean);
            }
            userFeatureDataBean.setDrinkingTypes(drinkingTypesList);

            for (int i = 0; i < smokingTypeJsonArray.length(); i++) {
                JSONObject smokingTypeObject = smokingTypeJsonArray.getJSONObject(i);
                SmokingTypeBean smokingTypeBean = new SmokingTypeBean(smokingTypeObject.optString("smoking_type_id"),
                        smokingTypeObject.optString("smoking_type_name"));
                smokingTypesList.add(smokingTypeBean);
            }
            userFeatureDataBean.setSmokingTypes(smokingTypesList);

            for (int i = 0; i < relationshipTypeJsonArray.length(); i++) {
                JSONObject relationShipTypeObject = relationshipTypeJsonArray.getJSONObject(i);
                RelationTypeBean relationTypeBean = new RelationTypeBean(relationShipTypeObject.optString("relationship_type_id"),
                        relationShipTypeObject.optString("relationship_type_name"));
                relationTypesList.add(relationTypeBean);
            }
            userFeatureDataBean.setRelationTypes(relationTypesList);

            for (int i = 0; i < ethnicityTypeJsonArray.length(); i++) {
                // Ethnicity names are read from ethnicity_name, while the id key is
                // ethnicity_type_id.
                JSONObject ethnicityTypeObject = ethnicityTypeJsonArray.getJSONObject(i);
                EthnicityTypeBean ethnicityTypeBean = new EthnicityTypeBean(ethnicityTypeObject.optString("ethnicity_type_id"),
                        ethnicityTypeObject.optString("ethnicity_name"));
                ethnicityTypesList.add(ethnicityTypeBean);
            }
            userFeatureDataBean.setEthnicityTypes(ethnicityTypesList);

            for (int i = 0; i < countryJsonArray.length(); i++) {
                // Countries and languages use the plain id and name keys rather than prefixed
                // ones.
                JSONObject countryObject = countryJsonArray.getJSONObject(i);
                CountriesBean countriesBean = new CountriesBean(countryObject.optString("id"),
                        countryObject.optString("name"));
                countryList.add(countriesBean);
            }
            userFeatureDataBean.setCountries(countryList);

            // Adding data to languages object
            for (int i = 0; i < languageJsonArray.length(); i++) {
                JSONObject languageObject = languageJsonArray.getJSONObject(i);
                // Unlike the two-field beans above, language beans take a third argument, passed
                // as false for every item.
                LanguagesBean languagesBean = new LanguagesBean(languageObject.optString("id"),
                        languageObject.optString("name"), false);
                languageList.add(languagesBean);
            }
            userFeatureDataBean.setLanguages(languageList);

            for (int i = 0; i < genderJsonArray.length(); i++) {
                JSONObject genderTypeObject = genderJsonArray.getJSONObject(i);
                // Gender names are read from gender_name, while the id key is gender_type_id.
                GenderTypeBean genderTypeBean = new GenderTypeBean(genderTypeObject.optString("gender_type_id"),
                        genderTypeObject.optString("gender_name"));
                genderTypeBeanList.add(genderTypeBean);
            }
            userFeatureDataBean.setGender(genderTypeBeanList);

            // Adding data to hobbies object
            for (int i = 0; i < hobbiesJsonArray.length(); i++) {
                JSONObject hobbiesObject = hobbiesJsonArray.getJSONObject(i);
                // Hobby beans also get false as their third argument for every item, as language
                // and education beans do.
                HobbiesBean hobbiesBean = new HobbiesBean(hobbiesObject.optString("hobby_id"),
                        hobbiesObject.optString("hobby_name"), false);
                hobbiesBeanList.add(hobbiesBean);
            }
            userFeatureDataBean.setHobbies(hobbiesBeanList);

            for (int i = 0; i < educationJsonArray.length(); i++) {
                JSONObject educationTypeObject = educationJsonArray.getJSONObject(i);
                EducationBean educationBean = new EducationBean(educationTypeObject.optString("education_id"),
                        educationTypeObject.optString("education_name"), false);
                educationBeanList.add(educationBean);
            }
            userFeatureDataBean.setEducation(educationBeanList);

            // Posted only after all twelve setters have run, so a subscriber registered for
            // UserFeatureDataBean never receives a partly filled bean from this path.
            EventBus.getDefault().post(userFeatureDataBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

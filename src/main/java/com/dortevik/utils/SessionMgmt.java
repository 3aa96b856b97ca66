/*
 * Keeps the user's session and app flags in one private SharedPreferences file. Nearly every key
 * has its own getter and setter pair. Getters read through the shared `pref` handle and fall back
 * to a per-key default when the key is absent. Most setters put the value on the single shared
 * `editor` and commit it synchronously. `logoutUser` tears down chat, location, database and
 * notification state, clears the file, then writes back a chosen handful of values before starting
 * the login screen. An instance must be built with a non-null context before any accessor is
 * called.
 */
package com.dortevik.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.work.WorkManager;

import com.dortevik.chat.ConversationSingleton;
import com.dortevik.chat.socket.BaseApplicationActivty;
import com.dortevik.geofence.GeofenceManager;
import com.dortevik.home.HomeFragment;
import com.dortevik.logInSignUp.LogInAndSignUp;

import java.util.HashSet;
import java.util.Set;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;

/**
 * Within one process, Android returns the same SharedPreferences object for the same file name. So
 * separate instances of this class built from any context see each other's committed values at
 * once.
 */
public class SessionMgmt {

    /**
     * Read handle used by every getter. It stays null when the constructor received a null
     * context, and then any getter or setter throws NullPointerException.
     */
    private SharedPreferences pref;
    /**
     * One editor reused by most setters. Puts collect on it until the next commit, so a commit
     * made by one setter also writes anything another caller put on this editor but had not yet
     * committed.
     */
    private SharedPreferences.Editor editor;
    private Context _context;

    /**
     * Name of the preference file. Values already saved under this name would no longer be read if
     * it changed.
     */
    private static final String PREF_NAME = "vipGroup";
    /*Store Values in preference keys*/
    private static final String IS_FB_DATA = "IsFbData";
    /**
     * The string values of these constants are the stored keys. Changing a value makes existing
     * users lose what was saved under it, while the Java constant names can be renamed freely.
     */
    private static final String IS_LOGIN = "IsLoggedIn";
    private static final String IS_REGISTRATION_CONFIRMED = "isRegConfirmed";
    private static final String IS_FINGERPRINT_CREDENTIAL_AVAILABLE = "isFingerPrintCredentialAvailable";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_NAME = "first_name";
    private static final String KEY_MOBILE = "mobile";
    /**
     * Cleared by logoutUser. `KEY_USER_ID2` then receives the same id so the previous user stays
     * known after logout.
     */
    private static final String KEY_USER_ID = "user_id_session";
    private static final String KEY_GCM_TOKEN = "gcm_token";
    private static final String KEY_LOGIN_COUNT = "login_count";
    private static final String KEY_ACCOUNT_CREATED_TIMESTAMP = "account_created_timestamp";
    private static final String KEY_ACCOUNT_CREATED_TIMESTAMP2 = "account_created_timestamp2";
    private static final String KEY_FB_USER_ID = "fb_user_id";
    private static final String KEY_LAT = "lat";
    private static final String KEY_LNG = "lng";
    private static final String KEY_AUTH_TOKEN = "authToken";
    private static final String KEY_ACCURACY = "accuracy";
    private static final String KEY_FULL_NAME = "full_name";
    private static final String KEY_LAST_NAME = "last_name";
    private static final String KEY_USER_PROFILE_IMAGE = "user_image";
    private static final String KEY_USER_GENDER = "gender";
    private static final String KEY_USER_BIRTHDAY = "birthday";
    private static final String KEY_USER_ID2 = "user_id2";
    private static final String KEY_ALIAS_NAME = "alias_name";

    private static final String KEY_USER_TYPE = "userType";
    private static final String KEY_IS_ONLINE = "isOnline";
    private static final String KEY_LANGUAGE = "language";
    private static final String badgeCount = "badgeCount";
    private static final String shouldShowShowMe = "shouldShowShowMe";
    private static final String share_profile_status = "share_profile_status";
    private static final String join_date_status = "join_date_status";
    private static final String show_my_presence = "show_my_presence";
    private static final String send_Availability_Push = "send_availability_push";
    private static final String fingerprint_status = "fingerprint_status";
    private static final String flagNotification = "flag_notification";
    private static final String media_visibilty = "media_visibilty";
    private static final String autoRenewal = "autoRenewal";
    private static final String be_vip_autoRenewal = "bevipautoRenewal";

    private static final String shouldShowAvailableDialog = "shouldShowAvailableDialog";
    private static final String notification_status ="notification_status";
    private static final String subscriptiontion_plan = "subscriptiontion_plan";
    private static final String image1 = "image1";
    private static final String image2 = "image2";
    private static final String image3 = "image3";
    private static final String image4 = "image4";
    private static final String image5 = "image5";
    private static final String device_type ="device_type";
    private static final String showOnlineFriendBannerOnPush ="showOnlineFriendBannerOnPush";
    private static final String friendId ="FriendIdprofilescreen";
    private static final String messageID ="message_id";
    private static final String missCallLimit ="miss_call_limit";
    private static final String SINGLE_MEDIA ="single_media";
    /**
     * Holds user ids collected across logouts. logoutUser merges the current user into it and
     * writes it back after clearing the file.
     */
    private static final String userIdStringSet = "user_id_string_set";

    private static final String SUBSCRIPTION_DIALOG ="subscription_dialog";
    private static final String FREE_SUBSCRIPTIONTAKEN = "free_subscription_plan";
    private static final String FREE_SUBSCRIPTIONTAKEN_DIALOG = "free_subscription_plan_dialog";
    private static final String FREE_DATE_DIALOG = "free_date_dialog";
    private static final String showAvailablepopupOnPush ="showAvailablepopupOnPush";
    private static final String IS_DELETE_MEDIA = "delete_media";

    private static final String attachmentApiRunning = "attachmentApiRunning";
    private static final String NEARBYTABPULLTOREFRESH = "nearby_refresh";
    private static final String RECENTTABPULLTOREFRESH = "recent_refresh";
    private static final String NEWBIETABPULLTOREFRESH = "newbie_refresh";
    private static final String profilePercent ="profilePercent";
    private static final String isUserVerified ="isVerified";
    private static final String isEmailVerified ="isEmailVerified";
    private static final String isUserVip ="isUserVip";
    private static final String isAppInForeground ="isAppInForeground";
    private static final String shouldCallApi ="shouldCallApi";
    private static final String isSubscribed ="isSubscribed";
    private static final String SHOW_FREE_SUBSCRIPTION_DIALOG_ADMIN ="show_free_subscription_dialog_by_admin";
    private static final String SHOW_UPDATE_DIALOG ="SHOW_UPDATE_DIALOG";





    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file. The editor is created
     * once here and reused by the setters below.
     */
    public SessionMgmt(Context context) {
        this._context = context;
        if (_context != null) {
            int PRIVATE_MODE = 0;
            pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
            editor = pref.edit();
        }

    }

    /**
     * Uses a fresh editor, so puts still pending on the shared editor are not discarded. Its next
     * commit writes them back into the emptied file.
     */
    public void clearPref() {
        pref.edit().clear().commit();
    }

    /**
     * Each delegated setter commits on its own, so this performs six synchronous writes. The first
     * name is stored under the alias key rather than `KEY_NAME`. setFbID also raises the
     * `IS_FB_DATA` flag.
     */
    public void saveFbData(String id, String first_name, String email, String gender, String birthday, String image)
    {
        setFbID(id);
        setAliasName(first_name);
        setEmail(email);
        setUserGender(gender);
        setUserBirthday(birthday);
        setUserImage(image);
    }

    /**
     * Marks the session logged in with only the id, email and confirmation value. Full name, user
     * type, mobile and auth token keep whatever was stored before.
     */
    public void createSessionStep1(String user_id, String email, String isRegConfirmed)
    {
        /*Storing data in preference*/
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(IS_REGISTRATION_CONFIRMED, isRegConfirmed);
        editor.putString(KEY_USER_ID, user_id);
        editor.putString(KEY_EMAIL, email);
        editor.commit();
    }

    /**
     * All login values are put before a single commit, so they reach the file in one write rather
     * than several.
     */
    public void createSessionLogin(String user_id, String email, String isRegConfirmed, String fullName, String userType, String mobile, String authToken)
    {
        /*Storing data in preference*/
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(IS_REGISTRATION_CONFIRMED, isRegConfirmed);
        editor.putString(KEY_USER_ID, user_id);
        editor.putString(KEY_EMAIL, email);
        editor.putString(KEY_FULL_NAME, fullName);
        editor.putString(KEY_USER_TYPE, userType);
        editor.putString(KEY_MOBILE,mobile);
        editor.putString(KEY_AUTH_TOKEN, authToken);
        editor.commit();
    }

    public void setUpdateDialogValue(String value)
    {
        editor.putString(SHOW_UPDATE_DIALOG, value);
        editor.commit();
    }

    public void clearUpdateDialogValue()
    {
        // Uses a fresh editor with apply. The in-memory value is removed at once but written to
        // disk in the background, unlike the synchronous commit used by the setters.
        // getUpdateDialogValue then returns "".
        pref.edit().remove(SHOW_UPDATE_DIALOG).apply();
    }

    public void setEmail(String value)
    {
        editor.putString(KEY_EMAIL, value);
        editor.commit();
    }

    public void setFbID(String value)
    {
        editor.putString(KEY_FB_USER_ID, value);
        // The boolean flag is written in the same commit as the id. Nothing here sets it back to
        // false; only clearPref or logoutUser remove it.
        editor.putBoolean(IS_FB_DATA, true);
        editor.commit();
    }

    public void setUserName(String value)
    {
        editor.putString(KEY_FULL_NAME, value);
        editor.commit();
    }

    public String getAliasName()
    {
        // Returns "" when never set. saveFbData fills this from the first name it receives.
        return pref.getString(KEY_ALIAS_NAME, "");
    }

    public void setAliasName(String value)
    {
        editor.putString(KEY_ALIAS_NAME, value);
        editor.commit();
    }

    public String getUserName(){

        return pref.getString(KEY_FULL_NAME, "");

    }

    /**
     * Stored as an int, with a default of 0 when read. logoutUser wipes it together with the
     * launcher badge.
     */
    public void setBadgeCount(int value)
    {
        editor.putInt(badgeCount,value);
        editor.commit();
    }

    public int getBadgeCount(){
        return pref.getInt(badgeCount,0);
    }

    public void setShouldCallApi(String value){
        editor.putString(shouldCallApi, value);
        editor.commit();
    }

    public String getShouldCallApi(){
        String

                datastring = pref.getString(shouldCallApi, "");

        return datastring;
    }

    public void setShouldShowShowMe(boolean shouldShowShowMe)
    {
        editor.putBoolean(this.shouldShowShowMe,shouldShowShowMe);
        editor.commit();
    }

    public boolean getShouldShowMe(){
        // Defaults to true, so this reads as enabled until setShouldShowShowMe(false) is
        // committed.
        return pref.getBoolean(shouldShowShowMe,true);
    }


    public void setShouldShowAvailableDialog(String shouldShowAvailableDialog)
    {
        editor.putString(this.shouldShowAvailableDialog,shouldShowAvailableDialog);
        editor.commit();
    }

    public String getShouldShowAvailableDialog(){
        // Returns the string "0" when absent, not "" as several other getters do.
        return pref.getString(shouldShowAvailableDialog,"0");
    }

    public void setIsSubscribed(String value)
    {
        editor.putString(isSubscribed,value);
        editor.commit();
    }

    public String getIsSubscribed(){
        String

                datastring = pref.getString(isSubscribed, "");

        return datastring;
    }

    public void setProfilePercent(String status)
    {
        editor.putString(profilePercent,status);
        editor.commit();
    }

    public String getProfilePercent(){
        return pref.getString(profilePercent,"0");
    }

    public void setIsVerified(String status)
    {
        editor.putString(isUserVerified,status);
        editor.commit();
    }

    public String getIsVerified(){
        return pref.getString(isUserVerified,"0");
    }

    public void setIsEmailVerified(String status)
    {
        editor.putString(isEmailVerified,status);
        editor.commit();
    }

    public String getIsEmailVerified(){
        return pref.getString(isEmailVerified,"0");
    }

    public void setIsUserVip(String status)
    {
        editor.putString(isUserVip,status);
        editor.commit();
    }

    public String getIsUserVip(){
        // Defaults to "2", unlike the "0" default of the neighbouring verification flags. A caller
        // comparing with "0" or "1" sees neither until a value is stored.
        return pref.getString(isUserVip,"2");
    }

    public void setImage1(String image)
    {
        editor.putString(image1,image);
        editor.commit();
    }

    public void setImage2(String image)
    {
        editor.putString(image2,image);
        editor.commit();
    }
    public void setImage3(String image)
    {
        editor.putString(image3,image);
        editor.commit();
    }

    public void setImage4(String image)
    {
        editor.putString(image4,image);
        editor.commit();
    }

    public void setImage5(String image)
    {
        editor.putString(image5,image);
        editor.commit();
    }

    public String getImage1()
    {
        return pref.getString(image1,"");
    }

    public String getImage2()
    {
        return pref.getString(image2,"");
    }

    public String getImage3()
    {
        return pref.getString(image3,"");
    }

    public String getImage4()
    {
        return pref.getString(image4,"");
    }

    public String getImage5()
    {
        return pref.getString(image5,"");
    }


    public void setKeyLanguage(String value)
    {
        editor.putString(KEY_LANGUAGE, value);
        editor.commit();
    }


    /**
     * Delegates to getUpadteDialogValue. Both names read the same key and return "" when it is
     * absent.
     */
    public String getUpdateDialogValue() {
        return getUpadteDialogValue();
    }

    public String getUpadteDialogValue() {

        return pref.getString(SHOW_UPDATE_DIALOG, "");
    }
    public String getKeyLanguage(){

        return pref.getString(KEY_LANGUAGE, "");
    }

    public void setKeyUserType(String type)
    {
        editor.putString(KEY_USER_TYPE, type);
        editor.commit();
    }

    public String getKeyUserType(){

        return pref.getString(KEY_USER_TYPE, "");
    }

    public void setKeyIsOnline(String status)
    {
        editor.putString(KEY_IS_ONLINE, status);
        editor.commit();
    }

    public String getKeyIsOnline(){

        return pref.getString(KEY_IS_ONLINE, "0");
    }

    public void setKeyAuthToken(String authToken)
    {
        editor.putString(KEY_AUTH_TOKEN, authToken);
        editor.commit();
    }

    public String getKeyAuthToken(){

        return pref.getString(KEY_AUTH_TOKEN, "");
    }

    public void setUserGender(String gender)
    {
        editor.putString(KEY_USER_GENDER, gender);
        editor.commit();
    }

    public String getKeyUserGender(){

        return pref.getString(KEY_USER_GENDER, "");
    }

    public void setUserBirthday(String birthday)
    {
        editor.putString(KEY_USER_BIRTHDAY, birthday);
        editor.commit();
    }

    public String getKeyUserBirthday(){

        return pref.getString(KEY_USER_BIRTHDAY, "");
    }

    /**
     * Returns a boxed Boolean that is false when the flag was never written. Auto-unboxing it is
     * always non-null here because getBoolean supplies the default.
     */
    public Boolean isFbDataAvailable() {
        return pref.getBoolean(IS_FB_DATA, false);
    }

    /**
     * Returns the stored string rather than a boolean. It is "" when the key is absent and
     * whatever createSessionStep1, createSessionLogin or setIsRegistrationConfirmed last wrote
     * otherwise.
     */
    public String isRegistrationConfirmed() {
        return pref.getString(IS_REGISTRATION_CONFIRMED, "");
    }

    public void setIsRegistrationConfirmed(String value)
    {
        editor.putString(IS_REGISTRATION_CONFIRMED, value);
        editor.commit();
    }

    public String getEmail() {
        return pref.getString(KEY_EMAIL, "");
    }

    public String getFaceBookId(){ return pref.getString(KEY_FB_USER_ID, "");}

    public void setPassword(String value)
    {
        editor.putString(KEY_PASSWORD, value);
        editor.commit();
    }

    public String getKeyPassword() {
        return pref.getString(KEY_PASSWORD, "");
    }

    /*
     * For stop tracking
     * */
    private void stopTrackLocation() {
        // Cancels every WorkManager job carrying this exact tag. Work enqueued under any other tag
        // keeps running.
        String TAG_LOG_LOCATION_WORK = "LOCATION_WORK_TAG_DORTEVIK";
        WorkManager.getInstance().cancelAllWorkByTag(TAG_LOG_LOCATION_WORK);
    }

    /**
     * Order matters here. Live connections and caches are shut down first, and the few values that
     * must survive are read into locals. Then the preference file is cleared, those values are
     * written back, and the login activity starts as a new task. Writing the kept values before
     * the clear would wipe them again.
     */
    public void logoutUser() {


        stopTrackLocation();

        // Skipped when no network manager exists, so logging out before the socket was ever
        // created does not throw.
        if(BaseApplicationActivty.networkManager!=null)
            BaseApplicationActivty.networkManager.disconnectFromSocket();
        BaseApplicationActivty.mMessageNotificationCount.clear();
        ConversationSingleton.clearConversationInstance();
        // Empties the chat database. The second database class below is cleared separately after
        // the preferences.
        com.dortevik.chat.database.DatabaseHelper databaseHelper = new com.dortevik.chat.database.DatabaseHelper(_context);
        databaseHelper.clearDatabase();
        // These reads must happen before editor.clear(), which removes their keys. For example, a
        // saved language survives logout only because it is held in this local and restored
        // afterwards.
        String  email = getEmail();
        String  fingerPrint_status = getFingerprint_status();
        String   language = getKeyLanguage();
        String  lat = getLat();
        String  lng = getLng();

        String userID = getUserId();
        // Merges the ids already stored with the current one. If the stored set holds A and B and
        // the current user is C, the written set afterwards contains A, B and C, plus anything
        // already in usersID. Being a set, a repeated id is kept once.
        ConversationSingleton.usersID.addAll(getUsersIDStringSet());
        ConversationSingleton.usersID.add(userID);



        // Resets the three home filter lists so the next user starts with empty filters.
        HomeFragment.filterBeans.INSTANCE.getNearByFilterBean().clear();
        HomeFragment.filterBeans.INSTANCE.getNewbieFilterBean().clear();
        HomeFragment.filterBeans.INSTANCE.getOnlineFilterBean().clear();
        GeofenceManager geofenceManager = new GeofenceManager(_context);
        geofenceManager.removeGeofence();

        // On commit, Android applies clear before any puts on the same editor. So this removes
        // every key, including puts pending on the shared editor from earlier calls, and
        // isLoggedIn now returns false.
        editor.clear();
        editor.commit();

        NotificationUtils.clearNotifications(_context);

        com.dortevik.dataBase.DatabaseHelper databaseHelper1 = new com.dortevik.dataBase.DatabaseHelper(_context);
        databaseHelper1.clearDatabase();


        // Each restore setter commits separately. Only email, fingerprint status, language,
        // coordinates, the id set and the previous user id are carried over.
        setEmail(email);
        setFingerprint_status(fingerPrint_status);
        setKeyLanguage(language);
        setLat(lat);
        setLng(lng);
        // The collection is written first and only then emptied, so the stored set holds the
        // merged ids while the in-memory one starts fresh.
        setUsersIDStringSet(ConversationSingleton.usersID);
        ConversationSingleton.usersID.clear();
        // KEY_USER_ID was removed by the clear, so getUserId returns "" while getUserId2 returns
        // the user who just logged out.
        setUserId2(userID);
        // These three flags already read as true when absent. Writing true keeps the value
        // explicit in the file.
        setIsNearByRefresh(true);
        setIsRecentRefresh(true);
        setIsNewbieRefresh(true);

        Log.d("LOGOUT", "----" +userID);
        /**
         * For clearing notification bubble count
         * */
        ShortcutBadger.removeCount(_context);

        /**
         * for clearing sticky data
         * */
        EventBus.getDefault().removeAllStickyEvents();

        BaseApplicationActivty.mMessageNotificationCount.clear();

        // Writes "1", the same value getShowAvailablepopupOnPush returns when the key is absent.
        setShowAvailablepopupOnPush("1");
        Intent i = new Intent(_context, LogInAndSignUp.class);

        // Closing all the Activities from stack
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

        // Staring Login Activity
        _context.startActivity(i);

    }

    public boolean isLoggedIn() {
        // Defaults to false. Only createSessionStep1 and createSessionLogin set it true, and
        // clearing the file turns it back to false.
        return pref.getBoolean(IS_LOGIN, false);
    }

    public void setGcmToken(String token) {
        editor.putString(KEY_GCM_TOKEN, token);
        editor.commit();
    }

    public String getGcmToken() {
        return pref.getString(KEY_GCM_TOKEN, "");
    }


    /**
     * Returns "" when no session was created or after logout.
     */
    public String getUserId() {
        return pref.getString(KEY_USER_ID, "");
    }

    public void setUserId(String userId) {
        // Logs a fixed message only; the id itself is not logged here.
        Log.d("UPDATELOGEdID", "Update...........");
        editor.putString(KEY_USER_ID, userId);
        editor.commit();
    }

    public String getUserId2() {
        return pref.getString(KEY_USER_ID2, "");
    }

    public void setUserId2(String userId) {
        Log.d("UPDATELOGEdID", "Update...........");
        editor.putString(KEY_USER_ID2, userId);
        editor.commit();
    }

    public String getFirstName() {
        return pref.getString(KEY_NAME, "");
    }

    public String getLastName() {
        return pref.getString(KEY_LAST_NAME, "");
    }

    public void setMobile(String mobile) {
        editor.putString(KEY_MOBILE, mobile);
        editor.commit();
    }

    public String getMobile() {
        return pref.getString(KEY_MOBILE, "");
    }

    public void setLat(String lat) {
        // Coordinates are stored as strings. They are among the values logoutUser keeps, so they
        // outlive the session.
        editor.putString(KEY_LAT, lat);
        editor.commit();
    }

    public String getLat() {
        return pref.getString(KEY_LAT, "");
    }

    public void setLng(String lng) {
        editor.putString(KEY_LNG, lng);
        editor.commit();
    }

    public String getLng() {
        return pref.getString(KEY_LNG, "");
    }

    public void setKeyAccuracy(String accuracy)
    {
        editor.putString(KEY_ACCURACY, accuracy);
        editor.commit();
    }

    public String getKeyAccuracy(){

        return pref.getString(KEY_ACCURACY, "");
    }

    public void setUserImage(String imagePath)
    {
        editor.putString(KEY_USER_PROFILE_IMAGE, imagePath);
        editor.commit();
    }

    public String getUserImage(){

        return pref.getString(KEY_USER_PROFILE_IMAGE, "");
    }

    public void setUserCreatedTimeStamp(long timeStamp) {
        editor.putLong(KEY_ACCOUNT_CREATED_TIMESTAMP, timeStamp);
        editor.commit();
    }

    /**
     * Returns a boxed Long that is 0 when no timestamp was stored. The second timestamp key
     * behaves the same way.
     */
    public Long getUserCreatedTimeStamp() {
        return pref.getLong(KEY_ACCOUNT_CREATED_TIMESTAMP, 0);
    }

    public void setUserCreatedTimeStamp2(long timeStamp) {
        editor.putLong(KEY_ACCOUNT_CREATED_TIMESTAMP2, timeStamp);
        editor.commit();
    }

    public Long getUserCreatedTimeStamp2() {
        return pref.getLong(KEY_ACCOUNT_CREATED_TIMESTAMP2, 0);
    }

    public String getLoginCount()
    {
        return pref.getString(KEY_LOGIN_COUNT , "");
    }

    /**
     * Persisted to disk, so the last written value survives a process restart until it is set
     * again or the file is cleared.
     */
    public void setIsAppInForeground(boolean bIsInForeground) {
        editor.putBoolean(isAppInForeground, bIsInForeground);
        editor.commit();
    }

    public boolean getIsAppInForeground() {
        return pref.getBoolean(isAppInForeground, false);
    }

    /**
     * Stored as an int that reads as 0 when absent, including right after logout clears the file.
     */
    private static final String logoutStatus_key = "logoutStatus_key";

    public void setLogoutStatus(int value) {

        editor.putInt(logoutStatus_key, value);
        editor.commit();
    }

    public int getLogoutStatus() {

        return pref.getInt(logoutStatus_key, 0);
    }

    public void setNotification_status(String status)
    {
        editor.putString(notification_status,status);
        editor.commit();
    }

    public void setFingerprint_status(String status)
    {
        editor.putString(fingerprint_status,status);
        editor.commit();
    }

    public void setShare_profile_status(String status)
    {
        editor.putString(share_profile_status,status);
        editor.commit();
    }

    public void setJoin_date_status(String status)
    {
        editor.putString(join_date_status,status);
        editor.commit();
    }

    public void setShow_my_presence(String status)
    {
        editor.putString(show_my_presence,status);
        editor.commit();
    }


    public String getNotification_status() {

        return pref.getString(notification_status, "0");
    }


    /*   Start for Subscription plan   */

    public String getSubscriptionPlan() {

        // Returns "0" when no plan is stored. setSubscriptionPlan below writes the same key.
        String Data = pref.getString(subscriptiontion_plan, "0");
        return Data;
    }

    public void setAutoRenewal(String value)
    {
        editor.putString(autoRenewal,value);
        editor.commit();
    }

    public String getAutoRenewal(){
        String
                datastring = pref.getString(autoRenewal, "0");
        return datastring;
    }



    public void setAutoRenewalBeVip(String value)
    {
        editor.putString(be_vip_autoRenewal,value);
        editor.commit();
    }

    public String getAutoRenewalBeVip(){
        String
                datastring = pref.getString(be_vip_autoRenewal, "0");
        return datastring;
    }

    public void setDeviceType(String value)
    {
        editor.putString(device_type,value);
        editor.commit();
    }

    public String getDeviceType() {

        return pref.getString(device_type, "0");
    }


    public void setSubscriptionPlan(String value) {

        editor.putString(subscriptiontion_plan, value);
        editor.commit();
    }




    /*   End for Subscription plan    */


    public String getFingerprint_status() {

        return pref.getString(fingerprint_status, "0");
    }

    public String getShare_profile_status() {

        return pref.getString(share_profile_status, "0");
    }

    public String getJoin_date_status() {

        return pref.getString(join_date_status, "0");
    }

    public String getShow_my_presence() {

        return pref.getString(show_my_presence, "0");
    }


    public void setAttachmentApiRunning(boolean isCalling) {
        // Persisted like other flags, so a true value written before a crash is still read as true
        // on the next start until it is cleared or reset.
        editor.putBoolean(attachmentApiRunning, isCalling);
        editor.commit();
    }

    public boolean getAttachmentApiRunning() {

        return pref.getBoolean(attachmentApiRunning, false);
    }

    public void setMediaVisibilty(boolean isMediaVisibilty) {
        editor.putBoolean(media_visibilty, isMediaVisibilty);
        editor.commit();
    }

    public boolean getMediaVisibilty() {

        return pref.getBoolean(media_visibilty, false);
    }
    //saved show availibility popup dialog on true
    public String getShowAvailablepopupOnPush() {
        // Defaults to "1" when the key is absent, matching the value logoutUser writes.
        String showAllavblepopup ="";
        showAllavblepopup =pref.getString(showAvailablepopupOnPush,"1");
        return showAllavblepopup;
    }
    //save show availibility popup dialog flag
    public void setShowAvailablepopupOnPush(String abc) {
        editor.putString(showAvailablepopupOnPush,abc);
        editor.commit();
    }
    //saved show online Friend banner on true
    public String getShowOnlineFriendBannerOnPush() {
        String showAllavblepopup ="";
        // Same key-absent default of "1" as the availability popup flag.
        showAllavblepopup =pref.getString(showOnlineFriendBannerOnPush,"1");
        return showAllavblepopup;
    }
    //save show online Friend banner flag
    public void setShowOnlineFriendBannerOnPush(String abc) {
        editor.putString(showOnlineFriendBannerOnPush,abc);
        editor.commit();
    }

    //Get friend ID for profile SCreen
    public String getFriendId() {
        String friendId1 ="";
        // Returns "1" rather than "" when no friend id was stored. A caller cannot tell that
        // default apart from a stored "1".
        friendId1 =pref.getString(friendId,"1");
        return friendId1;
    }
    //Set friend ID for profile SCreen
    public void setFriendId(String abc) {
        editor.putString(friendId,abc);
        editor.commit();
    }

    //Get Message ID
    public String getMessageID() {
        String messageID1 ="";
        // Like getFriendId, this yields "1" when nothing has been stored.
        messageID1 =pref.getString(messageID,"1");
        return messageID1;
    }
    //Set Message ID
    public void setMessageID(String abc) {
        editor.putString(messageID,abc);
        editor.commit();
    }

    //Save Bolean Value for Miss call popup
    public void isMissCallLimit(boolean isMissCall) {
        editor.putBoolean(missCallLimit, isMissCall);
        editor.commit();
    }
    //get Bolean Value for Miss call popup
    public boolean isMissCallLimit() {

        return pref.getBoolean(missCallLimit, false);
    }

    //Save Bolean Value for Single Delete Popup
    public void isSingleMedia(boolean isSingleMedia) {
        editor.putBoolean(SINGLE_MEDIA, isSingleMedia);
        editor.commit();
    }
    //get Bolean Value for Single Delete Popup
    public boolean isSingleMedia() {

        return pref.getBoolean(SINGLE_MEDIA, false);
    }

    public void setUsersIDStringSet(Set<String> stringSet) {
        // Stored as a string set, so duplicates collapse and order is not kept.
        editor.putStringSet(userIdStringSet, stringSet);
        editor.commit();
    }

    public Set<String> getUsersIDStringSet() {
        // Returns a new empty HashSet when the key is absent. Otherwise it returns the set held by
        // SharedPreferences, which callers must not modify in place; logoutUser copies it with
        // addAll instead.
        Set<String> stringSet = pref.getStringSet(userIdStringSet,new HashSet<>());

        return stringSet;
    }



    //Save notification flag
    public void setFlagNotification(String notificationFlag) {
        editor.putString(flagNotification, notificationFlag);
        editor.commit();
    }
    //get notification flag
    public String getFlagNotification() {

        // Defaults to "1" when absent.
        return pref.getString(flagNotification, "1");
    }

    /*
     * Set Availability api call
     * @param availabilityPush
     * */
    public void setPushAvailabilitySend(String availabilityPush) {
        editor.putString(send_Availability_Push, availabilityPush);
        editor.commit();
    }
    public String getPushAvailabilitySend() {

        // Defaults to "1" when absent, so the availability push flag reads as "1" right after
        // logout.
        return pref.getString(send_Availability_Push, "1");
    }

    /*
    * for delete media path
    * */
    public void setIsDeleteMedia(boolean isDeleteMedia) {

        editor.putBoolean(IS_DELETE_MEDIA, isDeleteMedia);
        editor.commit();
    }

    public boolean isDeleteMedia() {

        // Defaults to false when absent.
        return pref.getBoolean(IS_DELETE_MEDIA, false);
    }


    //save bolean for nearby refresh
    public void setIsNearByRefresh(boolean isNearByRefresh) {
        editor.putBoolean(NEARBYTABPULLTOREFRESH, isNearByRefresh);
        editor.commit();
    }
    //get bolean for nearby refresh
    public boolean isNearByRefresh() {
        // Defaults to true, so a tab that never stored this flag reads as needing a refresh.
        return pref.getBoolean(NEARBYTABPULLTOREFRESH, true);
    }

    //save bolean for recent refresh
    public void setIsRecentRefresh(boolean isRecentRefresh) {
        editor.putBoolean(RECENTTABPULLTOREFRESH, isRecentRefresh);
        editor.commit();
    }
    //get bolean for recent refresh
    public boolean isRecentRefresh() {
        return pref.getBoolean(RECENTTABPULLTOREFRESH, true);
    }

    //save bolean for newbie refresh
    public void setIsNewbieRefresh(boolean isNewbieRefresh) {
        editor.putBoolean(NEWBIETABPULLTOREFRESH, isNewbieRefresh);
        editor.commit();
    }
    //get bolean for newbie refresh
    public boolean isNewbieRefresh() {
        return pref.getBoolean(NEWBIETABPULLTOREFRESH, true);
    }

    public void setFreeSubscriptiontakenPlan(String freeSubscriptiontakenPlan) {
        editor.putString(FREE_SUBSCRIPTIONTAKEN, freeSubscriptiontakenPlan);
        editor.commit();
    }

    public String getFreeSubscriptiontakenPlan() {
        return pref.getString(FREE_SUBSCRIPTIONTAKEN, "0");
    }

    public void setSeeFreeSubscriptiontakenPlanDialog(boolean freeSubscription) {
        editor.putBoolean(FREE_SUBSCRIPTIONTAKEN_DIALOG, freeSubscription);
        editor.commit();
    }

    public boolean getSeeFreeSubscriptiontakenPlanDialog() {
        // Defaults to true until setSeeFreeSubscriptiontakenPlanDialog(false) is committed.
        return pref.getBoolean(FREE_SUBSCRIPTIONTAKEN_DIALOG, true);
    }
    //save date for saving the dialog view Date
    public void setDate(String date) {
        editor.putString(FREE_DATE_DIALOG, date);
        editor.commit();
    }
    //get the dialog view Date
    public String getDate() {
        // Returns the string "0" when no date was stored, so callers must handle that value before
        // parsing it as a date.
        return  pref.getString(FREE_DATE_DIALOG, "0");
    }

    public void setSubscriptionDialog(String subscriptionDialog)
    {
        editor.putString(SUBSCRIPTION_DIALOG, subscriptionDialog);
        editor.commit();
    }

    public String getSubscriptionDialog(){
        String
                datastring = pref.getString(SUBSCRIPTION_DIALOG, "0");
        return datastring;
    }

    public void setShowFreeSubscriptionDialogAdmin(boolean value)
    {
        editor.putBoolean(SHOW_FREE_SUBSCRIPTION_DIALOG_ADMIN, value);
        editor.commit();
    }

    public boolean getShowFreeSubscriptionDialogAdmin(){
        // Defaults to false, unlike the free-plan dialog flag above, which defaults to true.
        return pref.getBoolean(SHOW_FREE_SUBSCRIPTION_DIALOG_ADMIN, false);
    }
}

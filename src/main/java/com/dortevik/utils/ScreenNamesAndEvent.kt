/*
 * Defines fixed text labels for app screens and user events as read-only string properties of the
 * singleton object get, nested in ScreenNamesAndEvent, so callers read them as
 * ScreenNamesAndEvent.get.HOME_SCREEN without creating an instance. Most labels are public vars
 * with a private setter and are read as properties; a few are private and are read through a
 * matching getX function instead. Every property is first given its text by its declaration and
 * then assigned the same text again by the init block, which runs after the declarations and so
 * fixes the final value. Code outside the object cannot assign any label.
 */
package com.dortevik.utils

/**
 * The outer class declares nothing of its own. Everything lives in the nested object, which Kotlin
 * lets callers reach through the class name alone, so constructing a ScreenNamesAndEvent gives
 * access to nothing extra.
 */
class ScreenNamesAndEvent {
    /**
     * A Kotlin object has a single instance, created the first time one of its members is used.
     * That first use runs the property initializers below in order and then the init block, and
     * the JVM runs class initialization once. Java code reaches the same instance through the
     * generated INSTANCE field, as ScreenNamesAndEvent.get.INSTANCE.
     */
    object get {
        /**
         * This is a public var with a private setter, so other code can read SPLASH_SCREEN but not
         * assign it. Kotlin generates the JVM getter getSPLASH_SCREEN for Java callers. The text
         * given here is written again by the init block further down.
         */
        var SPLASH_SCREEN = "Splash Screen"
            private set
        /**
         * Java String equality is exact and case-sensitive. Any code that compares against this
         * value must match 'SignInSignUp Screen' letter for letter, including the missing space
         * between the two words.
         */
        var SIGNIN_SIGNUP_SCREEN = "SignInSignUp Screen"
            private set
        var SIGNIN_SCREEN = "SignIn Screen"
            private set
        /**
         * This property is private, so Kotlin generates no getter for it, and code outside the
         * object cannot name it as a property. The init block can still assign it because it runs
         * inside the object.
         */
        private var SIGNUP_STEP_1_SCREEN = "SignUp Step 1 Screen"
            private set
        /**
         * This returns the field's current text, which after initialization is the text the init
         * block wrote. Kotlin callers write get.getSIGNUP_STEP_1_SCREEN() with parentheses, unlike
         * the neighbouring screens. The property is private and has no generated accessor, so this
         * hand-written JVM method name does not clash with one, and Java sees the same getter
         * shape it sees for the public labels.
         */
        fun getSIGNUP_STEP_1_SCREEN() = SIGNUP_STEP_1_SCREEN
        /**
         * Steps 2 and 3 are public properties while steps 1 and 4 are private, so the four sign-up
         * screens are read in two ways: by property access for 2 and 3, and by function call for 1
         * and 4.
         */
        var SIGNUP_STEP_2_SCREEN = "SignUp Step 2 Screen"
            private set
        var SIGNUP_STEP_3_SCREEN = "SignUp Step 3 Screen"
            private set
        /**
         * Outside the object this is read through getSIGNUP_STEP_4_SCREEN just below. Writing
         * get.SIGNUP_STEP_4_SCREEN from another file does not compile.
         */
        private var SIGNUP_STEP_4_SCREEN = "SignUp Step 4 Screen"
            private set
        fun getSIGNUP_STEP_4_SCREEN() = SIGNUP_STEP_4_SCREEN
        /**
         * This is private with a getter as well. Renaming the field means updating
         * getFORGOT_PASSWORD_SCREEN, which is the reader shown here.
         */
        private var FORGOT_PASSWORD_SCREEN = "Forgot Password Screen"
            private set
        fun getFORGOT_PASSWORD_SCREEN() = FORGOT_PASSWORD_SCREEN
        /**
         * CHANGE_PASSWORD_SCREEN sits in the same auth group of the init block as
         * FORGOT_PASSWORD_SCREEN, but unlike it, it is public and is read as a property.
         */
        var CHANGE_PASSWORD_SCREEN = "Change Password Screen"
            private set
        /**
         * The home tab labels start here. The declarations follow the same order as the groups in
         * the init block, so a declaration and its init assignment can be checked against each
         * other side by side.
         */
        var HOME_SCREEN = "Home Screen"
            private set
        var SEARCH_USERS_SCREEN = "Search Users Screen"
            private set
        var NEARBY_USERS_SCREEN = "Nearby Users Screen"
            private set
        /**
         * The text ends in two spaces, and String equality counts them. 'Recent Users Screen'
         * without the spaces would be a different value. The init assignment writes the same
         * padded text.
         */
        var RECENT_USERS_SCREEN = "Recent Users Screen  "
            private set
        var NEWBIE_USERS_SCREEN = "Newbie Users Screen"
            private set
        /**
         * The property name is plural but the value reads 'My Contact Screen'. A search for the
         * text as stored needs the singular form.
         */
        var MY_CONTACTS_SCREEN = "My Contact Screen"
            private set
        var USER_DETAIL_SCREEN = "User Details Screen"
            private set
        var BLOCK_AND_REPORT_USER_SCREEN = "Block And Report Screen"
            private set
        var GIFTS_SCREEN = "Gifts Screen"
            private set
        var MAP_SCREEN = "Map Screen"
            private set
        var VOTE_SCREEN = "Vote Screen"
            private set
        /**
         * These are the feed tab labels: four screens, from MY_FEED_SCREEN to FEED_DETAIL_SCREEN,
         * matching the Feed Tab group in the init block.
         */
        var MY_FEED_SCREEN = "My Feed Screen"
            private set
        var PUBLIC_FEED_SCREEN = "Public Feed Screen"
            private set
        var CREATE_FEED_SCREEN = "Create Feed Screen"
            private set
        var FEED_DETAIL_SCREEN = "Feed Details Screen"
            private set
        /**
         * These are the chat tab labels: seven screens, from CHAT_USERS_SCREEN to
         * RECEIVE_GIFT_SCREEN, including the audio and video call screens.
         */
        var CHAT_USERS_SCREEN = "Chat Users Screen"
            private set
        var CHAT_SCREEN = "Chat Screen"
            private set
        var AUDIO_CALL_SCREEN = "Audio Call Screen"
            private set
        /**
         * The value reads 'Video Call Screen', while the property is spelled VIDO_CALL_SCREEN.
         * Kotlin and Java code must use that exact property spelling to reach it.
         */
        var VIDO_CALL_SCREEN = "Video Call Screen"
            private set
        var CHATED_USER_PROFILE_SCREEN = "Chated User Profile Screen"
            private set
        var SEND_GIFT_SCREEN = "Send Gifts Screen"
            private set
        var RECEIVE_GIFT_SCREEN = "Received Gifts Screen"
            private set
        /**
         * This is the only label in the Notifications Tab group of the init block. Its text is
         * singular, 'Notification Screen'.
         */
        var NOTIFICATIONS_SCREEN = "Notification Screen"
            private set
        /**
         * The profile tab group, the longest in the init block, starts here. It runs through
         * CALL_MINUTES_SCREEN and also holds the gallery, chat camera, subscription and card-view
         * screens.
         */
        var PROFILE_TAB_SCREEN = "Profile Tab Screen"
            private set
        var SETTINGS_SCREEN = "Settings Screen"
            private set
        var MY_PROFILE_VIEWERS_SCREEN = "My Profile Viewers Screen"
            private set
        /**
         * The property says FILTER_SCREEN, but the text is 'Filter User Screen'. Matching by text
         * needs the word User.
         */
        var FILTER_SCREEN = "Filter User Screen"
            private set
        var CHOOSE_LOCATION_SCREEN = "Choose Location Screen"
            private set
        var MY_PREFERENCE_SCREEN = "My Preference Screen"
            private set
        var MY_PROFILE_SCREEN = "My Profile Screen"
            private set
        var EDIT_PROFILE_SCREEN = "Edit Profile Screen"
            private set
        var CHAT_SETTINGS_SCREEN = "Chat Settings Screen"
            private set
        var MY_ACCOUNT_SCREEN = "My Account Screen"
            private set
        var BLOCKED_USERS_SCREEN = "Blocked Users Screen"
            private set
        var BLOCKED_COUNTRIES_SCREEN = "Blocked Countries Screen"
            private set
        var FAQ_SCREEN = "FAQ Screen"
            private set
        var CUSTOMER_SUPPORT_SCREEN = "Customer Support Screen"
            private set
        var CONTACT_US_SCREEN = "Contact Us Screen"
            private set
        var PRIVACY_POLICY_SCREEN = "Privacy Policy Screen"
            private set
        /**
         * This value has two spaces between 'Services' and 'Screen', both here and in its init
         * assignment. Exact matching needs both spaces.
         */
        var TERMS_OF_SERVICE_SCREEN = "Terms Of Services  Screen"
            private set
        /**
         * The three card-view labels differ in more than their first word. 'Cardview User',
         * 'Cardview Users' and 'CardView Users' vary in the capital V and in the plural, so code
         * that builds these texts from shared parts would not reproduce all three.
         */
        var NEARBY_CARDVIEW_USERS_SCREEN = "Nearby Cardview User Screen"
            private set
        var RECENT_CARDVIEW_USERS_SCREEN = "Recent Cardview Users Screen"
            private set
        var NEWBIE_CARDVIEW_USERS_SCREEN = "Newbie CardView Users Screen"
            private set
        /**
         * This is private with getADD_FLAG_SCREEN below. It is the one screen outside the sign-up
         * and forgot-password group that is read through a function rather than as a property.
         */
        private var ADD_FLAG_SCREEN = "Add Flag Screen"
            private set
        fun getADD_FLAG_SCREEN() = ADD_FLAG_SCREEN
        var GALLERY_IMAGES_SCREEN = "Gallery Images Screen"
            private set
        var GALLERY_FULL_IMAGEVIEW_SCREEN = "Gallery Full Imageview Screen"
            private set
        var GALLERY_VIDEOS_SCREEN = "Gallery Videos Screen"
            private set
        var GALLERY_FULL_VIDEOVIEW_SCREEN = "Gallery Full Videoview Screen"
            private set
        var CHAT_EDIT_IMAGE_SCREEN = "Chat Edit Image Screen"
            private set
        /**
         * The text ends with a single space, 'Chat Camera Screen ', and the init assignment keeps
         * it. A comparison against the text without the space fails.
         */
        var CHAT_CAMERA_SCREEN = "Chat Camera Screen "
            private set
        var CHAT_VIDEO_PREVIEW_SCREEN = "Chat Video Preview Screen"
            private set
        var SUBSCRIPTION_SCREEN = "Subscription Screen"
            private set
        /**
         * This is the last screen label. Everything declared after it is either the shared key or
         * an event label.
         */
        var CALL_MINUTES_SCREEN = "Call Minutes Screen"
            private set
        /**
         * This holds 'Message'. It is declared and assigned like the labels around it and is
         * read-only from outside. In the init block it stands between the screen group and the
         * sign-up events rather than inside either.
         */
        var key = "Message"
            private set
        /**
         * Event labels start here and switch from upper snake case to mixed-case names. The
         * leading letter varies between 'on' and 'On' from one event to the next, and Kotlin names
         * are case-sensitive, so callers write get.onSuccessfullSignUp3 but
         * get.OnSuccessfullSignUp2.
         */
        var onSuccessfullChooseLanguage = "Choose Language"
            private set
        /**
         * This is private like the hidden screens above. Kotlin code reads it through
         * getOnFacebookSignUp(), whose JVM name has the same form Kotlin would generate for a
         * public property with this name.
         */
        private var OnFacebookSignUp = "Facebook SignUP Android"
            private set
        fun getOnFacebookSignUp() = OnFacebookSignUp
        var OnVerifyingPhoneNumberSuccessful = "Verified Phone Number SignUp"
            private set
        var onUploadingProfilePhotoSignUp = "Uploaded Photo SignUp"
            private set
        /**
         * Sign-up steps 1 and 4 are private with getters here, just as the step 1 and step 4
         * screens are. Steps 2 and 3 are public in both sets.
         */
        private var OnSuccessfullSignUp1 = "Successfull SignUp Step 1"
            private set
        fun getOnSuccessfullSignUp1() = OnSuccessfullSignUp1
        /**
         * Steps 2 and 3 are public, but step 2's name starts with 'On' and step 3's with 'on'.
         * Copying one name as a template for the other changes which property is referenced.
         */
        var OnSuccessfullSignUp2 = "Successfull SignUp Step 2"
            private set
        var onSuccessfullSignUp3 = "Successfull SignUp Step 3"
            private set
        private var OnSuccessfullSignUp4 = "Successfull SignUp Step 4"
            private set
        fun getOnSuccessfullSignUp4() = OnSuccessfullSignUp4
        /**
         * OnSuccessfullLogin and OnTouchLogin are public, while OnFacebookLogin below is private.
         * The three sign-in events are therefore read in two ways.
         */
        var OnSuccessfullLogin = "Successfull Login"
            private set
        var OnTouchLogin = "Successfull Touch Login"
            private set
        private var OnFacebookLogin = "Successfull Facebook Login"
            private set
        fun getOnFacebookLogin() = OnFacebookLogin
        /**
         * The email-sent and mobile-verification forgot-password events are both private with
         * getters. OnForgotPasswordUpdated after them is a public property.
         */
        private var OnForgotPasswordsuccessfulEmailsent = "Forgot Password email sent successfull"
            private set
        fun getOnForgotPasswordsuccessfulEmailsent() = OnForgotPasswordsuccessfulEmailsent
        private var OnForgotPasswordMobileNumberverification = "Forgot Password Mobile Number Verified"
            private set
        fun getOnForgotPasswordMobileNumberverification() = OnForgotPasswordMobileNumberverification
        var OnForgotPasswordUpdated = "Forgot Password successfully updated"
            private set
        /**
         * These two purchase events make up the call minutes and subscriptions group of the init
         * block.
         */
        var OnSuccessfullCallMinutesPurchased = "Call Minutes Purchased Successfully"
            private set
        var OnSuccessfullSubscriptionPlanPurchase = "Subscription Plan Purchased Successfully"
            private set
        /**
         * Home screen events start here and run through onSuccessfullShowyourselfonMap, covering
         * messages, gifts, ratings, search, map flags, availability, view mode, filters and map
         * visibility.
         */
        var onSuccessfullHeartMessageSent = "Heart Message Sent To User"
            private set
        var onSuccessfullGiftSent = "Gift Sent to user"
            private set
        var onSuccessfullRatedtheuser = "Successfull Rated User"
            private set
        var onSuccessfullSearchinguser = "Successfull Searched User"
            private set
        /**
         * This is the one map-flag event read through a function. The delete and vote events after
         * it are public properties.
         */
        private var OnSuccessfullAddedFlagsonMap = "Map Flags Added"
            private set
        fun getOnSuccessfullAddedFlagsonMap() = OnSuccessfullAddedFlagsonMap
        var onSuccessfullDeleteFlagsonMap = "Map Flags Deleted"
            private set
        var onSuccessfullVotedforFlags = "Map Flags Voted"
            private set
        var OnSuccessfullclickonversionupdate = "App Version Update Clicked"
            private set
        /**
         * The switch state is part of the text itself, 'Availability Switch On' versus
         * 'Availability Switch Off', so the two states are two separate labels.
         */
        var onSuccessfullMakeAvailabilitySwitchOn = "Availability Switch On"
            private set
        var onSuccessfullMakeAvailabilitySwitchOFF = "Availability Switch Off"
            private set
        /**
         * Grid and list views are likewise two labels, 'Home Grid View' and 'Home List View', one
         * per mode.
         */
        var onSuccessfullGoingtoGridView = "Home Grid View"
            private set
        var onSuccessfullgoingtolistview = "Home List View"
            private set
        var onSuccessfullApplyingFilter = "Filter Applied"
            private set
        /**
         * Hiding and showing on the map follow the same two-label form as the availability switch.
         */
        var onSuccessfullHideyourselfonMap = "Hide Yourself On Map"
            private set
        var onSuccessfullShowyourselfonMap = "Show Yourself On Map"
            private set
        /**
         * The feed events are five labels: comment, like, create, search and share.
         */
        var onSuccessfullCommentFeed = "Feed Commented"
            private set
        var onSuccessfullLikedFeed = "Feed Like"
            private set
        var OnSuccessfullCreatedFeed = "Feed Created"
            private set
        var onSuccessfullsearchedfeed = "Feed Searched"
            private set
        var onSuccessfulySharedFeed = "Feed Shared"
            private set
        /**
         * The chat events are eight labels, from OnMakingAudioCall to OnDeleteChat, covering
         * calls, location sharing, block and unblock, mute, clear and delete.
         */
        var OnMakingAudioCall = "Audio Call Made"
            private set
        var OnMakingVideoCall = "Video Call Made"
            private set
        var OnsharinglocationinChat = "Chat Location Shared"
            private set
        /**
         * Blocking starts with 'on' and unblocking, further down as Onunblockinguser, starts with
         * 'On'. The pair does not share a casing pattern.
         */
        var onBlockinguser = "User Blocked"
            private set
        var OnMakingMuteonChat = "Chat Muted"
            private set
        var OnClearChat = "Chat Cleared"
            private set
        var Onunblockinguser = "User Unblocked"
            private set
        var OnDeleteChat = "Chat Deleted"
            private set
        /**
         * These two labels make up the notifications group: deleting one notification and clearing
         * them.
         */
        var onDeletingNotification = "Notification Deleted"
            private set
        var onClearingNotifications = "Notification cleared"
            private set
        /**
         * Profile events start here and run through onSuccessfullLogout, the final label in the
         * object.
         */
        var onInviteFriends = "Friends Invited"
            private set
        var OnEdtingProfile = "Profile Updated"
            private set
        /**
         * Unlike the availability pair, this one text covers both directions of the switch. Its
         * trailing period is part of the value, as it is for the Touch/FaceID label below.
         */
        var onSettingsNotificationsSwitchChange = "Notifications Enabled or Disabled."
            private set
        var onSettingsTouchIDSwitchChange = "Touch/FaceID Switch Enabled or Disabled."
            private set
        var onSuccessfullyChangePassword = "Password Changed"
            private set
        var onDeactivateAccount = "Account Deactivated"
            private set
        /**
         * The capitals in 'Save TO Camera Roll Changed' are part of the value. A case-insensitive
         * match would be needed to treat it like 'Save To'.
         */
        var onChangingSavetoCameraRoll = "Save TO Camera Roll Changed"
            private set
        /**
         * Blocking and unblocking countries are two labels, like blocking users, while the privacy
         * toggles after them each use a single 'Changed' label.
         */
        var onBlockedCountries = "Countries Blocked"
            private set
        var OnUnblockedCountries = "Countries Unblocked"
            private set
        /**
         * These toggle events each name the setting and end in 'Changed', with no on or off in the
         * text.
         */
        var onShowMyOnlineStatusChanged = "Show My Online Status Changed"
            private set
        var onOthersShareMyProfileChanged = "Let Others Share My Profile Changed"
            private set
        var onHideMyPresenceChanged = "Hide My Presence Changed"
            private set
        var onShowJoinedDateChanged = "Show Joined Date Changed"
            private set
        var onFriendsAvailabilityNotificationChanged = "Friends Availability Notification Changed"
            private set
        var onFlagNotificationChanged = "Flag Notification Changed"
            private set
        var onMyAvailabilityNotificationChanged = "My Availability Notification Changed"
            private set
        var onSuccessfullsubmitcontactusquery = "Contact Us Query Submitted"
            private set
        /**
         * This is the last label. Its init assignment is also the last statement of the init
         * block. A new label needs only a declaration to get its text; an init assignment, if
         * added, runs later and decides the value.
         */
        var onSuccessfullLogout = "Successfull Logout"
            private set

        /**
         * Kotlin runs property initializers and init blocks in the order they appear. This block
         * therefore runs after every declaration above and overwrites the declared text. Every
         * assignment here writes the same text the declaration already gave, so the values are
         * unchanged. Editing only a declaration, though, has no effect on what callers read,
         * because this block rewrites it.
         */
        init {

            //============================================================================================================================//
            //============================================================================================================================//
            //========================================***** Screens Tracking ***** =====================================================//
            //============================================================================================================================//
            //============================================================================================================================//

            // Auth Designing Screens
            SPLASH_SCREEN = "Splash Screen"
            // These assignments run top to bottom. If one of them ever differs from its
            // declaration, this later assignment is the text callers see.
            SIGNIN_SIGNUP_SCREEN = "SignInSignUp Screen"
            SIGNIN_SCREEN = "SignIn Screen"
            // Assigning a private property here compiles because the init block is inside the
            // object. The private modifiers only block reads and writes from outside.
            SIGNUP_STEP_1_SCREEN = "SignUp Step 1 Screen"
            SIGNUP_STEP_2_SCREEN = "SignUp Step 2 Screen"
            SIGNUP_STEP_3_SCREEN = "SignUp Step 3 Screen"
            SIGNUP_STEP_4_SCREEN = "SignUp Step 4 Screen"
            // FORGOT_PASSWORD_SCREEN is private too. Its getter returns whatever this line leaves
            // in the field.
            FORGOT_PASSWORD_SCREEN = "Forgot Password Screen"
            CHANGE_PASSWORD_SCREEN = "Change Password Screen"

            // Home Tab Screen
            HOME_SCREEN = "Home Screen"
            // The home tab group continues from HOME_SCREEN on the line before. The lines follow
            // the declaration order from SEARCH_USERS_SCREEN to VOTE_SCREEN.
            SEARCH_USERS_SCREEN = "Search Users Screen"
            NEARBY_USERS_SCREEN = "Nearby Users Screen"
            // This line runs after the declaration, so its two trailing spaces are the ones
            // callers finally see.
            RECENT_USERS_SCREEN = "Recent Users Screen  "
            NEWBIE_USERS_SCREEN = "Newbie Users Screen"
            // The singular 'My Contact Screen' is written again here, so it stays the final value
            // of MY_CONTACTS_SCREEN.
            MY_CONTACTS_SCREEN = "My Contact Screen"
            USER_DETAIL_SCREEN = "User Details Screen"
            BLOCK_AND_REPORT_USER_SCREEN = "Block And Report Screen"
            GIFTS_SCREEN = "Gifts Screen"
            MAP_SCREEN = "Map Screen"
            VOTE_SCREEN = "Vote Screen"

            // Feed Tab Screen
            MY_FEED_SCREEN = "My Feed Screen"
            // This is the feed tab group, whose first assignment, MY_FEED_SCREEN, is on the line
            // before.
            PUBLIC_FEED_SCREEN = "Public Feed Screen"
            CREATE_FEED_SCREEN = "Create Feed Screen"
            FEED_DETAIL_SCREEN = "Feed Details Screen"

            // Chat Tab Screen
            CHAT_USERS_SCREEN = "Chat Users Screen"
            // The chat tab group continues from CHAT_USERS_SCREEN on the line before, in the same
            // order as the declarations.
            CHAT_SCREEN = "Chat Screen"
            AUDIO_CALL_SCREEN = "Audio Call Screen"
            // The property spelling VIDO_CALL_SCREEN is used here as well, with the text 'Video
            // Call Screen'.
            VIDO_CALL_SCREEN = "Video Call Screen"
            CHATED_USER_PROFILE_SCREEN = "Chated User Profile Screen"
            SEND_GIFT_SCREEN = "Send Gifts Screen"
            RECEIVE_GIFT_SCREEN = "Received Gifts Screen"

            // Notifications Tab Screen
            NOTIFICATIONS_SCREEN = "Notification Screen"

            // Profile Tab Screen
            PROFILE_TAB_SCREEN = "Profile Tab Screen"
            // The profile tab group continues from PROFILE_TAB_SCREEN on the line before and runs
            // to CALL_MINUTES_SCREEN.
            SETTINGS_SCREEN = "Settings Screen"
            MY_PROFILE_VIEWERS_SCREEN = "My Profile Viewers Screen"
            FILTER_SCREEN = "Filter User Screen"
            CHOOSE_LOCATION_SCREEN = "Choose Location Screen"
            MY_PREFERENCE_SCREEN = "My Preference Screen"
            MY_PROFILE_SCREEN = "My Profile Screen"
            EDIT_PROFILE_SCREEN = "Edit Profile Screen"
            CHAT_SETTINGS_SCREEN = "Chat Settings Screen"
            MY_ACCOUNT_SCREEN = "My Account Screen"
            BLOCKED_USERS_SCREEN = "Blocked Users Screen"
            BLOCKED_COUNTRIES_SCREEN = "Blocked Countries Screen"
            FAQ_SCREEN = "FAQ Screen"
            CUSTOMER_SUPPORT_SCREEN = "Customer Support Screen"
            CONTACT_US_SCREEN = "Contact Us Screen"
            PRIVACY_POLICY_SCREEN = "Privacy Policy Screen"
            // The double space before 'Screen' is repeated here, so it survives initialization.
            TERMS_OF_SERVICE_SCREEN = "Terms Of Services  Screen"
            NEARBY_CARDVIEW_USERS_SCREEN = "Nearby Cardview User Screen"
            RECENT_CARDVIEW_USERS_SCREEN = "Recent Cardview Users Screen"
            NEWBIE_CARDVIEW_USERS_SCREEN = "Newbie CardView Users Screen"
            // ADD_FLAG_SCREEN is private. getADD_FLAG_SCREEN returns the text set on this line.
            ADD_FLAG_SCREEN = "Add Flag Screen"
            GALLERY_IMAGES_SCREEN = "Gallery Images Screen"
            GALLERY_FULL_IMAGEVIEW_SCREEN = "Gallery Full Imageview Screen"
            GALLERY_VIDEOS_SCREEN = "Gallery Videos Screen"
            GALLERY_FULL_VIDEOVIEW_SCREEN = "Gallery Full Videoview Screen"
            CHAT_EDIT_IMAGE_SCREEN = "Chat Edit Image Screen"
            // The trailing space after 'Screen' is repeated here and stays in the final value.
            CHAT_CAMERA_SCREEN = "Chat Camera Screen "
            CHAT_VIDEO_PREVIEW_SCREEN = "Chat Video Preview Screen"
            SUBSCRIPTION_SCREEN = "Subscription Screen"
            // After the last screen, the init block goes on to assign the key and then every event
            // label. It follows the declaration order and repeats the declared text, so each
            // event's final value is also set by its assignment in this block.
            CALL_MINUTES_SCREEN = "Call Minutes Screen"





            //============================================================================================================================//
            //============================================================================================================================//
            //========================================***** Events Tracking *****========================================================//
            //============================================================================================================================//
            //============================================================================================================================//


            // Default Key
            key = "Message"


            //============================================================================================================================//
            //============================================================================================================================//
            //=========================================****** Sign Up Events ******=======================================================//
            //============================================================================================================================//
            //============================================================================================================================//
            // Onclick Set Choosed Language
            onSuccessfullChooseLanguage = "Choose Language"

            // SignUp with Facebook
            OnFacebookSignUp = "Facebook SignUP Android"

            // On Verfied Phone Number at SignUp
            OnVerifyingPhoneNumberSuccessful = "Verified Phone Number SignUp"

            // When User Upload Profile Picture on Sign Up
            onUploadingProfilePhotoSignUp = "Uploaded Photo SignUp"

            // On Successfull SignUp 1
            OnSuccessfullSignUp1 = "Successfull SignUp Step 1"

            // On Successfull SignUp 2
            OnSuccessfullSignUp2 = "Successfull SignUp Step 2"

            // On Successfull SignUp 3
            onSuccessfullSignUp3 = "Successfull SignUp Step 3"

            // On Successfull SignUp 4
            OnSuccessfullSignUp4 = "Successfull SignUp Step 4"

            //============================================================================================================================//
            //============================================================================================================================//
            //========================================****** SignIn Events ******=========================================================//
            //============================================================================================================================//
            //============================================================================================================================//
            // On Successfull Login
            OnSuccessfullLogin = "Successfull Login"

            // On Successfull Touch Login
            OnTouchLogin = "Successfull Touch Login"

            // On Successfull Facebook Login
            OnFacebookLogin = "Successfull Facebook Login"

            // On Forgot Password Email Sent
            OnForgotPasswordsuccessfulEmailsent = "Forgot Password email sent successfull"

            // On Forgot Password Mobile Number verification
            OnForgotPasswordMobileNumberverification = "Forgot Password Mobile Number Verified"

            // On Forgot Password Updated
            OnForgotPasswordUpdated = "Forgot Password successfully updated"

            //============================================================================================================================//
            //============================================================================================================================//
            //=================================="******** Call Minutes and Subscriptions Events *************=========================//
            //============================================================================================================================//
            //============================================================================================================================//
            // On Purchase Call Minutes
            OnSuccessfullCallMinutesPurchased = "Call Minutes Purchased Successfully"

            // On Purchase Subscription Plan
            OnSuccessfullSubscriptionPlanPurchase = "Subscription Plan Purchased Successfully"


            //============================================================================================================================//
            //============================================================================================================================//
            //========================================******* Home Screen Events *********==============================================//
            //============================================================================================================================//
            //============================================================================================================================//
            // On Heart Message
            onSuccessfullHeartMessageSent = "Heart Message Sent To User"

            // Send Gift Successs
            onSuccessfullGiftSent = "Gift Sent to user"

            // Rate The User
            onSuccessfullRatedtheuser = "Successfull Rated User"


            // On Search Users
            onSuccessfullSearchinguser = "Successfull Searched User"

            // On Add Flags On Map
            OnSuccessfullAddedFlagsonMap = "Map Flags Added"

            // On Delete Flags On Map
            onSuccessfullDeleteFlagsonMap = "Map Flags Deleted"

            // On Vote For Flag
            onSuccessfullVotedforFlags = "Map Flags Voted"

            // On Click on Update Version
            OnSuccessfullclickonversionupdate = "App Version Update Clicked"

            // On Availability Switch On
            onSuccessfullMakeAvailabilitySwitchOn = "Availability Switch On"

            // On Availability Switch Off
            onSuccessfullMakeAvailabilitySwitchOFF = "Availability Switch Off"

            // On Going to GridView Home
            onSuccessfullGoingtoGridView = "Home Grid View"

            // On Going to ListView Home
            onSuccessfullgoingtolistview = "Home List View"

            // On Applying Filter to show Users
            onSuccessfullApplyingFilter = "Filter Applied"

            // on Hide Yourself On Map
            onSuccessfullHideyourselfonMap = "Hide Yourself On Map"

            // on Show Yourself On Map
            onSuccessfullShowyourselfonMap = "Show Yourself On Map"


            //============================================================================================================================//
            //============================================================================================================================//
            //======================================== ******* Feed Screen Events  *********==============================================//
            //============================================================================================================================//
            //============================================================================================================================//
            // On Comment Feed
            onSuccessfullCommentFeed = "Feed Commented"

            // On like Feed
            onSuccessfullLikedFeed = "Feed Like"

            // On Created Feed
            OnSuccessfullCreatedFeed = "Feed Created"

            // On Searched Feed
            onSuccessfullsearchedfeed = "Feed Searched"

            // On Shared Feed
            onSuccessfulySharedFeed = "Feed Shared"

            //============================================================================================================================//
            //============================================================================================================================//
            //======================================== ****** Chat Screen Events  *******===============================================//
            //============================================================================================================================//
            //============================================================================================================================//

            // On Audio Calling Tapped
            OnMakingAudioCall = "Audio Call Made"

            // On Video Calling Tapped
            OnMakingVideoCall = "Video Call Made"

            // On Send Location In Chat
            OnsharinglocationinChat = "Chat Location Shared"

            // On Blocked User
            onBlockinguser = "User Blocked"

            // On Mute Chat
            OnMakingMuteonChat = "Chat Muted"

            // On Clear Chat
            OnClearChat = "Chat Cleared"

            // On UnBlock User
            Onunblockinguser = "User Unblocked"

            // On Delete Chat
            OnDeleteChat = "Chat Deleted"

            //============================================================================================================================//
            //============================================================================================================================//
            //========================================******* Notifications Screen Events  ********======================================//
            //============================================================================================================================//
            //============================================================================================================================//

            // On Delete Notification
            onDeletingNotification = "Notification Deleted"

            // On Clearing Notifications
            onClearingNotifications = "Notification cleared"

            //============================================================================================================================//
            //============================================================================================================================//
            //=======================================****** Profile Screen Events  ******===============================================//
            //============================================================================================================================//
            //============================================================================================================================//

            // On Invite Friends
            onInviteFriends = "Friends Invited"

            // On Editing Profile
            OnEdtingProfile = "Profile Updated"

            // On Change On Settings Notification Switch
            onSettingsNotificationsSwitchChange = "Notifications Enabled or Disabled."

            // On Change On Touch ID Switch
            onSettingsTouchIDSwitchChange = "Touch/FaceID Switch Enabled or Disabled."

            // on Successfully change Password
            onSuccessfullyChangePassword = "Password Changed"

            // On Deactivate Account
            onDeactivateAccount = "Account Deactivated"

            // On Change Changing Save To Camera Roll
            onChangingSavetoCameraRoll = "Save TO Camera Roll Changed"

            // On Blocked Countries
            onBlockedCountries = "Countries Blocked"

            // On Unblocked Countries
            OnUnblockedCountries = "Countries Unblocked"

            // On showMyonlineStatus Changed
            onShowMyOnlineStatusChanged = "Show My Online Status Changed"

            // On Let Others Share My Profile Changed
            onOthersShareMyProfileChanged = "Let Others Share My Profile Changed"

            // On Hide My Presence Changed
            onHideMyPresenceChanged = "Hide My Presence Changed"

            // On Show My Joined Date Changed
            onShowJoinedDateChanged = "Show Joined Date Changed"

            // On Firends Availability Notification  Changed
            onFriendsAvailabilityNotificationChanged = "Friends Availability Notification Changed"

            // On Flag Notification Changed
            onFlagNotificationChanged = "Flag Notification Changed"

            // On My Availability  Notification  Changed
            onMyAvailabilityNotificationChanged = "My Availability Notification Changed"

            // On  Successfullly Submitted Contact Us Query
            onSuccessfullsubmitcontactusquery = "Contact Us Query Submitted"

            // On  Successfull Logout
            onSuccessfullLogout = "Successfull Logout"
        }


    }



}

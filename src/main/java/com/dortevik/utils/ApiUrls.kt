/*
 * Builds the full address of each server endpoint the app calls, as fixed strings held in one
 * singleton nested in ApiUrls. Everything comes from a single root read from a JVM system
 * property, so the host can change without editing this code. Most entries join that root, an
 * "api/" segment and a path, while the first three share entries skip the "api/" segment. Every
 * value is computed once, when the singleton is first touched, so the property must be set before
 * any member is read.
 */
package com.dortevik.utils

/**
 * ApiUrls has no members of its own. Only its nested object holds state, reached as
 * ApiUrls.get.SomeUrl without creating an ApiUrls instance.
 */
class ApiUrls {
    /**
     * A Kotlin object is initialised on first access to any of its members, and its properties
     * initialise top to bottom, so BASEURL and liveBaseUrl are set before any entry that uses
     * them.
     */
    object get {
        val BASEURL: String = System.getProperty("dortevik.baseUrl", "https://app-host.example/")

        //Reshare or resend link
        val downloadAppUrl = BASEURL+"share/download"
        /**
         * Ends in a slash, unlike downloadAppUrl, so any text a caller appends becomes a further
         * path segment.
         */
        val shareProfileUrl = BASEURL+"share/profile/"
        /**
         * Like the two share entries above, sits directly under the root without the "api/"
         * segment, and ends in a slash for an appended segment.
         */
        val shareFeedUrl = BASEURL+"sharefeed/feed/"

        val liveBaseUrl = BASEURL + "api/"
        val SignInUrl = liveBaseUrl + "users/login"
        val SignUpUrl = liveBaseUrl + "users/registration"
        val verifyOtpPhoneCode = liveBaseUrl + "users/verifyotpphonecode"
        val reSendOtpPhoneCode = liveBaseUrl + "users/resendotpphonecodeNew"
        val sendOtpOnMobile = liveBaseUrl + "users/sendotponmobileNew"
        val socialSignUpUrl = liveBaseUrl + "users/sociallogin"
        val editProfileUrl = liveBaseUrl + "users/editprofileNew"
        val ForgotPasswordUrl = liveBaseUrl + "users/forgotpasswordNew"
        val reSendOtpUrl = liveBaseUrl + "users/resendotpcodeNew"
        val VerifyOtpUrl = liveBaseUrl + "users/verifyotpcodeNew"
        val resendVerificationLink = liveBaseUrl + "users/sendemailverificationmail"
        val resetPasswordUrl = liveBaseUrl + "users/resetpassword"
        val changePasswordUrl = liveBaseUrl + "users/changepassword"
        val userFeatureDataUrl = liveBaseUrl + "masters/getuserfeatures"
        val userGendersUrl = liveBaseUrl + "masters/getgenders"

        /*Users lists*/
        val usersList = liveBaseUrl + "users/getUserList"
        val loginSignUpUsersList = liveBaseUrl + "users/getHomeUserList"
        val friendRequest = liveBaseUrl + "users/friendrequest"
        val myMatchesRequest = liveBaseUrl + "users/myfriends"
        val acceptRequest = liveBaseUrl + "users/acceptrequest"
        val rejectRequest = liveBaseUrl + "users/deletefriendrequest"
        val sendFriendRequest = liveBaseUrl + "users/sendrequest"
        val updateLocationRequest = liveBaseUrl + "users/updateuserlocation"
        /**
         * Points at "users/updateuserdevice", which is a different path from updateDeviceToken
         * near the end of the object.
         */
        val updateGcmToken = liveBaseUrl + "users/updateuserdevice"
        val updateOnlineStatus = liveBaseUrl + "users/updateuseronlinestatus"
        /**
         * Holds the same string as updateUserSettingsUrl further down, so both names reach the
         * same endpoint.
         */
        val userSettings = liveBaseUrl + "users/updateusersettingsNew"
        val profileDetail = liveBaseUrl + "users/userdetailsNew"
        val popularCities = liveBaseUrl + "masters/getPopularAddress"
        val makeUserVipUrl = liveBaseUrl + "users/makeuservip"

        /* Logout */
        val logOut = liveBaseUrl + "users/logout"

        /*Feed*/
        val postFeed = liveBaseUrl + "feeds/postfeed"
        val uploadFeedImages = liveBaseUrl + "feeds/savefeedgallery"
        val getFeeds = liveBaseUrl + "feeds/getfeedslist"
        val getFeedComments = liveBaseUrl + "feeds/getcommentsbyfeed"
        val addCommentOnFeed = liveBaseUrl + "feeds/addcomment"
        val likeFeed = liveBaseUrl + "feeds/likeunlikefeed"
        val feedDetails = liveBaseUrl + "feeds/getfeedsdetails"

        /*Notifications*/
        val notifications = liveBaseUrl + "notification/getnotification"
        /**
         * Grouped with notifications but built on the users path, unlike the entry above it.
         */
        val updateNotificationCount = liveBaseUrl + "users/updatenotificationviewd"

        /*Profile details*/
        val myProfileViews = liveBaseUrl + "users/userprofileviewer"

        /*Report APIs*/
        val reportApi = liveBaseUrl + "masters/addreport"
        val reportMediaApi = liveBaseUrl + "masters/addreportmoreimages"

        /*Block APIs*/
        val blockUser = liveBaseUrl + "users/blockuser"
        val unBlockUser = liveBaseUrl + "users/unblockuser"
        val blockedUser = liveBaseUrl + "users/getblockeduser"

        /*Likes APIs*/
        val iLkeUrl = liveBaseUrl + "users/whoilikes"
        val likesMeUrl = liveBaseUrl + "users/wholikesme"

        /*Gifts*/
        val getGiftsListUrl = liveBaseUrl + "gifts/getgiftslistNew"
        /**
         * The gift entries all share the "gifts/" path; the send and list entries carry the "New"
         * suffix in their path, as the server path is spelled.
         */
        val sendGiftsUrl = liveBaseUrl + "gifts/sendgiftNew"
        val receivedGiftsUrl = liveBaseUrl + "gifts/getusergiftlist"
        val receivedGiftsUsersUrl = liveBaseUrl + "gifts/getuserlistbygift"
        val sentGiftsUrl = liveBaseUrl + "gifts/getusersentgiftlist"
        val sentGiftsUsersUrl = liveBaseUrl + "gifts/getuserlistofsentgift"
        val sendGreetingsUrl = liveBaseUrl + "gifts/sendgreetingsforgift"

        /*Update User Settings */
        val updateUserSettingsUrl = liveBaseUrl + "users/updateusersettingsNew"

        /*Upload Gallery Images*/
        val uploadToGallery = liveBaseUrl + "users/saveUserGalleryNew"

        /*Get User Gallery Images*/
        val getUserGalleryUrl = liveBaseUrl + "users/getUserGallery"

        /*Remove uploaded gallery image API*/
        val removeUserGalleryUrl = liveBaseUrl + "users/removeusergallery"

        /*Contact Us API*/
        val contactUsUrl = liveBaseUrl + "contactus/postcontactenquiry"

        /*FAQ*/
        val faqUrl = liveBaseUrl + "faqs/getfaqslist"

        /*CMS Pages*/
        val cmsPage = liveBaseUrl + "cms/getcmspage"
        /**
         * Sits under the CMS Pages heading but is built on the users path.
         */
        val mapsUsers = liveBaseUrl + "users/getMapUserList"

        /*Add Block Location */
        val addBlockUrl = liveBaseUrl + "masters/blocklocation"
        val deleteBlocker = liveBaseUrl + "users/deleteblocklocation"

        /*Payments Url*/
        val paymentsUrl = liveBaseUrl + "payments/savepaymenttrasation"
        /**
         * Differs from paymentsUrl only by "call" in its path, so the two must not be swapped.
         */
        val saveCallPaymentTransactionUrl = liveBaseUrl + "payments/savecallpaymenttrasation"

        /*Country Block Url*/
        val addBlockCountries = liveBaseUrl + "users/addblockcountrybyuser"
        /**
         * Pairs with addBlockCountries above; both are under users/ rather than masters/.
         */
        val getBlockCountries = liveBaseUrl + "users/blockedcountrybyuser"

        /*Ad click count*/
        val adCountUrl = liveBaseUrl + "masters/adclicked"

        /*User payment check*/
        val checkPayment = liveBaseUrl + "users/paymentcheck"

        /*Deactivate Account*/
        val deactivateAccountUrl = liveBaseUrl + "users/deactivateaccount"

        /*Image Like and Dislike*/
        val likeImageURL = liveBaseUrl + "users/photolike"
        /**
         * Counterpart to likeImageURL; the two paths differ only by "un".
         */
        val unlikeImageURL = liveBaseUrl + "users/photounlike"

        /*Notification when click on notification*/
        val notificationonclickviewd = liveBaseUrl + "users/notificationonclickviewd"

        /*User last updated profile photo*/
        val getUserPhoto = liveBaseUrl + "users/getUserphoto"

        /*Cancel or Decline friend request by user*/
        val declinefriend = liveBaseUrl + "users/declinefriend"

        /*Payment details*/
        val getPaymentDetails = liveBaseUrl + "users/getPaymentDetails"

        /*user give rate*/
        val giveUserRate = liveBaseUrl + "users/userrate"

        /*block location voting*/
        val blocklocationvoting = liveBaseUrl + "masters/blocklocationvoting"

        /*remaining call minutes*/
        val userCallMinutesRemaining = liveBaseUrl + "users/callMinutesReduce"

        /*delete single notification by user*/
        val easreNotification = liveBaseUrl + "notification/deleteNotification"

        /*user language check*/
        val languageType = liveBaseUrl + "users/getuserlanguagecheck"

        /*blocked users images*/
        val saveblockgallery = liveBaseUrl + "masters/saveblockgallery"

        /*clear badge count*/
        val clearBadgeCount = liveBaseUrl + "users/clearbedgecount"

        /*Accept or Decline(Notification)*/
        val acceptfriendrequest = liveBaseUrl + "users/acceptfriendrequest"

        /*total trial popup count*/
        val totalTrialPopupCount = liveBaseUrl + "users/totalTrialPopupCount"

        /*Save trial popup clicked data on server*/
        val trialpopupSave = liveBaseUrl + "users/trialpopupSave"

        /*app version check*/
        val versionUpdate = liveBaseUrl + "users/appVersionCheck"

        /* device token update request */
        val updateDeviceToken = liveBaseUrl + "users/updateDeviceToken"

        /**
         * New entries follow the same pattern: a path with no leading slash appended to
         * liveBaseUrl, which already ends in one, so a leading slash would produce a doubled
         * separator.
         */
        val OpenViewNotification = liveBaseUrl + "users/openViewNotification"
    }
}

package com.dortevik.home.nearBy

class UsersBean
    (
    var userName: String?, var genderId: String?, var id: String?, var profilePic: String?, var lastSeen: String?, var distance: String?, var aboutMe : String?,
    var isOnline : String?, var photoCount : String?, var city : String?, var state : String?, var country : String?, var age : String?, var isVerified : String?,
    var isVip : String?, var mBlockUserId: String? = "", var rate: String?, var isSubscribed: String, var isFriend: String, var userType: String, var conversationId: String
) {
    // Equality is by id only; hashCode is inherited from Any, so hash sets may hold duplicates.
    override fun equals(other: Any?): Boolean {
        if (other != null) {
            // A non-UsersBean argument throws ClassCastException; two null ids compare equal.
            val userId = (other as UsersBean).id
            return id.equals(userId, ignoreCase = false)
        }
        return false

    }
}

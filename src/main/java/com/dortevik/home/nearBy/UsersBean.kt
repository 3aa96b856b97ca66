package com.dortevik.home.nearBy

class UsersBean
    (
    var userName: String?, var genderId: String?, var id: String?, var profilePic: String?, var lastSeen: String?, var distance: String?, var aboutMe : String?,
    var isOnline : String?, var photoCount : String?, var city : String?, var state : String?, var country : String?, var age : String?, var isVerified : String?,
    var isVip : String?, var mBlockUserId: String? = "", var rate: String?, var isSubscribed: String, var isFriend: String, var userType: String, var conversationId: String
) {
    // Equality and hashCode are by id only.
    override fun equals(other: Any?): Boolean {
        if (other != null) {
            // A non-UsersBean argument is not equal; two null ids compare equal.
            val userId = (other as? UsersBean ?: return false).id
            return id.equals(userId, ignoreCase = false)
        }
        return false

    }

    override fun hashCode(): Int = id?.hashCode() ?: 0
}

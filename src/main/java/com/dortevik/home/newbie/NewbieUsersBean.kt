package com.dortevik.home.newbie

class NewbieUsersBean
    (
    var userName: String?, var genderId: String?, var id: String?, var profilePic: String?, var lastSeen: String?, var distance: String?, var aboutMe : String?,
    var isOnline : String?, var photoCount : String?, var city : String?, var state : String?, var country : String?, var age : String?, var isVerified : String?,
    var isVip : String?, var rate: String?, var isSubscribed: String, var isFriend: String, var recentDate: String
) {
    var mileWay : String? = null
    // Equality is by id only, and hashCode is derived from id.
    override fun hashCode(): Int = id?.hashCode() ?: 0

    override fun equals(other: Any?): Boolean {
        if (other != null) {
            // A non-NewbieUsersBean argument is not equal; two null ids compare equal.
            val userId = (other as? NewbieUsersBean ?: return false).id
            return id.equals(userId, ignoreCase = false)
        }
        return false

    }
}

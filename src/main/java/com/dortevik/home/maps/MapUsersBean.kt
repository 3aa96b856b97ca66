package com.dortevik.home.maps

import com.google.android.gms.maps.model.Marker

/**
 * Every field is a nullable String, including distance and the coordinates, so callers must parse
 * them themselves.
 */
class MapUsersBean (
    var userName: String?,
    var genderId: String?,
    var id: String?,
    var profilePic: String?,
    var lastSeen: String?,
    var distance: String?,
    var aboutMe: String?,
    var isOnline: String?,
    var photoCount: String?,
    var city: String?,
    var state: String?,
    var country: String?,
    var age:String?,
    var isVerified:String?,
    var isVip:String?,
    var latitude:String?,
    var longitude:String?
)
{
    /**
     * The marker is not part of equality, so two beans with the same id are equal whatever marker
     * each holds.
     */
    var marker:Marker?=null

    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        if (other === this) {
            return true
        }
        if (other !is MapUsersBean) {
            return false
        }

        // Two beans whose ids are both null count as equal. hashCode follows the id, so equal
        // beans hash alike in sets and maps.
        return other.id.equals(this.id)
    }

    override fun hashCode(): Int = id?.hashCode() ?: 0
}

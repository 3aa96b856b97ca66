package com.dortevik.home.myMatches

import com.dortevik.beans.PaymentStatus
import java.io.Serializable

/**
 * Identity for equals and hashCode is friendId alone.
 */
class MyMatchesBean(
    var userName: String?,
    var friendId: String?,
    var profilePic: String?,
    var location: String?,
    var state: String?,
    var country: String?,
    var age: String?,
    var isOnline : String?,
    var isVerified : String?,
    var isVip : String?,
    val mConversationId: String?,
    var isPaid: String?,
    var isPaymentRequired: String?,
    var paymentStatus: PaymentStatus
):Serializable{
    var distance : String?=null

    override fun toString(): String {
        // Returns an empty string when userName is null.
        return userName ?: ""
    }

    override fun equals(other: Any?): Boolean {
        if (other != null) {
            // Any non-null object of another type returns false here.
            val userId = (other as? MyMatchesBean ?: return false).friendId
            return friendId.equals(userId, ignoreCase = false)
        }
        return false
    }

    override fun hashCode(): Int {
        return friendId?.hashCode() ?: 0
    }
}

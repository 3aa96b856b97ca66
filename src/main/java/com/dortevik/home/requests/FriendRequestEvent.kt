/*
 * Bundles fourteen mutable, nullable string fields into one object; as a plain class rather than a
 * data class, instances compare by identity.
 */
package com.dortevik.home.requests

/**
 * Counts and flags such as age, noOfPhotos and isOnline are held as text, and any field may be
 * null.
 */
class FriendRequestEvent(
    var userName: String?,
    var fId: String?,
    var profilePic: String?,
    var location: String?,
    var state: String?,
    var country: String?,
    var aboutMe: String?,
    var age: String?,
    var noOfPhotos: String?,
    var isOnline: String?,
    var friendId: String?,
    var isVerified: String?,
    var isVip: String?,
    var conversationID: String?
)

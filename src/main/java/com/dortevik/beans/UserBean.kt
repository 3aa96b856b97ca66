/*
 * Holds one user's profile as nullable mutable strings, covering picture, name, appearance, habits
 * and relationship details, with no logic of its own.
 */
package com.dortevik.beans

class UserBean(
    var profilePicture: String?,
    var name: String?,
    var gender: String?,
    var photo: String?,
    var videos: String?,
    var height: String?,
    var weight: String?,
    var nationality: String?,
    var tagLine: String?,
    var interestedIn: String?,
    var ethnicity: String?,
    var bodyType: String?,
    var eyeColor: String?,
    var hairColor: String?,
    var smoking: String?,
    var drinking: String?,
    var children: String?,
    var relationship: String?
)

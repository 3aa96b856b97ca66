package com.dortevik.network.userAttributes

/**
 * One drinking habit from masters/getuserfeatures: the id sent to the server and the name shown, also in
 * ArrayAdapter lists (toString).
 */
class DrinkingTypeBean(var id: String? = null, var name: String? = null) {
    override fun toString(): String = name ?: ""
}

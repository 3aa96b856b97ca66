package com.dortevik.network.userAttributes

/**
 * One relationship type from masters/getuserfeatures: the id sent to the server and the name shown, also in
 * ArrayAdapter lists (toString).
 */
class RelationTypeBean(var id: String? = null, var name: String? = null) {
    override fun toString(): String = name ?: ""
}

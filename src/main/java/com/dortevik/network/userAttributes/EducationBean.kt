package com.dortevik.network.userAttributes

/**
 * One education level from the server, with whether the user has ticked it in a multi-choice
 * list; toString gives the name shown.
 */
class EducationBean(var id: String? = null, var name: String? = null, var isChecked: Boolean = false) {
    override fun toString(): String = name ?: ""
}

/*
 * Holds a user name; equality, hashCode and toString use only the name, never userId.
 */
package com.torriren.clipboard.model

data class UserInfo (
    val name : String = ""
) {
    var userId : Long = 0
        private set

    override fun toString() : String {
        return "User(Name=${name})"
    }
}

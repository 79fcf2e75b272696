/*
 * Gson fills this from the JSON keys "email" and "status"; a missing key leaves its field null.
 */
package com.torriren.clipboard.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AccountInfo {

    @SerializedName("email")
    @Expose
    val email: String? = null

    @SerializedName("status")
    @Expose
    val status: String? = null

}

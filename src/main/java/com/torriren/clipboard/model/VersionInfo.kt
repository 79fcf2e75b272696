/*
 * Gson reads the JSON "version" key into this field, which stays null when the key is missing.
 */
package com.torriren.clipboard.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VersionInfo {

    @SerializedName("version")
    @Expose
    val version: Int? = null

}

/*
 * Gson maps the JSON "items" array into this list, which stays null when the key is absent.
 */
package com.torriren.clipboard.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ItemList {

    @SerializedName("items")
    @Expose
    val items: List<ClipEntry>? = null

}

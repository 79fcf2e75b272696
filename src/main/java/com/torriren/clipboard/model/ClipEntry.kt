package com.torriren.clipboard.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One clip as the server keeps it, under the keys that SyncHelper uploads.
 */
class ClipEntry {

    @SerializedName("content")
    @Expose
    val content: String? = null

    @SerializedName("date")
    @Expose
    val date: String? = null

    @SerializedName("tag")
    @Expose
    val tag: String? = null

}

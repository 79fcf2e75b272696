/*
 * Keeps string settings in a private SharedPreferences file, which the constructor opens once if a
 * context is given.
 */
package com.torriren.clipboard.Helper

import android.content.Context
import android.content.SharedPreferences

class PreferenceStore(context: Context?) {
    private var prefs: SharedPreferences? = null

    init {
        // prefs is always null at this point, so only the context decides whether the file is
        // opened.
        if (prefs == null && context != null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        }
    }

    fun getString(key: String, defValue: String): String? {
        return prefs!!.getString(key, defValue)
    }

    fun putString(key: String, value: String): Boolean {
        val editor = if (prefs != null) prefs!!.edit() else null
        editor?.putString(key, value)
        // commit writes synchronously and returns true only when the value was stored.
        return editor!!.commit()
    }

    companion object {
        private const val PREFS_NAME = "copy"
    }
}

package com.torriren.clipboard.Helper

import android.content.Context

class App : androidx.multidex.MultiDexApplication() {

    override fun onCreate() {
        // Assigned before super.onCreate() so App.context is non-null from that point on.
        instance = this
        super.onCreate();
        androidx.multidex.MultiDex.install(this)
    }

    companion object {
        private var instance: App? = null

        val context: Context?
            get() = Companion.instance
    }
}

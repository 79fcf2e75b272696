package com.torriren.clipboard.Helper

import android.content.Context

class App : a.m.b_2() {

    override fun onCreate() {
        // Assigned before super.onCreate() so App.context is non-null from that point on.
        instance = this
        super.onCreate();
        a.m.a_2.l(this)
    }

    companion object {
        private var instance: App? = null

        val context: Context?
            get() = Companion.instance
    }
}

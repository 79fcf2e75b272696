/*
 * Application subclass that stores itself in a static field when it is created, so that code
 * without a Context can read App.context; that value is null until onCreate has run.
 */
package com.torriren.clipboard.Helper

import android.content.Context
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

class App : MultiDexApplication() {

    override fun onCreate() {
        instance = this
        super.onCreate()
        MultiDex.install(this)
    }

    companion object {
        private var instance: App? = null

        val context: Context?
            get() = instance
    }
}

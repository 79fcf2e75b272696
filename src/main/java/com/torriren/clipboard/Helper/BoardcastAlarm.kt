/*
 * On each broadcast it reads the "saveb" preference and starts one of two services if that service
 * is not already running. Service_notification is started when the preference is unset or "gone",
 * and Service_copy is started for any other value. A refused start is logged and ignored.
 */
package com.torriren.clipboard.Helper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.torriren.clipboard.Service.Service_copy
import com.torriren.clipboard.Service.Service_notification

class BoardcastAlarm : BroadcastReceiver() {
    private var prefs: PreferenceStore? = null

    override fun onReceive(context: Context, intent: Intent) {
        prefs = PreferenceStore(context)
        val state = prefs?.getString("saveb", "")
        try {
            if (state == "" || state == "gone") {
                if (!Service_notification.isRunning()) {
                    context.startService(Intent(context, Service_notification::class.java))
                }
            } else {
                if (!Service_copy.isRunning()) {
                    context.startService(Intent(context, Service_copy::class.java))
                }
            }
        } catch (e: Exception) {
            // startService can throw, for example when Android 8 or later refuses a start made
            // from the background.
            Log.w("BoardcastAlarm", "Service start refused", e)
        }
    }
}

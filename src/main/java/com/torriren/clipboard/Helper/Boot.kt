/*
 * On a received broadcast, it starts one of two services, but only when the "boot" preference is
 * unset or "visible". As in BoardcastAlarm, "saveb" unset or "gone" selects Service_notification,
 * and any other value selects Service_copy. No isRunning check is made here, and any exception
 * from the start call is silently discarded.
 */
package com.torriren.clipboard.Helper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.torriren.clipboard.Service.Service_copy
import com.torriren.clipboard.Service.Service_notification

class Boot : BroadcastReceiver() {
    private var prefs: PreferenceStore? = null
    override fun onReceive(context: Context, intent: Intent) {
        prefs = PreferenceStore(context)
        val boot = prefs?.getString("boot", "")
        val saveb = prefs?.getString("saveb", "")
        // Any other stored value, such as "gone", turns off starting at boot.
        if (boot == "" || boot == "visible") {
            try {
                if (saveb == "" || saveb == "gone") {
                    // From API 26, a service started from the background must go through
                    // startForegroundService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(Intent(context, Service_notification::class.java))
                    } else {
                        context.startService(Intent(context, Service_notification::class.java))
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(Intent(context, Service_copy::class.java))
                    } else {
                        context.startService(Intent(context, Service_copy::class.java))
                    }
                }
            } catch (e: Exception) {
            }
        }
    }
}

/*
 * Runs a ClipCapture for as long as the service lives and saves each new text clip without showing
 * it; running in the companion lets other code ask whether the service is up.
 */
package com.torriren.clipboard.Service

import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import com.torriren.clipboard.Helper.PreferenceStore

class Service_copy : Service() {
    private var capture: ClipCapture? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        running = true
        capture = ClipCapture(this)
        capture?.start()
        // On API 26+ it runs in the foreground unless setting "savebCrash" is "gone".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && PreferenceStore(this).getString("savebCrash", "") != "gone") {
            startForeground(NOTIFICATION_ID, ClipCapture.notificationBuilder(this).setContentText("Saving copied text").build())
        }
    }

    override fun onDestroy() {
        capture?.stop()
        running = false
        super.onDestroy()
    }

    companion object {
        /**
         * Differs from Service_notification's id 1, so the two foreground notifications stay
         * apart.
         */
        private const val NOTIFICATION_ID = 2
        private var running = false

        fun isRunning(): Boolean = running
    }
}

/*
 * Keeps an ongoing notification that shows the latest clipboard text while a ClipCapture saves
 * each new clip. ClipCapture calls back with the text before saving it, and the service reposts
 * its notification under the foreground id, which replaces what is shown.
 */
package com.torriren.clipboard.Service

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.torriren.clipboard.Helper.Button_listener
import com.torriren.clipboard.R

class Service_notification : Service() {
    private var capture: ClipCapture? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        running = true
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        capture = ClipCapture(this) { text -> manager.notify(NOTIFICATION_ID, notification(text)) }
        capture?.start()
        // Starts with whatever text is already on the clipboard, or with blank text.
        startForeground(NOTIFICATION_ID, notification(capture?.currentText() ?: ""))
    }

    /**
     * Shows the last clip; "Copy" puts it back on the clipboard, "List" opens the list dialog.
     */
    private fun notification(text: String): Notification {
        // The Copy intent carries the text in nd, and FLAG_UPDATE_CURRENT in PENDING_FLAGS
        // refreshes that extra on each rebuild.
        val copy = Intent(this, Button_listener::class.java).putExtra("idkey", "1").putExtra("nd", text)
        val list = Intent(this, Button_listener::class.java).putExtra("idkey", "2")
        // Request codes 1 and 2 keep the two broadcasts apart, since intents that differ only in
        // extras would match one PendingIntent.
        return ClipCapture.notificationBuilder(this)
            .setContentText(text)
            .addAction(R.drawable.ic_copy, "Copy", PendingIntent.getBroadcast(this, 1, copy, ClipCapture.PENDING_FLAGS))
            .addAction(R.drawable.ic_more, "List", PendingIntent.getBroadcast(this, 2, list, ClipCapture.PENDING_FLAGS))
            .build()
    }

    override fun onDestroy() {
        capture?.stop()
        running = false
        super.onDestroy()
    }

    companion object {
        private const val NOTIFICATION_ID = 1
        private var running = false

        fun isRunning(): Boolean = running
    }
}

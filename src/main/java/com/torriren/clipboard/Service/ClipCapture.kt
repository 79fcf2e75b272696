package com.torriren.clipboard.Service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.background.task.async.BackgroundTask
import com.torriren.clipboard.Dao.AppCopyDao
import com.torriren.clipboard.R
import com.torriren.clipboard.model.CopyItem
import java.text.DateFormat
import java.util.Date

/**
 * The clipboard capture both services share: each new plain-text clip is saved as a copy stamped
 * like CopyActivity's, replacing a row with the same text and keeping its tag. onClip gets the
 * text on the main thread before it is saved.
 */
class ClipCapture(private val context: Context, private val onClip: (String) -> Unit = {}) :
    ClipboardManager.OnPrimaryClipChangedListener {
    private val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    fun start() = clipboard.addPrimaryClipChangedListener(this)

    fun stop() = clipboard.removePrimaryClipChangedListener(this)

    /**
     * The clipboard's plain text, or null when it holds none.
     */
    fun currentText(): String? {
        val clip = clipboard.primaryClip ?: return null
        if (clip.itemCount == 0 || !clip.description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) return null
        return clip.getItemAt(0).text?.toString()
    }

    override fun onPrimaryClipChanged() {
        val text = currentText() ?: return
        onClip(text)
        object : BackgroundTask() {
            override fun doInBackground(): Any? {
                val copyDao = AppCopyDao.getDatabase(context).copyDao
                val currentDateTimeString = DateFormat.getDateTimeInstance().format(Date())
                var tag = ""
                if (copyDao.countByName(text)!! > 0) {
                    tag = copyDao.getTagByName(text) ?: ""
                    copyDao.deleteByName(text)
                }
                copyDao.updateCopy(CopyItem(text, currentDateTimeString, tag = tag))
                return null
            }
        }
    }

    companion object {
        private const val CHANNEL_ID = "clipboard"

        // FLAG_IMMUTABLE exists from API 23 and is required from API 31.
        val PENDING_FLAGS = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT

        /**
         * A quiet notification of the services' channel, made first on API 26+.
         */
        fun notificationBuilder(context: Context): NotificationCompat.Builder {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Clipboard", NotificationManager.IMPORTANCE_LOW))
            }
            return NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_copy)
                .setContentTitle("Clipboard manager")
                .setOnlyAlertOnce(true)
                .setOngoing(true)
        }
    }
}

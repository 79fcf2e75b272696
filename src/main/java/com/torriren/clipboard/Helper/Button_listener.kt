/*
 * Receiver for the buttons in the app's notification, which tells the actions apart by the "idkey"
 * extra. Key "1" copies the text in the "nd" extra to the clipboard at once. Key "2" reads copies
 * in the background and shows them in a floating dialog, where tapping a row copies that row's
 * name and closes the dialog. After either action, it broadcasts a request to close system
 * dialogs.
 */
package com.torriren.clipboard.Helper

import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.ClipboardManager
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.background.task.async.BackgroundTask
import com.torriren.clipboard.Dao.AppCopyDao
import com.torriren.clipboard.R
import com.torriren.clipboard.adapter.ItemListener
import com.torriren.clipboard.adapter.ScreenAdapter
import com.torriren.clipboard.model.CopyItem

class Button_listener : BroadcastReceiver() {
    /**
     * Set in onReceive before the task is created, because CopyListDialogTask reads both dao and
     * prefs from the enclosing receiver.
     */
    var dao: AppCopyDao? = null
        private set
    var prefs: PreferenceStore? = null
        private set
    override fun onReceive(context: Context, intent: Intent) {
        val key = intent.extras?.getString("idkey")
        val content = intent.extras?.getString("nd")
        dao = AppCopyDao.getDatabase(context)
        prefs = PreferenceStore(context)
        // equals on a nullable String is null-safe, so a missing extra matches neither branch and
        // only the close broadcast is sent.
        if (key.equals("1")){
            Toast.makeText(context, "Copied this content!", Toast.LENGTH_LONG).show()
            // The "1" action is expected to carry the "nd" text; the !! throws if it is absent.
            copyToClipboard(context, content!!)
        }else if (key.equals("2")){
            CopyListDialogTask(context)
        }
        // CLOSE_SYSTEM_DIALOGS collapses the notification shade, so the copied result or the
        // dialog is not hidden behind it.
        context.sendBroadcast(Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"))
    }
    inner class CopyListDialogTask(private val context: Context) : BackgroundTask() {
        override fun doInBackground(): Any? {
            val stt = prefs?.getString("stt", "")
            // "stt" unset or "5" lists only the five newest items; any other value lists every copy.
            return if (stt == "" || stt == "5") dao!!.copyDao.getRecentCopies() else dao!!.copyDao.getAllCopies()
        }

        override fun onResult(result: Any?) {
            super.onResult(result)
            // The cast relies on doInBackground returning one of the two List<CopyItem> queries.
            val listCopy = result as List<CopyItem>
            val builder: AlertDialog.Builder = AlertDialog.Builder(context, R.style.AppTheme_MaterialDialogTheme)
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.custom_widget, null)
            builder.setView(view)
            val recyclerView: RecyclerView? = view.findViewById(R.id.list)
            val closeDialog: ImageButton? = view.findViewById(R.id.close)
            val dialog = builder.create()
            val layoutManager = LinearLayoutManager(context)
            // Each click copies the item's name and then dismisses the dialog, so only one item is
            // copied per opening.
            val adapter = ScreenAdapter(context, listCopy, object : ItemListener.ItemClickListener {
                override fun onItemClick(item: CopyItem?) {
                    val text: String = (item?.name)!!
                    copyToClipboard(context, text)
                    Toast.makeText(context, "Copied this text!", Toast.LENGTH_SHORT).show()
                    dialog.dismiss()
                }
            })
            recyclerView?.adapter = adapter
            if (recyclerView != null) {
                recyclerView.layoutManager = layoutManager
            }
            val window = dialog.window
            val wlp = window!!.attributes
            closeDialog?.setOnClickListener { dialog.dismiss() }
            val lp = WindowManager.LayoutParams()
            lp.copyFrom(wlp)
            // Converts 350 dp to pixels; at a display density of 2.0 that gives 700 px. The height
            // follows the list content.
            lp.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 350f, context.resources.displayMetrics).toInt()
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = lp
            // A receiver has no Activity window, so the dialog needs a system window type: an
            // application overlay from API 26, TYPE_PHONE on API 25, and TYPE_TOAST below that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                window.setType(WindowManager.LayoutParams.TYPE_PHONE)
            } else {
                window.setType(WindowManager.LayoutParams.TYPE_TOAST)
            }
            wlp.windowAnimations = R.style.Animation_AppCompat_Dialog
            dialog.show()
        }
    }
    private fun copyToClipboard(context: Context, text: String) {
        // Before API 11, only the text-only android.text.ClipboardManager exists; later versions
        // take a ClipData labelled "Copied Text".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.text = text
        } else {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
            val clip = ClipData.newPlainText("Copied Text", text)
            clipboard.setPrimaryClip(clip)
        }
    }
}

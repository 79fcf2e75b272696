/*
 * Takes text from the system's text-selection menu, stores it in the local copy database and lists
 * the stored copies; tapping one puts it on the clipboard and closes the screen. onCreate loads
 * the database and preference store and binds the views, then handleProcessText builds a
 * BackgroundTask. Its doInBackground updates the database and returns a list, which onResult wraps
 * in a ScreenAdapter. onPreExecute and onPostExecute show and hide the progress bar.
 */
package com.torriren.clipboard.CopyScreen

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.background.task.async.BackgroundTask
import com.torriren.clipboard.Dao.AppCopyDao
import com.torriren.clipboard.Helper.PreferenceStore
import com.torriren.clipboard.R
import com.torriren.clipboard.adapter.ItemListener
import com.torriren.clipboard.adapter.ScreenAdapter
import com.torriren.clipboard.model.CopyItem
import java.text.DateFormat
import java.util.Date

class CopyActivity : AppCompatActivity() {
    private var recyclerView: RecyclerView? = null
    private var dao: AppCopyDao? = null
    /**
     * The getter is public and the setter private; the background task reads the stt key through
     * it.
     */
    var preferenceHelper: PreferenceStore? = null
        private set
    private var closeButton: ImageButton? = null
    private var rootLayout: ConstraintLayout? = null
    private var progressBar: ProgressBar? = null
    private var layoutManager: LinearLayoutManager? = null
    private var adapter: ScreenAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_copy)
        dao = AppCopyDao.getDatabase(this)
        preferenceHelper = PreferenceStore(this)
        closeButton = findViewById(R.id.close)
        recyclerView = findViewById(R.id.list)
        rootLayout = findViewById(R.id.root)
        progressBar = findViewById(R.id.load)
        // Created now but attached to the RecyclerView only in onResult, together with the
        // adapter.
        layoutManager = LinearLayoutManager(this)

        handleProcessText()

        closeButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        rootLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
    }

    private fun handleProcessText() {
        // When the activity is opened without this extra, no task is built and the list stays
        // empty.
        val text = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT)?.toString()
        if (text != null) {
            object : BackgroundTask() {
                override fun doInBackground(): Any? {
                    // The date is stored as display text in the default locale's format, not as a
                    // timestamp.
                    val currentDateTimeString = DateFormat.getDateTimeInstance().format(Date())

                    val stt = preferenceHelper?.getString("stt", "")

                    // An existing entry with the same text is replaced by a new one that keeps its tag
                    var tag = ""
                    // dao is assigned in onCreate before handleProcessText runs, so the non-null
                    // assertions hold.
                    if (dao?.copyDao?.countByName(text)!! > 0) {
                        try {
                            tag = dao?.copyDao?.getTagByName(text)!!
                        } catch (e: Exception) {
                             // If reading the stored tag fails, the entry is recreated with an
                             // empty tag.
                             tag = ""
                        }
                        dao?.copyDao?.deleteByName(text)
                    }
                    // After the delete the count is zero, so this insert runs for new and repeated
                    // text alike. Storing abc twice leaves one row with the second date and the
                    // first tag.
                    if (dao?.copyDao?.countByName(text)!! <= 0) {
                        dao?.copyDao?.updateCopy(CopyItem(text, currentDateTimeString, tag = tag))
                    }

                    // When stt is empty or "5", the recent copies are shown; any other stored value
                    // selects the full history.
                    if (stt == "" || stt == "5") {
                        // onResult casts the result to List<CopyItem>, so both branches must
                        // return that type.
                        return dao!!.copyDao.getRecentCopies()
                    } else {
                        return dao!!.copyDao.getAllCopies()
                    }


                }

                override fun onPostExecute() {
                    super.onPostExecute()

                    progressBar?.visibility = View.GONE
                }

                override fun onPreExecute() {
                    super.onPreExecute()
                    progressBar?.visibility = View.VISIBLE
                }

                override fun onResult(result: Any?) {
                    super.onResult(result)
                    val copyitems = result as List<CopyItem>
                    adapter = ScreenAdapter(this@CopyActivity, copyitems, object : ItemListener.ItemClickListener {
                        override fun onItemClick(item: CopyItem?) {
                            // The item's name holds the copied text itself.
                            val txt = item?.name!!
                            copyToClipboard(txt)
                            Toast.makeText(this@CopyActivity, "Copied this text!", Toast.LENGTH_SHORT).show()
                            // Closing right after copying returns the user to the app they
                            // selected the text in.
                            finish()
                        }
                    })
                    recyclerView?.adapter = adapter
                    recyclerView?.layoutManager = layoutManager
                }
            }
        }
    }

    private fun copyToClipboard(rs: String?) {
        // HONEYCOMB is API level 11. Below it, text is set through the deprecated text property;
        // from it onward, through a ClipData labelled Copied Text.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            @Suppress("DEPRECATION")
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.text = rs
        } else {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Copied Text", rs)
            clipboard.setPrimaryClip(clip)
        }
    }
}

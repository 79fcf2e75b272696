/*
 * Shows the saved copies in a list and handles the list's row actions. onCreate opens the database
 * and preferences first, then wires the list, ads, the repeating alarm and the back-up sync;
 * onResume reloads the copies each time the screen returns. Every database step runs in a
 * BackgroundTask, whose doInBackground runs on the one thread all tasks share, in the order they
 * were created, and whose result comes back on the main thread to change the adapter or open a
 * dialog. The dao and prefs fields are set in onCreate before any task is made, and the !! uses in
 * doInBackground rely on that.
 */
package com.torriren.clipboard

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.background.task.async.BackgroundTask
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView
import com.torriren.clipboard.Dao.AppCopyDao
import com.torriren.clipboard.Helper.BoardcastAlarm
import com.torriren.clipboard.Helper.PreferenceStore
import com.torriren.clipboard.Helper.RecyclerItemTouchListener
import com.torriren.clipboard.Helper.Setting
import com.torriren.clipboard.Helper.SyncHelper
import com.torriren.clipboard.Helper.UnityAdsHelper
import com.torriren.clipboard.TextBitmap.TextBitmapImage
import com.torriren.clipboard.TextStream.TextStreamCamera
import com.torriren.clipboard.TrashScreen.TrashActivity
import com.torriren.clipboard.adapter.HomeAdapter
import com.torriren.clipboard.adapter.ItemListener
import com.torriren.clipboard.model.CopyItem
import com.torriren.clipboard.model.TrashItem

class MainActivity : AppCompatActivity(), ItemListener {

    /**
     * Null until the first loadCopies finishes, and replaced by a new HomeAdapter on every reload.
     */
    private var adapter: HomeAdapter? = null
    private var prefs: PreferenceStore? = null
    private var dao: AppCopyDao? = null
    private var adsHelper: UnityAdsHelper? = null

    private val recyclerView by lazy {
        findViewById<FastScrollRecyclerView>(R.id.list)
    }

    /**
     * Because BackgroundTask runs tasks one at a time in order, a reload started after a write, as
     * in saveTag, reads the table only once that write is done.
     */
    private fun loadCopies() {
        object : BackgroundTask() {
            override fun doInBackground(): Any {
                return dao!!.copyDao.getAllCopies()
            }

            override fun onError(s: String?) {
                super.onError(s)
                Toast.makeText(this@MainActivity, s, Toast.LENGTH_SHORT).show()
            }

            override fun onResult(o: Any?) {
                super.onResult(o)
                // The DAO hands back an ArrayList, which HomeAdapter needs to remove rows.
                adapter = HomeAdapter(this@MainActivity, this@MainActivity, o as List<CopyItem>)
                recyclerView.adapter = adapter
            }
        }
    }

    /**
     * A long press deletes the row, asking first unless confirmation is turned off.
     */
    private fun setupList() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addOnItemTouchListener(RecyclerItemTouchListener(this, recyclerView,
            object : RecyclerItemTouchListener.ItemClickListener {
                override fun onItemClick(view: View, position: Int) {}

                override fun onItemLongClick(view: View, position: Int) {
                    // A long press before the first load has finished does nothing.
                    val adapter = adapter ?: return
                    // Only the exact value gone skips the dialog; a missing or other value asks.
                    if (prefs?.getString("checkDel", "") == "gone") {
                        adapter.removeItem(position)
                    } else {
                        adapter.confirmDelete(this@MainActivity, position, adapter.items[position].timestamp)
                    }
                }
            }))
    }

    private fun setupAds() {
        adsHelper = UnityAdsHelper(this)
        // Set before the observer is added, so initAds can report ads already ready.
        adsHelper?.setCallback(object : UnityAdsHelper.AdsReadyCallback {
            override fun onAdsReady() {
                adsHelper?.loadBanner()
            }
        })
        // addObserver means the helper receives this activity's lifecycle events from now on.
        lifecycle.addObserver(adsHelper!!)
    }

    /**
     * BoardcastAlarm starts the clipboard service chosen in the settings, now and again on every
     * repeat, so a stopped service comes back.
     */
    private fun scheduleService() {
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every onCreate,
        // so setInexactRepeating replaces the earlier alarm instead of adding another.
        val pendingIntent = PendingIntent.getBroadcast(this, 0, Intent(this, BoardcastAlarm::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT)
        // The first trigger is the current time, and because the repeat is inexact the system may
        // shift each trigger.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
            AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent)
    }

    /**
     * Backs the copies up when back up is on and an account is stored; progress shows as the
     * action bar subtitle.
     */
    private fun startSync() {
        // Only the exact value visible turns back up on.
        if (prefs?.getString("backup", "") != "visible") {
            return
        }
        object : BackgroundTask() {
            override fun doInBackground(): Any {
                return dao!!.copyDao.countUsers()!!
            }

            override fun onResult(o: Any?) {
                super.onResult(o)
                // With no stored user there is no account to back up to, so nothing happens.
                if (o as Int > 0) {
                    val sync = SyncHelper(dao!!)
                    sync.progressCallback = { count, total -> supportActionBar?.subtitle = "Syncing $count/$total" }
                    sync.errorCallback = { message ->
                        supportActionBar?.subtitle = null
                        Toast.makeText(this@MainActivity, message, Toast.LENGTH_SHORT).show()
                    }
                    sync.finishCallback = {
                        supportActionBar?.subtitle = null
                        loadCopies()
                    }
                    sync.sendPage()
                }
            }
        }
    }

    private fun startIntent(intent: Intent, error: String) {
        try {
            startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showDetail(item: CopyItem) {
        AlertDialog.Builder(this)
            .setTitle(item.date)
            .setMessage(item.name)
            .setPositiveButton("Close", null)
            .show()
    }

    override fun translate(content: String) {
        val intent = Intent(Intent.ACTION_TRANSLATE)
        intent.putExtra(Intent.EXTRA_TEXT, content)
        startIntent(intent, "There is no translator installed.")
    }

    /**
     * The copy goes to the trash first, unless the trash is turned off.
     */
    override fun notifyDeleted(timestamp: Long, position: Int) {
        // Read on the main thread before the task is made, so the choice in effect now holds even
        // if the setting changes while the task waits.
        val keepTrash = prefs?.getString("checkTrash", "") != "gone"
        object : BackgroundTask() {
            override fun doInBackground(): Any {
                if (keepTrash) {
                    // getCopyById throws when the row is gone; onError then shows the message, and
                    // the copy is neither trashed nor deleted.
                    val item = dao!!.copyDao.getCopyById(timestamp)
                    dao!!.copyDao.insertTrash(TrashItem(item.name, item.date, item.type, item.tag, timestamp))
                }
                // Runs whether or not the trash is on, after the trash insert when it is.
                dao!!.copyDao.deleteCopy(timestamp)
                return ""
            }

            override fun onError(s: String?) {
                super.onError(s)
                Toast.makeText(this@MainActivity, s, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun toggleSaveItem(timestamp: Long, position: Int) {
        object : BackgroundTask() {
            override fun doInBackground(): Any {
                // groupIndex 1 marks a pinned copy; 1 flips to 0, and any other value becomes 1.
                val saved = dao!!.copyDao.getCopyById(timestamp).groupIndex == 1
                dao!!.copyDao.updateCopyFlag(timestamp, if (saved) 0 else 1)
                return ""
            }

            override fun onResult(o: Any?) {
                super.onResult(o)
                // The row changes on screen only after the update succeeds; on failure nothing
                // shows, since onError is not overridden.
                adapter?.toggleSave(position)
            }
        }
    }

    override fun openLink(content: String) {
        // Spaces or line breaks copied around a link would otherwise end up in the Uri.
        startIntent(Intent(Intent.ACTION_VIEW, Uri.parse(content.trim())), "There is no app to open this link.")
    }

    override fun shareText(content: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, content)
        startIntent(Intent.createChooser(intent, "Share via"), "There is no app to share with.")
    }

    override fun editTag(timestamp: Long) {
        object : BackgroundTask() {
            override fun doInBackground(): Any? {
                return dao!!.copyDao.getCopyTagName(timestamp.toInt())
            }

            override fun onResult(o: Any?) {
                super.onResult(o)
                val input = EditText(this@MainActivity)
                // A copy without a tag opens an empty field.
                input.setText(o as String?)
                AlertDialog.Builder(this@MainActivity)
                    .setTitle("Tag")
                    .setView(input)
                    .setPositiveButton("Save") { _, _ -> saveTag(timestamp, input.text.toString()) }
                    .setNegativeButton("Cancel", null)
                    .show()
            }
        }
    }

    private fun saveTag(timestamp: Long, tag: String) {
        object : BackgroundTask() {
            override fun doInBackground(): Any {
                dao!!.copyDao.updateCopyTag(timestamp, tag)
                return ""
            }

            override fun onResult(o: Any?) {
                super.onResult(o)
                // Reloads the whole list so the new tag shows.
                loadCopies()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Unknown menu ids return from inside the when, so startActivity is reached only for the
        // four screens.
        val screen = when (item.itemId) {
            R.id.settings -> Setting::class.java
            R.id.trash -> TrashActivity::class.java
            R.id.imageText -> TextBitmapImage::class.java
            R.id.liveText -> TextStreamCamera::class.java
            else -> return super.onOptionsItemSelected(item)
        }
        startActivity(Intent(this, screen))
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Set before setupList and startSync, which read dao and prefs.
        dao = AppCopyDao.getDatabase(this)
        prefs = PreferenceStore(this)

        setupList()
        setupAds()
        scheduleService()
        startSync()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every return to this screen, so changes made elsewhere, such as in the trash
        // or by the clipboard services, appear.
        loadCopies()
    }
}

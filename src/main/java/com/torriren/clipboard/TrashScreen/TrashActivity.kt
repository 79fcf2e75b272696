/*
 * Shows the trash list, lets each entry be restored or deleted for good, and purges on a stored
 * timer. onCreate must run setupActionBar before checkExpiry, because checkExpiry parses the
 * "timer" preference as a Long and the empty default would not parse. loadTrash fetches trash
 * items in a BackgroundTask and passes them to populateList. populateList builds the adapter and
 * routes its undo and remove callbacks to handleItemAction, which drops the row once the task
 * finishes.
 */
package com.torriren.clipboard.TrashScreen

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.background.task.async.BackgroundTask
import com.torriren.clipboard.Dao.AppCopyDao
import com.torriren.clipboard.Helper.PreferenceStore
import com.torriren.clipboard.R
import com.torriren.clipboard.model.CopyItem
import com.torriren.clipboard.model.TrashItem

class TrashActivity : AppCompatActivity() {

    private var adapter: TrashAdapter? = null

    private val layoutManager by lazy {
        LinearLayoutManager(this)
    }

    /**
     * Subtracted from the clock in checkExpiry; being negative, it moves the comparison point
     * later than the current time.
     */
    private val expiryOffset = -1702967296

    private var prefs: PreferenceStore? = null
    private var dao: AppCopyDao? = null

    /**
     * Permanent removal deletes the trash entry; otherwise a CopyItem rebuilt from name, date,
     * type and tag is written first, then the trash entry is deleted.
     */
    private fun handleItemAction(permanent: Boolean, item: TrashItem, position: Int) {
        object : BackgroundTask() {
            override fun doInBackground(): Any {
                if (permanent) {
                    dao?.copyDao?.deleteTrash(item.deletedAt)

                } else {
                    // Update
                    dao?.copyDao?.updateCopy(CopyItem(item.name, item.date, item.type, item.tag))
                    // Then delete
                    dao?.copyDao?.deleteTrash(item.deletedAt)
                }
                // The override of onResult below does not read this value; it only removes the
                // row.
                return ""
            }

            override fun onResult(o: Any?) {
                super.onResult(o)
                // Update new view
                adapter?.removeItem(position)
            }
        }
    }

    /*
            Check status of expiry time.
         */
    private fun checkExpiry() {
        val now = System.currentTimeMillis() - expiryOffset
        // The value is a millisecond timestamp written by setupActionBar or clearTrash.
        val timer = prefs?.getString("timer", "")?.toLong()
        // The purge runs only when the stored timer is greater than the shifted now.
        if (timer!! > now) {
            clearTrash()
        }
    }

    /*
            Show the trash items in the RecyclerView
         */
    private fun populateList(list: List<TrashItem>) {
        // An empty result shows the err view, but the adapter is still attached.
        if (list.isEmpty()) {
            val error = findViewById<TextView>(R.id.err)
            error.visibility = View.VISIBLE
        }
        adapter = TrashAdapter(this, list)
        val recyclerView = findViewById<RecyclerView>(R.id.list)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager

        // Return clicked undo button position
        adapter?.undoListener =
            { item, position -> handleItemAction(false, item, position) }

        // Return clicked remove button position
        adapter?.removeListener =
            { item, position -> handleItemAction(true, item, position) }
    }

    /*
            Clear trash by timer
         */
    private fun clearTrash() {
        object : BackgroundTask() {
            override fun doInBackground(): Any {
                return dao?.copyDao?.deleteAllCopies()!!
            }

            override fun onError(s: String?) {
                super.onError(s)
                Toast.makeText(this@TrashActivity, s, Toast.LENGTH_SHORT).show()
            }

            override fun onResult(o: Any?) {
                super.onResult(o)
                // A successful purge restarts the timer at the current time, so the next check
                // measures from here.
                prefs?.putString("timer", System.currentTimeMillis().toString())
            }
        }
    }

    private fun loadTrash() {
        object : BackgroundTask() {
            override fun doInBackground(): Any {
                return dao?.copyDao?.getTrashItems()!!
            }

            override fun onError(s: String?) {
                super.onError(s)
                Toast.makeText(this@TrashActivity, s, Toast.LENGTH_SHORT).show()
            }

            override fun onResult(o: Any?) {
                super.onResult(o)
                // Unchecked cast; TrashAdapter.removeItem later also needs this list to be an
                // ArrayList at runtime.
                populateList(o as List<TrashItem>)
            }
        }
    }

    private fun setupActionBar() {
        // Set default timer
        if (prefs?.getString("timer", "") == "") {
            prefs?.putString("timer", System.currentTimeMillis().toString())
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.elevation = 0f
        supportActionBar?.title = "Trash"
    }

    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item, including the home-as-up arrow, closes the screen.
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trash)

        dao = AppCopyDao.getDatabase(this)
        prefs = PreferenceStore(this)

        setupActionBar()
        checkExpiry()

        loadTrash()
    }
}

/*
 * Shows a settings screen whose switches, rows and spinner read and write string flags in a
 * PreferenceStore. onCreate builds the store, attaches the change listeners, restores each switch
 * and the spinner from the stored values, and sets up the action bar. Each switch stores "visible"
 * when on and "gone" when off, and each row click flips its switch so the same listener runs.
 * Turning check1 or check1Crash stops and starts Service_copy and Service_notification when they
 * are running. A feedback row opens an email chooser.
 */
package com.torriren.clipboard.Helper

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.torriren.clipboard.ClipboardAndroid10
import com.torriren.clipboard.Login.Login
import com.torriren.clipboard.R
import com.torriren.clipboard.Service.Service_copy
import com.torriren.clipboard.Service.Service_notification

class Setting : AppCompatActivity() {
    /**
     * Created in onCreate, so it is null before then; every access uses a safe call, and only this
     * class can replace it.
     */
    var prefs: PreferenceStore? = null
        private set


    /**
     * The spinner position indexes this array to get the value stored under "stt": position 0
     * stores "5" and position 1 stores "All".
     */
    val spinnerOptions = arrayOf(
        "5", "All"
    )

    /**
     * Builds an ACTION_SEND intent with recipient, subject and body extras and passes it through a
     * chooser; the subject carries appName plus device details so each report shows where it came
     * from.
     */
    fun sendFeedbackEmail(appName: String) {
        val addresses = arrayOf("feedback@mail.example")
        // Intent for sending emails
        val intent = Intent(Intent.ACTION_SEND)
        intent.data = Uri.parse("mailto:")

        intent.type = "message/rfc822"

        // For example, appName "Clipboard manager" gives a subject that begins "Your subject to
        // Clipboard manager_", followed by the manufacturer, device name and Android release in
        // parentheses.
        val subject =
            "Your subject to " + appName + "_1.9.4(" + Build.MANUFACTURER + " " + Build.DEVICE + " AV " + Build.VERSION.RELEASE + ")"

        // given email addresses
        intent.putExtra(Intent.EXTRA_EMAIL, addresses)
        // subject
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        // text message
        intent.putExtra(
            Intent.EXTRA_TEXT,
            "Please describe your problem as detail as possible, and we will try to fix it as fast as we can. Thank you for your feedback!"
        )

        // If no installed app can take the intent, ActivityNotFoundException is caught and a short
        // toast is shown instead, so the settings screen stays open.
        try {
            startActivity(Intent.createChooser(intent, "Send FeedBack..."))
            return
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show()
            return
        }

    }

    /**
     * Closes this activity explicitly, then lets the default back handling run.
     */
    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)


        // Must be built before the getString calls below; otherwise every read would give null and
        // every switch would fall to its else branch.
        prefs = PreferenceStore(this)



        findViewById<RelativeLayout>(R.id.sync).setOnClickListener {
            val intent = Intent(this, Login::class.java)
            startActivity(intent)
        }



        // The Android 10 row appears only on API 29 (Q) and above; its click handler is attached
        // either way but cannot be reached while the row is GONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            findViewById<RelativeLayout>(R.id.android10).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.android10).visibility = View.GONE

        }

        findViewById<RelativeLayout>(R.id.android10).setOnClickListener {
            val intent = Intent(this, ClipboardAndroid10::class.java)
            startActivity(intent)
        }

        // Each key holds "visible", "gone" or nothing yet; the empty-string default lets the
        // checks below treat a key that has never been written as a first run.
        val float = prefs?.getString("float", "")
        val saveb = prefs?.getString("saveb", "")
        val savetext = prefs?.getString("savetext", "")
        val boot = prefs?.getString("boot", "")
        val checkDel = prefs?.getString("checkDel", "")
        val checkTrash = prefs?.getString("checkTrash", "")
        val savebCrash = prefs?.getString("savebCrash", "")



        // The crash option row is removed below API 26 (O).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            findViewById<RelativeLayout>(R.id.hidecrash).visibility =View.GONE

        }
        // This reads check1 before its stored state is restored further down, so it uses the
        // layout's initial state; the check1 listener keeps the enabled state in step whenever the
        // switch changes afterwards.
        if (findViewById<Switch>(R.id.check1).isChecked) {
            findViewById<RelativeLayout>(R.id.hidecrash).isEnabled = true
            findViewById<Switch>(R.id.check1Crash).isEnabled = true
        } else {
            findViewById<RelativeLayout>(R.id.hidecrash).isEnabled = false
            findViewById<Switch>(R.id.check1Crash).isEnabled = false
        }

        findViewById<Switch>(R.id.checkTrash).setOnCheckedChangeListener {
                _, b ->

            when (b) {
                true -> prefs?.putString("checkTrash", "visible")
                false -> prefs?.putString("checkTrash", "gone")
            }
        }

        findViewById<Switch>(R.id.checkDelete).setOnCheckedChangeListener {
                _, b ->

            when (b) {
                true -> prefs?.putString("checkDel", "visible")
                false -> prefs?.putString("checkDel", "gone")
            }
        }

        findViewById<Switch>(R.id.check).setOnCheckedChangeListener {
                _, b ->

            when (b) {
                true -> prefs?.putString("float", "visible")
                false -> prefs?.putString("float", "gone")
            }
        }

        findViewById<RelativeLayout>(R.id.rowEmail).setOnClickListener {
            sendFeedbackEmail("Clipboard manager")
        }

        // Besides storing "saveb", this moves the running service: on, Service_notification is
        // stopped and Service_copy started; off, the reverse. The crash row and switch are enabled
        // only while this switch is on.
        findViewById<Switch>(R.id.check1).setOnCheckedChangeListener {
            _, b ->


            when (b) {
                true -> {
                    prefs?.putString("saveb", "visible")


                    // Nothing is started when neither service is running; the swap only replaces
                    // one that already runs.
                    if (Service_copy.isRunning() || Service_notification.isRunning()) {
                        stopService(Intent(baseContext, Service_notification::class.java))

                        startService(Intent(baseContext, Service_copy::class.java))

                    }
                    findViewById<RelativeLayout>(R.id.hidecrash).isEnabled = true
                    findViewById<Switch>(R.id.check1Crash).isEnabled = true


                }
                false -> {
                    prefs?.putString("saveb", "gone")

                    if (Service_copy.isRunning() || Service_notification.isRunning()) {
                        stopService(Intent(baseContext, Service_copy::class.java))

                        startService(Intent(baseContext, Service_notification::class.java))
                    }

                    findViewById<RelativeLayout>(R.id.hidecrash).isEnabled = false
                    findViewById<Switch>(R.id.check1Crash).isEnabled = false

                }
            }
        }


        findViewById<Switch>(R.id.check2).setOnCheckedChangeListener {
            _, b ->


            when (b) {
                true -> prefs?.putString("savetext", "visible")
                false -> prefs?.putString("savetext", "gone")
            }
        }

        // The new value is stored first, then a running Service_copy is stopped and started again,
        // so the restarted instance begins after the value is in place. When Service_copy is not
        // running, only the value is stored.
        findViewById<Switch>(R.id.check1Crash).setOnCheckedChangeListener {
                _, b ->


            when (b) {
                true -> {
                    prefs?.putString("savebCrash", "visible")

                    if (Service_copy.isRunning()) {
                        stopService(Intent(baseContext, Service_copy::class.java))

                        startService(Intent(baseContext, Service_copy::class.java))

                    }


                }
                false -> {
                    prefs?.putString("savebCrash", "gone")

                    if (Service_copy.isRunning()) {
                        stopService(Intent(baseContext, Service_copy::class.java))

                        startService(Intent(baseContext, Service_copy::class.java))
                    }

                }
            }
        }


        findViewById<Switch>(R.id.check3).setOnCheckedChangeListener { _, b ->
            when (b) {
                true -> prefs?.putString("boot", "visible")
                false -> prefs?.putString("boot", "gone")
            }
        }



        // The listeners are already attached, so setting isChecked to a value that differs from
        // the current state fires them and writes the same value back. For these keys, an empty
        // value (never saved) counts as on.
        if (checkDel == "" || checkDel == "visible") {
            findViewById<Switch>(R.id.checkDelete).isChecked = true
        }
        else {
            findViewById<Switch>(R.id.checkDelete).isChecked = false

        }
        if (checkTrash == "" || checkTrash == "visible") {
            findViewById<Switch>(R.id.checkTrash).isChecked = true
        }else {
            findViewById<Switch>(R.id.checkTrash).isChecked = false

        }
        if (savetext == "" || savetext == "visible") {
            findViewById<Switch>(R.id.check2).isChecked = true
        }else {
            findViewById<Switch>(R.id.check2).isChecked = false

        }
        if (float == "" || float == "visible") {
            findViewById<Switch>(R.id.check).isChecked = true
        }else {
            findViewById<Switch>(R.id.check).isChecked = false

        }

        if (boot == "" || boot == "visible") {
            findViewById<Switch>(R.id.check3).isChecked = true
        }else {
            findViewById<Switch>(R.id.check3).isChecked = false

        }

        // Unlike the other keys, "saveb" defaults to off: an empty value leaves check1 unchecked,
        // and only a stored value other than "gone" turns it on.
        if (saveb == "" || saveb == "gone") {
            findViewById<Switch>(R.id.check1).isChecked = false

        } else {
            findViewById<Switch>(R.id.check1).isChecked = true
        }
        if (savebCrash == "" || savebCrash == "visible") {
            findViewById<Switch>(R.id.check1Crash).isChecked = true
        }else {
            findViewById<Switch>(R.id.check1Crash).isChecked = false

        }

        // The closed spinner shows the plain item layout; the open list shows single-choice rows.
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, spinnerOptions)

        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice)


        val spinner = findViewById<Spinner>(R.id.spin)
        spinner.adapter = adapter

        val stt = prefs?.getString("stt", "")
        // An empty or "5" value selects position 0; any other stored value, such as "All", selects
        // position 1.
        if (stt == "" || stt == "5") {
            findViewById<Spinner>(R.id.spin).setSelection(0)
        }else {
            findViewById<Spinner>(R.id.spin).setSelection(1)

        }

        // Row clicks only flip the switch; saving and any service restart happen in that switch's
        // change listener.
        findViewById<RelativeLayout>(R.id.rowTrash).setOnClickListener {
            if (findViewById<Switch>(R.id.checkTrash).isChecked) {
                findViewById<Switch>(R.id.checkTrash).isChecked = false
            }else {
                findViewById<Switch>(R.id.checkTrash).isChecked = true
            }
        }
        findViewById<RelativeLayout>(R.id.rowDelete).setOnClickListener {
            if (findViewById<Switch>(R.id.checkDelete).isChecked) {
                findViewById<Switch>(R.id.checkDelete).isChecked = false
            }else {
                findViewById<Switch>(R.id.checkDelete).isChecked = true
            }
        }

        findViewById<RelativeLayout>(R.id.row1).setOnClickListener {
            if (findViewById<Switch>(R.id.check).isChecked) {
                findViewById<Switch>(R.id.check).isChecked = false
            }else {
                findViewById<Switch>(R.id.check).isChecked = true
            }
        }

        findViewById<RelativeLayout>(R.id.row3).setOnClickListener {
            if (findViewById<Switch>(R.id.check2).isChecked) {
                findViewById<Switch>(R.id.check2).isChecked = false
            }else {
                findViewById<Switch>(R.id.check2).isChecked = true
            }
        }

        findViewById<RelativeLayout>(R.id.row2).setOnClickListener {
            if (findViewById<Switch>(R.id.check1).isChecked) {
                findViewById<Switch>(R.id.check1).isChecked = false
            }else {
                findViewById<Switch>(R.id.check1).isChecked = true
            }
        }

        findViewById<RelativeLayout>(R.id.row4).setOnClickListener {
            if (findViewById<Switch>(R.id.check3).isChecked) {
                findViewById<Switch>(R.id.check3).isChecked = false
            }else {
                findViewById<Switch>(R.id.check3).isChecked = true
            }
        }

        findViewById<RelativeLayout>(R.id.hidecrash).setOnClickListener {
            if (findViewById<Switch>(R.id.check1Crash).isChecked) {
                findViewById<Switch>(R.id.check1Crash).isChecked = false
            }else {
                findViewById<Switch>(R.id.check1Crash).isChecked = true
            }
        }
        // A selection stores spinnerOptions[pos], so position 1 writes "All"; the pos >= 0 guard
        // keeps a negative position from indexing the array.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View?,
                pos: Int,
                id: Long
            ) {
                if (pos >= 0) {
                    prefs?.putString("stt", spinnerOptions[pos])
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
            }


        }


        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Uses a non-null assertion, so this line throws if the theme provides no action bar, even
        // though the lines around it use safe calls.
        supportActionBar!!.elevation = 0f

        supportActionBar?.title = "Setting"


    }

    /**
     * Every menu item, including the home/up arrow enabled above, is handled by closing the screen
     * through onBackPressed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)

    }
}

/*
 * Shows a screen with a toolbar installed as the action bar; tapping the view with id next
 * finishes the activity, with no other work done.
 */
package com.torriren.clipboard

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

class ClipboardAndroid10 : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clipboard_android10)
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        val next = findViewById<View>(R.id.next)
        setSupportActionBar(toolbar)
        next.setOnClickListener { v -> finish() }
    }
}

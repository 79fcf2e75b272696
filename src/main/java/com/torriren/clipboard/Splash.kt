package com.torriren.clipboard

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class Splash : AppCompatActivity() {
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        // This has to come before super.onCreate and setContentView, because Android rejects
        // window features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_splash)

        val version = findViewById<TextView>(R.id.ver)
        version.text = "Version: 1.9.4"

        // The callback is posted to the main looper, so MainActivity starts on the UI thread about
        // 1400 ms after creation.
        handler.postDelayed({
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
        }, 1400)
    }

    /**
     * Finishing on pause takes the splash off the back stack, so Back from MainActivity does not
     * return here; a MainActivity start still pending is dropped with it.
     */
    override fun onPause() {
        super.onPause()
        handler.removeCallbacksAndMessages(null)
        finish()
    }
}

/*
 * Shows a live camera view through DetectStream, writes recognized text into the content TextView
 * and copies it to the clipboard from the floating action button. setupDetector registers an
 * OcrCallback: success posts the text to the view, cancel asks for the camera permission, and
 * errors become toasts. A MotionLayout listener records the state ids when a transition starts
 * and, when one completes, stops detection at the end state and starts it otherwise. The
 * permission answer starts detection only when the camera is granted and otherwise finishes the
 * activity.
 */
package com.torriren.clipboard.TextStream

import android.Manifest
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.ClipboardManager
import android.util.Log
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.torriren.clipboard.R
import com.torriren.textfromimages.DetectStream
import com.torriren.textfromimages.OcrCallback

class TextStreamCamera : AppCompatActivity() {

    /**
     * Both hold the ids from the latest onTransitionStarted and are 0 until one fires; only
     * endState is read, in onTransitionCompleted.
     */
    private var startState = 0
    private var endState = 0

    private fun requestCameraPermission() {
        // The answer arrives in onRequestPermissionsResult under CAMERA_REQUEST_CODE.
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_REQUEST_CODE)
    }
    private fun copyToClipboard(text: String) {
        // Below API 11 the imported legacy android.text.ClipboardManager is used; newer releases
        // need the fully qualified android.content one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            val clipboard: ClipboardManager =
                getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setText(text)
        } else {
            val clipboard: android.content.ClipboardManager =
                getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
            val clip = ClipData.newPlainText("Copied Text", text)
            clipboard.setPrimaryClip(clip)
        }
    }
    private fun setupDetector() {
        findViewById<DetectStream>(R.id.camera).setOnDetectListener(object : OcrCallback {
            override fun onSuccess(msg: String) {
                // post queues the update onto the view's UI thread, so the text is set there
                // whichever thread calls onSuccess.
                findViewById<TextView>(R.id.content).post {
                    findViewById<TextView>(R.id.content).text = msg
                }
            }

            override fun onCancel() {
                // A cancel is treated as missing camera access and leads to the permission
                // request.
                requestCameraPermission()
            }

            override fun onError(msg: String) {
                showToast(msg)
            }
        })
    }

    private fun setupActionBar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.elevation = 0f
        supportActionBar?.title = "Live Text Camera"
    }

    private fun showToast(msg: String) {
        Toast.makeText(
            this,
            msg,
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * Used as a second check after the grant result reports success.
     */
    fun hasCameraPermission(): Boolean { return ContextCompat.checkSelfPermission(
        this,
        Manifest.permission.CAMERA
    ) == PackageManager.PERMISSION_GRANTED
    }

    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_stream_camera)
        setupActionBar()
        setupDetector()

        findViewById<MotionLayout>(R.id.motion).setTransitionListener(object : MotionLayout.TransitionListener{
            override fun onTransitionChange(
                layout: MotionLayout?,
                startId: Int,
                endId: Int,
                progress: Float
            ) {
                // Logging only; progress is not used.
                Log.d("TAG", "onTransitionChange: ")
            }

            override fun onTransitionStarted(layout: MotionLayout?, startId: Int, endId: Int) {
                // For a transition from state A to state B, startState becomes A and endState
                // becomes B.
                startState = startId
                endState = endId

            }

            override fun onTransitionTrigger(
                layout: MotionLayout?,
                triggerId: Int,
                positive: Boolean,
                progress: Float
            ) {
                Log.d("TAG", "onTransitionTrigger: ")
            }

            // Detection stops once the transition settles on its end state
            override fun onTransitionCompleted(layout: MotionLayout?, currentId: Int) {
                // With endState B, finishing at B stops detection, while settling back at A
                // restarts it.
                if(currentId == endState)
                    findViewById<DetectStream>(R.id.camera).stopDetection()
                else
                    findViewById<DetectStream>(R.id.camera).startDetection()
            }

        })
        // The click copies the current content, even when it is still empty.
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener { view ->
            val content = findViewById<TextView>(R.id.content).text.toString()
            copyToClipboard(content)
            showToast("Copied!")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detection is stopped whenever the activity is destroyed, whatever the transition state.
        findViewById<DetectStream>(R.id.camera).stopDetection()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    /**
     * The lint warning is suppressed because startDetection runs only after the permission checks
     * in the condition.
     */
    @SuppressLint("MissingPermission")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            CAMERA_REQUEST_CODE -> {
                // An empty grantResults, a denial or a failed recheck shows the toast and finishes.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && hasCameraPermission()) {
                    findViewById<DetectStream>(R.id.camera).startDetection()
                } else {
                    showToast("Permission need to grant")
                    finish()
                }
            }
            else -> super.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
            )
        }
    }

    companion object {
        /**
         * Ties requestCameraPermission to the matching branch in onRequestPermissionsResult; other
         * codes go to the superclass.
         */
        const val CAMERA_REQUEST_CODE = 1
    }
}

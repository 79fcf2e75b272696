/*
 * Runs the two text-reading screens end to end under Robolectric with native graphics, so text
 * drawn on a real bitmap can be read back. The picked-image test feeds a PNG through a registered
 * content uri and the activity result the screen asked for. The live-camera test grants the camera
 * permission, pushes NV21 preview frames through the shadow camera, and drives the MotionLayout
 * transition that closes and reopens the camera. Both check the text shown on screen and what the
 * copy buttons put on the clipboard.
 */
package com.torriren.textfromimages

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.hardware.Camera
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.MotionEvent.*
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import com.torriren.clipboard.R
import com.torriren.clipboard.TextBitmap.TextBitmapImage
import com.torriren.clipboard.TextStream.TextStreamCamera
import com.torriren.clipboard.waitUntil
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextFromImagesTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** 640x480, white, with the words in large black letters. */
    private fun picture(words: String) = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).also {
        Canvas(it).run {
            drawColor(Color.WHITE)
            drawText(words, 40f, 280f, Paint().apply { textSize = 120f; color = Color.BLACK; isAntiAlias = true })
        }
    }

    private fun clip() = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()

    @Test
    fun imageTextReadsThePickedImage() {
        val activity = Robolectric.buildActivity(TextBitmapImage::class.java).setup().get()
        val content = activity.findViewById<TextView>(R.id.content)
        // The empty picture has no letters, so the screen must fall back to its no-text message.
        for ((words, shown) in listOf("HELLO 42" to "HELLO 42", "" to "No texts found!")) {
            activity.findViewById<View>(R.id.open).performClick()
            val ask = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, ask.intent.action)
            val png = ByteArrayOutputStream().also { picture(words).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
            // Named by word count, the two rounds use different uris: 8.png and 0.png.
            val uri = Uri.parse("content://pictures/${words.length}.png")
            shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { png.inputStream() }
            shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, Intent().setData(uri))
            waitUntil { content.text.toString() == shown }
            // The shown image keeps the picture's full 640-pixel width.
            assertEquals(640, activity.findViewById<ImageView>(R.id.imageView).drawable.intrinsicWidth)
            if (words != "") {
                activity.findViewById<View>(R.id.copy).performClick()
                assertEquals(words, clip())
            }
        }
    }

    /**
     * Reads DetectStream's private camera field on each call, so it sees the camera being released
     * (null) and reopened.
     */
    private fun camera(stream: DetectStream) =
        DetectStream::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(stream) as Camera?

    @Test
    fun liveCameraAsksForPermissionThenReadsFramesWhileShown() {
        // Registers camera 0 so the screen has a camera to open.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        val activity = Robolectric.buildActivity(TextStreamCamera::class.java).setup().get()
        assertArrayEquals(arrayOf(CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        shadowOf(app).grantPermissions(CAMERA)
        // Delivered by hand, since Robolectric records the permission request but does not answer
        // it.
        activity.onRequestPermissionsResult(TextStreamCamera.CAMERA_REQUEST_CODE, arrayOf(CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val stream = activity.findViewById<DetectStream>(R.id.camera)
        val camera = camera(stream)!!
        val content = activity.findViewById<TextView>(R.id.content)
        fun read(words: String) {
            // An NV21 frame: the picture's luminance, then neutral colour.
            val pixels = IntArray(640 * 480).also { picture(words).getPixels(it, 0, 640, 0, 0, 640, 480) }
            // toByte keeps the lowest byte, the blue channel, and black, white and antialiased
            // grey have equal channels, so that byte is the brightness; the frame is 640*480*3/2 =
            // 460800 bytes, 307200 of them luminance and the rest 128.
            val frame = ByteArray(640 * 480 * 3 / 2) { if (it < pixels.size) pixels[it].toByte() else 128.toByte() }
            // Uses camera(stream) rather than camera, so after the swipe the frame goes to the
            // reopened camera.
            shadowOf(camera(stream)).invokePreviewCallback(frame)
            waitUntil { content.text.toString() == words }
        }
        read("HELLO 42")
        activity.findViewById<View>(R.id.fab).performClick()
        assertEquals("HELLO 42", clip())

        // MotionLayout moves as it draws, on the real clock.
        val motion = activity.findViewById<MotionLayout>(R.id.motion)
        // An offscreen canvas the size of the layout, there only so draw() can be called.
        val canvas = Canvas(Bitmap.createBitmap(motion.width, motion.height, Bitmap.Config.ARGB_8888))
        motion.draw(canvas)
        motion.transitionToEnd()
        // Drawing on each pass advances the transition, and at its end the stream lets go of its
        // camera.
        waitUntil { motion.draw(canvas); camera(stream) == null }
        // The first camera, captured before the transition, must have been released, not merely
        // dropped.
        assertTrue(shadowOf(camera).isReleased)
        // A swipe down on the text, which now fills the screen, brings the camera back.
        val t = SystemClock.uptimeMillis()
        for ((i, action) in listOf(ACTION_DOWN, ACTION_MOVE, ACTION_MOVE, ACTION_MOVE, ACTION_UP).withIndex())
            // Down at y=50, then three moves each a fifth of the height lower, 20 ms apart, ending
            // at 50 + 4/5 of the height.
            motion.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * i, action, motion.width / 2f, 50f + i * motion.height / 5f, 0))
        waitUntil { motion.draw(canvas); camera(stream) != null }
        read("NEW 7")
    }
}

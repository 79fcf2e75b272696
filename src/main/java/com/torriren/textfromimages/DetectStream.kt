/*
 * Shows a full-size camera preview in a TextureView and hands each preview frame's luminance,
 * turned upright, to an OcrPresenter, passing recognized text or errors to the registered
 * OcrCallback. Window visibility drives startDetection and stopDetection, and the texture's
 * arrival attaches the preview if the camera opened first. The reading flag is set when a frame is
 * handed off and cleared when the presenter calls hideLoading, and frames arriving while it is set
 * are dropped. A null camera field means detection is stopped, and results arriving after that are
 * not reported.
 */
package com.torriren.textfromimages

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

/**
 * Shows the camera's preview and reads the text of its frames, one frame at a time: frames that
 * arrive while one is being read are dropped. It runs while its window is visible.
 */
@Suppress("DEPRECATION")
class DetectStream(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs),
    TextureView.SurfaceTextureListener, Camera.PreviewCallback {
    private var callback: OcrCallback? = null
    private var camera: Camera? = null
    /**
     * Preview size read when the camera opens; onPreviewFrame takes the first frameWidth *
     * frameHeight bytes of each frame as its luminance plane.
     */
    private var frameWidth = 0
    private var frameHeight = 0
    /**
     * Clockwise degrees set in startDetection and used both for the display orientation and to
     * rotate each frame's bitmap.
     */
    private var rotation = 0
    /**
     * True from the moment a frame goes to the presenter until hideLoading runs.
     */
    private var reading = false
    private val preview = TextureView(context)
    private val presenter = OcrPresenter(context, object : OcrView {
        override fun showLoading() {}

        override fun hideLoading() {
            reading = false
        }

        // Only text is reported, and nothing once detection has stopped.
        override fun showResult(ocrResult: ImageText) {
            // The camera check drops results of recognitions that were started before
            // stopDetection.
            if (camera != null && ocrResult.message != "") callback?.onSuccess(ocrResult.message)
        }

        override fun showError(message: String) {
            if (camera != null) callback?.onError(message)
        }
    })

    init {
        preview.surfaceTextureListener = this
        addView(preview, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    fun setOnDetectListener(callback: OcrCallback) { this.callback = callback }

    /**
     * Without the camera permission this reports onCancel and opens nothing; a call while the
     * camera is already open returns at once.
     */
    fun startDetection() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            callback?.onCancel()
            return
        }
        if (camera != null) return
        try {
            // Camera 0 is the back camera.
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(0, info)
            // Display rotation in degrees, 0 when the view has no display. With a sensor
            // orientation of 90, a device at ROTATION_0 gets (90 - 0 + 360) % 360 = 90, and at
            // ROTATION_90 gets 0; the + 360 keeps the result non-negative, as with orientation 0
            // at 270 giving 90.
            val degrees = when (display?.rotation) {
                Surface.ROTATION_90 -> 90
                Surface.ROTATION_180 -> 180
                Surface.ROTATION_270 -> 270
                else -> 0
            }
            // Turns the sensor's frames upright, for the preview and for the recognizer.
            rotation = (info.orientation - degrees + 360) % 360
            // Camera.open throws a RuntimeException when the camera can't be opened. The field is
            // set before configuring so the catch's stopDetection can release a half-set-up
            // camera.
            val opened = Camera.open(0)
            camera = opened
            opened.parameters.previewSize.let { frameWidth = it.width; frameHeight = it.height }
            opened.setDisplayOrientation(rotation)
            opened.setPreviewCallback(this)
            // The preview starts once the texture is there (it may come later).
            preview.surfaceTexture?.let { opened.setPreviewTexture(it) }
            opened.startPreview()
        } catch (e: RuntimeException) {
            // Releases whatever was opened and nulls the field, so a later startDetection tries
            // again.
            stopDetection()
            callback?.onError(e.message ?: "Camera is not available")
        }
    }

    /**
     * Clears the frame callback before releasing, and the null field afterwards makes results
     * still in flight go unreported; calling it when stopped does nothing.
     */
    fun stopDetection() {
        camera?.run {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
    }

    /** A preview frame (NV21): its luminance plane is read as a grey image. */
    override fun onPreviewFrame(data: ByteArray?, cam: Camera?) {
        // Also drops frames once detection has stopped.
        if (data == null || camera == null || reading) return
        reading = true
        // Each luminance byte becomes an opaque grey pixel; "and 0xFF" undoes the signed byte, so
        // a byte of -128 gives 128 and the pixel 0xFF808080.
        val pixels = IntArray(frameWidth * frameHeight) {
            val y = data[it].toInt() and 0xFF
            (0xFF shl 24) or (y shl 16) or (y shl 8) or y
        }
        var frame = Bitmap.createBitmap(pixels, frameWidth, frameHeight, Bitmap.Config.ARGB_8888)
        // createBitmap with a rotation matrix returns the turned image, so a 640x480 frame at 90
        // degrees becomes 480x640.
        if (rotation != 0) frame = Bitmap.createBitmap(frame, 0, 0, frameWidth, frameHeight, Matrix().apply { postRotate(rotation.toFloat()) }, false)
        presenter.recognize(frame)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // Visible starts detection; invisible or gone stops it and releases the camera.
        if (visibility == VISIBLE) startDetection() else stopDetection()
    }

    override fun onDetachedFromWindow() {
        stopDetection()
        super.onDetachedFromWindow()
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // Covers the case where the camera opened before the texture existed; if it has not opened
        // yet, startDetection attaches the texture itself.
        camera?.setPreviewTexture(surface)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    /**
     * The camera is stopped first; returning true lets the TextureView release the texture.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        stopDetection()
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
}

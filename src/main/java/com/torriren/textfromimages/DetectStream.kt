package com.torriren.textfromimages

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class DetectStream(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var callback: OcrCallback? = null
    fun setOnDetectListener(callback: OcrCallback) { this.callback = callback }
    fun startDetection() {}
    fun stopDetection() {}
}

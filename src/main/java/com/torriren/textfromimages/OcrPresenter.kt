package com.torriren.textfromimages

import android.content.Context
import android.graphics.Bitmap

import com.background.task.async.BackgroundTask
import com.googlecode.tesseract.android.TessBaseAPI

class OcrPresenter(private val context: Context, private val view: OcrView) {

    /**
     * Reads the bitmap's text off the main thread; the view gets it trimmed, "" when there is none.
     */
    fun recognize(bitmap: Bitmap) {
        object : BackgroundTask() {
            override fun onPreExecute() {
                view.showLoading()
            }

            override fun doInBackground(): Any? {
                val api = TessBaseAPI()
                // The engine's trained data live under <datapath>/tessdata.
                if (!api.init(context.filesDir.absolutePath, "eng")) throw IllegalStateException("Text recognizer is not available")
                try {
                    // The engine reads ARGB_8888 pixels only (decoded images may be HARDWARE ones).
                    api.setImage(if (bitmap.config == Bitmap.Config.ARGB_8888) bitmap else bitmap.copy(Bitmap.Config.ARGB_8888, false))
                    return api.getUTF8Text().trim()
                } finally {
                    api.end()
                }
            }

            override fun onResult(o: Any?) {
                view.showResult(ImageText(o as String, bitmap))
            }

            override fun onError(message: String?) {
                view.showError(message ?: "Text recognition failed")
            }

            override fun onPostExecute() {
                view.hideLoading()
            }
        }
    }
}

package com.torriren.textfromimages

import android.content.Context
import android.graphics.Bitmap

class OcrPresenter(private val context: Context, private val view: OcrView) {
    fun recognize(bitmap: Bitmap) {}
}

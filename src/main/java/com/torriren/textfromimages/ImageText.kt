/*
 * Pairs a text message with a Bitmap in one immutable value.
 */
package com.torriren.textfromimages

import android.graphics.Bitmap

class ImageText (
    val message: String,
    val bitmap: Bitmap
)

/*
 * Reports an outcome as result text, as a cancellation or as an error message.
 */
package com.torriren.textfromimages

interface OcrCallback {
    fun onSuccess(text: String)
    fun onCancel()
    fun onError(message: String)
}

/*
 * Screen contract: toggle a loading state, then show an ImageText result or an error message.
 */
package com.torriren.textfromimages

interface OcrView {
    fun showLoading()
    fun hideLoading()
    fun showResult(ocrResult: ImageText)
    fun showError(message: String)
}

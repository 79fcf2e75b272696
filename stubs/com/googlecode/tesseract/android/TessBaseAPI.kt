// Stand-in for tess-two's TessBaseAPI (the Tesseract OCR engine for Android, whose native library
// can't run on this host): it hands the image to Debian's `tesseract` command and returns what it
// reads. Its trained data come from the installed tesseract-ocr packages, so datapath is not read.
package com.googlecode.tesseract.android

import android.graphics.Bitmap
import java.io.File

class TessBaseAPI {
    private var language: String? = null
    private var image: File? = null

    /** False when tesseract has no trained data for the language. */
    fun init(datapath: String, language: String): Boolean {
        if (language !in run("--list-langs").lines().drop(1)) return false
        this.language = language
        return true
    }

    /** Like the engine, it takes ARGB_8888 bitmaps only. */
    fun setImage(bitmap: Bitmap) {
        require(bitmap.config == Bitmap.Config.ARGB_8888) { "Bitmap config must be ARGB_8888" }
        image?.delete()
        image = File.createTempFile("ocr", ".png").also { file ->
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    fun getUTF8Text(): String {
        val lang = checkNotNull(language) { "TessBaseAPI is not initialized" }
        val file = checkNotNull(image) { "No image set" }
        return run(file.path, "stdout", "-l", lang)
    }

    fun end() {
        image?.delete()
        image = null
        language = null
    }

    private fun run(vararg args: String): String {
        val process = ProcessBuilder(listOf("tesseract") + args).start()
        val out = process.inputStream.bufferedReader().readText()
        val err = process.errorStream.bufferedReader().readText()
        if (process.waitFor() != 0) throw RuntimeException("tesseract failed: ${err.trim()}")
        return out
    }
}

/*
 * Lets the user pick and crop an image, shows it, runs text recognition on it through
 * OcrPresenter, and displays or copies the recognized text. onCreate creates the presenter and
 * wires both the image and the open button to startCropper. The cropper's answer arrives in
 * onActivityResult, which passes the cropped Uri to loadImage. loadImage builds a BackgroundTask
 * whose result callback hands the decoded bitmap to presenter.recognize. The activity is given to
 * OcrPresenter as its OcrView, and the content TextView holds the status or recognized text that
 * the copy button puts on the clipboard.
 */
package com.torriren.clipboard.TextBitmap

import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.background.task.async.BackgroundTask
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.torriren.clipboard.R
import com.torriren.textfromimages.ImageText
import com.torriren.textfromimages.OcrPresenter
import com.torriren.textfromimages.OcrView

import java.io.ByteArrayOutputStream

class TextBitmapImage : AppCompatActivity(), OcrView {

    private fun loadImage(uri: Uri) {
        // The cropped image is shown right away, before any decoding or recognition.
        findViewById<ImageView>(R.id.imageView).setImageURI(uri)
        // Decodes the picked image off the main thread, then hands it to the presenter
        object: BackgroundTask(){
            override fun doInBackground(): Any? {
                val stream = ByteArrayOutputStream()
                val photo = decodeBitmap(uri)
                // The JPEG bytes at quality 90 stay in the local stream; the value returned, and
                // so passed to onResult, is the decoded photo itself.
                photo.compress(Bitmap.CompressFormat.JPEG, 90, stream)
                return photo
            }

            override fun onPostExecute() {
                super.onPostExecute()
                // hideLoading is reached explicitly on the activity from inside the anonymous
                // task.
                this@TextBitmapImage.hideLoading()
            }

            override fun onPreExecute() {
                super.onPreExecute()
                showLoading()

            }

            override fun onResult(o: Any?) {
                super.onResult(o)
                // The cast holds because doInBackground returns a Bitmap; while presenter is null
                // the bitmap is dropped without recognition.
                presenter?.recognize(o as Bitmap)
            }
        }

    }

    @Suppress("DEPRECATION")
    private fun decodeBitmap(uri: Uri): Bitmap {
        // VERSION_CODES.P is API 28, where ImageDecoder is available; older releases use the
        // deprecated MediaStore call, hence the suppression.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val source = ImageDecoder.createSource(contentResolver, uri)
            ImageDecoder.decodeBitmap(source)
        } else {
            MediaStore.Images.Media.getBitmap(contentResolver, uri)
        }
    }
    /**
     * The cropped image comes back through onActivityResult and is only handled under
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private fun startCropper() {
        val opts = CropImage.activity()
        opts.setGuidelines(CropImageView.Guidelines.ON)
        opts.start(this)
    }
    private fun copyText(text: String) {
        // Below HONEYCOMB (API 11) only the legacy text clipboard exists; newer releases set a
        // plain-text ClipData labelled "Copied Text" as the primary clip.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            val clipboard =
                getSystemService(CLIPBOARD_SERVICE) as android.text.ClipboardManager
            clipboard.text = text
        } else {
            val clipboard =
                getSystemService(CLIPBOARD_SERVICE) as android.content.ClipboardManager
            val clip = ClipData.newPlainText("Copied Text", text)
            clipboard.setPrimaryClip(clip)
        }
    }
    private fun setupActionBar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.elevation = 0f
        supportActionBar?.title = "Image Text"
    }

    /**
     * Stays null until onCreate assigns it.
     */
    private var presenter: OcrPresenter? = null
    override fun showLoading() {
        // Clearing the text hides the previous result while a new recognition is pending.
        findViewById<TextView>(R.id.content).text = ""
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
    }

    override fun hideLoading() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    }

    override fun showResult(data: ImageText) {
        findViewById<ImageView>(R.id.imageView).setImageBitmap(data.bitmap)
        // An empty message is replaced by "No texts found!", so the copy button never copies blank
        // text after a result.
        findViewById<TextView>(R.id.content).text =  if (data.message == "") "No texts found!" else data.message
    }

    override fun showError(msg: String) {
        findViewById<TextView>(R.id.content).text = msg
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the cropper's request code is handled; every other code is ignored.
        when (requestCode) {
            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {

                val result = CropImage.getActivityResult(data)
                // Any exception thrown while reading the Uri or starting loadImage is reported as
                // "No texts found!" instead of crashing.
                if (resultCode == RESULT_OK) {
                    try {
                        val resultUri = result.uri
                        loadImage(resultUri)
                    } catch (e: Exception) {
                        findViewById<TextView>(R.id.content).text = "No texts found!"
                    }
                } else if (resultCode == 204) findViewById<TextView>(
                    R.id.content
                ).text = "No texts found!"
            }
            else -> {}
        }
    }

    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_bitmap_image)
        setupActionBar()
        // The presenter is created before the click listeners are set, so any crop started from
        // this screen finds it assigned.
        presenter = OcrPresenter(this, this)
        findViewById<ImageView>(R.id.imageView).setOnClickListener { startCropper() }
        findViewById<Button>(R.id.open).setOnClickListener { startCropper() }
        // Whatever the content view shows is copied, including status messages such as "No texts
        // found!".
        findViewById<Button>(R.id.copy).setOnClickListener {
            Toast.makeText(this, "Copied!", Toast.LENGTH_SHORT).show()
            val content = findViewById<TextView>(R.id.content).text.toString()
            copyText(content)
        }
    }

    /**
     * Every menu item, including the home-as-up arrow, leads back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }
}

// Stand-in for the image cropper (not served here): asks another app for an image and answers
// with request code 203; the picked image's uri comes back uncropped.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.net.Uri

object CropImage {
    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203

    @JvmStatic
    fun activity() = ActivityBuilder()

    @JvmStatic
    fun getActivityResult(data: Intent?) = ActivityResult(data?.data)

    class ActivityBuilder {
        var guidelines = CropImageView.Guidelines.ON_TOUCH
            private set

        fun setGuidelines(guidelines: CropImageView.Guidelines): ActivityBuilder {
            this.guidelines = guidelines
            return this
        }

        fun start(activity: Activity) {
            val pick = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            activity.startActivityForResult(pick, CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        }
    }

    /** uri throws when no image came back. */
    class ActivityResult(private val picked: Uri?) {
        val uri: Uri
            get() = picked ?: throw IllegalStateException("No image")
    }
}

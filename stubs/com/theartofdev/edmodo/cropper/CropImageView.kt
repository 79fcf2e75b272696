// Stand-in for the image cropper's view (the cropper is not served here): its guideline modes.
package com.theartofdev.edmodo.cropper

class CropImageView {
    enum class Guidelines { OFF, ON_TOUCH, ON }
}

// Stand-in for Android Image Cropper's CropImageView (the library is not served here): only the
// option values the app passes to CropImage.activity().
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines {
        ON
    }

    public enum CropShape {
        OVAL
    }
}

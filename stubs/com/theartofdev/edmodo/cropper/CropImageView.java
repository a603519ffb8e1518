// Stand-in for Android-Image-Cropper's CropImageView: only its Guidelines option (this stand-in draws no crop overlay).
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    private CropImageView() {
    }

    public enum Guidelines {
        ON
    }
}

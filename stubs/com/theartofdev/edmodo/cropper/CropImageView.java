// Stand-in for the Android Image Cropper library: only the Guidelines option enum (no view).
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    private CropImageView() {
    }

    public enum Guidelines { ON }
}

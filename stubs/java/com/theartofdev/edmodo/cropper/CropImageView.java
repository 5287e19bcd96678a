package com.theartofdev.edmodo.cropper;

/** Replacement for Android-Image-Cropper's view: only the guideline setting the app passes. */
public class CropImageView {

    public enum Guidelines { OFF, ON_TOUCH, ON }
}

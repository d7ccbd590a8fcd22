/*
 * Sets up the shared super-resolution base for text images by passing IMG_SR_TYPE_TXTIMAGE.
 */
package com.huawei.hiai.vision.image.sr;

import android.content.Context;

/**
 * Super-resolution of text images.
 */
public class TxtImageSuperResolution extends SuperResolutionBase {

    public TxtImageSuperResolution(Context context) {
        super(context, IMG_SR_TYPE_TXTIMAGE);
    }
}

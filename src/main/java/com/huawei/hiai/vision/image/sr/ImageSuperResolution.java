/*
 * Narrows the frame check for image super-resolution. Besides the null and pixel-limit checks, it
 * accepts a bitmap only if its longer edge is at most 800 px and its shorter edge is at most 600
 * px, in either orientation.
 */
package com.huawei.hiai.vision.image.sr;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.huawei.hiai.vision.visionkit.common.Frame;

public class ImageSuperResolution extends SuperResolutionBase {
    private static final int MAX_LONG_EDGE = 800;
    private static final int MAX_SHORT_EDGE = 600;
    private static final String TAG = "ImageSuperResolution";
    private static final boolean DEBUG = true;

    public ImageSuperResolution(Context context) {
        // IMG_SR_TYPE_IMAGE makes the base send the configuration with each request.
        super(context, IMG_SR_TYPE_IMAGE);
    }

    @Override
    public int checkFrame(Frame frame) {
        // A null frame or bitmap gives 201 before any size is read.
        if (frame == null || frame.getBitmap() == null) {
            Log.e(TAG, "Input frame or bitmap is null");
            return 201;
        } else {
            Bitmap bmp = frame.getBitmap();
            // The total pixel count is checked against getPicelLimit before the edge limits.
            if (bmp.getHeight() * bmp.getWidth() > getPicelLimit()) {
                Log.e(TAG, "Image is too large than " + getPicelLimit());
                return 200;
            } else {
                int w = bmp.getWidth();
                int h = bmp.getHeight();
                int longEdge = w;
                int shortEdge = h;
                // Ordering the edges makes orientation irrelevant: a 600 x 800 bitmap becomes long
                // 800, short 600 and passes, while a 700 x 700 bitmap fails because its short edge
                // exceeds 600.
                if (w < h) {
                    longEdge = h;
                    shortEdge = w;
                }

                if (longEdge <= MAX_LONG_EDGE && shortEdge <= MAX_SHORT_EDGE) {
                    return 210;
                } else {
                    Log.e(TAG, "Too big image, the longer edge must be shorter than 800 px, and the shorter edge must be shorter than 600 px.");
                    return 200;
                }
            }
        }
    }
}

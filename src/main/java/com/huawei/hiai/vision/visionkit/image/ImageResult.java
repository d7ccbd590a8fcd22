/*
 * Pairs an output Bitmap with an integer result code in one mutable holder. Both fields are set
 * through the two-argument constructor or the setters, with no checks on either value.
 */
package com.huawei.hiai.vision.visionkit.image;

import android.graphics.Bitmap;

/**
 * Result of the service.
 *
 */
public class ImageResult {
    /**
     * Stays -1 when the no-argument constructor is used and setResultCode is never called; the
     * bitmap then stays null.
     */
    private int mResultCode = -1;
    private Bitmap mBitmap;

    public ImageResult() {
    }

    /**
     * Initialize ImageResult.
     *
     * @param bitmap Bitmap
     * @param resultCode ResultCode
     */
    public ImageResult(Bitmap bitmap, int resultCode) {
        mBitmap = bitmap;
        mResultCode = resultCode;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}

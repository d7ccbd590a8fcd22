package com.huawei.hiai.vision.visionkit.internal;

import android.graphics.Bitmap;

/**
 * What the vision service answers: a JSON payload and, for image results, a bitmap.
 */
public class AnnotateResult {
    /**
     * Both are set once in the constructor, and the getters return these same objects.
     */
    private String mResult;
    private Bitmap mBitmap;

    public AnnotateResult(String result, Bitmap bitmap) {
        mResult = result;
        mBitmap = bitmap;
    }

    public String getResult() {
        return mResult;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}

/*
 * Holds one decoded barcode; Gson fills mRawValue from the JSON field "rawValue".
 */
package com.huawei.hiai.vision.visionkit.barcode;

import com.google.gson.annotations.SerializedName;

/**
 * One decoded barcode.
 */
public class Barcode {
    @SerializedName("rawValue")
    private String mRawValue;

    public String getRawValue() {
        return mRawValue;
    }
}

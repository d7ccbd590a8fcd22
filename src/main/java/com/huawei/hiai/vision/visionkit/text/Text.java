/*
 * Holds recognised text, filled by Gson from the JSON field "value".
 */
package com.huawei.hiai.vision.visionkit.text;

import com.google.gson.annotations.SerializedName;

/**
 * Recognised text.
 */
public class Text {
    @SerializedName("value")
    private String mValue;

    public String getValue() {
        return mValue;
    }
}

/*
 * Holds one label id and its probability, mapped by Gson to the JSON keys "labelId" and
 * "probability"; Label keeps a list of these.
 */
package com.huawei.hiai.vision.visionkit.image.detector;

import com.google.gson.annotations.SerializedName;

/**
 * LabelContent.
 *
 */
public class LabelContent {
    /**
     * Both fields start at -1 until they are set or filled from JSON.
     */
    @SerializedName("labelId")
    private int mLabelId = -1;

    @SerializedName("probability")
    private float mProbability = -1;

    public void setLabelId(int labelId) {
        mLabelId = labelId;
    }

    public int getLabelId() {
        return mLabelId;
    }

    public void setProbability(float probability) {
        mProbability = probability;
    }

    public float getProbability() {
        return mProbability;
    }
}

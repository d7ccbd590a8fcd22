/*
 * Holds one float score that Gson maps to and from the JSON key "score"; it is 0 until set.
 */
package com.huawei.hiai.vision.visionkit.image.detector;

import com.google.gson.annotations.SerializedName;

/**
 * AestheticsScore.
 *
 */
public class AestheticsScore {
    @SerializedName("score")
    private float mScore = 0;

    public void setScore(float score) {
        mScore = score;
    }

    public float getScore() {
        return mScore;
    }
}

/*
 * Holds a head pose label and its confidence, read by Gson from "headpose" and "confidence". They
 * default to 0 and 0.0 when the keys are absent.
 */
package com.huawei.hiai.vision.visionkit.face;

import com.google.gson.annotations.SerializedName;

/**
 * 人头姿态检测结果类：包含人头姿态标签、置信度
 *
 */
public class HeadPoseResult {

    @SerializedName("headpose")
    private int headpose = 0;

    @SerializedName("confidence")
    private float confidence = 0.0f;

    public int getHeadpose() {
        return headpose;
    }

    public void setHeadpose(int headpose) {
        this.headpose = headpose;
    }

    public float getConfidence() {
        return confidence;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }
}

/*
 * Holds an upscale factor and a quality level, mapped by Gson to the JSON keys "scale" and
 * "quality". The no-argument constructor and the no-argument setters fall back to SISR_SCALE_1X
 * and SISR_QUALITY_HIGH. The other constructor and setters accept any value without checks.
 */
package com.huawei.hiai.vision.visionkit.image.sr;

import com.google.gson.annotations.SerializedName;

/**
 * SuperResolutionConfiguration.
 *
 */
public class SuperResolutionConfiguration {
    /**
     * SISR_SCALE_1X.
     */
    public static final float SISR_SCALE_1X = 1.0f;

    /**
     * SISR_SCALE_3X.
     */
    public static final float SISR_SCALE_3X = 3.0f;

    /**
     * SISR_QUALITY_LOW.
     */
    public static final int SISR_QUALITY_LOW = 10;

    /**
     * SISR_QUALITY_MEDIUM.
     */
    public static final int SISR_QUALITY_MEDIUM = 20;

    /**
     * SISR_QUALITY_HIGH.
     */
    public static final int SISR_QUALITY_HIGH = 30;

    /**
     * KEY_SISR_PARAMETERS.
     */
    public static final String KEY_SISR_PARAMETERS = "sisrParameters";

    @SerializedName("scale")
    private float mScale;

    @SerializedName("quality")
    private int mQuality;

    /**
     * Defaults are 1x scale (1.0f) and high quality (30).
     */
    public SuperResolutionConfiguration() {
        mScale = SISR_SCALE_1X;
        mQuality = SISR_QUALITY_HIGH;
    }

    public SuperResolutionConfiguration(float scale, int quality) {
        mScale = scale;
        mQuality = quality;
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    /**
     * Resets the scale to SISR_SCALE_1X (1.0) rather than leaving it unchanged; quality has a
     * matching reset below.
     */
    public void setScale() {
        mScale = SISR_SCALE_1X;
    }

    public int getQuality() {
        return mQuality;
    }

    public void setQuality(int quality) {
        mQuality = quality;
    }

    /**
     * Restores the constructor default, SISR_QUALITY_HIGH (30).
     */
    public void setQuality() {
        mQuality = SISR_QUALITY_HIGH;
    }
}

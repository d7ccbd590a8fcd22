/*
 * Holds a segmentation type meant to take TYPE_PORTRAIT or TYPE_SEMANTIC. The setter stores any
 * int without checking it.
 */
package com.huawei.hiai.vision.visionkit.image.segmentation;

/**
 * SegmentationConfiguration.
 *
 */
public class SegmentationConfiguration {
    /**
     * TYPE_PORTRAIT.
     */
    public static final int TYPE_PORTRAIT = 0;

    /**
     * TYPE_SEMANTIC.
     */
    public static final int TYPE_SEMANTIC = 1;


    /**
     * Package-private, with no Gson name; it is -1 until set, which matches neither constant.
     */
    int mSegmentationType = -1;

    public void setSegmentationType(int segmentationType) {
        mSegmentationType = segmentationType;
    }

    public int getSegmentationType() {
        return mSegmentationType;
    }
}

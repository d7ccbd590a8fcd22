/*
 * Holds a category id, its probability and a list of LabelContent entries. Each is filled by
 * setters or by Gson from the JSON keys "category", "categoryProbability" and "labelContent".
 */
package com.huawei.hiai.vision.visionkit.image.detector;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Label.
 *
 */
public class Label {
    /**
     * Starts at -1, as does the probability, until set. The content list starts null, so callers
     * must check it before iterating.
     */
    @SerializedName("category")
    private int mCategory = -1;

    @SerializedName("categoryProbability")
    private float mCategoryProbability = -1;

    @SerializedName("labelContent")
    private List<LabelContent> mLabelContents = null;

    public int getCategory() {
        return mCategory;
    }

    public void setCategory(int category) {
        mCategory = category;
    }

    public float getCategoryProbability() {
        return mCategoryProbability;
    }

    public void setCategoryProbability(float categoryProbability) {
        mCategoryProbability = categoryProbability;
    }

    public List<LabelContent> getLabelContent() {
        return mLabelContents;
    }

    public void setLabelContent(List<LabelContent> labelContents) {
        mLabelContents = labelContents;
    }
}

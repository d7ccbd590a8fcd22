/*
 * Holds the result of comparing two faces: a same-person flag, a score and one bounding box per
 * face, bound to JSON keys for Gson. The constructors and setters assign fields only.
 */
package com.huawei.hiai.vision.visionkit.face;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.vision.visionkit.common.BoundingBox;

/**
 * 人脸比对结果：包含是否为同一个人的判断、相似度分、人脸边框等
 */
public class FaceCompareResult {
    /**
     * 人脸比对结果：是否为同一个人
     */
    @SerializedName("isSamePerson")
    private boolean isSamePerson;

    /**
     * 人脸比对分数
     */
    @SerializedName("score")
    private float mScore;

    /**
     * 人脸边框1
     */
    @SerializedName("faceRect1")
    private BoundingBox mFaceRect1;

    /**
     * 人脸边框2
     */
    @SerializedName("faceRect2")
    private BoundingBox mFaceRect2;

    /**
     * Gson uses this constructor, so absent keys leave false, 0 and null boxes.
     */
    public FaceCompareResult() {
    }

    public FaceCompareResult(boolean isSamePerson) {
        this.isSamePerson = isSamePerson;
    }

    public FaceCompareResult(boolean isSamePerson, float score) {
        this.isSamePerson = isSamePerson;
        mScore = score;
    }

    /**
     * setSocre and getSocre access mScore, the field serialized under "score".
     */
    public void setSocre(float socre) {
        this.mScore = socre;
    }

    public float getSocre() {
        return mScore;
    }

    public void setSamePerson( boolean samePerson) {
        this. isSamePerson = samePerson;
    }

    public boolean isSamePerson() {
        return isSamePerson;
    }

    public void setFaceRect2(BoundingBox faceRect2) {
        this.mFaceRect2 = faceRect2;
    }

    public BoundingBox getFaceRect2() {
        return mFaceRect2;
    }

    public void setFaceRect1(BoundingBox faceRect1) {
        this.mFaceRect1 = faceRect1;
    }

    public BoundingBox getFaceRect1() {
        return mFaceRect1;
    }
}

/*
 * Holds one detected face as Gson fills it from JSON: id, confidence, bounding box, landmark list
 * and yaw, pitch and roll angles, each bound to a key by @SerializedName. Gson builds it through
 * the implicit no-argument constructor, so a key missing from the JSON leaves the initializer
 * default. That is -1 for the id, probability and angles, and null for the box and landmarks. The
 * accessors read and write the fields directly, with no checks.
 */
package com.huawei.hiai.vision.visionkit.face;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.vision.visionkit.common.BoundingBox;

import java.util.List;

public class Face {
    /**
     * 人脸ID
     */
    @SerializedName("id")
    private int mId = -1;

    /**
     * 人脸置信度
     */
    @SerializedName("probability")
    private float mProbability = -1.0F;

    /**
     * 人脸边框
     */
    @SerializedName("faceRect")
    private BoundingBox mFaceRect = null;

    /**
     * 人脸关键点序列
     */
    @SerializedName("landmarks")
    private List<FaceLandmark> mLandmarks = null;

    /**
     * 人脸脸部绕中枢轴的旋转角
     */
    @SerializedName("yaw")
    private float mYaw = -1.0F;

    /**
     * 人脸沿水平轴旋转的角度
     */
    @SerializedName("pitch")
    private float mPitch = -1.0F;

    /**
     * 人脸环绕底轴旋转的角度
     */
    @SerializedName("roll")
    private float mRoll = -1.0F;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public float getProbability() {
        return mProbability;
    }

    public void setProbability(float probability) {
        mProbability = probability;
    }

    public BoundingBox getFaceRect() {
        return mFaceRect;
    }

    public void setFaceRect(BoundingBox faceRect) {
        mFaceRect = faceRect;
    }

    /**
     * Returns the stored list itself, which is null when the JSON had no "landmarks" key.
     */
    public List<FaceLandmark> getLandmarks() {
        return mLandmarks;
    }

    public void setLandmarks(List<FaceLandmark> landmarks) {
        mLandmarks = landmarks;
    }

    public float getYaw() {
        return mYaw;
    }

    public void setYaw(float yaw) {
        mYaw = yaw;
    }

    public float getPitch() {
        return mPitch;
    }

    public void setPitch(float pitch) {
        mPitch = pitch;
    }

    public float getRoll() {
        return mRoll;
    }

    public void setRoll(float roll) {
        mRoll = roll;
    }
}

/*
 * Holds one detection setting, the maximum face count, which Gson writes under the key "typeList"
 * and which defaults to 0.
 */
package com.huawei.hiai.vision.visionkit.face;

import com.google.gson.annotations.SerializedName;

/**
 * 人脸检测参数类
 */
public class FaceConfiguration {

    /**
     * 检测的人脸个数
     */
    @SerializedName("typeList")
    private int mMaxFaceNum = 0;

    /**
     * 获取检测的人脸个数
     *
     * @return 人脸个数
     *
     */
    public int getMaxFaceNum() {
        return mMaxFaceNum;
    }

    /**
     * 设置检测的人脸个数
     *
     * @param maxFaceNum 人脸个数
     *
     */
    public void setMaxFaceNum(int maxFaceNum) {
        this.mMaxFaceNum = maxFaceNum;
    }

}

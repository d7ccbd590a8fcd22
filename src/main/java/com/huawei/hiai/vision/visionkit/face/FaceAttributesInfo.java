package com.huawei.hiai.vision.visionkit.face;

import com.google.gson.annotations.SerializedName;

/**
 * Internal class describing attributes of face
 *
 * 人脸属性类
 */
public class FaceAttributesInfo {
    /**
     * 性别
     */
    @SerializedName("sex")
    private String mSex;

    /**
     * Returns null when the JSON had no "sex" key.
     */
    public String getSex() {
        return mSex;
    }

    public void setSex(String sex) {
        mSex = sex;
    }

}

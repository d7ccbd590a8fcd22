/*
 * Holds one facial landmark as read by Gson. It has a type code and both an integer and a float
 * position, each possibly null when absent from the JSON. mType starts as NOT_DEFINED until JSON
 * or setType supplies one of the constants below.
 */
package com.huawei.hiai.vision.visionkit.face;

import android.graphics.Point;
import android.graphics.PointF;

import com.google.gson.annotations.SerializedName;

public class FaceLandmark {
    @SerializedName("type")
    private int mType = NOT_DEFINED;

    @SerializedName("position")
    private Point mPosition;

    @SerializedName("positionF")
    private PointF mPositionF;

    /**
     * The values mType can take: -1 as the default, and 0 to 4 for the named points.
     */
    public static final int NOT_DEFINED = -1;

    public static final int  LEFT_EYE = 0;

    public static final int RIGHT_EYE = 1;

    public static final int NOSE_BASE = 2;

    public static final int LEFT_MOUTH_CORNER = 3;

    public static final int RIGHT_MOUTH_CORNER = 4;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public Point getPosition() {
        return mPosition;
    }

    public void setPosition(Point position) {
        mPosition = position;
    }

    public PointF getPositionF() {
        return mPositionF;
    }

    public void setPositionF(PointF position) {
        mPositionF = position;
    }

}

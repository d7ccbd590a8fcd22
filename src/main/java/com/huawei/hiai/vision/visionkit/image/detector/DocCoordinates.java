/*
 * Holds four corner Points that Gson maps to the JSON keys "top_left", "top_right", "bottom_left"
 * and "bottom_right". Each getter returns the stored Point reference itself, so changes made to it
 * show through this object.
 */
package com.huawei.hiai.vision.visionkit.image.detector;

import android.graphics.Point;

import com.google.gson.annotations.SerializedName;

/**
 * DocCoordinates.
 *
 */
public class DocCoordinates {
    @SerializedName("top_left")
    private Point mTopLeft;

    @SerializedName("top_right")
    private Point mTopRight;

    @SerializedName("bottom_left")
    private Point mBottomLeft;

    @SerializedName("bottom_right")
    private Point mBottomRight;

    /**
     * Stores the corners as given, with no null or order check; the class has no setters.
     */
    public DocCoordinates(Point topLeft, Point topRight, Point bottomLeft, Point bottomRight) {
        mTopLeft = topLeft;
        mTopRight = topRight;
        mBottomLeft = bottomLeft;
        mBottomRight = bottomRight;
    }

    public Point getTopLeftCoordinate() {
        return mTopLeft;
    }

    public Point getTopRightCoordinate() {
        return mTopRight;
    }

    public Point getBottomLeftCoordinate() {
        return mBottomLeft;
    }

    public Point getBottomRightCoordinate() {
        return mBottomRight;
    }
}

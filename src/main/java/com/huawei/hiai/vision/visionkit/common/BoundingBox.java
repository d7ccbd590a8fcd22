package com.huawei.hiai.vision.visionkit.common;

/**
 * A face rectangle in pixels, as the service's "faceRect" gives it.
 */
public class BoundingBox {
    /**
     * Edges are inclusive: a face drawn over columns 40 to 139 reports left 40 and right 139.
     */
    public int left;
    public int top;
    public int right;
    public int bottom;
}

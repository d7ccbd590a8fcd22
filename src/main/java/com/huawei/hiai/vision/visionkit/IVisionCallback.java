package com.huawei.hiai.vision.visionkit;

/**
 * Callback handed to the vision service with each detect call.
 */
public interface IVisionCallback {
}

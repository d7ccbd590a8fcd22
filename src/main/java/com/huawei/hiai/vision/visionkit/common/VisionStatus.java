package com.huawei.hiai.vision.visionkit.common;

/**
 * Outcome of starting or stopping an engine.
 */
public enum VisionStatus {
    /**
     * Errors are split into lost binding, unsupported engine and anything else.
     */
    STATUS_OK,
    STATUS_ERROR_DISCONNECTED,
    STATUS_ERROR_UNKNOWN,
    STATUS_ERROR_UNSUPPORTED
}

package com.huawei.hiai.vision.common;

/**
 * Told when the vision service is bound or lost.
 */
public interface ConnectionCallback {
    /**
     * In the tests this has already run by the time VisionBase.init returns.
     */
    void onServiceConnect();

    void onServiceDisconnect();
}

package com.huawei.hiai.common;

/**
 * Unchecked error of the HiAI SDK, made from a result code (see Utils.resultCodes) or a message.
 */
public class AIRuntimeException extends RuntimeException {

    /**
     * The message holds only the number. Utils.getErrorReason turns codes into text.
     */
    public AIRuntimeException(int errorCode) {
        super("HiAI error code " + errorCode);
    }

    public AIRuntimeException(String message) {
        super(message);
    }
}

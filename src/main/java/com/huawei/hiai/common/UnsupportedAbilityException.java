package com.huawei.hiai.common;

/**
 * Thrown by the vision service when it cannot start the engine type it is asked for.
 */
public class UnsupportedAbilityException extends RuntimeException {
    /**
     * Unchecked, so callers of the vision API are not forced to catch it.
     */
    public UnsupportedAbilityException(String message) {
        super(message);
    }
}

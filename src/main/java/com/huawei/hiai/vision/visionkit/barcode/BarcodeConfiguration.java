package com.huawei.hiai.vision.visionkit.barcode;

/**
 * Barcode detection parameters, sent to the service as JSON.
 */
public class BarcodeConfiguration {
}

package com.huawei.hiai.vision.visionkit.barcode;

/**
 * Barcode detection parameters, sent to the service as JSON; the defaults ask for every format.
 */
public class BarcodeConfiguration {
}

package com.huawei.hiai.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.VisionStatus;
import com.huawei.hiai.vision.visionkit.image.ImageResult;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

/**
 * FaceParsing class include face parsing function. <br>
 *
 */
public class FaceParsing extends VisionBase {

    private static final boolean DEBUG = true;

    private static final String TAG = "FaceParsing";

    // Image max pixel limitation
    private static final int MAX_SIZE = 1680 * 7500;

    // Min Height or Width
    private static final int MIN_HEIGHT = 64;

    private static final int MIN_WIDTH = 64;

    @Override
    public int getEngineType() {
        // Engine type used for engine start/stop and as the request's detect type.
        return 131089;
    }

    /**
     * Creates a FaceParsing instance.
     *
     * @param context The context of the application or activity
     */
    public FaceParsing(Context context) {
        super(context);
    }

    /**
     * doFaceParsing face parsing, result is an image<br>
     *
     * @param frame
     * @param callback
     * @return ImageResult
     */
    public ImageResult doFaceParsing(Frame frame, IVisionCallback callback) {

        if (DEBUG)
            Log.d(TAG, "detect");

        checkThread();

        int returnCode = checkFrame(frame);
        if (returnCode != 210) {
            // Validation failures come back as an image result with no bitmap, carrying the
            // checkFrame code of 201 or 200.
            return new ImageResult(null, returnCode);
        }

        VisionStatus status = prepare();
        if (VisionStatus.STATUS_OK != status) {
            if (VisionStatus.STATUS_ERROR_DISCONNECTED == status) {
                // 521 means the service connection was lost; other prepare failures give -1.
                returnCode = 521;
            } else {
                returnCode = -1;
            }
            Log.e(TAG, "Can't start engine, try restart app, status " + returnCode);
            return new ImageResult(null, returnCode);
        }

        try {
            Feature feature = new Feature();
            feature.addDetectType(getEngineType());
            Bitmap bitmap = frame.getBitmap();
            AnnotateResult result = service.visionDetectImage(bitmap, feature, callback);
            // The code is taken from the JSON "resultCode"; an empty payload counts as success
            // only when a bitmap came back.
            return buildImageResult(result);

        } catch (RemoteException e) {
            // A remote failure is reported with the same 521 code as a lost connection at prepare
            // time.
            return new ImageResult(null, 521);
        }
    }

    /**
     * return max pixel limitation for face parsing.
     *
     * @return max pixel limitation for face parsing;
     */
    @Override
    protected int getPicelLimit() {
        // 1680 * 7500 = 12,600,000 pixels maximum for face parsing input.
        return MAX_SIZE;
    }

    /**
     * check input frame
     *
     * @param frame
     * @return 210 if frame valid, otherwise an error code
     */
    @Override
    public int checkFrame(Frame frame) {
        int returnCode = super.checkFrame(frame);
        if (returnCode != 210) {
            return returnCode;
        }

        // Images smaller than 64 on either side are rejected with code 200.
        if (frame.getBitmap().getHeight() < MIN_HEIGHT ||
            frame.getBitmap().getWidth() < MIN_WIDTH) {
            Log.e(TAG, "check input: input image width or height < 64");
            return 200;
        }

        return 210;
    }
}

package com.huawei.hiai.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.VisionStatus;
import com.huawei.hiai.vision.visionkit.face.FaceAttributesInfo;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FaceAttributesDetector class include face attributes detect function. <br>
 *
 */
public class FaceAttributesDetector extends VisionBase {

    private static final boolean DEBUG = true;

    private static final String TAG = "FaceAttributesDetector";

    // Image max pixel limitation
    private static final int MAX_SIZE = 1680 * 7500;

    // Min Height or Width
    private static final int MIN_HEIGHT = 64;

    private static final int MIN_WIDTH = 64;

    @Override
    public int getEngineType() {
        // Engine type sent to the service both to start/stop the engine and as the detect type in
        // the request.
        return 131090;
    }

    /**
     * Creates a FaceAttributesDetector instance.
     *
     * @param context The context of the application or activity
     */
    public FaceAttributesDetector(Context context) {
        super(context);
    }

    /**
     * detectFaceAttributes face attributes detect, result is JSONObject<br>
     *
     * @param frame The image to detect, format is Frame
     * @param callback
     * @return JSONObject
     * <p>
     *     <pre>
     *     <br>
     *         {"face_attributes": {
     *             "angle": {
     *                 "pitch": 0, "yaw": 1, "roll": 352 },
     *                 "rect": { "left": 137, "top": 339, "right": 314,
     *                     "bottom": 627 }
     *             "attributes": {
     *                 "age": 25, "beauty": 0, "emotion": { "positon": 1,
     *                     "rate":0.819093 }, "gender": { "positon": 1,"rate": 0.999968 }, "glasses": { "positon": 0, "rate": 0.999991 }
     *          }
     *      }</pre>
     */
    public JSONObject detectFaceAttributes(Frame frame, IVisionCallback callback) {

        if (DEBUG)
            Log.d(TAG, "detectFaceAttributes");

        checkThread();

        // The overridden checkFrame adds the 64-pixel minimum on top of the base null and size
        // checks.
        int returnCode = checkFrame(frame);
        if (returnCode != 210) {
            return assemblerResultCode(returnCode);
        }

        // The engine is started on every call; a concurrent release() on the same engine type can
        // stop it before the request below runs.
        VisionStatus status = prepare();
        if (VisionStatus.STATUS_OK != status) {
            // 521 marks a lost service connection; any other prepare failure becomes -1.
            if (VisionStatus.STATUS_ERROR_DISCONNECTED == status) {
                returnCode = 521;
            } else {
                returnCode = -1;
            }
            Log.e(TAG, "Can't start engine, try restart app, status " + returnCode);
            return assemblerResultCode(returnCode);
        }

        try {
            Feature feature = new Feature();
            feature.addDetectType(getEngineType());
            Bitmap bitmap = frame.getBitmap();
            AnnotateResult result = service.visionDetectImage(bitmap, feature, callback);
            // A null result or null payload falls through to the generic 101 code at the end.
            if (result == null || result.getResult() == null) {
                Log.e(TAG, "detect error: result is null");
            } else {
                // On success the service JSON is returned unchanged, so it has no "resultCode" key
                // unless the service adds one.
                return new JSONObject(result.getResult());
            }

        } catch (RemoteException e) {
            Log.e(TAG, "detect error: " + e.getMessage());
        } catch (JSONException e) {
            Log.e(TAG, "convert json error: " + e.getMessage());
        }

        // 101 covers remote errors, unparsable JSON and empty results alike.
        return assemblerResultCode(101);
    }

    /**
     * return max pixel limitation for face attributes detection.
     *
     * @return max pixel limitation for face attributes detection;
     */
    @Override
    protected int getPicelLimit() {
        // 1680 * 7500 = 12,600,000 pixels, stricter than the base limit of 20,000,000.
        return MAX_SIZE;
    }

    /**
     * Get face attributes result,parse from JSONObject
     *
     * @param object
     * @return FaceAttributesInfo
     */
    public FaceAttributesInfo convertResult(final JSONObject object) {
        if (object == null) {
            Log.e(TAG, "convertResult object is null ");
            return null;
        }
        // The object returned by detectFaceAttributes on failure holds only "resultCode", so this
        // branch returns null for it.
        if (!object.has("face_attributes")) {
            Log.e(TAG, "convertResult no docdetect result ");
            return null;
        }

        Gson gson = new Gson();
        String result;
        try {
            // The nested object is read back as a JSON string so Gson can map it onto
            // FaceAttributesInfo.
            result = object.getString("face_attributes");
            FaceAttributesInfo info = gson.fromJson(result, FaceAttributesInfo.class);
            return info;
        } catch (JSONException e) {
            Log.e(TAG, "convertResult json error: " + e.getMessage());
        }

        return null;
    }

    /**
     * check input frame
     *
     * @param frame
     * @return 210 if frame valid, otherwise an error code
     */
    @Override
    public int checkFrame(Frame frame) {
        // Base checks run first; their 201 or 200 result is passed on unchanged.
        int returnCode = super.checkFrame(frame);
        if (returnCode != 210) {
            return returnCode;
        }

        // Both sides must be at least 64, so 64x64 passes and 63x1000 is rejected with code 200.
        if (frame.getBitmap().getHeight() < MIN_HEIGHT ||
            frame.getBitmap().getWidth() < MIN_WIDTH) {
            Log.e(TAG, "check input: input image width or height < 64");
            return 200;
        }

        return 210;
    }
}

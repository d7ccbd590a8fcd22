/*
 * Compares the faces in two frames through the shared vision service and turns the service's JSON
 * reply into a FaceCompareResult. faceCompare checks both frames with the inherited checkFrame
 * (null bitmap and pixel limit), starts the engine with prepare, and then sends both bitmaps with
 * a Feature tagged with this class's engine type. Any failure comes back as a JSONObject holding
 * only "resultCode", and convertResult reads the "faceCompare" part of a successful reply with
 * Gson. Calls must run off the main thread, and prepare gets the service from the manager stored
 * by VisionBase.init, so init has to run first.
 */
package com.huawei.hiai.vision.face;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.VisionStatus;
import com.huawei.hiai.vision.visionkit.face.FaceCompareResult;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FaceComparator class include face compare detect function. <br>
 *
 */
public class FaceComparator extends VisionBase {
    private static final String TAG = "FaceComparator";

    private final static boolean debug = true;

    @Override
    public int getEngineType() {
        return 65538;
    }

    /**
     * Creates a FaceComparator instance.
     *
     * @param context The context of the application or activity
     */
    public FaceComparator(Context context) {
        super(context);
    }

    /**
     * Compare two different face image,if same person,return true.<br>
     *
     * @param frame1   The first image to compare, format is Frame.
     * @param frame2   The second image to compare, format is Frame.
     * @param callback
     * @return JSONObject
     * <p>
     *     <pre>
     *     {"faceCompare": {
     *             "identical":true; //是否相同 true，false
     *             "rate":0.9999;//相似度
     *      }}</pre>
     */
    public JSONObject faceCompare(Frame frame1, Frame frame2, IVisionCallback callback) {
        if (debug)
            Log.d(TAG, "faceCompare");
        // checkThread throws AIRuntimeException on the main thread, so the blocking service call
        // below never runs there.
        checkThread();

        // frame1 is checked first, so if both frames are bad only frame1's code is reported (201
        // for a null frame or bitmap, 200 when it is over the pixel limit).
        int returnCode = checkFrame(frame1);
        if (returnCode != 210) {
            return assemblerResultCode(returnCode);
        }

        returnCode = checkFrame(frame2);
        if (returnCode != 210) {
            return assemblerResultCode(returnCode);
        }

        // prepare starts the engine on every call without reference counting, so a release() from
        // elsewhere stops it for this comparison too.
        VisionStatus status = prepare();
        if (VisionStatus.STATUS_OK != status) {
            // Only a disconnected service maps to 521; any other non-OK status maps to -1. For
            // example, STATUS_ERROR_UNSUPPORTED gives {"resultCode":-1}.
            if (VisionStatus.STATUS_ERROR_DISCONNECTED == status) {
                returnCode = 521;
            } else {
                returnCode = -1;
            }
            Log.e(TAG, "Can't start engine, try restart app, status " + returnCode);
            return assemblerResultCode(returnCode);
        }
        Feature feature = new Feature();
        feature.addDetectType(getEngineType());

        try {
            AnnotateResult result = service.visionCompareFace(frame1.getBitmap(), frame2.getBitmap(), feature, callback);
            // A null result, a null result string, a RemoteException or unparsable JSON all fall
            // through to resultCode 101.
            if (result != null && result.getResult() != null) {
                return new JSONObject(result.getResult());
            }
        } catch (RemoteException e) {
            Log.e(TAG, "faceCompare error: " + e.getMessage());
        } catch (JSONException e) {
            Log.e(TAG, "faceCompare json error: " + e.getMessage());
        }
        Log.d(TAG, "faceCompare result is null ");
        return assemblerResultCode(101);
    }

    /**
     * Get face comparesion result,parse from JSONObject
     *
     * @param object
     * @return FaceCompareResult
     */
    public FaceCompareResult convertResult(final JSONObject object) {
        if (object == null) {
            Log.e(TAG, "convertResult object is null ");
            return null;
        }
        // An error object built by assemblerResultCode has no "faceCompare" key, so convertResult
        // returns null for it as well as for null input.
        if (!object.has("faceCompare")) {
            Log.e(TAG, "convertResult no face compare result ");
            return null;
        }

        Gson gson = new Gson();
        String result;
        try {
            // getString returns the nested object as JSON text, which Gson then maps onto
            // FaceCompareResult.
            result = object.getString("faceCompare");
            if (result != null) {
                FaceCompareResult info = gson.fromJson(result, FaceCompareResult.class);
                return info;
            } else {
                Log.d(TAG, "There is result for face compare!!! ");
            }
        } catch (JSONException e) {
            Log.e(TAG, "get json string error: " + e.getMessage());
        }
        return null;
    }
}

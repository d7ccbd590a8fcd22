/*
 * Checks that a frame holds a 640 by 480 bitmap, sends that bitmap to the vision service for
 * head-pose detection, and turns the reply into a HeadPoseResult. detect runs checkFrame, then
 * prepare, then the remote call. It returns either the service's JSON or a failure code wrapped by
 * assemblerResultCode. convertResult then reads the "headposevl" entry of that JSON with Gson.
 */
package com.huawei.hiai.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.VisionStatus;
import com.huawei.hiai.vision.visionkit.face.HeadPoseResult;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadposeDetector extends VisionBase {

    // mRequiredWidth, mRequiredHeight are the only accepted image size.
    private static final boolean DEBUG = true;

    private static final String TAG = "HeadposeDetector";

    private static final int mRequiredWidth = 640;

    private static final int mRequiredHeight = 480;

    public HeadposeDetector(Context context) {
        super(context);
    }

    /**
     * detect adds this same value to its Feature, so the two must stay equal.
     */
    @Override
    public int getEngineType() {
        return 65539;
    }

    public JSONObject detect(final Frame frame, IVisionCallback cb) {
        Log.d(TAG, "headpose detector");
        checkThread();
        int frameCheckResult = checkFrame(frame);
        // checkFrame returns 210 on success. Any other code is passed back unchanged, and prepare
        // is not called for a rejected frame.
        if (frameCheckResult != 210) {
            return assemblerResultCode(frameCheckResult);
        }

        VisionStatus status = prepare();
        if (VisionStatus.STATUS_OK != status) {
            // Every non-OK status is reported as -1, except STATUS_ERROR_DISCONNECTED, which maps
            // to 521.
            int code = -1;
            if (VisionStatus.STATUS_ERROR_DISCONNECTED == status) {
                code = 521;
            }
            Log.e(TAG, "Can't start engine, try restart app, status " + code);
            return assemblerResultCode(code);
        }

        AnnotateResult annotateResult = null;
        Feature feature = new Feature();
        feature.addDetectType(65539);
        try {
            // A null reply, or a reply with no result string, is reported as 101.
            annotateResult = service.visionDetectFaces(frame.getBitmap(), feature, cb);
            if (annotateResult == null || annotateResult.getResult() == null) {
                Log.e(TAG, "get null result from service");
                return assemblerResultCode(101);
            }
            return new JSONObject(annotateResult.getResult());
        } catch (RemoteException ex) {
            Log.e(TAG, "detect error: " + ex.getMessage());
        } catch (JSONException ex) {
            Log.e(TAG, "convert json error: " + ex.getMessage());
        }
        // Reached when the remote call throws RemoteException or the result string is not valid
        // JSON; both cases report 101.
        return assemblerResultCode(101);
    }

    /**
     * Takes detect's output and returns null in three cases: the input is null, it lacks
     * "headposevl" (as a result-code object does), or reading that entry throws JSONException.
     */
    public HeadPoseResult convertResult(JSONObject result) {
        if (result == null) {
            Log.e(TAG, "JSONObject is null");
            return null;
        }
        if (!result.has("headposevl")) {
            Log.e(TAG, "convertResult no head pose result ");
            return null;
        }

        HeadPoseResult headposeResults = null;
        Gson gson = new Gson();
        String headpose = "";

        try {
            headpose = result.getString("headposevl");
            if (headpose != null) {
                // The anonymous TypeToken subclass hands Gson the HeadPoseResult type to build.
                headposeResults = gson.fromJson(headpose, new TypeToken<HeadPoseResult>() {
                }.getType());
            } else {
                Log.d(TAG, "There is no headpose in the object(result)");
            }
        } catch (JSONException je) {
            Log.e(TAG, "get json string error: " + je.getMessage());
        }
        return headposeResults;
    }

    /**
     * Returns 201 for a missing frame or bitmap, 200 for a wrong size, and 210 otherwise.
     */
    @Override
    public int checkFrame(Frame frame) {
        // intact validation
        if (null == frame || null == frame.getBitmap()) {
            Log.e(TAG, "Input frame or bitmap is null");
            return 201;
        }

        Bitmap bitmap = frame.getBitmap();
        int iHeight = bitmap.getHeight();
        int iWidth = bitmap.getWidth();

        // max resolution validation
        if (iHeight * iWidth > getPicelLimit()) {
            Log.e(TAG, "Image is too large than " + getPicelLimit());
            return 200;
        }
        // Width and height are compared separately, so a portrait 480x640 bitmap is rejected even
        // though its 307200 pixels match the required count.
        if (iHeight != mRequiredHeight || iWidth != mRequiredWidth) {
            Log.e(TAG, String
                    .format("Input illegal, width = %d, height = %d, but the required width = %d, height = %d",
                            iWidth, iHeight, mRequiredWidth, mRequiredHeight));
            return 200;
        }
        return 210;

    }

}

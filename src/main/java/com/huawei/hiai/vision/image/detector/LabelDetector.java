/*
 * detect passes a frame through checkFrame, prepare and the remote image call. It returns the
 * service's JSON or a failure code wrapped by assemblerResultCode. convertResult then turns that
 * JSON's "label" entry into a Label with Gson, or returns null.
 */
package com.huawei.hiai.vision.image.detector;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.VisionStatus;
import com.huawei.hiai.vision.visionkit.image.detector.Label;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Label detection: calls the vision service to detect labels in an image.
 */
public class LabelDetector extends VisionBase {
    private static final boolean DEBUG = true;

    private static final String TAG = "LabelDetector";

    public LabelDetector(Context context) {
        super(context);
    }

    @Override
    public int getEngineType() {
        // The same value is added to the Feature in detect, so keep the two equal.
        return 131073;
    }

    public JSONObject detect(final Frame frame, IVisionCallback cb) {
        Log.d(TAG, "detect");
        checkThread();
        int checkResult = checkFrame(frame);
        // A frame failing checkFrame is reported with its own code and never reaches prepare.
        if (checkResult != 210) {
            return assemblerResultCode(checkResult);
        }

        VisionStatus status = prepare();
        if (VisionStatus.STATUS_OK != status) {
            // -1 covers every failed status except STATUS_ERROR_DISCONNECTED, which is reported as
            // 521.
            int code = -1;
            if (VisionStatus.STATUS_ERROR_DISCONNECTED == status) {
                code = 521;
            }
            Log.e(TAG, "Can't start engine, try restart app, status " + code);
            return assemblerResultCode(code);
        }

        try {
            // call service
            Feature features = new Feature();
            features.addDetectType(131073);
            AnnotateResult annotateResult = service
                    .visionDetectImage(frame.getBitmap(), features, cb);
            // A missing reply or a missing result string yields 101.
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
        // RemoteException and unparsable result text also end here with 101.
        return assemblerResultCode(101);
    }

    /**
     * Returns null for null input, for JSON without "label" such as a result-code object from
     * detect, or when getString throws JSONException.
     */
    public Label convertResult(JSONObject result) {
        if (result == null) {
            Log.e(TAG, "JSONObject is null");
            return null;
        }
        if (!result.has("label")) {
            Log.e(TAG, "convertResult no label result ");
            return null;
        }

        Label val = null;
        Gson gson = new Gson();
        String labelResult = "";

        try {
            labelResult = result.getString("label");
            if (labelResult != null) {
                val = gson.fromJson(labelResult, Label.class);
            } else {
                Log.d(TAG, "There is no label in the object(result)");
            }
        } catch (JSONException je) {
            Log.e(TAG, "get json string error: " + je.getMessage());
        }
        return val;
    }
}

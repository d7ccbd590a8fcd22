/*
 * Sends a frame's bitmap to the vision service for aesthetics scoring and turns the reply into an
 * AestheticsScore. detect checks the frame with the inherited checkFrame, calls prepare, then
 * makes the remote image call. It returns the service's JSON or a failure code wrapped by
 * assemblerResultCode. convertResult parses that JSON's "aestheticsScore" entry with Gson.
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
import com.huawei.hiai.vision.visionkit.image.detector.AestheticsScore;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import org.json.JSONException;
import org.json.JSONObject;

public class AestheticsScoreDetector extends VisionBase {

    private static final boolean DEBUG = true;

    private static final String TAG = "AestheticsScoreDetector";


    public AestheticsScoreDetector(Context context) {
        super(context);
    }

    @Override
    public int getEngineType() {
        // detect puts this same value into its Feature, so both must change together.
        return 131074;
    }

    public JSONObject detect(final Frame frame, IVisionCallback cb) {
        Log.d(TAG, "detect");
        checkThread();
        int checkResult = checkFrame(frame);
        // Any result other than 210 is returned as-is, before prepare runs.
        if (checkResult != 210) {
            return assemblerResultCode(checkResult);
        }

        VisionStatus status = prepare();
        if (VisionStatus.STATUS_OK != status) {
            // Non-OK statuses become -1, except a lost connection, which becomes 521.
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
            features.addDetectType(131074);
            AnnotateResult annotateResult = service.visionDetectImage(frame.getBitmap(),
                    features, cb);
            // Only a non-null reply with a non-null result string is parsed; otherwise 101 is
            // returned.
            if (annotateResult != null && annotateResult.getResult() != null) {
                return new JSONObject(annotateResult.getResult());
            } else {
                Log.e(TAG, "detect error: result is null");
                return assemblerResultCode(101);
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "detect error: " + ex.getMessage());
        } catch (JSONException ex) {
            Log.e(TAG, "convert json error: " + ex.getMessage());
        }
        // RemoteException and malformed JSON both fall through to this 101 code.
        return assemblerResultCode(101);
    }

    /**
     * Returns null for a null input, for JSON without "aestheticsScore" such as a result-code
     * object, or when getString throws JSONException.
     */
    public AestheticsScore convertResult(JSONObject result) {
        if (result == null) {
            Log.e(TAG, "Input JSONObject is null");
            return null;
        }
        if (!result.has("aestheticsScore")) {
            Log.e(TAG, "convertResult no aesthetics score result ");
            return null;
        }

        AestheticsScore aestheticsScoreResult = null;
        Gson gson = new Gson();
        String aeScore = "";

        try {
            aeScore = result.getString("aestheticsScore");
            if (aeScore != null) {
                // Gson maps the JSON text onto AestheticsScore's fields.
                aestheticsScoreResult = gson.fromJson(aeScore, AestheticsScore.class);
            } else {
                Log.d(TAG, "There is no value in the object(result)");
            }
        } catch (JSONException je) {
            Log.e(TAG, "get json string error: " + je.getMessage());
        }
        return aestheticsScoreResult;
    }

}

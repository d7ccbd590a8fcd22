/*
 * detect checks a frame, calls prepare, then asks the vision service to run scene detection on the
 * frame's bitmap. It returns the service's JSON reply or a failure code wrapped by
 * assemblerResultCode. convertResult turns that JSON's "scene" entry into a Scene with Gson.
 */
package com.huawei.hiai.vision.image.detector;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.VisionStatus;
import com.huawei.hiai.vision.visionkit.image.detector.Scene;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * this is class for Scene Detection
 */
public class SceneDetector extends VisionBase {
    private static final boolean DEBUG = true;
    private static final String TAG = "SceneDetector";

    public SceneDetector(Context context) {
        super(context);
    }

    @Override
    public int getEngineType() {
        // detect adds this same value to its Feature, so both must match.
        return 131081;
    }

    public JSONObject detect(final Frame frame, IVisionCallback cb) {
        Log.d(TAG, "detect");
        checkThread();
        int checkResult = checkFrame(frame);
        // Frames rejected by checkFrame return that code without preparing the engine.
        if (checkResult != 210) {
            return assemblerResultCode(checkResult);
        }

        VisionStatus status = prepare();
        if (VisionStatus.STATUS_OK != status) {
            // Any failing status gives -1, except a lost connection, which gives 521.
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
            features.addDetectType(131081);
            Bitmap bitmap = frame.getBitmap();
            AnnotateResult annotateResult = service.visionDetectImage(bitmap, features, cb);
            // A null reply or a null result string is reported as 101.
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
        // RemoteException, or a result that is not valid JSON, also yields 101.
        return assemblerResultCode(101);
    }

    /**
     * Returns null for null input or when "scene" is absent, as in a result-code object. A
     * JSONException from getString also leaves the result null.
     */
    public Scene convertResult(JSONObject result) {
        if (result == null) {
            Log.e(TAG, "convertResult object is null ");
            return null;
        }
        if (!result.has("scene")) {
            Log.e(TAG, "convertResult no scene result ");
            return null;
        }

        Scene scene = null;
        Gson gson = new Gson();
        String sceneValue = "";

        try {
            sceneValue = result.getString("scene");
            // Gson fills a Scene from the entry's JSON text.
            scene = gson.fromJson(sceneValue, Scene.class);
        } catch (JSONException je) {
            Log.e(TAG, "convertResult json error: " + je.getMessage());
        }
        return scene;
    }
}

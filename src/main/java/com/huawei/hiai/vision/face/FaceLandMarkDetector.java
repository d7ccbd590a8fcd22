/*
 * Detects facial landmarks in one image through the shared vision service and parses the reply
 * into FaceLandmark objects. detectLandMark runs the overridden checkFrame, which adds a 64-pixel
 * minimum side and a lower pixel cap than the base class. It then starts the engine with prepare
 * and sends the bitmap through the generic visionDetectImage call, tagged with this class's engine
 * type in a Feature. Failures come back as a JSONObject holding only "resultCode", and
 * convertResult reads the "landmark" array of a successful reply with Gson. Calls must run off the
 * main thread, after VisionBase.init.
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
import com.huawei.hiai.vision.visionkit.face.FaceLandmark;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FaceLandMarkDetector class include face landmark detect function. <br>
 *
 */
public class FaceLandMarkDetector extends VisionBase {

    private static final boolean DEBUG = true;

    private static final String TAG = "FaceLandMarkDetector";

    // Image max pixel limitation
    private static final int MAX_SIZE = 1680 * 7500;

    // Min Height or Width
    private static final int MIN_HEIGHT = 64;

    private static final int MIN_WIDTH = 64;

    @Override
    public int getEngineType() {
        // prepare uses this value to start the engine and detectLandMark uses it to tag the
        // request, so changing it changes both.
        return 131087;
    }

    /**
     * Creates a FaceLandMarkDetector instance.
     *
     * @param context The context of the application or activity
     */
    public FaceLandMarkDetector(Context context) {
        super(context);
    }

    /**
     * detectLandMark face landmark detect, result is JSONObject<br>
     *
     * @param frame
     * @param callback
     * @return JSONObject
     * <p>
     *     <pre>
     *     {"landmark":[[x1,y1],[x2,y2],[x3,y3],[x4,y4],[x5,y5],[x6,y6],[x7,y7],[x8,y8]]......[......]}</pre>
     */
    public JSONObject detectLandMark(Frame frame, IVisionCallback callback) {

        if (DEBUG)
            Log.d(TAG, "detect");

        checkThread();

        // This calls the override below, so images that are too small are rejected before any
        // engine is started.
        int returnCode = checkFrame(frame);
        if (returnCode != 210) {
            return assemblerResultCode(returnCode);
        }

        VisionStatus status = prepare();
        if (VisionStatus.STATUS_OK != status) {
            // A disconnected service maps to 521 and every other non-OK status maps to -1, both
            // wrapped as {"resultCode":...}.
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
            // The call itself is generic; the detect type in the Feature is the only thing in it
            // that marks this as a landmark request.
            AnnotateResult result = service.visionDetectImage(bitmap, feature, callback);
            // A null result or result string, a RemoteException and unparsable JSON all end at
            // resultCode 101.
            if (result == null || result.getResult() == null) {
                Log.e(TAG, "detect error: result is null");
            } else {
                return new JSONObject(result.getResult());
            }

        } catch (RemoteException e) {
            Log.e(TAG, "detect error: " + e.getMessage());
        } catch (JSONException e) {
            Log.e(TAG, "convert json error: " + e.getMessage());
        }

        return assemblerResultCode(101);
    }

    /**
     * return max pixel limitation for face landmark detection.
     *
     * @return max pixel limitation for face landmark detection;
     */
    @Override
    protected int getPicelLimit() {
        // 1680*7500 = 12,600,000 pixels, below the base 20,000,000. Because the base checkFrame
        // calls this method, a 4000x3200 image (12,800,000 pixels) is rejected with 200.
        return MAX_SIZE;
    }

    /**
     * Get face landmark result,parse from JSONObject
     *
     * @param object
     * @return List<FaceLandmark>
     */
    public List<FaceLandmark> convertResult(final JSONObject object) {
        if (object == null) {
            Log.e(TAG, "convertResult object is null ");
            return null;
        }
        // Error replies carry only "resultCode", so they return null here.
        if (!object.has("landmark")) {
            Log.e(TAG, "convertResult no docdetect result ");
            return null;
        }

        Gson gson = new Gson();
        String faceResult;
        try {
            faceResult = object.getString("landmark");
            // The TypeToken keeps the generic element type, so Gson builds FaceLandmark elements
            // instead of raw maps.
            Type type = new TypeToken<List<FaceLandmark>>() {
            }.getType();
            return gson.fromJson(faceResult, type);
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
        // The base check has already rejected a null frame or bitmap and an oversize image
        // (against MAX_SIZE), so frame.getBitmap() below is non-null.
        int returnCode = super.checkFrame(frame);
        if (returnCode != 210) {
            return returnCode;
        }

        // For example, a 63x1000 image fails on height and gets 200, the same code as an oversize
        // image.
        if (frame.getBitmap().getHeight() < MIN_HEIGHT ||
            frame.getBitmap().getWidth() < MIN_WIDTH) {
            Log.e(TAG, "check input: input image width or height < 64");
            return 200;
        }

        return 210;
    }
}

/*
 * Wraps a remote vision engine for two document tasks: locating a document in a bitmap, and
 * cropping and refining it from corner coordinates. Both docDetect and docRefine follow the same
 * sequence: checkThread, checkFrame on the frame, prepare from VisionBase, then a call to
 * service.visionDetectImage with a Feature carrying one detect type. docDetect returns the
 * engine's JSON string parsed into a JSONObject. convertResult turns that object's "doc" entry
 * into DocCoordinates, which docRefine accepts and sends to the engine as Gson-serialised
 * parameters. Failures caught in these methods come back as numeric codes inside the returned
 * object.
 */
package com.huawei.hiai.vision.image.docrefine;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.VisionStatus;
import com.huawei.hiai.vision.visionkit.image.ImageResult;
import com.huawei.hiai.vision.visionkit.image.detector.DocCoordinates;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import org.json.JSONException;
import org.json.JSONObject;

public class DocRefine extends VisionBase {
    private static final String TAG = "DocRefine";
    private static final boolean DEBUG = true;

    /**
     * Returns one fixed engine type for every call; it differs from both detect types placed in
     * the Feature objects below.
     */
    @Override
    public int getEngineType() {
        return 131082;
    }


    public DocRefine(Context context) {
        super(context);
    }

    /**
     * doc detection interface
     *
     * @param frame input frame
     * @param cb    callback
     * @return json result
     */
    public JSONObject docDetect(Frame frame, IVisionCallback cb) {
        if (DEBUG) {
            Log.d(TAG, "detect");
        }
        checkThread();
        // Any checkFrame result other than 210 is returned straight away through
        // assemblerResultCode, so prepare is never reached for a rejected frame.
        int code = checkFrame(frame);
        if (code != 210) {
            return assemblerResultCode(code);
        }
        VisionStatus status = prepare();
        // A disconnected status becomes 521 and every other non-OK status becomes -1, both
        // returned before any request is sent.
        if (VisionStatus.STATUS_OK != status) {
            if (VisionStatus.STATUS_ERROR_DISCONNECTED == status) {
                code = 521;
            } else {
                code = -1;
            }
            Log.e(TAG, "Can't start engine, try restart app, status " + code);
            return assemblerResultCode(code);
        } else {
            try {
                // Detection adds a single detect type and sets no parameters, unlike docRefine.
                Feature feature = new Feature();
                feature.addDetectType(131083);
                Bitmap bitmap = frame.getBitmap();
                AnnotateResult result = service.visionDetectImage(bitmap, feature, cb);
                // A null AnnotateResult or a null result string falls through to code 101, as do
                // RemoteException and a result string that is not valid JSON.
                if (result != null && result.getResult() != null) {
                    return new JSONObject(result.getResult());
                } else {
                    Log.e(TAG, "detect error: result is null");
                }
            } catch (RemoteException e) {
                Log.e(TAG, "detect error: " + e.getMessage());
            } catch (JSONException e) {
                Log.e(TAG, "convert json error: " + e.getMessage());
            }
            return assemblerResultCode(101);
        }
    }

    /**
     * doc crop and refine
     *
     * @param frame       input frame
     * @param coordinates document corner coordinates
     * @param cb          callback
     * @return ImageResult
     */
    public ImageResult docRefine(Frame frame, DocCoordinates coordinates, IVisionCallback cb) {
        if (DEBUG) {
            Log.d(TAG, "detect");
        }
        checkThread();
        int code = checkFrame(frame);
        if (code != 210) {
            return new ImageResult(null, code);
        }
        // The frame is checked first, so when both the frame and the coordinates are bad the
        // caller gets the frame's code rather than 201.
        if (coordinates == null) {
            Log.e(TAG, "coordinates is null pls check!!");
            return new ImageResult(null, 201);
        }
        VisionStatus status = prepare();
        if (VisionStatus.STATUS_OK != status) {
            if (VisionStatus.STATUS_ERROR_DISCONNECTED == status) {
                code = 521;
            } else {
                code = -1;
            }
            Log.e(TAG, "Can't start engine, try restart app, status " + code);
            return new ImageResult(null, code);
        } else {
            try {
                Gson gson = new Gson();
                Feature feature = new Feature();
                feature.addDetectType(131084);
                // Gson turns the DocCoordinates fields into the JSON string sent as the feature
                // parameters, so that class's field names shape what the engine receives.
                feature.setParameters(gson.toJson(coordinates));
                Bitmap bitmap = frame.getBitmap();
                AnnotateResult result = service.visionDetectImage(bitmap, feature, cb);
                // The engine result becomes an ImageResult through buildImageResult; only a
                // RemoteException reaches the 521 result below.
                return buildImageResult(result);
            } catch (RemoteException e) {
                Log.e(TAG, "detect error: " + e.getMessage());
            }
            return new ImageResult(null, 521);
        }
    }

    /**
     * converResult to position
     *
     * @param result detection result
     * @return DocCoordinates
     */
    public DocCoordinates convertResult(JSONObject result) {
        // Returns null for a null object, for a missing "doc" key, or when getString throws for
        // that key.
        if (result == null) {
            Log.e(TAG, "convertResult object is null ");
            return null;
        }
        if (!result.has("doc")) {
            Log.e(TAG, "convertResult no docdetect result ");
            return null;
        }
        Gson gson = new Gson();
        try {
            String json = result.getString("doc");
            return gson.fromJson(json, DocCoordinates.class);
        } catch (JSONException e) {
            Log.e(TAG, "convertResult json error: " + e.getMessage());
        }
        return null;
    }
}

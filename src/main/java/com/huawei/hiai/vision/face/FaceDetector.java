package com.huawei.hiai.vision.face;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.VisionStatus;
import com.huawei.hiai.vision.visionkit.face.Face;
import com.huawei.hiai.vision.visionkit.face.FaceConfiguration;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FaceDetector class include face detect function, the result is returned by json. <br>
 *
 */
public class FaceDetector extends VisionBase {

    private static final boolean DEBUG = true;

    private static final String TAG = "FaceDetector";

    private FaceConfiguration mFaceConfiguration;

    @Override
    public int getEngineType() {
        // Engine type used both to start the engine and as the request's detect type.
        return 65537;
    }

    /**
     * Creates a FaceDetector instance.
     *
     * @param context The context of the application or activity
     */
    public FaceDetector(Context context) {
        super(context);
        // A default configuration is set so detect() always has parameters to serialize.
        mFaceConfiguration = new FaceConfiguration();
    }

    /**
     * This method detect image's face and face's rectangle<br>
     *
     * @param frame    The image to detect, format is Frame.
     * @param callback
     * @return JSONObject
     * <p>
     *     <pre>
     *     {"faces":[{
     *        "facerect":
     *        {
     *          "left":249,             //人脸左上角x坐标
     *          "top":152,             //人脸左上角y坐标
     *          "right":1264,          //人脸右下角x坐标
     *          "bottom":1243,         //人脸右下角y坐标
     *          "score":0.99677217,    //人脸框打分
     *        },
     *        "emotions":             //情绪
     *         [{"type":0.6,
     *           "rate": 0.5,},
     *         {"type":0.5,
     *          "rate": 0.6}
     *         ],
     *         "identity":            //身份
     *         {"rate":0.1,"trackId": 5},
     *        "landmarks":
     *         [{"position":1, "x":21,"y":22},
     *          {"position":2, "x":41,"y":43}
     *         ],
     *        "rotate":
     *          {"pitch":1,                  //俯仰角
     *           "yaw":2,                    //偏航角
     *           "roll":3},                     //翻滚角
     *        }}</pre>
     */
    public JSONObject detect(Frame frame, IVisionCallback callback) {

        if (DEBUG)
            Log.d(TAG, "detect");

        checkThread();

        int returnCode = checkFrame(frame);
        if (returnCode != 210) {
            return assemblerResultCode(returnCode);
        }

        VisionStatus status = prepare();
        if (VisionStatus.STATUS_OK != status) {
            if (VisionStatus.STATUS_ERROR_DISCONNECTED == status) {
                returnCode = 521;
            } else {
                returnCode = -1;
            }
            Log.e(TAG, "Can't start engine, try restart app, status " + returnCode);
            return assemblerResultCode(returnCode);
        }

        try {
            Gson gson = new Gson();
            Feature feature = new Feature();
            feature.addDetectType(getEngineType());
            // The current configuration is serialized with Gson on every call, so changes made
            // through setFaceConfiguration apply to the next detect().
            feature.setParameters(gson.toJson(mFaceConfiguration));
            // Frames are checked only by the base rules here; there is no minimum size as in the
            // other face detectors.
            AnnotateResult result = service.visionDetectFaces(frame.getBitmap(), feature, callback);
            if (result != null && result.getResult() != null) {
                return new JSONObject(result.getResult());
            }
            Log.e(TAG, "get null result from service");
        } catch (RemoteException e) {
            Log.e(TAG, "detect error: " + e.getMessage());
        } catch (JSONException e) {
            Log.e(TAG, "convert json error: " + e.getMessage());
        }
        // 101 is returned for remote errors, unparsable JSON and null results alike.
        return assemblerResultCode(101);
    }

    /**
     * Get face detect result[s]
     *
     * @param object
     * @return List<Face>
     */
    public List<Face> convertResult(final JSONObject object) {
        if (object == null) {
            Log.e(TAG, "convertResult object is null ");
            return null;
        }
        // An error object from detect() has no "faces" key, so it yields null rather than an empty
        // list.
        if (!object.has("faces")) {
            Log.e(TAG, "convertResult no faces result ");
            return null;
        }

        Gson gson = new Gson();
        String faceResult;
        try {
            faceResult = object.getString("faces");
            if (faceResult != null) {
                // The TypeToken keeps the generic List<Face> type at runtime so Gson builds Face
                // elements instead of generic maps.
                Type faceListType = new TypeToken<List<Face>>() {
                }.getType();

                List<Face> faceSet = gson.fromJson(faceResult, faceListType);
                return faceSet;
            } else {
                Log.d(TAG, "There is no face in the object(result)");
            }
        } catch (JSONException e) {
            Log.e(TAG, "get json string error: " + e.getMessage());
        }
        return null;
    }

    /**
     * Set face configuration for facedetect
     *
     * @param faceConfiguration
     */
    public void setFaceConfiguration(FaceConfiguration faceConfiguration) {
        // Passing null here makes detect() send Gson's serialization of null as the parameters.
        mFaceConfiguration = faceConfiguration;
    }
}

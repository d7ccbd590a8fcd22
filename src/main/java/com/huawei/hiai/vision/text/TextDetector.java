/*
 * Runs text detection on a Frame's bitmap through the remote vision service and parses the reply
 * into a Text object. detect checks the frame, the bitmap and its size, then calls prepare. It
 * builds a Feature whose parameters are the Gson JSON of the current TextConfiguration, with the
 * ROI clamped to the bitmap. It returns the service's JSON, or an error object from
 * assemblerResultCode. convertResult then reads the "common_text" entry. setTextConfiguration
 * replaces the configuration that later detect calls use.
 */
package com.huawei.hiai.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.VisionStatus;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;
import com.huawei.hiai.vision.visionkit.text.Text;
import com.huawei.hiai.vision.visionkit.text.TextConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class TextDetector extends VisionBase {
    private static final boolean DEBUG = true;
    private static final String TAG = "TextDetector";
    private TextConfiguration mTextConfiguration = new TextConfiguration();
    /**
     * Size limits checked in detect. For example, a 1440x15210 bitmap passes, while one 1441 wide
     * is rejected before any service call.
     */
    private static final int maxH = 15210;
    private static final int maxW = 1440;

    public TextDetector(Context context) {
        super(context);
    }

    @Override
    public int getEngineType() {
        // The same value is added as the detect type in detect.
        return 196609;
    }

    /**
     * 请注意文字检测限制输入图片的大小不超过1440*15210，建议您提前把超过要求大小的图片进行压缩或裁减
     * 解析Frame作为输入
     * @param frame 图片帧
     * @return JSONObject
     */
    public JSONObject detect(Frame frame, IVisionCallback cb) {
        if (DEBUG) {
            Log.d(TAG, "Text detect");
        }
        checkThread();
        if (null == frame) {
            Log.e(TAG, "Input frame is null");
            return assemblerResultCode(201);
        }

        Bitmap bm = frame.getBitmap();
        if (null == bm) {
            Log.e(TAG, "bitmap is null");
            return assemblerResultCode(201);
        }

        int bmW = bm.getWidth();
        int bmH= bm.getHeight();
        if (bmW > maxW || bmH > maxH) {
            Log.e(TAG, String.format("bmW(%d)>maxW(%d) || bmH(%d)>maxH(%d)", bmW, maxW, bmH, maxH));
            return assemblerResultCode(200);
        }

        VisionStatus status = prepare();
        if (VisionStatus.STATUS_OK != status) {
            // Every non-OK status gives -1, except STATUS_ERROR_DISCONNECTED, which gives 521.
            int rCode = -1;
            if (VisionStatus.STATUS_ERROR_DISCONNECTED == status) {
                rCode = 521;
            }
            Log.e(TAG, "Can't start engine, try restart app, status " + rCode);
            return assemblerResultCode(rCode);
        }
        // service is inherited from VisionBase and checked again after prepare.
        if (null == service) {
            Log.e(TAG, "null == service");
            return assemblerResultCode(500);
        }

        try {
            Gson gson = new Gson();
            Feature feature = new Feature();
            feature.addDetectType(196609);
            Rect roi = mTextConfiguration.getROI();
            if (roi != null) {
                // Only right and bottom are clamped. With an 800x600 bitmap, an ROI of
                // (0,0,1000,700) becomes (0,0,800,600).
                if (roi.right > bmW) {
                    roi.right = bmW;
                }
                if (roi.bottom > bmH) {
                    roi.bottom = bmH;
                }
                // The clamped Rect is set back, so it is what gets serialized in the next step.
                mTextConfiguration.setROI(roi);
            }
            feature.setParameters(gson.toJson(mTextConfiguration));
            AnnotateResult result = service.visionDetectTexts(bm, feature, cb);
            if (result != null) {
                // The service's result string must be a JSON object; otherwise a JSONException
                // leads to the fallback code below.
                return new JSONObject(result.getResult());
            }
        }
        catch (RemoteException e) {
            Log.e(TAG, "detect error: " + e.getMessage());
        }
        catch (JSONException e) {
            Log.e(TAG, "convert json error: " + e.getMessage());
        }

        // Reached when the service returns null or a RemoteException or JSONException was caught.
        return assemblerResultCode(101);
    }

    /**
     * 解析识别的结果
     *
     * @param object JSONObject
     * @return Text
     */
    public Text convertResult(JSONObject object) {
        if (null == object) {
            Log.e(TAG, "JSONObject is null");
            return null;
        }

        // A reply without "common_text" gives null rather than an empty Text.
        if (!object.has("common_text")) {
            Log.e(TAG, "convertResult no common text result ");
            return null;
        } else {
            Gson gson = new Gson();
            try {
                String result = object.getString("common_text");

                if (null != result) {
                    // The anonymous TypeToken supplies the target type to Gson. Malformed JSON
                    // throws Gson's unchecked JsonSyntaxException, which is not caught here.
                    return gson.fromJson(result, new TypeToken<Text>() {
                    }.getType());
                } else {
                    Log.d(TAG, "There is no text in the object(result)");
                    return null;
                }
            } catch (JSONException e) {
                Log.e(TAG, "get json string error: " + e.getMessage());
                return null;
            }
        }
    }

    /**
     * 配置TextConfiguration
     * @param textConfiguration
     */
    public void setTextConfiguration(TextConfiguration textConfiguration) {
        // A null argument is ignored, and the previous configuration stays in use.
        if (null == textConfiguration) {
            Log.e(TAG, "setTextConfiguration null == textConfiguration");
            return;
        }
        mTextConfiguration = textConfiguration;
    }
}

/*
 * Sends a Frame's bitmap to a vision service for barcode detection and turns the JSON answer into
 * Barcode objects. detect checks the thread and the input, then connects the engine through
 * prepare. It serializes the current BarcodeConfiguration into a Feature, shrinks the bitmap and
 * calls the service. Failures become result-code JSON through assemblerResultCode. convertResult
 * parses the "barcode" entry of that JSON with Gson. The private helpers scale bitmaps toward a
 * 720-pixel long side and give them an ARGB_8888-compatible config.
 */
package com.huawei.hiai.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.barcode.Barcode;
import com.huawei.hiai.vision.visionkit.barcode.BarcodeConfiguration;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.VisionStatus;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeDetector extends VisionBase {
    /**
     * Threshold for the second resize pass: the bitmap is only scaled down when the target scale
     * is at or below this value.
     */
    public static final double HALF = 0.5D;
    public static final int TARGET_SIZE = 720;
    private static final boolean DEBUG = true;
    private static final String TAG = "BarcodeDetector";
    /**
     * Starts as a default configuration and is serialized again on every detect call, so a change
     * applies from the next call.
     */
    private BarcodeConfiguration mBarcodeConfiguration = new BarcodeConfiguration();

    public BarcodeDetector(Context context) {
        super(context);
    }

    @Override
    public int getEngineType() {
        return 262145;
    }

    /**
     * Returns either the service's JSON result or a result-code JSON. The codes are 201 for a
     * missing frame or bitmap, 521 for a disconnected engine, -1 for other prepare failures, and
     * 101 for remote, JSON or null-result errors.
     */
    public JSONObject detect(Frame frame, IVisionCallback cb) {
        Log.d(TAG, "detect");
        this.checkThread();
        int rCode;
        if (frame != null && frame.getBitmap() != null) {
            VisionStatus status = this.prepare();
            if (VisionStatus.STATUS_OK != status) {
                if (VisionStatus.STATUS_ERROR_DISCONNECTED == status) {
                    rCode = 521;
                } else {
                    rCode = -1;
                }

                Log.e(TAG, "Can't start engine, try restart app, status " + rCode);
                return this.assemblerResultCode(rCode);
            } else {
                try {
                    Gson gson = new Gson();
                    Feature feature = new Feature();
                    feature.setParameters(gson.toJson(this.mBarcodeConfiguration));
                    feature.addDetectType(262145);
                    // For non-YUV sources the frame's own bitmap may be recycled here, because
                    // resizing recycles its input whenever the size changes.
                    Bitmap bitmap = this.decodeToThumbnail(frame);
                    AnnotateResult result = this.service.visionDetectBarcode(bitmap, feature, cb);
                    // A null result or null result string throws nothing and falls through to the
                    // 101 code after the catch blocks.
                    if (result != null && result.getResult() != null) {
                        return new JSONObject(result.getResult());
                    }

                    Log.e(TAG, "detect error: result is null");
                    rCode = 101;
                } catch (RemoteException e) {
                    Log.e(TAG, "detect error: " + e.getMessage());
                    rCode = 101;
                    return this.assemblerResultCode(rCode);
                } catch (JSONException e) {
                    Log.e(TAG, "convert json error: " + e.getMessage());
                    rCode = 101;
                    return this.assemblerResultCode(rCode);
                }

                return this.assemblerResultCode(rCode);
            }
        } else {
            Log.e(TAG, "Input frame or bitmap is null");
            rCode = 201;
            return this.assemblerResultCode(rCode);
        }
    }

    /**
     * Returns null, not an empty list, when the object is null, lacks a "barcode" key, or that
     * value can't be read as a string. Otherwise Gson parses the string as a JSON array of
     * Barcode.
     */
    public List<Barcode> convertResult(JSONObject object) {
        if (object == null) {
            Log.e(TAG, "convertResult object is null ");
            return null;
        } else if (!object.has("barcode")) {
            Log.e(TAG, "convertResult no barcode result ");
            return null;
        } else {
            Gson gson = new Gson();

            try {
                String result = object.getString("barcode");
                return gson.fromJson(result, new TypeToken<List<Barcode>>() {}.getType());
            } catch (JSONException e) {
                Log.e(TAG, "convertResult json error: " + e.getMessage());
                return null;
            }
        }
    }

    /**
     * Null resets the field to a fresh default configuration instead of keeping the previous one.
     */
    public void setBarcodeConfiguration(BarcodeConfiguration barcodeConfiguration) {
        if (barcodeConfiguration == null) {
            Log.d(TAG, "setBarcodeConfiguration barcodeConfiguration is null ");
            this.mBarcodeConfiguration = new BarcodeConfiguration();
        } else {
            this.mBarcodeConfiguration = barcodeConfiguration;
        }

    }

    private Bitmap decodeToThumbnail(Frame frame) {
        // YUV sources are passed through untouched, with no resize or config copy.
        if (frame.getImageSourceType() == Frame.SOURCE_YUV_BYTES) {
            return frame.getBitmap();
        } else {
            Bitmap bitmap = frame.getBitmap();
            int width;
            int height;
            if (frame.getImageSourceType() == Frame.SOURCE_FILE) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
                float maxSide = width > height ? width : height;
                float scale = TARGET_SIZE / maxSide;
                // File sources are first subsampled by a whole factor, e.g. a 4000-pixel side
                // gives scale 0.18, floor(1/0.18)=5, highestOneBit gives 4, so the image shrinks
                // to 1000 before the finer pass below.
                float subSampleSize = 1.0F / computeSampleSizeLarger(scale);
                bitmap = resizeBitmapByScale(bitmap, subSampleSize);
            }

            width = bitmap.getWidth();
            height = bitmap.getHeight();
            float maxSide = width > height ? width : height;
            float scale = TARGET_SIZE / maxSide;
            // Only large images are shrunk: a 2000-pixel long side gives scale 0.36 and becomes
            // 720, while a 1000-pixel side gives 0.72 and is left as is.
            if (scale <= HALF) {
                bitmap = resizeBitmapByScale(bitmap, scale);
            }

            return ensureGLCompatibleBitmap(bitmap);
        }
    }

    // Power of two up to 8, multiples of 8 above that.
    private static int computeSampleSizeLarger(float scale) {
        // Above 8, scale 0.05 gives floor(20)=20, rounded down to 16. Any scale above 0.5 yields
        // 1, which means no subsampling.
        int initialSize = (int) Math.floor(1.0 / scale);
        if (initialSize <= 1) {
            initialSize = 1;
        } else if (initialSize <= 8) {
            initialSize = Integer.highestOneBit(initialSize);
        } else {
            initialSize = initialSize / 8 * 8;
        }

        return initialSize;
    }

    private static Bitmap resizeBitmapByScale(Bitmap bitmap, float scale) {
        if (bitmap == null) {
            Log.e(TAG, "resizeBitmapByScale: bitmap null");
            return null;
        } else {
            // Each side is rounded on its own, so the aspect ratio can shift by up to a pixel.
            int width = Math.round(bitmap.getWidth() * scale);
            int height = Math.round(bitmap.getHeight() * scale);
            // An unchanged size returns the same object without recycling it.
            if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
                return bitmap;
            } else {
                Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(target);
                canvas.scale(scale, scale);
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
                canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
                // The source is recycled once drawn, so callers must use only the returned bitmap.
                bitmap.recycle();
                return target;
            }
        }
    }

    private static Bitmap ensureGLCompatibleBitmap(Bitmap bitmap) {
        // A null config means a format with no public Bitmap.Config, so the bitmap is copied to
        // immutable ARGB_8888 and the original is recycled. Other bitmaps, and null, pass through
        // unchanged.
        if (bitmap != null && bitmap.getConfig() == null) {
            Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            Log.d(TAG, String.format("bitmap(%s) will be recycled [mWidth=%d, mHeight=%d]", bitmap, bitmap.getWidth(), bitmap.getHeight()));
            bitmap.recycle();
            return newBitmap;
        } else {
            return bitmap;
        }
    }
}

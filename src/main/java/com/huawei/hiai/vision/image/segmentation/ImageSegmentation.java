/*
 * Runs portrait or semantic segmentation on a bitmap through the remote vision service. The
 * configuration set through setSegmentationConfiguration is shared state: checkConfig validates
 * it, getEngineType picks the engine from it, and doSegmentation picks the matching detect type
 * from it. It must therefore be set before either of those is called. doSegmentation checks the
 * frame, then the configuration, then the engine status, in that order, before sending the
 * request. getPicelLimit is overridden to return this class's own pixel cap.
 */
package com.huawei.hiai.vision.image.segmentation;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.VisionStatus;
import com.huawei.hiai.vision.visionkit.image.ImageResult;
import com.huawei.hiai.vision.visionkit.image.segmentation.SegmentationConfiguration;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

public class ImageSegmentation extends VisionBase {
    private static final String TAG = "ImageSegmentation";
    private static final boolean DEBUG = true;
    /**
     * Pixel cap returned by getPicelLimit; a 4200 x 3000 bitmap has exactly this many pixels.
     */
    private static final int MAX_SIZE = 12600000;
    /**
     * Stays null until setSegmentationConfiguration is called, because the constructor does not
     * set it.
     */
    private SegmentationConfiguration mSegmentationConfiguration;

    public ImageSegmentation(final Context context) {
        super(context);
    }

    @Override
    public int getEngineType() {
        // Reads the configuration with no null check, so it needs a configuration to be set first;
        // semantic maps to 131086, and every other type, portrait included, maps to 131088.
        if (mSegmentationConfiguration.getSegmentationType() == SegmentationConfiguration.TYPE_SEMANTIC) {
            return 131086;
        }
        return 131088;
    }

    /**
     * set segmentation configuration
     */
    public void setSegmentationConfiguration(SegmentationConfiguration segmentationConfiguration) {
        // Stores the reference as given; a null is accepted here and rejected later by
        // checkConfig.
        this.mSegmentationConfiguration = segmentationConfiguration;
    }

    private boolean checkConfig() {
        if(mSegmentationConfiguration == null) {
            Log.e(TAG, "mSegmentationConfiguration is null");
            return false;
        }
        // Only the portrait and semantic types pass; any other value makes doSegmentation return
        // 200.
        if(mSegmentationConfiguration.getSegmentationType() != SegmentationConfiguration.TYPE_PORTRAIT &&
                mSegmentationConfiguration.getSegmentationType() != SegmentationConfiguration.TYPE_SEMANTIC) {
            Log.e(TAG, "invalid config type");
            return false;
        }
        return true;
    }

    /**
     * do segmentation interface
     *
     * @param frame frame
     * @return ImageResult
     */
    public ImageResult doSegmentation(Frame frame, IVisionCallback cb) {
        if (DEBUG) {
            Log.d(TAG, "doSegmentation");
        }
        checkThread();

        int code = checkFrame(frame);
        if (code != 210) {
            return new ImageResult(null, code);
        }

        // Runs after the frame check, so a bad frame's code takes priority over the 200 for a bad
        // configuration.
        if (!checkConfig()) {
            return new ImageResult(null, 200);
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
                Feature feature = new Feature();
                // Starts from the portrait value, since checkConfig has already ruled out every
                // type except portrait and semantic; this matches the mapping in getEngineType.
                int featureType = 131088;
                if(mSegmentationConfiguration.getSegmentationType() == SegmentationConfiguration.TYPE_SEMANTIC) {
                    featureType = 131086;
                }
                Log.d(TAG, "featureType = " + featureType);
                feature.addDetectType(featureType);
                Bitmap bitmap = frame.getBitmap();
                // Only a RemoteException escapes this call to the catch below, which leads to the
                // 521 result.
                AnnotateResult result = service.visionDetectImage(bitmap, feature, cb);
                return buildImageResult(result);
            } catch (RemoteException e) {
                Log.e(TAG, "detect error: " + e.getMessage());
            }
            return new ImageResult(null, 521);
        }
    }

    @Override
    protected int getPicelLimit() {
        return MAX_SIZE;
    }

}

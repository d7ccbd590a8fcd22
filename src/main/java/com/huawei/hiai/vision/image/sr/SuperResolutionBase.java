/*
 * Holds the request logic shared by two super-resolution variants, chosen by the srType passed at
 * construction. That type decides both the engine type and the detect type sent. Only the
 * IMG_SR_TYPE_IMAGE variant attaches the configuration, serialised with Gson, as feature
 * parameters. doSuperResolution validates the frame through checkFrame, which subclasses may
 * override, then calls prepare, then sends the bitmap to the remote service, and returns failures
 * as result codes.
 */
package com.huawei.hiai.vision.image.sr;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.VisionStatus;
import com.huawei.hiai.vision.visionkit.image.ImageResult;
import com.huawei.hiai.vision.visionkit.image.sr.SuperResolutionConfiguration;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

public class SuperResolutionBase extends VisionBase {
    private static final String TAG = "SuperResolutionBase";
    private static final boolean DEBUG = true;
    protected static final int IMG_SR_TYPE_IMAGE = 1;
    protected static final int IMG_SR_TYPE_TXTIMAGE = 2;
    /**
     * Holds -1 only until the constructor assigns srType, which is stored without validation.
     */
    protected int mSrType = -1;
    /**
     * Starts as a default configuration and is never left null, because the setter replaces a null
     * argument with a fresh default.
     */
    protected SuperResolutionConfiguration mSuperResolutionConfiguration;

    public SuperResolutionBase(Context context, int srType) {
        super(context);
        this.mSuperResolutionConfiguration = new SuperResolutionConfiguration();
        this.mSrType = srType;
        Log.d(TAG, "super resolution type = " + this.mSrType);
    }

    @Override
    public int getEngineType() {
        // Any other type gives -1.
        switch (this.mSrType) {
            case IMG_SR_TYPE_IMAGE:
                return 131080;
            case IMG_SR_TYPE_TXTIMAGE:
                return 131085;
            default:
                return -1;
        }
    }

    /**
     * A null argument resets the configuration to defaults instead of keeping the previous one.
     */
    public void setSuperResolutionConfiguration(SuperResolutionConfiguration configuration) {
        if (configuration != null) {
            this.mSuperResolutionConfiguration = configuration;
        } else {
            Log.w(TAG, "Got null for SR configuration, default configuration " +
                    "will be used instead.");
            this.mSuperResolutionConfiguration = new SuperResolutionConfiguration();
        }
    }

    /**
     * do super resolution interface
     *
     * @param frame frame
     * @return ImageResult
     */
    public ImageResult doSuperResolution(Frame frame, IVisionCallback cb) {
        if (DEBUG) {
            Log.d(TAG, "doSuperResolution !!!");
        }
        // Dispatches to any subclass override, so an ImageSuperResolution instance applies its
        // 800/600 edge limits here.
        int code = checkFrame(frame);
        if (code != 210) {
            return new ImageResult(null, code);
        } else {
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
                Gson gson = new Gson();

                try {
                    Feature feature = new Feature();
                    int featureType;
                    // Every type other than IMG_SR_TYPE_IMAGE, including an unknown one, is sent
                    // with detect type 131085 and no parameters.
                    if (mSrType == IMG_SR_TYPE_IMAGE) {
                        featureType = 131080;
                        feature.setParameters(gson.toJson(this.mSuperResolutionConfiguration));
                    } else {
                        featureType = 131085;
                    }

                    feature.addDetectType(featureType);
                    // A RemoteException from this call turns into an ImageResult with code 521.
                    AnnotateResult result = this.service.visionDetectImage(frame.getBitmap(), feature, cb);
                    return buildImageResult(result);
                } catch (RemoteException e) {
                    Log.e(TAG, "doSuperResolution error: " + e.getMessage());
                    return new ImageResult(null, 521);
                }
            }
        }
    }
}

package com.huawei.hiai.vision.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.hiai.common.AIRuntimeException;
import com.huawei.hiai.common.UnsupportedAbilityException;
import com.huawei.hiai.vision.internal.HwVisionManager;
import com.huawei.hiai.vision.visionkit.IHwVisionService;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.VisionStatus;
import com.huawei.hiai.vision.visionkit.image.ImageResult;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VisionBase is the parent class of each service, responsible for service start, stop and the other common operations.<br>
 *
 */
public abstract class VisionBase {

    /**
     * service instance object
     */
    protected IHwVisionService service = null;

    /**
     * Shared log tag for every message written by this base class, including those raised on
     * behalf of subclasses.
     */
    private static final String TAG = "VisionBase";

    private static final boolean DEBUG = true;

    private Context mContext;

    /**
     * Image max pixel limitation
     */
    protected static final int PICEL_LIMIT = 20 * 1000 * 1000;

    /**
     * The common class for mHwVisionManager
     */
    protected static HwVisionManager mHwVisionManager;

    /**
     * VisionBase type constructor, it is responsible for the general initialization operations of VisionBase. e.g: keeping the Context.
     *
     * @param context
     */
    protected VisionBase(Context context) {
        // The context is stored per instance, but the service connection itself is held in the
        // static manager set up by init().
        mContext = context;
    }

    /**
     * Obtain the VisionKit enginetype
     */
    public abstract int getEngineType();

    /**
     * Common initialization method.
     *
     * @param context Context
     * @param connectionCallback callback function
     *
     */
    public static void init(Context context, ConnectionCallback connectionCallback) {
        // A null context is rejected with code 201 before the shared manager is touched, so an
        // earlier connection stays as it was.
        if (context == null) {
            throw new AIRuntimeException(201);
        }
        // The manager is static, so every detector instance shares this one connection and a later
        // init() affects all of them.
        mHwVisionManager = HwVisionManager.getInstance();
        mHwVisionManager.init(context, connectionCallback);
    }

    /**
     * Unregister listener and do reclaim.<br>
     */
    public static void destroy() {
        // Works only after init() has assigned the manager; the connection is shared by every
        // detector, so destroying it affects all of them.
        mHwVisionManager.destroy();
    }

    /**
     * getVersionInfo to get interface version info
     *
     * @return version info
     */
    public String getVersionInfo() {
        // Reads from the static manager, so it needs init() to have run first.
        return mHwVisionManager.getVersionInfo();
    }

    /**
     * True on any thread other than the one owning the main Looper.
     */
    private boolean checkInWorkThread() {
        return Thread.currentThread() != Looper.getMainLooper().getThread();
    }

    /**
     * Check if current thread is in work thread, do not block main thread<br>
     */
    public void checkThread() {
        // Detection calls block on the remote service, so calling them from the main thread fails
        // at once with an exception instead of stalling the UI.
        if (!checkInWorkThread()) {
            throw new AIRuntimeException("detect shoud do in work thread");
        }
    }

    /**
     * Start service engine, attention,currently, there is no reference count for engine start and stop. The engine will be immediately stop after call release, so detect() may falied<br>
     *
     * @return VisionStatus Error code
     * @see VisionStatus
     */
    public VisionStatus prepare() {
        // Thread check comes first so a main-thread call fails before any binding or engine work
        // is attempted.
        checkThread();
        int engineType = getEngineType();
        if (DEBUG)
            Log.d(TAG, "prepare() engine type:" + engineType + "thread" + android.os.Process.myTid());
        // The service reference is fetched again on every prepare, so a reconnect after a
        // disconnect is picked up here and later calls use it.
        service = mHwVisionManager.getHwVisionService();
        if (null == service) {
            Log.e(TAG, "Bind service Failed.");
            return VisionStatus.STATUS_ERROR_DISCONNECTED;
        }

        boolean status = false;
        try {
            // Start and stop are not reference counted: one release() from any holder stops the
            // engine for every caller of this type.
            status = service.startEngine(engineType);
        } catch (RemoteException e) {
            Log.e(TAG, "Start engine error: " + e.getMessage());
            return VisionStatus.STATUS_ERROR_UNKNOWN;
        } catch (UnsupportedAbilityException e) {
            Log.e(TAG, "Start engine error: " + e.getMessage());
            return VisionStatus.STATUS_ERROR_UNSUPPORTED;
        }
        if (!status) {
            return VisionStatus.STATUS_ERROR_UNKNOWN;
        }
        return VisionStatus.STATUS_OK;
    }

    /**
     * Stop service engine, currently, there is no reference count for engine start and stop.After relese,detect be will falied utile next prepare.<br>
     *
     * @return VisionStatus Error code
     * @see VisionStatus
     */
    public VisionStatus release() {
        // No thread check here, unlike prepare(), so release may run on the main thread.
        int engineType = getEngineType();
        if (DEBUG)
            Log.d(TAG, "release() engine type:" + engineType + "thread" + android.os.Process.myTid());
        boolean status = false;
        try {
            // If prepare() never obtained a service, the field is still null and the resulting
            // NullPointerException is reported as a disconnect.
            status = service.stopEngine(engineType);
        } catch (RemoteException e) {
            Log.e(TAG, "Stop engine error " + e.getMessage());
            return VisionStatus.STATUS_ERROR_DISCONNECTED;
        } catch (NullPointerException e) {
            Log.e(TAG, "Service disconnected " + e.getMessage());
            return VisionStatus.STATUS_ERROR_DISCONNECTED;
        }
        if (!status) {
            return VisionStatus.STATUS_ERROR_UNKNOWN;
        }
        return VisionStatus.STATUS_OK;
    }

    /**
     * Override finalize() method for VisionBase finalize operations in the sub class.
     * Currently it does nothing.
     */
    @Override
    protected void finalize() {

    }

    /**
     * Assembler JSONObject for Error Code
     *
     * @param resultCode
     * @return JSONObject
     */
    public JSONObject assemblerResultCode(int resultCode) {
        // Produces an object like {"resultCode": 201}, the same shape callers get back from detect
        // methods when they fail early.
        JSONObject json = new JSONObject();
        try {
            json.put("resultCode", resultCode);
        } catch (JSONException e) {
            Log.e(TAG, "setResultErrorCode " + e.getMessage());
        }
        return json;
    }

    /**
     * get error code from JSONObject
     *
     * @param object
     * @return error code
     */
    public int getResultCode(final JSONObject object) {
        // -1 is the single value for a null object, a missing key or a non-integer value, so these
        // cases cannot be told apart.
        if (object == null) {
            Log.e(TAG, "getResultCode object is null ");
            return -1;
        }
        if (!object.has("resultCode")) {
            Log.e(TAG, "getResultCode no result code ");
            return -1;
        }
        try {
            return object.getInt("resultCode");
        } catch (JSONException e) {
            Log.e(TAG, "getResultCode json error: " + e.getMessage());
        }
        return -1;
    }

    /**
     * check input frame if valid
     *
     * @param frame
     * @return 210 if frame valid, 201 if frame or bitmap is null, 200 if image is too large
     */
    public int checkFrame(Frame frame) {
        // Return codes: 201 for a missing frame or bitmap, 200 for an oversized image, 210 for
        // valid. Callers compare against 210, not 0.
        if (frame == null || frame.getBitmap() == null) {
            Log.e(TAG, "Input frame or bitmap is null");
            return 201;
        } else {
            Bitmap bmp = frame.getBitmap();
            // With the default 20,000,000 limit, 5000x4000 is exactly 20,000,000 and passes; one
            // more row (5000x4001) is rejected.
            if (bmp.getHeight() * bmp.getWidth() > getPicelLimit()) {
                Log.e(TAG, "Image is too large than " + getPicelLimit());
                return 200;
            }
            return 210;
        }
    }

    /**
     * return picel limit for different service.<br>
     *
     * @return picel limit
     */
    protected int getPicelLimit() {
        // Subclasses override this to tighten the limit while keeping the same null and size
        // checks.
        return PICEL_LIMIT;
    }

    private int getErrorCodeFromAnnotateResult(AnnotateResult result) {
        int errCode = 0;
        // A null payload string always maps to -1, whatever bitmap came back.
        if (result.getResult() == null) {
            Log.e(TAG, "getErrorCodeFromAnnotateResult result is null ");
            return -1;
        }
        // An empty payload carries no result code, so success is judged only by whether a bitmap
        // is present: 0 if it is, -1 if not.
        if (result.getResult().length() == 0) {
            Log.w(TAG, "old engine version,please check your rom version ");
            if (result.getBitmap() != null) {
                errCode = 0;
            } else {
                errCode = -1;
            }
        } else {
            JSONObject json = null;
            try {
                // A non-empty payload must parse as JSON carrying "resultCode"; otherwise the
                // result is -1.
                json = new JSONObject(result.getResult());
                errCode = getResultCode(json);
            } catch (JSONException e) {
                errCode = -1;
                Log.e(TAG, "setSuperResolutionResult convert json error: " + e.getMessage());
            }
        }
        return errCode;
    }

    /**
     * Builder ImageResult object
     *
     * @param result service return result object
     */
    public ImageResult buildImageResult(AnnotateResult result) {
        if (result == null) {
            // A null service result becomes an image result with no bitmap and code -1.
            return new ImageResult(null, -1);
        }
        // The bitmap is passed through even when the code reports failure, so callers should check
        // the code first.
        return new ImageResult(result.getBitmap(), getErrorCodeFromAnnotateResult(result));
    }
}

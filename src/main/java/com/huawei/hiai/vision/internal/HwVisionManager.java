/*
 * Keeps one process-wide binding to the remote vision service and hands its binder interface to
 * the detectors. init stores the application context and a ConnectionCallback, then either reports
 * an already-held binder at once or starts an asynchronous bind. The binding is reported later
 * through serviceConnection, which stores the binder, links a death recipient and fires the
 * callback. All connection state is static and shared by the singleton. init must run before
 * destroy, unBindService or connectBinderService, which use mContext without a null check.
 * getHwVisionService returns whatever binder is current, which may be null.
 */
package com.huawei.hiai.vision.internal;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.hiai.vision.common.ConnectionCallback;
import com.huawei.hiai.vision.visionkit.IHwVisionService;

/**
 * Internal class to manager service connect.
 *
 * 引擎内部类，负责和vision服务的绑定
 */
public class HwVisionManager {
    /**
     * Gates debug logging. In onServiceDisconnected it also gates clearing the binder and firing
     * the disconnect callback.
     */
    private static final boolean DEBUG = true;

    private static final String TAG = "HwVisionManager";

    private static final String VISION_SERVICE = "com.huawei.hiai.vision.hwvisionservice";

    private static final String PKG_NAME = "com.huawei.hiai";

    private static final String CLS_NAME =
        "com.huawei.hiai.vision.hwvisionservice.server.HwVisionService";
    /**
     * singleton instance of HwVisionManager
     */
    private volatile static HwVisionManager sInstance;
    /**
     * 用来与服务端交互的binder接口
     */
    private static IHwVisionService sHwVisionService = null;
    /**
     * Static and set only by init, which always stores an application context, so the binding is
     * not tied to the caller's component lifetime.
     */
    private static Context mContext;

    /**
     * Set by init and cleared by destroy and clear; both notify methods check it for null first.
     */
    private static ConnectionCallback mServiceConnectionStatusCallback;

    /**
     * The same instance must go to bindService and unbindService, because Android matches the
     * binding by this object.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // bind服务被触发回调
            if (DEBUG) {
                Log.d(TAG, "Vision service connected!");
            }
            // asInterface returns a proxy for a remote binder, or the local object when the
            // service runs in this process.
            sHwVisionService = IHwVisionService.Stub.asInterface(service);

            // 服务被异常杀死后会回调
            try {
                // If linkToDeath throws because the service already died, the error is only logged
                // and the callback is still told the service is connected.
                sHwVisionService.asBinder().linkToDeath(deathRecipient, 0);
            }
            catch (RemoteException e) {
                Log.e(TAG, "Link to death error." + e.getMessage());
            }
            // Runs after the field is set, so a callback that calls getHwVisionService gets the
            // new binder.
            notifyServiceIsConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (DEBUG) {
                sHwVisionService = null;
                notifyServiceDisconnected();
                Log.d(TAG, "service disconnected" + name);
            }
        }
    };

    /**
     * Registered in onServiceConnected; it runs on a binder thread when the service process dies.
     */
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            if (DEBUG) {
                Log.e(TAG, "binderDied");
            }
            // Only unlinks and drops the binder. The callback is not told, so callers see the loss
            // only as a null from getHwVisionService. A disconnect or destroy may have dropped it
            // first.
            IHwVisionService service = sHwVisionService;
            if (service != null) {
                service.asBinder().unlinkToDeath(deathRecipient, 0);
            }
            sHwVisionService = null;
        }
    };

    /**
     * Both notify helpers are no-ops when no callback is set, for example after destroy or clear.
     */
    private void notifyServiceIsConnected() {
        if (mServiceConnectionStatusCallback != null) {
            mServiceConnectionStatusCallback.onServiceConnect();
        }
    }

    private void notifyServiceDisconnected() {
        if (mServiceConnectionStatusCallback != null) {
            mServiceConnectionStatusCallback.onServiceDisconnect();
        }
    }

    /**
     * HwVislionManager的初始化方法，会去bind服务端
     */
    synchronized public void init(Context context,
        ConnectionCallback cb) {
        // An Application is used as given; any other context is swapped for its application
        // context.
        mContext = context instanceof Application ? context : context.getApplicationContext();
        mServiceConnectionStatusCallback = cb;

        // A second init after a successful bind skips binding and calls onServiceConnect
        // synchronously on the caller's thread. Otherwise the callback arrives later, from
        // onServiceConnected.
        if (null != sHwVisionService) {
            notifyServiceIsConnected();
        }
        else {
            connectBinderService();
        }
    }

    /**
     * HwVislionManager的销毁方法
     */
    synchronized public void destroy() {
        // Android does not call onServiceDisconnected for a client-side unbind, so the callback is
        // dropped here without being told.
        mContext.unbindService(serviceConnection);

        mServiceConnectionStatusCallback = null;

        sHwVisionService = null;
    }

    private HwVisionManager() {
    }

    /**
     * 单例方法
     *
     * @return HwVisionManager
     */
    public final static HwVisionManager getInstance() {
        // Double-checked locking. The volatile field makes a fully built instance visible to
        // threads that skip the lock.
        if (sInstance == null) {
            synchronized (HwVisionManager.class) {
                if (sInstance == null) {
                    sInstance = new HwVisionManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取binder接口
     *
     * @return IHwVisionService
     */
    public IHwVisionService getHwVisionService() {
        // Null before the first connection and after a disconnect, a binder death or destroy, so
        // callers must check it.
        return sHwVisionService;
    }

    /**
     * 创建服务连接
     */
    synchronized private void connectBinderService() {
        Intent intent = new Intent();
        ComponentName comp = null;

        // The intent names the service component explicitly; bindService rejects implicit intents
        // on current Android.
        comp = new ComponentName(PKG_NAME, CLS_NAME);
        intent.setComponent(comp);
        intent.setPackage(mContext.getPackageName());

        if (DEBUG) {
            Log.d(TAG, "to call bindService " + PKG_NAME);
        }

        // BIND_AUTO_CREATE starts the service if it is not running. The result arrives
        // asynchronously in serviceConnection.
        mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 解绑服务连接
     */
    public void unBindService() {
        try {
            if (DEBUG) {
                Log.d(TAG, "unbind service");
            }
            // Unlike destroy, this keeps the callback and the stored binder. The catch covers
            // unbindService's IllegalArgumentException when nothing is bound.
            mContext.unbindService(serviceConnection);
        }
        catch (Exception e) {
            Log.e(TAG, "unbind service connection error." + e.getMessage());
        }
    }

    /**
     * 获取服务端的版本号
     *
     * @return String
     */
    public String getVersionInfo() {
        Log.d(TAG, "getVersionInfo");

        // Reading the binder into a local once means a death or disconnect that clears the field
        // cannot cause a NullPointerException between the check and the call.
        IHwVisionService service = getHwVisionService();
        // Returns "wrong version" when no service is bound or the remote call throws
        // RemoteException.
        if (service == null) {
            return "wrong version";
        }
        try {
            return service.getVersionInfo();
        }
        catch (RemoteException e) {
            Log.e(TAG, "visionDetectLabels error: " + e.getMessage());
        }
        return "wrong version";
    }

    public String getServerState() {
        Log.d(TAG, "getServerState");

        // Reads the binder once into a local, for the same reason as getVersionInfo.
        IHwVisionService service = getHwVisionService();
        // Returns "unknown!" when no service is bound or the remote call throws RemoteException.
        if (service == null) {
            return "unknown!";
        }
        try {
            return service.getServerState();
        } catch (RemoteException e) {
            Log.e(TAG, "getServerState error: " + e.toString());
        }
        return "unknown!";
    }

    /**
     * clear callback when close service
     */
    public static void clear() {
        // Only drops the callback; the binding and the stored binder stay as they are.
        mServiceConnectionStatusCallback = null;
    }
}

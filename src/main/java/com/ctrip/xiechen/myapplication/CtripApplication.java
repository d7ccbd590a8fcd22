/*
 * Application subclass that stores itself in a static field when the process starts, so getApp
 * returns it anywhere, and then opens the connection to the vision service. getApp returns null
 * until onCreate has run.
 */
package com.ctrip.xiechen.myapplication;

import android.app.Application;
import android.util.Log;

import com.huawei.hiai.vision.common.ConnectionCallback;
import com.huawei.hiai.vision.common.VisionBase;

public class CtripApplication extends Application {


    private static CtripApplication mSelf;
    private String TAG = "MyApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        mSelf = this;
        initAIVision();
    }

    public static CtripApplication getApp() {
        return mSelf;
    }

    /**
     * 初始化设备连接
     */
    private void initAIVision() {
        // Connection is asynchronous: init returns at once, and only the log lines show when the
        // service connects or drops.
        VisionBase.init(this, new ConnectionCallback() {
            @Override
            public void onServiceConnect() {
                Log.i(TAG, "initAIVision: service connected..");
            }

            @Override
            public void onServiceDisconnect() {
                Log.i(TAG, "initAIVision: service disconnected..");
            }
        });
    }

}

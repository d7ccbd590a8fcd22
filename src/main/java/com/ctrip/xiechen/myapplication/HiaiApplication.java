/*
 * Application subclass that keeps a static reference to itself and reports whether the installed
 * HiAI service package is at or above a set version code. Each isSupportAI call re-reads the
 * package info, so an install or update of the service shows up on the next call.
 */
package com.ctrip.xiechen.myapplication;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.util.Log;

public class HiaiApplication extends Application {

    private static HiaiApplication mSelf;
    private boolean isSupportAI = false;

    public static HiaiApplication getApp() {
        return mSelf;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mSelf = this;
    }

    public boolean isSupportAI() {
        detectSupportAI();
        return isSupportAI;
    }

    public void detectSupportAI(){
        // A missing package makes getPackageInfo throw NameNotFoundException, which the catch
        // below turns into false.
        try {
            PackageInfo pkgInfo = this.getPackageManager()
                    .getPackageInfo("com.huawei.hiai", 0);
            int versionCode = pkgInfo.versionCode;
            String versionName = pkgInfo.versionName;
            Log.i("HiAI","versionName="+versionName+",Version code="+versionCode);
            if (versionCode >=800100000) {
                isSupportAI = true;
            } else {
                isSupportAI = false;
            }

        } catch (Exception e) {
            isSupportAI = false;
            e.printStackTrace();
        }
    }


}

/*
 * The phone's part at start-up, for Robolectric, which uses this class by name in place of
 * CtripApplication: the HiAI vision service that HwVisionManager binds is answered by
 * VisionEngineStandIn, so CtripApplication's own init connects to it.
 */
package com.ctrip.xiechen.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

public class TestCtripApplication extends CtripApplication {

    public static final VisionEngineStandIn ENGINE = new VisionEngineStandIn();

    @Override
    public void onCreate() {
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName("com.huawei.hiai",
                "com.huawei.hiai.vision.hwvisionservice.server.HwVisionService"), ENGINE);
        super.onCreate();
    }
}

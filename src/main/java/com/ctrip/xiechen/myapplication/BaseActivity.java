/*
 * Base activity whose TAG is the simple name of the runtime subclass.
 */
package com.ctrip.xiechen.myapplication;

import android.app.Activity;

public class BaseActivity extends Activity {

    protected final String TAG = getClass().getSimpleName();

    protected void alertErrorMessage(String errorMessage)  {
    }
}

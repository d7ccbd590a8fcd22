/*
 * Stand-in for the support library's ActivityCompat (not served beyond r7): hands the permission
 * request on to the platform.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Platform call needs API 23; the real ActivityCompat falls back below that.
        activity.requestPermissions(permissions, requestCode);
    }
}

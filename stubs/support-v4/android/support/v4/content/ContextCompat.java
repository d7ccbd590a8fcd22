/*
 * Stand-in for the support library's ContextCompat (not served beyond r7): hands the permission
 * check on to the platform.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        // Platform call needs API 23; the real ContextCompat uses checkPermission instead.
        return context.checkSelfPermission(permission);
    }
}

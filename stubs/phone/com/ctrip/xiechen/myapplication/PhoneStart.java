/*
 * The start: plays the phone's part under Robolectric. The HiAI package is installed (unless
 * -Dhiai=false), the gallery holds the photo given by -Dphoto, the poem web API stand-in runs and
 * poem.api points at it. MainActivity opens as the home screen opens it (or, with -Dshare=true,
 * with the photo shared into it); the picker is answered with the gallery's photo, each activity
 * the app starts is started with its intent, and what each screen shows is printed.
 *
 *     mvn -q test -Dtest=PhoneStart -Dphoto=/path/to/photo.jpg
 */
package com.ctrip.xiechen.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneStart {

    private static PoemApiStandIn poemApi;

    @Test
    public void start() throws Exception {
        String photo = System.getProperty("photo");
        if (photo == null) {
            throw new IllegalArgumentException("give the photo: -Dphoto=FILE");
        }
        setUp(!"false".equals(System.getProperty("hiai")), photo);
        run(launchIntent("true".equals(System.getProperty("share"))), 120, System.out);
    }

    /** The HiAI package installed or not, the gallery holding the photo, the poem API running. */
    public static void setUp(boolean hiai, String photo) throws IOException {
        if (hiai) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.huawei.hiai";
            info.versionName = "8.0.1";
            info.versionCode = 800100000;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        GalleryStandIn.photoPath = photo;
        Robolectric.setupContentProvider(GalleryStandIn.class, "media");
        if (poemApi == null) {
            poemApi = new PoemApiStandIn();
        }
        System.setProperty("poem.api", poemApi.origin());
    }

    /** As the home screen opens the app, or as a share of the gallery's photo into it. */
    public static Intent launchIntent(boolean share) {
        if (share) {
            return new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, GalleryStandIn.PHOTO);
        }
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Opens MainActivity with the intent and plays the phone until the poem is shown whole, a dialog
     * shows, the app closes, or the time is up; returns every activity opened, in order.
     */
    public static List<Activity> run(Intent launch, int seconds, PrintStream out) throws InterruptedException {
        List<Activity> opened = new ArrayList<Activity>();
        Activity current = open(MainActivity.class, launch, opened, out);
        int toasts = 0;
        int rows = 0;
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            ShadowActivity.IntentForResult picker = shadowOf(current).getNextStartedActivityForResult();
            if (picker != null && Intent.ACTION_PICK.equals(picker.intent.getAction())) {
                out.println("gallery picker (request " + picker.requestCode + "): " + GalleryStandIn.photoPath);
                shadowOf(current).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(GalleryStandIn.PHOTO));
            }
            rows = printRows(current, rows, out);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // the rows that the app posted just before it moved on
                Thread.sleep(200);
                shadowOf(Looper.getMainLooper()).idle();
                printRows(current, rows, out);
                try {
                    current = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next, opened, out);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                rows = 0;
                continue;
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                out.println("dialog: " + shadowOf(dialog).getMessage());
                break;
            }
            if (current instanceof ResultActivity) {
                String poem = current.getIntent().getStringExtra("poemLines");
                if (poem.equals(((TextView) current.findViewById(R.id.tv_poem)).getText().toString())) {
                    out.println(((TextView) current.findViewById(R.id.tv_score)).getText());
                    out.println(poem);
                    break;
                }
            }
            if (current.isFinishing()) {
                out.println("app closed");
                break;
            }
        }
        return opened;
    }

    /** Prints the loading list's rows from the given one on; returns the count printed. */
    private static int printRows(Activity activity, int rows, PrintStream out) {
        if (activity instanceof LoadActivity) {
            ListAdapter list = ((ListView) activity.findViewById(R.id.list_view)).getAdapter();
            for (; list != null && rows < list.getCount(); rows++) {
                out.println("row: " + list.getItem(rows));
            }
        }
        return rows;
    }

    private static Activity open(Class<? extends Activity> type, Intent intent, List<Activity> opened, PrintStream out) {
        out.println("screen: " + type.getSimpleName());
        for (String key : intent.getExtras() == null ? new ArrayList<String>() : intent.getExtras().keySet()) {
            out.println("  " + key + ": " + intent.getExtras().get(key));
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        opened.add(activity);
        return activity;
    }
}

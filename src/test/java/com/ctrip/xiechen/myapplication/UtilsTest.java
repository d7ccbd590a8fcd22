/*
 * Exercises Utils' file, bitmap, screen-size, permission and timing helpers under Robolectric,
 * with the application context and a temporary folder. File tests write lines, append, read back
 * and delete by name pattern; bitmap tests check a threefold shrink, a Base64 PNG round trip and
 * which bitmaps qualify for super-resolution; the permission test grants one permission and checks
 * requests for the rest; the last runs a detector on a worker thread and looks for its timing log.
 */
package com.ctrip.xiechen.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.huawei.hiai.vision.visionkit.common.Frame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Executors;

/**
 * Utils' helpers beside the detectors, as callers use them.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void filesAreWrittenAppendedReadAndDeleted() throws Exception {
        String dir = new File(folder.getRoot(), "fst").getPath();
        // A list and then a single string go to the same file and read back as three lines, so the
        // second write appends rather than replaces.
        Utils.writeNewName(Arrays.asList("春", "夏"), dir, "fst.txt");
        // The directory is passed once without and once with a trailing slash, and both writes
        // reach the same file.
        Utils.writeNewName("秋", dir + "/", "fst.txt");
        assertEquals(Arrays.asList("春", "夏", "秋"), Utils.readLineFormFile("test", dir + "/fst.txt", context));
        assertTrue(Utils.isExists(dir + "/fst.txt"));

        new File(dir, "fst.cfg").createNewFile();
        new File(dir, "keep.txt").createNewFile();
        // deleteFile is an instance method, unlike the static helpers around it, so a Utils object
        // is made for it.
        new Utils().deleteFile(dir + "/");
        assertFalse(Utils.isExists(dir + "/fst.txt"));
        assertFalse(Utils.isExists(dir + "/fst.cfg"));
        // keep.txt survives while fst.txt and fst.cfg go, so deletion picks files by name rather
        // than clearing the folder.
        assertTrue(Utils.isExists(dir + "/keep.txt"));

        String newDir = new File(folder.getRoot(), "new").getPath() + "/";
        // The "new" directory does not exist yet; writeNewName must create it before writing.
        Utils.writeNewName("冬", newDir, "fst.txt");
        assertEquals(Arrays.asList("冬"), Utils.readLineFormFile("test", newDir + "fst.txt", context));
    }

    @Test
    public void readingAMissingFileToastsAndGivesNull() {
        // A missing file gives null, not an empty list, and also shows a toast.
        assertNull(Utils.readLineFormFile("test", new File(folder.getRoot(), "none.txt").getPath(), context));
        assertEquals("文件夹不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bitmapsShrinkEncodeAndQualifyForSuperResolution() {
        Bitmap bitmap = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 30, 60));
        // Each side is divided by three: 300 by 150 becomes 100 by 50.
        Bitmap shrunk = Utils.get3XShrinkBitmap(bitmap);
        assertEquals(100, shrunk.getWidth());
        assertEquals(50, shrunk.getHeight());
        assertNull(Utils.get3XShrinkBitmap(null));

        // PNG is lossless, so decoding the Base64 text must give pixels identical to the source.
        byte[] png = Base64.decode(Utils.bitmapToBase64String(bitmap), Base64.DEFAULT);
        Bitmap decoded = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertTrue(bitmap.sameAs(decoded));

        // ARGB_8888 at 799 by 599 passes in either orientation; 800 wide fails even at 100 high,
        // and RGB_565 or null fails.
        assertTrue(Utils.canDoSuperResolution(Bitmap.createBitmap(799, 599, Bitmap.Config.ARGB_8888)));
        assertTrue(Utils.canDoSuperResolution(Bitmap.createBitmap(599, 799, Bitmap.Config.ARGB_8888)));
        assertFalse(Utils.canDoSuperResolution(Bitmap.createBitmap(800, 100, Bitmap.Config.ARGB_8888)));
        assertFalse(Utils.canDoSuperResolution(Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565)));
        assertFalse(Utils.canDoSuperResolution(null));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-hdpi")
    public void screenSizesComeFromDisplayMetrics() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        assertEquals(8, Utils.dp2px(context, 5));
        assertEquals(metrics.widthPixels, Utils.getScreenWidth(context));
        assertEquals(metrics.heightPixels, Utils.getScreenHeight(context));
    }

    @Test
    public void permissionsAreRequestedWithCode17UnlessGranted() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Only CAMERA is granted, so the camera request returns true and each other request
        // returns false after asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(Utils.requestCameraPermission(activity));

        assertFalse(Utils.requestStoragePermission(activity));
        // Every request uses code 17 and puts its permission first in the requested array.
        assertEquals(17, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(Utils.requestMicPermission(activity));
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(Utils.requestReadStoragePermission(activity));
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void detectorCallTimeIsLogged() throws Exception {
        // Runs whatever the main looper has queued before the detector is called.
        shadowOf(Looper.getMainLooper()).idle();
        Frame frame = new Frame();
        frame.setBitmap(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        // Detection is refused on the main thread, so getScene runs on a single-thread executor
        // and get waits for it.
        Executors.newSingleThreadExecutor().submit(() -> Utils.getScene(context, frame)).get();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Utils")) {
            // Some "Utils" log line must read "last call took N ms" with N one or more digits.
            logged |= item.msg.matches("last call took \\d+ ms");
        }
        assertTrue(logged);
    }
}

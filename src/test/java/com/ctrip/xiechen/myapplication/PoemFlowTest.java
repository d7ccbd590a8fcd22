/*
 * Drives the photo-to-poem screens end to end under Robolectric. Tests draw small two-colour PNGs
 * into a temporary folder, pass the path to PhoneStart.setUp, launch MainActivity with a
 * PhoneStart intent, and then inspect started intents, toasts, list rows, logs and dialogs.
 * Started intents are consumed as they are read, so each check sees only screens started since the
 * last read. Where results arrive from background work, tests alternate idling the main looper
 * with real sleeps until the expected state shows or a round limit is hit.
 */
package com.ctrip.xiechen.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Photo to poem as a user runs it, from MainActivity on, with the phone played by PhoneStart.
 */
@RunWith(RobolectricTestRunner.class)
public class PoemFlowTest {

    /**
     * Passed to PhoneStart.run as its output stream; anything written to it is dropped.
     */
    private static final PrintStream QUIET = new PrintStream(OutputStream.nullOutputStream());

    /**
     * TemporaryFolder.newFile throws if the name already exists, so each named photo can be made
     * only once per test; the folder is emptied between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A small ARGB_8888 PNG, its top half and bottom half in the two colours. */
    private String photo(File file, int top, int bottom) throws Exception {
        // 120 by 90 pixels: erasing to the bottom colour first and then painting rows 0 to 44 with
        // the top colour splits the image at row 45, since drawRect excludes its bottom edge.
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(bottom);
        Paint paint = new Paint();
        paint.setColor(top);
        new Canvas(bitmap).drawRect(0, 0, 120, 45, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the saved file keeps exactly the two colours; the quality
            // argument is ignored for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private String skyAndGrass() throws Exception {
        // Blue sky over green grass; the loading test expects these two colours to come back as
        // the recognition row.
        return photo(folder.newFile("sky.png"), Color.rgb(40, 120, 230), Color.rgb(40, 170, 60));
    }

    /** MainActivity opened with the intent, after its one-second splash. */
    private static MainActivity launch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Covers the one-second splash, so whatever MainActivity posts after it has run when the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** The next activity of the app's own that was started, passing over system screens. */
    private static Intent nextScreen() {
        Intent next;
        // Each call pops one started intent; intents with no component are skipped until an
        // explicit one turns up or the queue is empty, which gives null.
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    @Test
    public void homeLaunchPicksAPhotoForLoadActivity() throws Exception {
        String path = skyAndGrass();
        PhoneStart.setUp(true, path);
        MainActivity main = launch(PhoneStart.launchIntent(false));

        // A home launch first asks for a picture by toast and then opens the picker.
        assertEquals("请您选择一张图片作诗", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        // The picker must be started for a result with request code 0x111 and ACTION_PICK.
        assertEquals(0x111, picker.requestCode);
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // Returns the picker result as if GalleryStandIn.PHOTO were chosen; MainActivity must turn
        // that URI into the file path and hand it to LoadActivity.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(GalleryStandIn.PHOTO));

        Intent load = nextScreen();
        assertEquals(LoadActivity.class.getName(), load.getComponent().getClassName());
        assertEquals(path, load.getStringExtra("picurl"));
        assertTrue(main.isFinishing());

        // a gallery row without a path starts nothing
        GalleryStandIn.photoPath = null;
        // photoPath is null now, so the chosen row has no file path to resolve.
        MainActivity unresolved = launch(PhoneStart.launchIntent(false));
        shadowOf(unresolved).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(GalleryStandIn.PHOTO));
        // null also shows nothing was left queued, since nextScreen already consumed the
        // LoadActivity intent from the first launch.
        assertNull(nextScreen());

        // a launch with no action picks too, and a photo shared in while it is open is the one used
        GalleryStandIn.photoPath = path;
        // An explicit intent with no action; the controller is kept so a new intent can be
        // delivered to the running activity later.
        ActivityController<MainActivity> direct = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Intent.ACTION_PICK, shadowOf(direct.get()).getNextStartedActivityForResult().intent.getAction());
        // A share delivered through newIntent while the picker is open must start LoadActivity
        // with the restored path.
        direct.newIntent(PhoneStart.launchIntent(true));
        assertEquals(path, nextScreen().getStringExtra("picurl"));
    }

    @Test
    public void sharedPhotoReachesLoadActivityUnlessInsideAppData() throws Exception {
        String path = skyAndGrass();
        PhoneStart.setUp(true, path);
        launch(PhoneStart.launchIntent(true));
        assertEquals(path, nextScreen().getStringExtra("picurl"));

        // A photo under the app's own data directory: sharing it must start nothing and leave
        // MainActivity open.
        File own = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "own.png");
        // FileOutputStream fails when the parent directory is missing, so it is created first.
        own.getParentFile().mkdirs();
        PhoneStart.setUp(true, photo(own, Color.RED, Color.BLUE));
        MainActivity main = launch(PhoneStart.launchIntent(true));
        assertNull(nextScreen());
        assertFalse(main.isFinishing());
    }

    @Test
    public void failedTicketRequestIsShownOnTheLoadingScreen() throws Exception {
        PhoneStart.setUp(true, skyAndGrass());
        int closedPort;
        // Port 0 lets the system choose a free port; closing the socket at the end of the try
        // leaves that port with no listener, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // poem.api replaces the origin of every HttpUtils URL, so each request made from here on
        // goes to the closed port.
        System.setProperty("poem.api", "http://127.0.0.1:" + closedPort);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadActivity.class).putExtra("picurl", GalleryStandIn.photoPath);
        // Setting up LoadActivity sends its request at once; the list has no adapter until the
        // failure reaches the main thread.
        ListView list = (ListView) Robolectric.buildActivity(LoadActivity.class, intent).setup().get().findViewById(R.id.list_view);
        // Up to 200 rounds, each running 100 ms of looper time and sleeping 50 ms of real time so
        // OkHttp's failure callback on its own thread can post back; that is at most about 10 s of
        // real waiting.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // The failure message must be the first row.
        assertEquals("网络请求失败，请稍后再试", list.getAdapter().getItem(0));
    }

    @Test
    public void loadingListsProgressThenStartsResult() throws Exception {
        String path = skyAndGrass();
        PhoneStart.setUp(true, path);
        // Runs the flow from a home launch with 60 and QUIET and returns the screens in start
        // order: index 1 holds the progress list and index 2 is ResultActivity.
        List<Activity> screens = PhoneStart.run(PhoneStart.launchIntent(false), 60, QUIET);

        Intent result = screens.get(2).getIntent();
        assertEquals(ResultActivity.class, screens.get(2).getClass());
        // The poem's two lines reach ResultActivity joined by one newline.
        assertEquals("绿树绕青山\n蓝天接碧水", result.getStringExtra("poemLines"));
        assertEquals(path, result.getStringExtra("picurl"));
        ListAdapter list = ((ListView) screens.get(1).findViewById(R.id.list_view)).getAdapter();
        // Every adapter row is copied so the whole sequence is compared at once, order included.
        List<Object> rows = new ArrayList<Object>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(list.getItem(i));
        }
        // Rows run: upload started and done, the score heading, the score itself behind leading
        // spaces, the recognition heading, the two colours, and completion.
        assertEquals(Arrays.asList("上传图片中...", "上传图片完成!", "HiAI美学评分", "          " + result.getStringExtra("score"),
                "图片识别结果", "蓝色、绿色", "写诗完成！"), rows);
        boolean superResolved = false;
        // Any line under tag "+++" reporting that the first image was super-resolved is enough.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("+++")) {
            superResolved |= item.msg.contains("第1张图片超分成功!");
        }
        assertTrue(superResolved);
    }

    @Test
    public void photoWithoutColourTagsEndsInTheDialog() throws Exception {
        // Two greys give no colour to recognise, so the flow ends in an alert dialog instead of
        // ResultActivity.
        PhoneStart.setUp(true, photo(folder.newFile("grey.png"), Color.GRAY, Color.LTGRAY));
        PhoneStart.run(PhoneStart.launchIntent(false), 60, QUIET);

        assertEquals("难住系统了，建议您换一张图片再试试作诗",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void resultShowsPhotoScoreAndWholePoem() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra("picurl", skyAndGrass()).putExtra("score", "73").putExtra("poemLines", "绿树绕青山\n蓝天接碧水");
        // Setup starts both the Glide load and the poem reveal from onCreate.
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        TextView poem = (TextView) result.findViewById(R.id.tv_poem);
        ImageView photo = (ImageView) result.findViewById(R.id.iv_photo);
        // a second reveal, shorter, while the poem's is still running
        TextView score = (TextView) result.findViewById(R.id.tv_score);
        new TiaoZiUtil(score, "HiAI美学评分 73", 10);
        // Polls up to 100 rounds until the poem shows all 11 characters (five, the newline, five)
        // and Glide has set a drawable.
        for (int i = 0; i < 100 && !(poem.getText().length() == 11 && photo.getDrawable() != null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals("绿树绕青山\n蓝天接碧水", poem.getText().toString());
        // The score view's final text equals what onCreate set, so this holds whichever writer
        // finishes last.
        assertEquals("HiAI美学评分 73", score.getText().toString());
        assertNotNull(photo.getDrawable());
    }
}

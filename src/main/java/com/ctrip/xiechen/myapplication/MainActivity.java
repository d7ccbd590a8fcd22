/*
 * Entry screen that checks whether the device has a new enough HiAI service, then obtains one
 * photo path, either from a shared stream or from the gallery picker, and passes it to
 * LoadActivity as the picurl extra before finishing. Handling starts one second after creation and
 * again whenever a new intent arrives. A path that cannot be resolved, or that lies inside this
 * app's own data directory, is dropped.
 */
package com.ctrip.xiechen.myapplication;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class MainActivity extends Activity {



    /**
     * Delay in milliseconds before the first photo handling after creation.
     */
    private final long SPLASH_LENGTH = 1000;
    Handler handler = new Handler();
    /**
     * Set by each detectSupportAI call and read straight after it.
     */
    private boolean isSupportAI = false;
    private boolean noPhotoComing= true;

    /**
     * Reads the version code of the HiAI service package and sets the flag only at or above the
     * threshold; a missing package throws NameNotFoundException, caught below, which leaves the
     * flag false.
     */
    public void detectSupportAI(){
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Requested before any photo path is read.
        Utils.requestStoragePermission(this);
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();
        // Both branches wait SPLASH_LENGTH and then handle the intent in the same way.
        if (action !=null && data !=null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    receiverPhotosFromShare();
                }
            }, SPLASH_LENGTH);

        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    receiverPhotosFromShare();
                }
            }, SPLASH_LENGTH);

        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent returns the new intent from here on, so a photo shared in now is the one used.
        setIntent(intent);
        // Handles the new intent at once, without the splash delay used in onCreate.
        receiverPhotosFromShare();
    }

    /**
     * 处理分享进来的图片，没有分享时打开图库选择
     */
    private void receiverPhotosFromShare() {

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String action = intent.getAction();
        // The check runs on every call, so an unsupported device shows a message and this screen
        // closes before any photo is handled.
        detectSupportAI();
        if (!isSupportAI) {
            Toast.makeText(MainActivity.this, "非HiAI手机请前往示例旅行app搜索小诗机", Toast.LENGTH_LONG).show();
            finish();
            return;

        }
        // A launch with no action set goes to the gallery, as a launch from the home screen does.
        if (Intent.ACTION_SEND.equals(action)) {

            // A send with no stream extra does nothing further and leaves this screen open.
            if (bundle != null && bundle.containsKey(Intent.EXTRA_STREAM)) {
                getPathFromStream(bundle);
            }
        } else {
            autoPickingOnePhoto();
        }
    }


    private void getPathFromStream(Bundle bundle) {
        try {
            // The shared URI is turned into a file path; any exception here, such as a missing
            // data column, is only logged and nothing starts.
            Uri uri = bundle.getParcelable(Intent.EXTRA_STREAM);
            final String picurl = getRealPathFromURI(this, uri);
            // A null path, or one inside this app's data directory, is dropped and this screen
            // stays open.
            if (picurl != null && !isInsideAppData(picurl)) {
                Toast.makeText(this, "启动作诗", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, LoadActivity.class);
                intent.putExtra("picurl", picurl);
                startActivity(intent);
                finish();
            }

        } catch (Exception e) {
            Log.e(this.getClass().getName(), e.toString());
        }
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links. The separator check
     * keeps a sibling such as /data/data/app2 from matching /data/data/app.
     */
    private boolean isInsideAppData(String path) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // If either path cannot be resolved the answer is true, so the photo is refused.
            return true;
        }
    }

    public String getRealPathFromURI(Activity act, Uri contentUri) {
        Cursor cursor = null;
        String path = null;
                try {
                    String[] proj = { MediaStore.Images.Media.DATA };
                    // A null cursor means the URI is not a media row, so the raw URI path is used
                    // instead. The cursor is not handed to the activity to manage, as it is closed
                    // below.
                    cursor = act.getContentResolver().query(contentUri, proj, null, null, null);
                    if (cursor == null) {
                        path = contentUri.getPath();
                    } else {
                        // getColumnIndexOrThrow throws when the column is absent; the callers'
                        // catch blocks handle it.
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        // Only the first row is read.
                        cursor.moveToFirst();
                        path = cursor.getString(column_index);
                    }
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }

        return path;
    }


    /**
     * 打开手机图库，让用户选择一张照片作诗
     */
    private void autoPickingOnePhoto() {
        if (noPhotoComing) {
            Toast.makeText(this, "请您选择一张图片作诗", Toast.LENGTH_LONG).show();
            Utils.startPickingImages(this);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request code 273 with RESULT_OK and an intent is handled; a cancelled
        // pick does nothing.
        if (requestCode == 273) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    handleGalleryData(data);

                }
            }
        }
    }

    /**
     * Resolves the picked image to a file path and starts LoadActivity with it, under the same
     * data-directory rule as shared photos.
     */
    private void handleGalleryData(Intent data) {
        String picturePath = null;
        try {
            ContentResolver resolver = getContentResolver();
            picturePath = Utils.getRealImagePath(resolver, data);
            // A path that could not be resolved is not sent on to LoadActivity.
            if (TextUtils.isEmpty(picturePath) || isInsideAppData(picturePath)) {
                return;
            }
            Toast.makeText(this, "启动作诗", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, LoadActivity.class);
            intent.putExtra("picurl", picturePath);
            startActivity(intent);
            finish();
        } catch (Exception e){
            e.printStackTrace();
        }


    }



}

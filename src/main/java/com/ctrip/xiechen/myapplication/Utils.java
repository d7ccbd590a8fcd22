/*
 * Static helpers for an Android app that runs HiAI vision detectors on images, plus screen-metric,
 * permission, bitmap, file and lookup utilities. Each detector wrapper creates its detector with
 * the first caller's Context, stores it in a static field and reuses it on every later call. The
 * wrappers share one flow: stamp a start time, run detection on a Frame, stamp an end time, log
 * the duration and the raw JSON, then convert the JSON to a result object, a Bitmap or a string,
 * with null, 0, "" or false on failure. The static initializers at the end fill the lookup maps
 * when the class loads, before any method can read them.
 */
package com.ctrip.xiechen.myapplication;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.huawei.hiai.vision.barcode.BarcodeDetector;
import com.huawei.hiai.vision.face.FaceAttributesDetector;
import com.huawei.hiai.vision.face.FaceComparator;
import com.huawei.hiai.vision.face.FaceDetector;
import com.huawei.hiai.vision.face.FaceLandMarkDetector;
import com.huawei.hiai.vision.face.FaceParsing;
import com.huawei.hiai.vision.face.HeadposeDetector;
import com.huawei.hiai.vision.image.detector.AestheticsScoreDetector;
import com.huawei.hiai.vision.image.detector.LabelDetector;
import com.huawei.hiai.vision.image.detector.SceneDetector;
import com.huawei.hiai.vision.image.docrefine.DocRefine;
import com.huawei.hiai.vision.image.segmentation.ImageSegmentation;
import com.huawei.hiai.vision.image.sr.ImageSuperResolution;
import com.huawei.hiai.vision.image.sr.TxtImageSuperResolution;
import com.huawei.hiai.vision.text.TextDetector;
import com.huawei.hiai.vision.visionkit.barcode.Barcode;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.face.Face;
import com.huawei.hiai.vision.visionkit.face.FaceAttributesInfo;
import com.huawei.hiai.vision.visionkit.face.FaceCompareResult;
import com.huawei.hiai.vision.visionkit.face.FaceLandmark;
import com.huawei.hiai.vision.visionkit.face.HeadPoseResult;
import com.huawei.hiai.vision.visionkit.image.ImageResult;
import com.huawei.hiai.vision.visionkit.image.detector.AestheticsScore;
import com.huawei.hiai.vision.visionkit.image.detector.DocCoordinates;
import com.huawei.hiai.vision.visionkit.image.detector.Label;
import com.huawei.hiai.vision.visionkit.image.detector.Scene;
import com.huawei.hiai.vision.visionkit.image.segmentation.SegmentationConfiguration;
import com.huawei.hiai.vision.visionkit.image.sr.SuperResolutionConfiguration;
import com.huawei.hiai.vision.visionkit.text.Text;
import com.huawei.hiai.vision.visionkit.text.TextConfiguration;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class Utils {

    private static final String TAG = "Utils";

    /**
     * Each detector field below starts null and is set by the first call of its matching wrapper.
     * After that the same instance is reused, so the Context passed on later calls is ignored for
     * that detector.
     */
    private static AestheticsScoreDetector mAesDetector = null;

    private static SceneDetector mSceneDetector = null;

    private static ImageSuperResolution mImageSuperResolution = null;

    private static TxtImageSuperResolution mTxtImageSR = null;

    private static TextDetector mTextDetector = null;

    private static BarcodeDetector mBarcodeDetector = null;

    private static LabelDetector mLabelDetector = null;

    private static DocRefine docRefine = null;

    private static FaceLandMarkDetector mFaceLandMarkDetector = null;

    private static ImageSegmentation mImageSegmentation = null;

    private static FaceAttributesDetector mFaceAttrDetector = null;

    private static FaceDetector mFaceDetector = null;

    private static FaceParsing mFaceParsing = null;

    private static HeadposeDetector mHeadPoseDetector = null;
    private static FaceComparator mFaceComparor = null;

    /**
     * Result code to message table read by getErrorReason and filled by the static block below. It
     * is public and mutable, so other code can add or replace entries.
     */
    public static Map<Integer, String> resultCodes = new HashMap<Integer, String>();

    /**
     * Shared by every detector wrapper: each sets both around its own call, so promptTimeInMills
     * always reports the most recent call, whichever detector ran it.
     */
    private static long mTestStartTime = 0;
    private static long mTestEndTime = 0;

    private static float mScale = 0; // densityDpi/160

    /**
     * Zero means the metrics have not been read yet; checkMetrics uses a zero width as its signal
     * to load them.
     */
    private static int mScreenWidth = 0, mScreenHeight = 0;

    /**
     * Loads density and screen size once and caches them in static fields. After the first
     * successful load the width is non-zero, so later calls never read the metrics again, even
     * with a different Context.
     */
    public static void checkMetrics(Context ctx) {
        if (mScreenWidth == 0) {
            DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
            mScale = metrics.density;
            mScreenHeight = metrics.heightPixels;
            mScreenWidth = metrics.widthPixels;
        }
    }

    public static int dp2px(Context ctx, int dp) {
        checkMetrics(ctx);
        // Rounds half up by adding 0.5 before truncating. With density 2.0, 10 dp gives 20.5,
        // which truncates to 20. With density 1.5, 3 dp gives 5.0, which stays 5.
        return (int) (dp * mScale + 0.5f);
    }

    public static int getScreenWidth(Context ctx) {
        checkMetrics(ctx);
        return mScreenWidth;
    }

    public static int getScreenHeight(Context ctx) {
        checkMetrics(ctx);
        return mScreenHeight;
    }

    /**
     * Logs how long the last detector call took.
     */
    public static void promptTimeInMills(Context ctx) {
        // Before any detector has run, both timestamps are 0 and this logs 0 ms.
        Log.i(TAG, "last call took " + (mTestEndTime - mTestStartTime) + " ms");
    }

    public static boolean requestPermission(Activity ctx, String requestedPermission) {
        // If the permission is already granted, this returns true at once. Otherwise it starts the
        // system dialog, which answers later and asynchronously, and returns false. The caller
        // must wait for the Activity's permission callback with request code 17 before using the
        // permission.
        if (ContextCompat.checkSelfPermission(ctx, requestedPermission)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ctx,
                    new String[]{requestedPermission},
                    17);
            return false;
        } else {
            return true;
        }
    }

    public static boolean requestCameraPermission(Activity ctx) {
        return requestPermission(ctx, Manifest.permission.CAMERA);
    }

    public static boolean requestStoragePermission(Activity ctx) {
        return requestPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean requestMicPermission(Activity ctx) {
        return requestPermission(ctx, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean requestReadStoragePermission(Activity ctx) {
        return requestPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * True only for an ARGB_8888 bitmap whose longer side is under 800 and whose shorter side is
     * under 600, checked regardless of orientation. A 799x599 bitmap passes, a 500x700 one passes,
     * and an 800x500 one fails on the longer side. A null bitmap gives false.
     */
    public static boolean canDoSuperResolution(Bitmap bmpIn) {
        if(bmpIn == null) {
            return false;
        }
        int max = Math.max(bmpIn.getWidth(), bmpIn.getHeight());
        int min = Math.min(bmpIn.getWidth(), bmpIn.getHeight());
        boolean isOk = false;
        if(bmpIn.getConfig() == Bitmap.Config.ARGB_8888) {
            isOk = true;
        }
        return max < 800 && min < 600 && isOk;
    }

    /**
     * Returns 0 when the file does not exist or cannot be opened. Otherwise it returns the byte
     * count that FileInputStream.available reports for a freshly opened stream. An open failure is
     * only printed, but a failure while closing is thrown to the caller.
     */
    private static long getFileSize(File f) throws Exception {
        long size = 0;
        FileInputStream fis = null;
        if (f.exists()) {
            try {
                fis = new FileInputStream(f);
                size = fis.available();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    fis.close();
                }
            }
        }
        return size;
    }

    /**
     * Returns a copy scaled to one third in each dimension with filtering on, so 900x600 becomes
     * 300x200. Sizes that do not divide by three are rounded by the platform. It returns null for
     * a null input or when creation throws.
     */
    public static Bitmap get3XShrinkBitmap(Bitmap old) {
        if (old == null) {
            return null;
        }
        Bitmap newIcon = null;
        try {
            Matrix matrix = new Matrix();
            int w = old.getWidth();
            int h = old.getHeight();
            float ratio = 1f / 3;
            matrix.postScale(ratio, ratio);
            newIcon = Bitmap.createBitmap(old, 0, 0, w, h, matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newIcon;
    }

    /**
     * The bitmap must not be null, because only IOException is caught.
     */
    public static String bitmapToBase64String(Bitmap bitmap) {
        StringBuffer string = new StringBuffer();
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        try {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
            // The stream is in memory, so flush and close only finish the write before toByteArray
            // reads the bytes.
            bStream.flush();
            bStream.close();
            // NO_WRAP keeps the Base64 text on one line with no line breaks. If compress throws an
            // IOException, the method returns an empty string.
            string.append(Base64.encodeToString(bStream.toByteArray(), Base64.NO_WRAP));
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("string.." + string.length());
        return string.toString();
    }


    //生成数据到文件夹中
    public static void writeNewName(List<String> name, String fstPath, String fileName) {
        int i = 0;
        PrintStream ps = null;
        if (name != null) {
            Log.d("MainActivity","writeNewName: ");
            try {
                File dirFile = new File(fstPath);
                Log.d("MainActivity","writeNewName: "+fstPath + "/" + fileName);
                File file = new File(fstPath + "/" + fileName);
                //如果这个文件夹不存在的话，就新建一个
                if (!dirFile.exists()) {
                    // mkdir creates only the last directory level, so the parent of fstPath must
                    // already exist or the file creation below fails.
                    dirFile.mkdir();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
                ps = new PrintStream(new FileOutputStream(file));

                for (i = 0; i < name.size(); i++) {
                    ps.println(name.get(i));
                }
                // Flushing before close makes sure every println reaches the file.
                ps.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (ps != null) {
                    ps.close();
                }
            }
        }
    }

    /**
     * Appends info and a newline to the end of the file instead of overwriting it. Unlike the list
     * overload, the path is fstPath + fileName with no separator added, so fstPath must end with a
     * separator. A null info writes nothing.
     */
    public static void writeNewName(String info, String fstPath, String fileName) {
        PrintStream ps = null;
        if (info != null) {
            try {
                File dirFile = new File(fstPath);
                File file = new File(fstPath + fileName);
                Log.d("MainActivity", "filepath: " + fstPath + fileName+"======"+file.getName());
                //如果这个文件夹不存在的话，就新建一个
                if(!dirFile.exists()){
                    dirFile.mkdir();
                }
                if(!file.exists()){
                    file.createNewFile();
                }
                // The true argument opens the FileWriter in append mode, so repeated calls add one
                // line each.
                FileWriter fileWriter =new FileWriter(file, true);
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(info+"\n");
                // Closing the BufferedWriter flushes the buffered line and also closes the
                // FileWriter under it.
                bufferedWriter.close();
            }catch (Exception e){
                e.printStackTrace();
            }finally {
            if(ps != null){
                ps.close();
            }
        }
        }
    }

    /**
     * Returns null, after showing a toast, when the path does not exist. Otherwise it returns
     * every line read with the platform default charset. If reading fails partway, it returns the
     * lines read up to that point. Because of the toast, callers must be on a thread that has a
     * Looper, normally the UI thread.
     */
    public static List<String> readLineFormFile(String tag, String filePath,Context context) {
        List<String> name = new ArrayList<String>();
        Log.d(tag, "-------readLineFormFile----PATH:" + filePath);
        File resultFile = new File(filePath);
        if(!resultFile.exists()){
            Toast.makeText(context, "文件夹不存在", Toast.LENGTH_SHORT).show();
            return null;
        }
        FileInputStream fis = null;
        BufferedReader br = null;
        try {
            fis = new FileInputStream(resultFile);
            br = new BufferedReader(new InputStreamReader(fis));
            String line = null;
            while ((line = br.readLine()) != null) {
                name.add(line);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return name;
    }

    public static boolean isExists(String fstPath) {
        File file = new File(fstPath);
        return file.exists();
    }

    /**
     * Deletes the five fixed file names from fstPath when they exist, so fstPath must end with a
     * separator. This is an instance method, so it needs a Utils object to be called.
     */
    public void deleteFile(String fstPath) {
        File files;
        String[] file = new String[]{"fst.fst", "fst.txt", "fst.w2p", "fst.cfg", "addr_map.txt"};

        for (int i = 0; i < file.length; i++) {
            files = new File(fstPath + file[i]);
            if (files.exists()) {
                files.delete();
            }
        }
    }

    /**
     * 获取评分结果
     *
     * @param context interface context
     * @param frame   deleget frame
     * @return 美学评分，失败时为0
     */
    public static float getScore(Context context, Frame frame) {
        // The detector is created before the timer starts, so the first call's timing leaves out
        // setup cost.
        if (mAesDetector == null) {
            mAesDetector = new AestheticsScoreDetector(context);
        }
        float score;
        mTestStartTime = System.currentTimeMillis();
        JSONObject jsonObject = mAesDetector.detect(frame, null);
        mTestEndTime = System.currentTimeMillis();
        promptTimeInMills(context);
        if (jsonObject != null) {
            Log.i(TAG, "getScore: result##" + jsonObject.toString());
        }
        // A null or failed JSON result is handed to convertResult, and a null AestheticsScore
        // falls back to a score of 0. A real score of 0 and a failure therefore look the same to
        // the caller.
        AestheticsScore aestheticsScore = mAesDetector.convertResult(jsonObject);
        if (aestheticsScore != null) {
            score = aestheticsScore.getScore();
        } else {
            score = 0;
        }
        return score;
    }

    /**
     * 获取场景识别结果
     *
     * @param context interface context
     * @param frame   deleget frame
     * @return 场景类型id
     */
    public static int getScene(Context context, Frame frame) {
        if (mSceneDetector == null) {
            mSceneDetector = new SceneDetector(context);
        }
        mTestStartTime = System.currentTimeMillis();
        // The null extra argument is passed the same way by every wrapper in this class.
        JSONObject jsonScene = mSceneDetector.detect(frame, null);
        mTestEndTime = System.currentTimeMillis();
        promptTimeInMills(context);
        if (jsonScene != null) {
            Log.i(TAG, "getScene: result##" + jsonScene.toString());
        }
        Scene sc = mSceneDetector.convertResult(jsonScene);
        // The type id returned here is meant for getSceneName; a failed detection reads as UNKNOWN.
        return sc == null ? Scene.UNKNOWN : sc.getType();
    }

    /**
     * @param context     Interface context
     * @param frame       deleget frame
     * @param scaleRate   Super Resolution multiplier
     * @param qualityMode Super_RESOLUTION_HIGH_QUALITY
     * @return 处理后的高清图片 null默认失败
     */
    public static Bitmap getSuperResulutionPhoto(Context context, Frame frame, float scaleRate, int qualityMode) {
        // Returns null on a null result, a non-zero result code or a missing bitmap, and returns
        // the super-resolved bitmap only when all three checks pass. Any exception is printed and
        // also gives null.
        Bitmap resultBitmap = null;
        try {
            mTestStartTime = System.currentTimeMillis();
            // The timer wraps the primitive call, so on the first call it also counts the detector
            // creation done inside it.
            ImageResult result = getSuperResulutionPhotoPrimitive(context, frame, scaleRate, qualityMode);
            mTestEndTime = System.currentTimeMillis();
            promptTimeInMills(context);
            if (result == null) {
                Log.e(TAG, "Result is null!");
                return null;
            }
            // Check result code
            if (result.getResultCode() != 0) {
                Log.e(TAG, "Failed to run super-resolution, return : " + result.getResultCode());
                return null;
            }

            // Check result image bitmap
            if (result.getBitmap() == null) {
                Log.e(TAG, "Result bitmap is null!");
                return null;
            }

            resultBitmap = result.getBitmap();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultBitmap;
    }

    /**
     * Sets a new configuration on the shared instance each call before running, so settings from
     * an earlier call never carry over. Unlike the Bitmap wrapper, it does no timing and returns
     * the raw ImageResult, which may be null.
     */
    public static ImageResult getSuperResulutionPhotoPrimitive(Context context, Frame frame, float scaleRate, int qualityMode) {
        if (mImageSuperResolution == null) {
            mImageSuperResolution = new ImageSuperResolution(context);
        }
        mImageSuperResolution.setSuperResolutionConfiguration(new SuperResolutionConfiguration(scaleRate, qualityMode));
        return mImageSuperResolution.doSuperResolution(frame, null);
    }

    /**
     * Returns the recognized text, or "" when conversion yields no Text.
     */
    public static String getOCRText(Context context, Frame frame, TextConfiguration textConfiguration) {
        String strResult = "";
        if (mTextDetector == null) {
            mTextDetector = new TextDetector(context);
        }
        // A null configuration leaves whatever configuration an earlier call set on the shared
        // detector.
        if (textConfiguration != null) {
            mTextDetector.setTextConfiguration(textConfiguration);
        }
        mTestStartTime = System.currentTimeMillis();
        JSONObject jsonObject = mTextDetector.detect(frame, null);
        mTestEndTime = System.currentTimeMillis();
        promptTimeInMills(context);
        if (jsonObject != null) {
            Log.i(TAG, "getOCRText: result##" + jsonObject.toString());
        }
        Text text = mTextDetector.convertResult(jsonObject);
        if (text != null) {
            strResult = text.getValue();
        }
        return strResult;
    }

    /**
     * Returns whatever convertResult produces for the JSON, including for a null JSON result, with
     * no extra checks.
     */
    public static List<Barcode> getBarcodeText(Context context, Frame frame) {
        if (mBarcodeDetector == null) {
            mBarcodeDetector = new BarcodeDetector(context);
        }
        mTestStartTime = System.currentTimeMillis();
        JSONObject jsonObject = mBarcodeDetector.detect(frame, null);
        mTestEndTime = System.currentTimeMillis();
        promptTimeInMills(context);
        if (jsonObject != null) {
            Log.i(TAG, "getBarcodeText: result##" + jsonObject.toString());
        }
        return mBarcodeDetector.convertResult(jsonObject);
    }

    /**
     * Same lazy create, time, log and convert sequence as getBarcodeText, returning a single
     * Label.
     */
    public static Label getLabel(Context context, Frame frame) {
        if (mLabelDetector == null) {
            mLabelDetector = new LabelDetector(context);
        }
        mTestStartTime = System.currentTimeMillis();
        JSONObject jsonObject = mLabelDetector.detect(frame, null);
        mTestEndTime = System.currentTimeMillis();
        promptTimeInMills(context);
        if (jsonObject != null) {
            Log.i(TAG, "getLabel: result##" + jsonObject.toString());
        }
        return mLabelDetector.convertResult(jsonObject);
    }

    /**
     * Runs in two steps: docDetect finds the document corners, then docRefine uses those
     * coordinates on the same frame to produce the corrected image. Only the second step is timed.
     * It returns null when the refine step gives no ImageResult.
     */
    public static Bitmap getDoc(Context context, Frame frame) {
        if (docRefine == null) {
            docRefine = new DocRefine(context);
        }
        mTestStartTime = System.currentTimeMillis();
        JSONObject jsonObject = docRefine.docDetect(frame, null);
        mTestEndTime = System.currentTimeMillis();
        promptTimeInMills(context);
        if (jsonObject != null) {
            Log.i(TAG, "getLabel: result##" + jsonObject.toString());
        }
        // The coordinates come from the first step's JSON and are passed to the refine step as
        // they are.
        DocCoordinates docCoordinates = docRefine.convertResult(jsonObject);
        ImageResult refined = docRefine.docRefine(frame, docCoordinates, null);

        if (refined != null) {
            return refined.getBitmap();
        }
        return null;
    }

    /**
     * Always runs at a 1x scale with high quality, whatever scaleRate and qualityMode are passed.
     * The result checks match getSuperResulutionPhoto, except that exceptions are not caught here.
     */
    public static Bitmap getSuperResulutionWords(Context context, Frame frame, float scaleRate, int qualityMode) {
        if (mTxtImageSR == null) {
            mTxtImageSR = new TxtImageSuperResolution(context);
        }
        // Fixed configuration; the scaleRate and qualityMode arguments are not used
        final float scaleMode = SuperResolutionConfiguration.SISR_SCALE_1X;
        final int qualityLevel = SuperResolutionConfiguration.SISR_QUALITY_HIGH;
        mTxtImageSR.setSuperResolutionConfiguration(new SuperResolutionConfiguration(scaleMode, qualityLevel));
        mTestStartTime = System.currentTimeMillis();
        // The configuration is applied again on every call, so it stays fixed even if other code
        // changes the shared instance.
        ImageResult result = mTxtImageSR.doSuperResolution(frame, null);
        mTestEndTime = System.currentTimeMillis();
        promptTimeInMills(context);

        if (result == null) {
            Log.e(TAG, "Result is null!");
            return null;
        }

        // Check result code
        if (result.getResultCode() != 0) {
            Log.e(TAG, "Failed to run super-resolution, return : " + result.getResultCode());
            return null;
        }

        // Check result image bitmap
        if (result.getBitmap() == null) {
            Log.e(TAG, "Result bitmap is null!");
            return null;
        }

        return result.getBitmap();
    }

    /**
     * Returns the landmark list from convertResult for whatever JSON detectLandMark produced.
     */
    public static List<FaceLandmark> getFaceMarks(Context context, Frame frame) {
        if (mFaceLandMarkDetector == null) {
            mFaceLandMarkDetector = new FaceLandMarkDetector(context);
        }
        mTestStartTime = System.currentTimeMillis();
        JSONObject jsonObject = mFaceLandMarkDetector.detectLandMark(frame, null);
        mTestEndTime = System.currentTimeMillis();
        promptTimeInMills(context);
        if (jsonObject != null) {
            Log.i(TAG, "getFaceMarks: result##" + jsonObject.toString());
        }
        return mFaceLandMarkDetector.convertResult(jsonObject);
    }

    /**
     * The shared instance is created once; each call sets the segmentation type it passes.
     */
    public static Bitmap getImageSegments(final Context context, Frame frame, int type) {
        // Only the first caller's Context is used to build the instance. The type set below is
        // replaced on every call.
        if (mImageSegmentation == null) {
            mImageSegmentation = new ImageSegmentation(context);
        }
        SegmentationConfiguration segmentationConfiguration = new SegmentationConfiguration();
        segmentationConfiguration.setSegmentationType(type);
        mImageSegmentation.setSegmentationConfiguration(segmentationConfiguration);
        mTestStartTime = System.currentTimeMillis();
        ImageResult result = mImageSegmentation.doSegmentation(frame, null);
        mTestEndTime = System.currentTimeMillis();
        promptTimeInMills(context);

        // Returns null for a null result or a missing bitmap; otherwise it returns the
        // segmentation bitmap.
        if (result == null) {
            Log.e(TAG, "Result is null!");
            return null;
        }

        // Check result image bitmap
        if (result.getBitmap() == null) {
            Log.e(TAG, "Result bitmap is null!");
            return null;
        }
        return result.getBitmap();
    }

    /**
     * Same lazy create, time, log and convert sequence, returning the converted
     * FaceAttributesInfo.
     */
    public static FaceAttributesInfo getFaceAttrs(Context context, Frame frame) {
        if (mFaceAttrDetector == null) {
            mFaceAttrDetector = new FaceAttributesDetector(context);
        }
        mTestStartTime = System.currentTimeMillis();
        JSONObject jsonObject = mFaceAttrDetector.detectFaceAttributes(frame, null);
        mTestEndTime = System.currentTimeMillis();
        promptTimeInMills(context);
        if (jsonObject != null) {
            Log.i(TAG, "getFaceMarks: result##" + jsonObject.toString());
        }
        return mFaceAttrDetector.convertResult(jsonObject);
    }

    /**
     * Returns the face list from convertResult for the detector's JSON.
     */
    public static List<Face> getFaces(Context context, Frame frame) {
        if (mFaceDetector == null) {
            mFaceDetector = new FaceDetector(context);
        }
        mTestStartTime = System.currentTimeMillis();
        JSONObject jsonObject = mFaceDetector.detect(frame, null);
        mTestEndTime = System.currentTimeMillis();
        promptTimeInMills(context);
        if (jsonObject != null) {
            Log.i(TAG, "getFaces: result##" + jsonObject.toString());
        }
        return mFaceDetector.convertResult(jsonObject);
    }

    /**
     * Returns null on a null result, a non-zero result code or a missing bitmap; otherwise it
     * returns the parsing bitmap.
     */
    public static Bitmap getFaceParsingSegments(Context context, Frame frame) {
        if (mFaceParsing == null) {
            mFaceParsing = new FaceParsing(context);
        }
        mTestStartTime = System.currentTimeMillis();
        ImageResult result = mFaceParsing.doFaceParsing(frame, null);
        mTestEndTime = System.currentTimeMillis();
        promptTimeInMills(context);

        if (result == null) {
            Log.e(TAG, "Result is null!");
            return null;
        }
        // Check result code
        if (result.getResultCode() != 0) {
            Log.e(TAG, "Failed to run face-parsing, return : " + result.getResultCode());
            return null;
        }

        // Check result image bitmap
        if (result.getBitmap() == null) {
            Log.e(TAG, "Result bitmap is null!");
            return null;
        }

        return result.getBitmap();
    }

    /**
     * Returns null when the detector gives no JSON. On result code 0 it returns a direction label,
     * a newline and the raw JSON. For example, headpose 2 gives "facing right" followed by the
     * JSON. Any other code returns just the mapped message from getErrorReason.
     */
    public static String getFaceOrientation(Context context, Frame frame) {
        if (mHeadPoseDetector == null) {
            mHeadPoseDetector = new HeadposeDetector(context);
        }
        mTestStartTime = System.currentTimeMillis();
        JSONObject jsonObject = mHeadPoseDetector.detect(frame, null);
        mTestEndTime = System.currentTimeMillis();
        promptTimeInMills(context);
        if (jsonObject != null) {
            Log.i(TAG, "getFaceOrientation: result##" + jsonObject.toString());
            // optInt returns 0 when the key is missing, so a JSON without "resultCode" is handled
            // as success.
            Integer resultCode = jsonObject.optInt("resultCode");
            if (resultCode != null) {
                Log.i(TAG, "getFaceOrientation: result##" + getErrorReason(resultCode));
            }

            HeadPoseResult headPoseResult = mHeadPoseDetector.convertResult(jsonObject);
            if (resultCode == 0) {
                // Headpose values 0 to 4 each have a label, and any other value gives "facing
                // UNKNOWN".
                switch (headPoseResult.getHeadpose()) {
                    case 0:
                        return "NO Face" + "\n" + jsonObject.toString();
                    case 1:
                        return "facing upward" + "\n" + jsonObject.toString();
                    case 2:
                        return "facing right" + "\n" + jsonObject.toString();
                    case 3:
                        return "facing downward" + "\n" + jsonObject.toString();
                    case 4:
                        return "facing left" + "\n" + jsonObject.toString();
                    default:
                        return "facing UNKNOWN" + "\n" + jsonObject.toString();
                }

            } else {
                return getErrorReason(resultCode);
            }
        }
        return null;
    }

    /**
     * 人脸对比
     */
    public static boolean faceCompare(Context context, Frame frame1, Frame frame2) {

        if (mFaceComparor == null) {
            mFaceComparor = new FaceComparator(context);
        }
        mTestStartTime = System.currentTimeMillis();
        JSONObject jsonObject = mFaceComparor.faceCompare(frame1, frame2, null);
        mTestEndTime = System.currentTimeMillis();
        promptTimeInMills(context);
        if (jsonObject != null) {
            Log.i(TAG, "faceCompare: result##" + jsonObject.toString());

            FaceCompareResult faceCompareResult = mFaceComparor.convertResult(jsonObject);
            if (faceCompareResult == null) {
                Integer resultCode = jsonObject.optInt("resultCode");
                if (resultCode != null) {
                    Log.i(TAG, "faceCompare: result##" + getErrorReason(resultCode));
                }
                return false;
            } else {
                return faceCompareResult.isSamePerson();
            }
        }
        return false;
    }

    public static void startPickingImages(Activity ctx) {
        // Opens the system picker for images in external media storage. The chosen item comes back
        // to the Activity's onActivityResult with request code 0x111.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // setDataAndType sets both values together, because setting only the type would clear the
        // data URI.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        ctx.startActivityForResult(intent, 0x111);
    }

    /**
     * Returns "" when anything fails. For example, a null cursor, an empty result where
     * moveToFirst finds no row, or a missing DATA column each throw inside the try and keep the
     * default.
     */
    public static String getRealImagePath(ContentResolver cr, Intent data) {
        String picturePath = "";
        Cursor cursor = null;
        try {
            //获取图片的路径：
            Uri uri = data.getData();
            String[] proj = {MediaStore.Images.Media.DATA};
            //查询多媒体数据库
            cursor = cr.query(uri, proj, null, null, null);
            //获得图片路径所在列的索引
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            //将光标移至开头 ，这个很重要，不小心很容易引起越界
            cursor.moveToFirst();
            //最后根据索引值获取图片路径
            picturePath = cursor.getString(column_index);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The cursor is closed in every path, including after an exception.
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return picturePath;
    }

    /**
     * Logs size, config and density, plus both the allocation size and the byte count. The
     * allocation size can be larger when a bitmap's memory is reused for a smaller image.
     */
    public static void printBitmapProperties(Bitmap bm, boolean beforeSuperResolution) {
        if (bm == null) {
            return;
        }
        Log.i(TAG, String.format("=>Bitmap=%s,beforeSR=%s,width=%d, height=%d, config=%s, density=%d, allocateSize=%d,byteCount=%d",
                bm, beforeSuperResolution, bm.getWidth(), bm.getHeight(), bm.getConfig(), bm.getDensity(),
                bm.getAllocationByteCount(), bm.getByteCount()));
    }

    /**
     * Converts a scene type id, such as the one getScene returns, into a display label. Ids not
     * listed here give "UNKNOWN".
     */
    public static String getSceneName(int scene) {
        switch (scene) {
            case Scene.UNSUPPORT:
                return "UNSUPPORT";
            case Scene.BEACH:
                return "BEACH";
            case Scene.BLUESKY:
                return "BLUE SKY";
            case Scene.SUNSET:
                return "SUNSET";
            case Scene.FOOD:
                return "FOOD";
            case Scene.FLOWER:
                return "FLOWER";
            case Scene.GREENPLANT:
                return "GREEN PLANT";
            case Scene.SNOW:
                return "SNOW";
            case Scene.NIGHT:
                return "NIGHT";
            case Scene.TEXT:
                return "TEXT";
            case Scene.STAGE:
                return "STAGE";
            case Scene.CAT:
                return "CAT";
            case Scene.DOG:
                return "DOG";
            case Scene.FIREWORK:
                return "FIREWORK";
            case Scene.OVERCAST:
                return "OVERCAST";
            case Scene.FALLEN:
                return "FALLEN";
            case Scene.PANDA:
                return "PANDA";
            case Scene.CAR:
                return "CAR";
            case Scene.OLDBUILDINGS:
                return "OLD BUILDINGS";
            case Scene.BICYCLE:
                return "BICYCLE";
            case Scene.WATERFALL:
                return "WATERFALL";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Looks up the message for a code in resultCodes. For example, 602 returns its model-load
     * message, and a code that is not in the table, such as 7, returns "Unknown error.". A null
     * code also falls through to "Unknown error.", because containsKey(null) is false for these
     * keys.
     */
    public static String getErrorReason(Integer resultCode) {
        if (resultCodes.containsKey(resultCode)) {
            return resultCodes.get(resultCode);
        } else {
            return "Unknown error.";
        }
    }

    static {
        // Runs when the class loads. The codes cover success (0), general failures (negative
        // values and 101), input checks (2xx), service binding (5xx), model files (6xx) and 1001.
        resultCodes.put(0, "成功");
        resultCodes.put(-1, "未知错误");
        resultCodes.put(-2, "不支持的功能或接口");
        resultCodes.put(-3, "内存分配失败或创建对象失败");
        resultCodes.put(101, "失败");

        resultCodes.put(200, "输入参数不合法");
        resultCodes.put(201, "输入参数不合法（为空）");
        resultCodes.put(210, "输入参数合法");

        resultCodes.put(500, "服务绑定异常");
        resultCodes.put(521, "服务绑定异常断开");
        resultCodes.put(522, "服务已连接");

        resultCodes.put(600, "模型文件异常");
        resultCodes.put(601, "模型文件不存在");
        resultCodes.put(602, "模型加载失败");

        resultCodes.put(1001, "神经网络处理单元错误");
    }

    /**
     * Maps the listed keys to Chinese labels. It is a raw, private Map filled once by the block
     * below.
     */
    private static Map tagNameMap = new HashMap();

    static {
        tagNameMap.put("n", "名词");
        tagNameMap.put("nr", "人名");
        tagNameMap.put("ns", "地名");
        tagNameMap.put("ne", "实体");
        // This key is put again further down with the same value, so the later put leaves the
        // entry unchanged.
        tagNameMap.put("uguo", "助词“过”");

        tagNameMap.put("t", "时间");
        tagNameMap.put("tg", "时间语素");
        tagNameMap.put("s", "处所词");
        tagNameMap.put("f", "方位词");
        tagNameMap.put("v", "动词");
        tagNameMap.put("vd", "副动词");
        tagNameMap.put("vn", "名动词");
        tagNameMap.put("vshi", "动词“是”");
        tagNameMap.put("vyou", "动词“有”");
        tagNameMap.put("vf", "趋向动词");
        tagNameMap.put("a", "形容词");
        tagNameMap.put("ad", "副形词");
        tagNameMap.put("an", "名形词");
        tagNameMap.put("b", "区别词");
        tagNameMap.put("bl", "区别词性惯用语");
        tagNameMap.put("z", "状态词");
        tagNameMap.put("r", "代词");

        tagNameMap.put("w", "符号");

        tagNameMap.put("rr", "人称代词");
        tagNameMap.put("rz", "指示代词");
        tagNameMap.put("rzt", "时间指示代词");
        tagNameMap.put("rzv", "谓词性指示代词");
        tagNameMap.put("rzs", "处所指示代词");
        tagNameMap.put("ry", "疑问代词");
        tagNameMap.put("ryt", "时间疑问代词");
        tagNameMap.put("rys", "处所疑问代词");
        tagNameMap.put("ryv", "谓词性疑问代词");
        tagNameMap.put("rg", "代词性语素");

        tagNameMap.put("m", "数词");
        tagNameMap.put("mq", "数量词");
        tagNameMap.put("q", "量词");
        tagNameMap.put("qv", "动量词");
        tagNameMap.put("qt", "时量词");
        tagNameMap.put("d", "副词");
        tagNameMap.put("p", "介词");
        tagNameMap.put("pba", "介词“把”");
        tagNameMap.put("pbei", "介词“被”");
        tagNameMap.put("c", "连词");
        tagNameMap.put("cc", "并列连词");
        tagNameMap.put("u", "助词");
        tagNameMap.put("uzhe", "助词“着”");
        tagNameMap.put("ule", "助词“了”");
        tagNameMap.put("uguo", "助词“过”");
        tagNameMap.put("ude1", "助词“的”");
        tagNameMap.put("ude2", "助词“地”");
        tagNameMap.put("ude3", "助词“得”");

        tagNameMap.put("usuo", "助词“所”");
        tagNameMap.put("udeng", "助词“等”");
        tagNameMap.put("uyy", "助词“一样”");
        tagNameMap.put("udh", "助词“的话”");
        tagNameMap.put("uls", "助词“的话”");
        tagNameMap.put("uzhi", "助词“之”");
        // A repeated key replaces the value put just above it, so "uzhi" ends up holding this
        // second value.
        tagNameMap.put("uzhi", "助词“连”");

        tagNameMap.put("e", "叹词");
        tagNameMap.put("y", "语气词");
        tagNameMap.put("o", "拟声词");
        tagNameMap.put("h", "前缀");
        tagNameMap.put("k", "后缀");
        tagNameMap.put("x", "字符串");

        tagNameMap.put("idiom", "成语");
    }

    /**
     * Maps entity type keys to Chinese display labels. Like tagNameMap, it is a raw private Map
     * filled once when the class loads.
     */
    private static Map entityNameMap = new HashMap();

    static {
        // Every key in this block is distinct, so each put adds a new entry.
        entityNameMap.put("time", "时间");
        entityNameMap.put("location", "地点");
        entityNameMap.put("name", "人名");
        entityNameMap.put("phoneNum", "电话号码");
        entityNameMap.put("email", "邮箱");
        entityNameMap.put("url", "url");
        entityNameMap.put("movie", "电影");
        entityNameMap.put("tv", "电视剧");
        entityNameMap.put("varietyshow", "综艺");
        entityNameMap.put("anime", "动漫");
        entityNameMap.put("league", "联赛");
        entityNameMap.put("team", "球队");
        entityNameMap.put("music", "单曲");
        entityNameMap.put("musicAlbum", "专辑");
        entityNameMap.put("singer", "歌手");
        entityNameMap.put("trainNo", "火车车次");
        entityNameMap.put("flightNo", "航班号");
        entityNameMap.put("expressNo", "快递单号");
        entityNameMap.put("idNo", "证件号");
        entityNameMap.put("verificationCode", "验证码");
        entityNameMap.put("app", "手机应用");
        entityNameMap.put("carNo", "车牌号");
        entityNameMap.put("bankCardNo", "银行卡号");
        entityNameMap.put("book", "图书");
        entityNameMap.put("cate", "菜名");
        entityNameMap.put("famousBrand", "名牌");
        entityNameMap.put("stockName", "股票名");
        entityNameMap.put("stockCode", "股票代码");
        entityNameMap.put("fundName", "基金名");
        entityNameMap.put("fundCode", "基金代码");
    }

}

/*
 * Runs each Utils detection wrapper on bitmaps drawn to a known shape and checks results that
 * follow from that shape: a score from contrast, scene and label from colour, super-resolution
 * sizes, OCR and QR decoding, document crops, face boxes and landmarks, masks, head pose and face
 * comparison. Detection goes through work on a fresh single-thread executor, since calls on the
 * main thread throw AIRuntimeException. Later tests check the result codes of input checks,
 * error-reason lookup, and how the service and manager answer before and after VisionBase.destroy.
 */
package com.ctrip.xiechen.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.hiai.common.AIRuntimeException;
import com.huawei.hiai.vision.common.ConnectionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.face.FaceParsing;
import com.huawei.hiai.vision.image.detector.SceneDetector;
import com.huawei.hiai.vision.image.segmentation.ImageSegmentation;
import com.huawei.hiai.vision.internal.HwVisionManager;
import com.huawei.hiai.vision.visionkit.common.BoundingBox;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.face.Face;
import com.huawei.hiai.vision.visionkit.face.FaceLandmark;
import com.huawei.hiai.vision.visionkit.image.detector.Scene;
import com.huawei.hiai.vision.visionkit.image.segmentation.SegmentationConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

/**
 * The HiAI detectors, through Utils as callers use them, answered by the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VisionTest {

    private Context context;

    @Before
    public void connect() {
        context = RuntimeEnvironment.getApplication();
        // Runs whatever the main looper has queued, so each test starts with it empty.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SDK refuses detection on the main thread, so each call runs on a worker. */
    private static <T> T work(Callable<T> call) throws Exception {
        try {
            return Executors.newSingleThreadExecutor().submit(call).get();
        } catch (ExecutionException e) {
            // ExecutionException wraps what the call threw; rethrowing the cause lets a test see
            // the SDK's own exception instead of the wrapper.
            throw (Exception) e.getCause();
        }
    }

    private static Frame frame(Bitmap bitmap) {
        Frame frame = new Frame();
        frame.setBitmap(bitmap);
        return frame;
    }

    private static Bitmap filled(int width, int height, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    /** White, with a dark rectangle from (left, top) to (right, bottom) inclusive. */
    private static Bitmap withBox(int width, int height, int left, int top, int right, int bottom) {
        Bitmap bitmap = filled(width, height, Color.WHITE);
        // drawRect excludes its right and bottom edges, so one is added to each: a box from 10 to
        // 50 covers 41 columns.
        new Canvas(bitmap).drawRect(left, top, right + 1, bottom + 1, paint(Color.rgb(90, 60, 40)));
        return bitmap;
    }

    private static Paint paint(int colour) {
        Paint paint = new Paint();
        paint.setColor(colour);
        return paint;
    }

    @Test
    public void scoreGrowsWithContrast() throws Exception {
        Bitmap contrast = filled(100, 100, Color.BLACK);
        new Canvas(contrast).drawRect(0, 0, 50, 100, paint(Color.WHITE));
        // Flat grey has no contrast and scores 0; the left half white over black is the strongest
        // contrast and must score about 100, within 0.5.
        assertEquals(0f, work(() -> Utils.getScore(context, frame(filled(100, 100, Color.GRAY)))), 0.01f);
        assertEquals(100f, work(() -> Utils.getScore(context, frame(contrast))), 0.5f);
    }

    @Test
    public void sceneOfBlueSky() throws Exception {
        int scene = work(() -> Utils.getScene(context, frame(filled(80, 60, Color.rgb(40, 120, 230)))));
        assertEquals("BLUE SKY", Utils.getSceneName(scene));
    }

    @Test
    public void labelOfGreenPlant() throws Exception {
        assertEquals(7, (int) work(() -> Utils.getLabel(context, frame(filled(80, 60, Color.rgb(30, 160, 40)))))
                .getCategory());
    }

    @Test
    public void superResolutionScalesThreeTimesAndWordsKeepTheirSize() throws Exception {
        // With scale 3.0 the photo variant triples 100 by 80 to 300 by 240, while the words
        // variant keeps the input size; both get 30.
        Bitmap photo = work(() -> Utils.getSuperResulutionPhoto(context, frame(withBox(100, 80, 10, 10, 50, 40)), 3.0f, 30));
        assertEquals(300, photo.getWidth());
        assertEquals(240, photo.getHeight());
        Bitmap words = work(() -> Utils.getSuperResulutionWords(context, frame(withBox(100, 80, 10, 10, 50, 40)), 3.0f, 30));
        assertEquals(100, words.getWidth());
        assertEquals(80, words.getHeight());
    }

    @Test
    public void ocrReadsDrawnWord() throws Exception {
        Bitmap bitmap = filled(400, 120, Color.WHITE);
        Paint paint = paint(Color.BLACK);
        paint.setTextSize(64);
        paint.setAntiAlias(true);
        // Anti-aliased 64 px text on a baseline at y 90 fits inside the 120 px height, so the
        // whole word is drawn.
        new Canvas(bitmap).drawText("POEM", 40, 90, paint);
        assertEquals("POEM", work(() -> Utils.getOCRText(context, frame(bitmap), null)));
    }

    @Test
    public void barcodeDecodesQrCode() throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode("hello poem", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = filled(200, 200, Color.WHITE);
        // Each set module of the 200 by 200 matrix becomes one black pixel on white, so the bitmap
        // matches the matrix exactly.
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                if (matrix.get(x, y)) {
                    bitmap.setPixel(x, y, Color.BLACK);
                }
            }
        }
        assertEquals("hello poem", work(() -> Utils.getBarcodeText(context, frame(bitmap))).get(0).getRawValue());
    }

    @Test
    public void docIsCroppedToTheDocument() throws Exception {
        // The box spans columns 20 to 59 and rows 30 to 89 inclusive, which is 40 by 60, the size
        // the crop must have.
        Bitmap doc = work(() -> Utils.getDoc(context, frame(withBox(120, 140, 20, 30, 59, 89))));
        assertEquals(40, doc.getWidth());
        assertEquals(60, doc.getHeight());
    }

    @Test
    public void facesAttributesAndLandmarksOfTheRegion() throws Exception {
        Bitmap bitmap = withBox(200, 200, 40, 50, 139, 129);
        List<Face> faces = work(() -> Utils.getFaces(context, frame(bitmap)));
        // The box drawn from 40,50 to 139,129 must come back with the same inclusive edges.
        BoundingBox rect = faces.get(0).getFaceRect();
        assertEquals(40, rect.left);
        assertEquals(50, rect.top);
        assertEquals(139, rect.right);
        assertEquals(129, rect.bottom);
        assertEquals("male", work(() -> Utils.getFaceAttrs(context, frame(bitmap))).getSex());
        List<FaceLandmark> marks = work(() -> Utils.getFaceMarks(context, frame(bitmap)));
        assertEquals(5, marks.size());
        assertEquals(FaceLandmark.LEFT_EYE, marks.get(0).getType());
        assertEquals(70, marks.get(0).getPosition().x);
        assertEquals(82, marks.get(0).getPosition().y);
    }

    @Test
    public void segmentationAndFaceParsingMaskTheRegion() throws Exception {
        Bitmap bitmap = withBox(100, 100, 20, 20, 79, 79);
        Bitmap segments = work(() -> Utils.getImageSegments(context, frame(bitmap), 0));
        // Segmentation type 2 gives null for this image; the input-check test shows the same type
        // ends with result code 200.
        assertNull(work(() -> Utils.getImageSegments(context, frame(bitmap), 2)));
        Bitmap parsing = work(() -> Utils.getFaceParsingSegments(context, frame(bitmap)));
        for (Bitmap mask : new Bitmap[]{segments, parsing}) {
            // The point 50,50 lies inside the box and 5,5 outside, so both masks must be white
            // inside and black outside.
            assertEquals(Color.WHITE, mask.getPixel(50, 50));
            assertEquals(Color.BLACK, mask.getPixel(5, 5));
        }
    }

    @Test
    public void headPoseLeansToTheRegion() throws Exception {
        // The box spans columns 400 to 600, right of the frame's centre at 320; the pose text is
        // passed as the failure message so it shows if the check fails.
        String pose = work(() -> Utils.getFaceOrientation(context, frame(withBox(640, 480, 400, 180, 600, 300))));
        assertTrue(pose, pose.startsWith("facing right\n"));
    }

    @Test
    public void faceCompareTellsSameFromDifferent() throws Exception {
        Bitmap face = withBox(100, 100, 20, 20, 79, 79);
        // A copy has the same pixels but is a separate bitmap, so the match cannot come from
        // comparing one object with itself.
        assertTrue(work(() -> Utils.faceCompare(context, frame(face), frame(face.copy(Bitmap.Config.ARGB_8888, false)))));
        assertFalse(work(() -> Utils.faceCompare(context, frame(face), frame(filled(100, 100, Color.BLACK)))));
    }

    @Test
    public void inputChecksGiveTheirCodes() throws Exception {
        // A null frame and a frame without a bitmap both give 201.
        assertEquals(201, (int) work(() -> Utils.getSuperResulutionPhotoPrimitive(context, null, 3, 30)).getResultCode());
        assertEquals(201, (int) work(() -> Utils.getSuperResulutionPhotoPrimitive(context, new Frame(), 3, 30)).getResultCode());
        // ALPHA_8 takes one byte per pixel, so these bitmaps need about 20 MB each instead of 80
        // MB in ARGB_8888; one extra row, 20,005,000 pixels against 20,000,000, changes the code
        // from 210 to 200.
        Bitmap huge = Bitmap.createBitmap(5000, 4001, Bitmap.Config.ALPHA_8);
        assertEquals(200, new SceneDetector(context).checkFrame(frame(huge)));
        assertEquals(210, new SceneDetector(context).checkFrame(frame(Bitmap.createBitmap(5000, 4000, Bitmap.Config.ALPHA_8))));
        assertEquals(200, (int) work(() -> Utils.getSuperResulutionPhotoPrimitive(context, frame(filled(900, 500, Color.RED)), 3, 30)).getResultCode());
        // A portrait 480 by 640 frame makes head pose answer with the invalid-input message, while
        // the landscape 640 by 480 frame is accepted.
        assertEquals("输入参数不合法", work(() -> Utils.getFaceOrientation(context, frame(filled(480, 640, Color.RED)))));
        assertEquals(200, work(() -> new FaceParsing(context).doFaceParsing(frame(filled(63, 100, Color.RED)), null)).getResultCode());
        ImageSegmentation segmentation = new ImageSegmentation(context);
        SegmentationConfiguration configuration = new SegmentationConfiguration();
        configuration.setSegmentationType(2);
        segmentation.setSegmentationConfiguration(configuration);
        assertEquals(200, work(() -> segmentation.doSegmentation(frame(filled(100, 100, Color.RED)), null)).getResultCode());
    }

    @Test
    public void detectionOnTheMainThreadIsRefused() {
        try {
            Utils.getScore(context, frame(filled(10, 10, Color.RED)));
            // Reached only if the main-thread call returned instead of throwing
            // AIRuntimeException.
            fail();
        } catch (AIRuntimeException expected) {
        }
    }

    @Test
    public void errorReasons() {
        // 521 has the same message that head pose returns once the service is destroyed.
        assertEquals("服务绑定异常断开", Utils.getErrorReason(521));
        assertEquals("Unknown error.", Utils.getErrorReason(12345));
    }

    @Test
    public void serviceConnectsReportsAndAnswers521OnceDestroyed() throws Exception {
        // A one-element array, because the anonymous callback can write to an array element but
        // not to a local.
        boolean[] connected = {false};
        VisionBase.init(context, new ConnectionCallback() {
            @Override
            public void onServiceConnect() {
                connected[0] = true;
            }

            @Override
            public void onServiceDisconnect() {
            }
        });
        // Already true here, so init calls onServiceConnect before it returns.
        assertTrue(connected[0]);
        assertEquals(VisionEngineStandIn.VERSION, new SceneDetector(context).getVersionInfo());
        work(() -> Utils.getScene(context, frame(filled(10, 10, Color.RED))));
        assertTrue(HwVisionManager.getInstance().getServerState().contains("131081"));

        // After destroy every call answers as disconnected: head pose gives the 521 message, scene
        // gives Scene.UNKNOWN, and the manager returns fixed fallback strings.
        VisionBase.destroy();
        assertEquals("服务绑定异常断开", work(() -> Utils.getFaceOrientation(context, frame(filled(640, 480, Color.RED)))));
        assertEquals(Scene.UNKNOWN, (int) work(() -> Utils.getScene(context, frame(filled(10, 10, Color.RED)))));
        assertEquals("wrong version", HwVisionManager.getInstance().getVersionInfo());
        assertEquals("unknown!", HwVisionManager.getInstance().getServerState());
    }
}

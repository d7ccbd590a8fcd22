/*
 * Stand-in for the HiAI vision engine, the phone's NPU service that HwVisionManager binds (a device,
 * not rebuilt here). Every answer is measured from the bitmap it is given, in the JSON that the
 * SDK's detectors read: plain colour, brightness and region measures in place of the engine's
 * networks; barcodes are decoded for real with ZXing and text is read for real by tesseract.
 */
package com.ctrip.xiechen.myapplication;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.hiai.common.UnsupportedAbilityException;
import com.huawei.hiai.vision.visionkit.IHwVisionService;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VisionEngineStandIn extends IHwVisionService.Stub {

    /**
     * A fixed version string, unlike the device service, which reports the version of the HiAI
     * engine that is installed.
     */
    public static final String VERSION = "8.0.1.300";

    private static final List<Integer> ENGINES = Arrays.asList(131073, 131074, 131080, 131081, 131082, 131083,
            131084, 131085, 131086, 131087, 131088, 131089, 131090, 65537, 65538, 65539, 196609, 262145);

    private final Set<Integer> started = Collections.synchronizedSet(new HashSet<Integer>());

    @Override
    public boolean startEngine(int engineType) {
        if (!ENGINES.contains(engineType)) {
            throw new UnsupportedAbilityException("no engine " + engineType);
        }
        started.add(engineType);
        return true;
    }

    @Override
    public boolean stopEngine(int engineType) {
        return started.remove(engineType);
    }

    @Override
    public String getVersionInfo() {
        return VERSION;
    }

    @Override
    public String getServerState() {
        return "running engines " + started;
    }

    @Override
    public AnnotateResult visionDetectImage(Bitmap bitmap, Feature feature, IVisionCallback cb) {
        return answer(bitmap, null, feature);
    }

    @Override
    public AnnotateResult visionDetectFaces(Bitmap bitmap, Feature feature, IVisionCallback cb) {
        return answer(bitmap, null, feature);
    }

    @Override
    public AnnotateResult visionDetectTexts(Bitmap bitmap, Feature feature, IVisionCallback cb) {
        return answer(bitmap, null, feature);
    }

    @Override
    public AnnotateResult visionDetectBarcode(Bitmap bitmap, Feature feature, IVisionCallback cb) {
        return answer(bitmap, null, feature);
    }

    @Override
    public AnnotateResult visionCompareFace(Bitmap bitmap1, Bitmap bitmap2, Feature feature, IVisionCallback cb) {
        return answer(bitmap1, bitmap2, feature);
    }

    private AnnotateResult answer(Bitmap bitmap, Bitmap other, Feature feature) {
        try {
            int type = feature.getDetectTypes().get(0);
            JSONObject params = feature.getParameters() == null ? new JSONObject()
                    : new JSONObject(feature.getParameters());
            JSONObject ok = new JSONObject().put("resultCode", 0);
            int[] box;
            switch (type) {
                case 131074:
                    return json("aestheticsScore", new JSONObject().put("score", aestheticsScore(bitmap)));
                case 131080:
                case 131085:
                    double scale = params.optDouble("scale", 1);
                    return new AnnotateResult(ok.toString(), Bitmap.createScaledBitmap(bitmap,
                            (int) Math.round(bitmap.getWidth() * scale),
                            (int) Math.round(bitmap.getHeight() * scale), true));
                case 131081:
                    return json("scene", new JSONObject().put("type", colours(bitmap)[0]));
                case 131073:
                    double[] measure = colours(bitmap);
                    JSONArray contents = new JSONArray().put(new JSONObject()
                            .put("labelId", (int) measure[0]).put("probability", measure[1]));
                    return json("label", new JSONObject().put("category", (int) measure[0])
                            .put("categoryProbability", measure[1]).put("labelContent", contents));
                case 131083:
                    box = region(bitmap);
                    return json("doc", new JSONObject()
                            .put("top_left", point(box[0], box[1])).put("top_right", point(box[2], box[1]))
                            .put("bottom_left", point(box[0], box[3])).put("bottom_right", point(box[2], box[3])));
                case 131084:
                    JSONObject tl = params.getJSONObject("top_left");
                    JSONObject br = params.getJSONObject("bottom_right");
                    return new AnnotateResult(ok.toString(), Bitmap.createBitmap(bitmap, tl.getInt("x"),
                            tl.getInt("y"), br.getInt("x") - tl.getInt("x") + 1, br.getInt("y") - tl.getInt("y") + 1));
                case 131086:
                case 131088:
                case 131089:
                    return new AnnotateResult(ok.toString(), mask(bitmap));
                case 65537:
                    box = region(bitmap);
                    JSONArray faces = new JSONArray();
                    if (box[4] > 0) {
                        faces.put(new JSONObject().put("id", 0).put("probability", share(bitmap, box))
                                .put("faceRect", new JSONObject().put("left", box[0]).put("top", box[1])
                                        .put("right", box[2]).put("bottom", box[3]))
                                .put("yaw", 0).put("pitch", 0).put("roll", 0));
                    }
                    return json("faces", faces);
                case 131087:
                    return json("landmark", landmarks(region(bitmap)));
                case 131090:
                    box = region(bitmap);
                    int w = box[2] - box[0];
                    int h = box[3] - box[1];
                    return json("face_attributes", new JSONObject().put("sex", w >= h ? "male" : "female"));
                case 65539:
                    box = region(bitmap);
                    return json("headposevl", new JSONObject().put("headpose", headPose(bitmap, box))
                            .put("confidence", share(bitmap, box)));
                case 65538:
                    double likeness = likeness(bitmap, other);
                    return json("faceCompare", new JSONObject().put("isSamePerson", likeness >= 0.9)
                            .put("score", likeness));
                case 262145:
                    return json("barcode", decodeBarcode(bitmap));
                case 196609:
                    return json("common_text", new JSONObject().put("value", readText(bitmap)));
                default:
                    return new AnnotateResult(new JSONObject().put("resultCode", -2).toString(), null);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static AnnotateResult json(String key, Object value) throws JSONException {
        return new AnnotateResult(new JSONObject().put(key, value).toString(), null);
    }

    private static JSONObject point(int x, int y) throws JSONException {
        return new JSONObject().put("x", x).put("y", y);
    }

    private static int luminance(int c) {
        return (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
    }

    /** 0..100 from the spread of the luminance: a flat photo scores 0, a full-contrast one 100. */
    private static float aestheticsScore(Bitmap bitmap) {
        long sum = 0;
        long squares = 0;
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y += step(bitmap)) {
            for (int x = 0; x < bitmap.getWidth(); x += step(bitmap)) {
                int l = luminance(bitmap.getPixel(x, y));
                sum += l;
                squares += (long) l * l;
                n++;
            }
        }
        double mean = (double) sum / n;
        double spread = Math.sqrt(Math.max(0, (double) squares / n - mean * mean));
        return (float) Math.min(100, spread * 100 / 127.5);
    }

    private static int step(Bitmap bitmap) {
        return Math.max(1, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 200);
    }

    /**
     * Scene type from dominant colour and brightness (NIGHT, BLUE SKY, GREEN PLANT, else UNKNOWN),
     * and the share of pixels that decided it.
     */
    private static double[] colours(Bitmap bitmap) {
        int n = 0;
        int dark = 0;
        int blue = 0;
        int green = 0;
        for (int y = 0; y < bitmap.getHeight(); y += step(bitmap)) {
            for (int x = 0; x < bitmap.getWidth(); x += step(bitmap)) {
                int c = bitmap.getPixel(x, y);
                int r = Color.red(c);
                int g = Color.green(c);
                int b = Color.blue(c);
                n++;
                if (luminance(c) < 50) {
                    dark++;
                } else if (b > r + 30 && b > g + 30) {
                    blue++;
                } else if (g > r + 30 && g > b + 30) {
                    green++;
                }
            }
        }
        if (dark * 2 > n) {
            return new double[]{9, (double) dark / n};
        }
        if (blue * 5 > n * 2 && blue >= green) {
            return new double[]{3, (double) blue / n};
        }
        if (green * 5 > n * 2) {
            return new double[]{7, (double) green / n};
        }
        return new double[]{0, 1 - (double) Math.max(blue, green) / n};
    }

    private static boolean differs(int c, int border) {
        return Math.abs(Color.red(c) - Color.red(border)) + Math.abs(Color.green(c) - Color.green(border))
                + Math.abs(Color.blue(c) - Color.blue(border)) > 60;
    }

    /**
     * Bounding box {left, top, right, bottom, found} of the pixels that differ from the border
     * colour (the top-left pixel); the whole image, with found 0, when none do.
     */
    private static int[] region(Bitmap bitmap) {
        int border = bitmap.getPixel(0, 0);
        int left = bitmap.getWidth();
        int top = bitmap.getHeight();
        int right = -1;
        int bottom = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (differs(bitmap.getPixel(x, y), border)) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return new int[]{0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1, 0};
        }
        return new int[]{left, top, right, bottom, 1};
    }

    /** Share of the image that the region covers. */
    private static double share(Bitmap bitmap, int[] box) {
        return box[4] == 0 ? 0 : (double) (box[2] - box[0] + 1) * (box[3] - box[1] + 1)
                / (bitmap.getWidth() * bitmap.getHeight());
    }

    /** White where a pixel differs from the border colour, black elsewhere. */
    private static Bitmap mask(Bitmap bitmap) {
        int border = bitmap.getPixel(0, 0);
        Bitmap mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                mask.setPixel(x, y, differs(bitmap.getPixel(x, y), border) ? Color.WHITE : Color.BLACK);
            }
        }
        return mask;
    }

    /** Eyes, nose and mouth corners at the usual proportions of the region. */
    private static JSONArray landmarks(int[] box) throws JSONException {
        JSONArray marks = new JSONArray();
        if (box[4] == 0) {
            return marks;
        }
        double[][] at = {{0.3, 0.4}, {0.7, 0.4}, {0.5, 0.6}, {0.35, 0.8}, {0.65, 0.8}};
        for (int type = 0; type < at.length; type++) {
            marks.put(new JSONObject().put("type", type).put("position", point(
                    box[0] + (int) Math.round((box[2] - box[0]) * at[type][0]),
                    box[1] + (int) Math.round((box[3] - box[1]) * at[type][1]))));
        }
        return marks;
    }

    /** 0 with no region, else the side the region leans to: 1 up, 2 right, 3 down, 4 left. */
    private static int headPose(Bitmap bitmap, int[] box) {
        if (box[4] == 0) {
            return 0;
        }
        double dx = (box[0] + box[2]) / 2.0 - bitmap.getWidth() / 2.0;
        double dy = (box[1] + box[3]) / 2.0 - bitmap.getHeight() / 2.0;
        if (Math.abs(dx) >= Math.abs(dy)) {
            return dx >= 0 ? 2 : 4;
        }
        return dy < 0 ? 1 : 3;
    }

    /** 1 minus the mean luminance difference of the two images scaled to 32x32. */
    private static double likeness(Bitmap a, Bitmap b) {
        Bitmap sa = Bitmap.createScaledBitmap(a, 32, 32, true);
        Bitmap sb = Bitmap.createScaledBitmap(b, 32, 32, true);
        long diff = 0;
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                diff += Math.abs(luminance(sa.getPixel(x, y)) - luminance(sb.getPixel(x, y)));
            }
        }
        return 1 - diff / (32.0 * 32 * 255);
    }

    private static JSONArray decodeBarcode(Bitmap bitmap) throws JSONException {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        JSONArray codes = new JSONArray();
        try {
            String value = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
            codes.put(new JSONObject().put("rawValue", value));
        } catch (NotFoundException e) {
            // no barcode in the image
        }
        return codes;
    }

    private static String readText(Bitmap bitmap) {
        try {
            File png = File.createTempFile("ocr", ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Unlike the device engine, which reads text on the phone itself, this starts an
            // external tesseract program that must be on the PATH. If the program can't be started
            // or is interrupted, the call throws IllegalStateException instead of giving a result
            // code.
            Process tesseract = new ProcessBuilder("tesseract", png.getPath(), "stdout")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            try (InputStream in = tesseract.getInputStream()) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                tesseract.waitFor();
                png.delete();
                return text;
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("tesseract failed", e);
        }
    }
}

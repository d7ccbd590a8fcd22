package com.huawei.hiai.vision.visionkit.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.util.Log;

/**
 * Param for text recognition, formal definition of image data as input of VisionKit
 *
 * Vision引擎统一的输入结构体
 */
public class Frame {
    private static final String TAG = "Frame";

    /**
     * 图片来源为YUV格式数据
     */
    public static final int SOURCE_YUV_BYTES = 1;
    /**
     * 图片来源为存储的图片文件
     */
    public static final int SOURCE_FILE = 2;
    /**
     * 图片来源为已解码图片
     */
    public static final int SOURCE_BITMAP = 3;

    /**
     * Stays 0 until a setter runs. 0 matches none of the SOURCE_ constants.
     */
    private int imageSource = 0;

    /**
     * 存储解码后的为bitmap图片
     */
    private Bitmap mBitmap;

    /**
     * 设置成员变量bitmap，并且更新了图片数据类型
     *
     * @param bitmap Bitmap
     */
    public void setBitmap(Bitmap bitmap) {
        imageSource = SOURCE_BITMAP;
        Log.d(TAG, "setBitmap is called!");
        mBitmap = bitmap;
    }

    /**
     * 获取成员变量bitmap
     *
     * @return Bitmap
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * 获取图片数据类型，根据这个值可以确定成员变量中存储的图片数据类型
     *
     * @return int
     */
    public int getImageSourceType() {
        return imageSource;
    }

    /**
     * 根据文件路径来设置图片
     *
     * @param filePath filePath
     */
    public void setFilePath(String filePath) {
        imageSource = SOURCE_FILE;
        // BitmapFactory.decodeFile returns null for an unreadable or undecodable file. The source
        // type is still set to SOURCE_FILE, and getBitmap then returns null.
        mBitmap = BitmapFactory.decodeFile(filePath);
    }

    /**
     * 根据YUV数组来设置图片,解码为bitmap
     *
     * @param yuvBytes byte[]
     * @param width int
     * @param height int
     * @param context Context
     */
    public void setYUVBytes(byte[] yuvBytes, int width, int height, Context context) {
        imageSource = SOURCE_YUV_BYTES;
        Log.d(TAG, "setBytes is called");

        // A new RenderScript context is created on every call, and destroyed with its script and
        // allocations once the bitmap holds the pixels.
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicYuvToRGB yuvRgbScript = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs));

        // The input allocation is sized by the raw byte count, while the output is width by height
        // RGBA pixels.
        Type.Builder yuvType = new Type.Builder(rs, Element.YUV(rs)).setX(yuvBytes.length);
        Allocation in = Allocation.createTyped(rs, yuvType.create(), Allocation.USAGE_SCRIPT);

        Type.Builder rgbType = new Type.Builder(rs, Element.RGBA_8888(rs)).setX(width).setY(height);
        Allocation out = Allocation.createTyped(rs, rgbType.create(), Allocation.USAGE_SCRIPT);

        in.copyFrom(yuvBytes);
        yuvRgbScript.setInput(in);
        yuvRgbScript.forEach(out);
        // The bitmap must match the output allocation exactly. For example, 640 by 480 gives
        // 307200 ARGB_8888 pixels.
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.copyTo(mBitmap);
        in.destroy();
        out.destroy();
        yuvRgbScript.destroy();
        rs.destroy();
    }
}

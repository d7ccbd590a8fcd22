package com.huawei.hiai.vision.visionkit.text;

import android.graphics.Rect;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

/**
 * Definition of text configuration.
 *
 */

public class TextConfiguration {
    private static final String TAG = "TextConfiguration";

    /**
     * The text image data is structured at block level.
     * Each block includes one or more text lines,
     * and the lines are all horizontal lines,
     * arranged from top to bottom.
     */
    public static final int TEXT_LEVAL_BLOCK = 0;

    /**
     * The text image data is structured at line level.
     * Each line consists of characters or words arranged horizontally.
     */
    public static final int TEXT_LEVAL_LINE = 1;

    /**
     * The text image data is structured at char level.
     * The character consists of several letters and strokes
     * arranged horizontally.
     */
    public static final int TEXT_LEVAL_CHAR = 2;

    /**
     * Null means no region is set; setROI(null) is accepted and clears it.
     */
    @SerializedName("roi")
    private Rect mROI = null;

    /**
     * Defaults to line level when setLevel is never called or is given an invalid value.
     */
    @SerializedName("level")
    private int mLevel = TEXT_LEVAL_LINE;

    /**
     * Gets the ROI.
     *
     * @return ROI, It's top left corner,bottom right corner
     */
    public Rect getROI() {
        return mROI;
    }

    public boolean setROI(Rect ROI) {
        // Null skips the check. Otherwise left and top must be at least 0 and the size strictly
        // positive. For example, (0,0,10,10) passes, while (5,0,5,10) fails because right equals
        // left.
        if (ROI != null && (ROI.left < 0 || ROI.right <= ROI.left || ROI.top < 0 || ROI.bottom <= ROI.top)) {
            Log.w(TAG, "roi is invalid.");
            // On rejection the previous ROI is kept and the caller only sees false.
            return false;
        }
        // Keeps a reference to the caller's Rect, so changing it later also changes this ROI.
        mROI = ROI;
        return true;
    }

    /**
     * Gets the text leval, for the detail of level,
     * please see {@link #TEXT_LEVAL_BLOCK},
     * {@link #TEXT_LEVAL_LINE}
     * and {@link #TEXT_LEVAL_CHAR}.
     *
     * @return text level
     */
    public int getLevel() {
        return mLevel;
    }

    /**
     * Sets the text leval.
     *
     * @param level text leval, accepts patameters
     *              {@link #TEXT_LEVAL_BLOCK},
     *              {@link #TEXT_LEVAL_LINE}
     *              and {@link #TEXT_LEVAL_CHAR}
     * @return true if success.
     *         false if the level is invalid.
     */
    public boolean setLevel(int level) {
        // Relies on the constants being contiguous (0, 1, 2). Adding a level outside this range
        // needs this bound updated.
        if (level >= TEXT_LEVAL_BLOCK && level <= TEXT_LEVAL_CHAR) {
            mLevel = level;
        } else {
            Log.w(TAG, "level is invalid.");
            // An invalid level leaves the current level unchanged.
            return false;
        }
        return true;
    }
}

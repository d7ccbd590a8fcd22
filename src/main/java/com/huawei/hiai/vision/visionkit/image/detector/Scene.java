package com.huawei.hiai.vision.visionkit.image.detector;

import com.google.gson.annotations.SerializedName;

/**
 * Scene.
 *
 */
public class Scene {
    /**
     * Unknown scene.
     */
    public static final int UNKNOWN = 0;

    /**
     * Unsupport scene.
     */
    public static final int UNSUPPORT = 1;

    /**
     * Beach scene.
     */
    public static final int BEACH = 2;

    /**
     * Blue sky scene.
     */
    public static final int BLUESKY = 3;

    /**
     * Sunset scene.
     */
    public static final int SUNSET = 4;

    /**
     * Food scene.
     */
    public static final int FOOD = 5;

    /**
     * Flower scene.
     */
    public static final int FLOWER = 6;

    /**
     * Green plant scene.
     */
    public static final int GREENPLANT = 7;

    /**
     * Snow scene.
     */
    public static final int SNOW = 8;

    /**
     * Night scene.
     */
    public static final int NIGHT = 9;

    /**
     * Text scene.
     */
    public static final int TEXT = 10;

    /**
     * Stage scene.
     */
    public static final int STAGE = 11;

    /**
     * Cat scene.
     */
    public static final int CAT = 12;

    /**
     * Dog scene.
     */
    public static final int DOG = 13;

    /**
     * Firework scene.
     */
    public static final int FIREWORK = 14;

    /**
     * Overcast scene.
     */
    public static final int OVERCAST = 15;

    /**
     * Fallen scene.
     */
    public static final int FALLEN = 16;

    /**
     * Panda scene.
     */
    public static final int PANDA = 17;

    /**
     * Car scene.
     */
    public static final int CAR = 18;

    /**
     * Old buildings scene.
     */
    public static final int OLDBUILDINGS = 19;

    /**
     * Bicycle scene.
     */
    public static final int BICYCLE = 20;

    /**
     * Waterfall scene.
     */
    public static final int WATERFALL = 21;

    /**
     * Not used by any code in this class.
     */
    private static final String TAG = "Scene";

    /**
     * Gson reads the scene code from the "type" key. It is not checked against the constants
     * above, so values outside 0 to 21 are kept as they are.
     */
    @SerializedName("type")
    private int mType;

    /**
     * Accepts any int, including codes that no constant names.
     */
    public Scene(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    @Override
    public String toString() {
        // Prints only the numeric code, for example "Scene{mType=5}" for FOOD.
        return "Scene{" + "mType=" + mType + '}';
    }
}

package com.huawei.hiai.vision.visionkit.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Request to the vision service: the detect types asked for and their JSON parameters.
 */
public class Feature {
    /**
     * getDetectTypes returns this list itself, so callers' changes show up here. Duplicates are
     * kept, in the order added.
     */
    private List<Integer> mDetectTypes = new ArrayList<Integer>();
    /**
     * Null until setParameters is called.
     */
    private String mParameters;

    public void addDetectType(int type) {
        mDetectTypes.add(type);
    }

    public List<Integer> getDetectTypes() {
        return mDetectTypes;
    }

    public void setParameters(String parameters) {
        mParameters = parameters;
    }

    public String getParameters() {
        return mParameters;
    }
}

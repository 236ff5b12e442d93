package com.jalrazo.android.aaamaps.model.map;

/**
 * How far the nearest item of one map manager is from a tapped point, and which manager (tag)
 * found it. A null distance means nothing was found.
 */
public class ItemDistance {

    private final Float distance;
    /**
     * The distance is fixed at construction, while the tag can be changed afterwards.
     */
    private String tag;

    public ItemDistance(Float distance, String tag) {
        this.distance = distance;
        this.tag = tag;
    }

    public Float getDistance() {
        return distance;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}

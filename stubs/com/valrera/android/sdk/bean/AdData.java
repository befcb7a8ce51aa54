package com.valrera.android.sdk.bean;

/**
 * Stand-in for the ad SDK's description of an ad to show.
 */
public class AdData {
    private String id;
    private String source;
    private String type;

    public void setId(String id) {
        this.id = id;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type + " id=" + id + " source=" + source;
    }
}

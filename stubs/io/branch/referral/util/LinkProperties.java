// Stand-in for the Branch Android SDK 2.x (io.branch.referral.util.LinkProperties).
package io.branch.referral.util;

import java.util.LinkedHashMap;

/**
 * Keeps a link's feature and its control parameters in insertion order; each setter returns this,
 * so calls can be chained.
 */
public class LinkProperties {
    private String mFeature;
    private final LinkedHashMap<String, String> mControlParams = new LinkedHashMap<>();

    public LinkProperties setFeature(String feature) {
        mFeature = feature;
        return this;
    }

    public LinkProperties addControlParameter(String key, String value) {
        mControlParams.put(key, value);
        return this;
    }

    public String getFeature() {
        return mFeature;
    }

    public LinkedHashMap<String, String> getControlParams() {
        return mControlParams;
    }
}

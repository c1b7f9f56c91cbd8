// Stand-in for the Branch Android SDK 2.x (io.branch.indexing.BranchUniversalObject): the link is built
// on the device from the object and the link properties (see io.branch.referral.Branch).
package io.branch.indexing;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;

import java.util.LinkedHashMap;
import java.util.Map;

public class BranchUniversalObject {
    private String mCanonicalIdentifier;
    private String mTitle;
    private String mDescription;
    private String mImageUrl;
    private final LinkedHashMap<String, String> mMetadata = new LinkedHashMap<>();

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        mCanonicalIdentifier = canonicalIdentifier;
        return this;
    }

    public BranchUniversalObject setTitle(String title) {
        mTitle = title;
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        mDescription = description;
        return this;
    }

    public BranchUniversalObject setContentImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
        return this;
    }

    public BranchUniversalObject addContentMetadata(String key, String value) {
        mMetadata.put(key, value);
        return this;
    }

    /**
     * The url carries the canonical id, the title, description and image, the metadata, the feature
     * ("~feature") and the control parameters. The listener is called on the main thread.
     */
    public void generateShortUrl(Context context, LinkProperties linkProperties, final Branch.BranchLinkCreateListener callback) {
        // Unlike the Branch SDK, which asks Branch's servers for a short link, this stub builds a
        // long local URL on the device with every non-null field as a query parameter and never
        // touches the network.
        Uri.Builder builder = new Uri.Builder().scheme(Branch.LINK_SCHEME).authority("open");
        append(builder, "$canonical_identifier", mCanonicalIdentifier);
        append(builder, "$og_title", mTitle);
        append(builder, "$og_description", mDescription);
        append(builder, "$og_image_url", mImageUrl);
        for (Map.Entry<String, String> entry : mMetadata.entrySet()) {
            append(builder, entry.getKey(), entry.getValue());
        }
        append(builder, "~feature", linkProperties.getFeature());
        for (Map.Entry<String, String> entry : linkProperties.getControlParams().entrySet()) {
            append(builder, entry.getKey(), entry.getValue());
        }
        final String url = builder.build().toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onLinkCreate(url, null);
            }
        });
    }

    private static void append(Uri.Builder builder, String key, String value) {
        if (value != null) {
            builder.appendQueryParameter(key, value);
        }
    }
}

// Stand-in for the Branch Android SDK 2.x (io.branch.referral.Branch): links are local URLs
// (branchlocal://open?...) whose query parameters are the link's data; initSession hands those back as
// the referring parameters of the link the activity was opened with.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    public static final String LINK_SCHEME = "branchlocal";

    /**
     * Extra put on the activity's intent once its link has been read, so a later start of the same
     * activity does not report the link again.
     */
    private static final String BRANCH_USED = "branch_used";

    private static Branch sInstance;

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    public static Branch getAutoInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Branch();
        }
        return sInstance;
    }

    /**
     * Null until getAutoInstance has been called.
     */
    public static Branch getInstance() {
        return sInstance;
    }

    /**
     * The listener is called on the main thread. Without an unread link the parameters hold only
     * "+clicked_branch_link": false.
     */
    public boolean initSession(final BranchReferralInitListener callback, Uri data, Activity activity) {
        final JSONObject params = new JSONObject();
        try {
            boolean clicked = false;
            if (data != null && data.isHierarchical() && !activity.getIntent().getBooleanExtra(BRANCH_USED, false)) {
                for (String name : data.getQueryParameterNames()) {
                    params.put(name, data.getQueryParameter(name));
                }
                activity.getIntent().putExtra(BRANCH_USED, true);
                clicked = true;
            }
            params.put("+clicked_branch_link", clicked);
        } catch (JSONException e) {
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onInitFinished(params, null);
            }
        });
        return true;
    }
}

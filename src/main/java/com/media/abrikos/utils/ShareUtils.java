/*
 * Shares a post, or one of its comments, through the system share sheet. shareComment first asks
 * the Branch SDK for a short deep link that carries the post id, the type and the optional comment
 * id. In the callback, showChooser builds one text/plain send intent for each installed share
 * target, with text from getShareText suited to that target. If no link was created, the text
 * falls back to the post's video URL or a fixed share address. A toast appears when there is no
 * target or building the chooser fails.
 */
package com.media.abrikos.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.text.Html;
import android.widget.Toast;

import com.media.abrikos.R;
import com.media.abrikos.comment.CommentModel;
import com.media.abrikos.post.PostModel;
import com.calvotor.common_lib.utils.Utils;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.ArrayList;
import java.util.List;

public class ShareUtils {
    /**
     * Shares the post alone; with a null comment, the text uses the post's title and body.
     */
    public static void share(final Context context, final PostModel postModel) {
        shareComment(context, postModel, null);
    }

    public static void shareComment(final Context context, final PostModel postModel, final CommentModel commentModel) {
        // A null post is ignored, with no feedback to the user.
        if (postModel != null) {
            BranchUniversalObject buo = new BranchUniversalObject()
                    .setCanonicalIdentifier("post/" + postModel.getId())
                    .setTitle(postModel.getTitle())
                    .setContentImageUrl(postModel.getPhoto())
                    .setContentDescription(postModel.getText())
                    .addContentMetadata("type", postModel.isVideo() ? "video" : "news")
                    .addContentMetadata("post_id", postModel.getId());
            if (commentModel != null) {
                buo.addContentMetadata("comment_id", commentModel.getCid());
            }

            LinkProperties linkProperties = new LinkProperties()
                    .setFeature("sharing")
                    .addControlParameter("$ios_deepview", "videostar_[test]_deepview_s70b")
                    .addControlParameter("$android_deepview", "videostar_[test]_deepview_s70b")
                    .addControlParameter("$desktop_deepview", "videostar_[test]_deepview_s70b");

            // The callback runs even if link creation failed. In that case url may be null or
            // empty, and getShareText falls back to another link.
            buo.generateShortUrl(context, linkProperties, new Branch.BranchLinkCreateListener() {
                @Override
                public void onLinkCreate(String url, BranchError error) {
                    showChooser(context, postModel, commentModel, url);
                }
            });
        }
    }

    private static void showChooser(final Context context, final PostModel postModel, final CommentModel commentModel, final String branchUrl) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");

            List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(sharingIntent, 0);
            if (!resInfo.isEmpty()) {
                List<Intent> targetedShareIntents = new ArrayList<>();
                for (ResolveInfo info : resInfo) {
                    // Activity class names are lowercased so the match against the composer
                    // activity name below ignores case.
                    String name = info.activityInfo.name;
                    name = name.toLowerCase();

                    String packageName = info.activityInfo.packageName;

                    // This one target gets an explicit component, the launcher category, new-task
                    // flags, and text built without the link-only option.
                    if (Utils.isStringsEquals(name, "com.twitter.android.composer.composeractivity")) {
                        Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        targetedShareIntent.setType("text/plain");
                        String text = getShareText(context, postModel, commentModel, branchUrl, false);
                        targetedShareIntent.putExtra(Intent.EXTRA_TEXT, text);
                        targetedShareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        targetedShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        ComponentName cn = new ComponentName(info.activityInfo.applicationInfo.packageName,
                                info.activityInfo.name);
                        targetedShareIntent.setComponent(cn);
                        targetedShareIntents.add(targetedShareIntent);
                    } else {
                        Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
                        targetedShareIntent.setType("text/plain");
                        // The package matched here gets only the link, through getShareText's isFB
                        // option; every other package gets the full text.
                        String text = getShareText(context, postModel, commentModel, branchUrl, Utils.isStringsEquals(packageName, "com.facebook.katana"));
                        targetedShareIntent.putExtra(Intent.EXTRA_TEXT, text);
                        targetedShareIntent.setPackage(packageName);
                        targetedShareIntents.add(targetedShareIntent);
                    }
                }

                if (targetedShareIntents.size() > 0) {
                    // The first intent becomes the chooser's main intent and the rest are added as
                    // initial intents. Removing it from the list first keeps it from appearing
                    // twice.
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), context.getString(R.string.post_sharing_chooser_text));
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
                    context.startActivity(chooserIntent);
                    return;
                }
            }
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }

        Toast.makeText(context, R.string.post_sharing_empty_app_list, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fallback link with the post id and a type of video or news as query parameters.
     */
    private static String getShareUrl(PostModel postModel) {
        String type = postModel.isVideo() ? "video" : "news";
        return "http://portal.example/share?id=" + postModel.getId() + "&type=" + type;
    }

    private static String getShareText(Context context, PostModel postModel, CommentModel commentModel, String branchUrl, boolean isFB) {
        // A video with no deep link is shared as its raw video URL, whatever the target.
        if (postModel.isVideo() && Utils.isStringEmpty(branchUrl)) {
            return postModel.getVideoUrl();
        } else {
            String link = Utils.isStringEmpty(branchUrl) ? getShareUrl(postModel) : branchUrl;
            if (isFB) {
                return link;
            } else {
                StringBuilder sb = new StringBuilder();
                String title = postModel.getTitle();
                if (!Utils.isStringEmpty(title)) {
                    sb.append(title).append("\n");
                }
                if (commentModel == null) {
                    String text = Html.fromHtml(postModel.getText()).toString();
                    if (!Utils.isStringEmpty(text)) {
                        // The body is stripped of HTML and cut to 40 characters plus an ellipsis.
                        // A 55-character body keeps its first 40 characters and the ellipsis; a
                        // body of 40 or fewer stays whole.
                        if (text.length() > 40) {
                            text = text.substring(0, 40) + "\u2026";
                        }

                        sb.append(text).append("\n");
                    }

                    String linkOpenString = context.getString(R.string.share_post_text_suffix) + " " +
                            link;
                    sb.append(linkOpenString);
                } else {
                    // For a comment the body is left out. The suffix string is formatted with the
                    // comment author's name, and the link follows.
                    String linkOpenString = context.getString(R.string.share_comment_text_suffix, commentModel.getUserName()) + " " +
                            link;
                    sb.append(linkOpenString);
                }

                return sb.toString();
            }
        }
    }
}

/*
 * Turns incoming push messages into system notifications. onMessageReceived drops "RST_FULL"
 * command messages and passes everything else to notification. There, a message is kept only if
 * its text is non-empty, its type is "video" or "news", and the user has enabled that type. A
 * background task then downloads the sender's avatar, and the main thread builds a notification
 * with a rounded icon and a tap action that opens MainActivity with the whole bundle. A counter in
 * default preferences gives each notification its own id, so new messages add to the tray instead
 * of replacing earlier ones.
 */
package com.media.abrikos.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.google.android.gms.gcm.GcmListenerService;
import com.media.abrikos.MainActivity;
import com.media.abrikos.R;
import com.media.abrikos.bloggers.PushViewHolder;
import com.media.abrikos.utils.LoggerUtils;
import com.calvotor.common_lib.utils.Utils;
import com.calvotor.common_lib.view.RoundedImageView;

public class GcmService extends GcmListenerService {
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        // An error while reading the command is ignored, and the message still goes on to
        // notification.
        if ((bundle != null) && (bundle.containsKey("CMD"))) {
            try {
                String cmd = bundle.getString("CMD");
                if (Utils.isStringsEquals("RST_FULL", cmd)) {
                    return;
                }
            } catch (Exception e) {
            }
        }
        notification(this, bundle);
    }

    /**
     * Sends a sample "video" message through the normal path, so it appears only if video pushes
     * are enabled.
     */
    public static void debug(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("message", "debug1<br><br>qweqwe");
        bundle.putString("type", "video");
        notification(context, bundle);
    }

    private static void notification(final Context context, final Bundle data) {
        if (data == null) {
            return;
        }

        final String contentText = data.getString("message");
        if (Utils.isStringEmpty(contentText)) {
            return;
        }

        // Any type other than these two, including a missing type, is dropped silently.
        String type = data.getString("type");
        if (Utils.isStringsEquals(type, "video")) {
            if (!PushViewHolder.isPushVideo(context)) {
                return;
            }
        } else if (Utils.isStringsEquals(type, "news")) {
            if (!PushViewHolder.isPushNews(context)) {
                return;
            }
        } else {
            return;
        }


        final String avatarUrl = data.getString("avatar_url");

        new AsyncTask<Void, Void, Void>(){
            private Bitmap mAvatar;

            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the main thread; a null result falls back to the bundled placeholder
                // picture below.
                mAvatar = Utils.downloadImage(avatarUrl);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (mAvatar == null) {
                    mAvatar = BitmapFactory.decodeResource(context.getResources(), R.drawable.user_dummy);
                }
                // Both the downloaded and the placeholder avatar are rounded before use.
                mAvatar = RoundedImageView.createRoundedBitmap(context, mAvatar);

                String title = "";
                // The filter above already limited the type to video or news, so one of these
                // titles is always chosen.
                String type = data.getString("type");
                if (Utils.isStringsEquals(type, "video")) {
                    title = context.getString(R.string.notification_newvideo_title);
                } else if (Utils.isStringsEquals(type, "news")) {
                    title = context.getString(R.string.notification_newnews_title);
                }

                Intent intent = new Intent(context, MainActivity.class);
                // MainActivity receives the complete bundle under "gcm_data" and can read any
                // field of the message.
                intent.putExtra("gcm_data", data);

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                // Read-then-increment counter: the first message gets id 0 and stores 1, the next
                // gets 1 and stores 2.
                int pushNotificationId = preferences.getInt("push_notification_id", 0);
                preferences.edit().putInt("push_notification_id", pushNotificationId + 1).apply();

                Utils.log("RECEIVED GCM DATA: " + data.toString());
                LoggerUtils.log(context, "received_gcm_data", "push_notification_id: " + pushNotificationId + " \n" + data.toString());

                // The unique request code keeps FLAG_UPDATE_CURRENT from overwriting the extras of
                // an earlier notification's intent.
                PendingIntent contentIntent = PendingIntent.getActivity(context, pushNotificationId , intent, PendingIntent.FLAG_UPDATE_CURRENT);

                // The message is treated as HTML, so tags such as <br> become line breaks in the
                // notification text.
                CharSequence htmlContentText = Html.fromHtml(contentText);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.tray_icon)
                        .setLargeIcon(mAvatar)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(htmlContentText))
                        .setContentText(htmlContentText) //короткий вариант
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(contentIntent);

                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Posting with a new id each time adds another notification instead of updating
                // the previous one.
                notificationManager.notify(pushNotificationId, notificationBuilder.build());
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

/*
 * Exercises the profile screen reached from the drawer header after signing in as seeded user
 * 1001. It covers showing the user, renaming, refusing a blank name, and replacing the avatar from
 * the gallery or the camera. openProfile sets main and profile, which the helpers read, so each
 * test calls it first. serverMe reads the user record back from the test server, so every change
 * is checked on screen and on the server.
 */
package com.media.abrikos.personal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.media.abrikos.AppTestBase;
import com.media.abrikos.MainActivity;
import com.media.abrikos.R;
import com.media.abrikos.utils.AuthHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class PersonalFragmentTest extends AppTestBase {
    private MainActivity main;
    private View profile;

    /** Signs in with VK as the seeded user Anna (two favourite bloggers) and opens the profile from the drawer's header. */
    private void openProfile() throws Exception {
        // user_id 1001 in the VK device account file, written before startMain, decides which user
        // signIn signs in as.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.vk.sdk.DeviceAccount", Context.MODE_PRIVATE)
                .edit().putString("user_id", "1001").commit();
        main = startMain();
        signIn(main);
        // Tapping the header's user block opens PersonalFragment.
        main.findViewById(R.id.auth_layout).performClick();
        settle();
        assertTrue(main.getCurrentFragment() instanceof PersonalFragment);
        profile = main.getCurrentFragment().getView();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The session token goes in a cookie named token; Scanner with the \A delimiter returns the
     * whole body as one token, and the user sits under the response field.
     */
    private JSONObject serverMe() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.getUrl() + "me").openConnection();
        conn.setRequestProperty("Cookie", "token=" + AuthHelper.getToken(main) + ";");
        InputStream in = conn.getInputStream();
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return new JSONObject(body).getJSONObject("response");
    }

    /**
     * The edit button swaps in name_edit_layout; after saving, waiting for name_view_layout to
     * return works both when the name is accepted and when it is refused.
     */
    private void saveName(String name) throws Exception {
        profile.findViewById(R.id.edit_image_view).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.name_edit_layout).getVisibility());
        ((EditText) profile.findViewById(R.id.edit_text)).setText(name);
        profile.findViewById(R.id.save_button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return profile.findViewById(R.id.name_view_layout).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void profileShowsUserAndChangesName() throws Exception {
        openProfile();
        // A subscription count of 2, the user's two favourites, marks the profile as fully loaded.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "2".equals(text(profile, R.id.subs_count_text_view));
            }
        });
        assertEquals("Anna", text(profile, R.id.name_text_view));

        saveName("Anna K");
        assertEquals("Anna K", text(profile, R.id.name_text_view));
        // The rename also reaches the drawer header and the server record.
        assertEquals("Anna K", text(main.mNavigationDrawerFragment.getView(), R.id.user_name_text));
        assertEquals("Anna K", serverMe().getString("name"));
    }

    @Test
    public void emptyNameIsRefusedAndTheOldOneKept() throws Exception {
        openProfile();
        // A whitespace-only name counts as empty and must change nothing on screen, in the drawer
        // or on the server.
        saveName("  ");
        assertEquals("Anna", text(profile, R.id.name_text_view));
        assertEquals("Anna", text(main.mNavigationDrawerFragment.getView(), R.id.user_name_text));
        assertEquals("Anna", serverMe().getString("name"));
    }

    /** Taps "change photo" and hands the chooser's result back; waits for the new avatar. */
    private void changeAvatar(Intent result) throws Exception {
        // The avatar button starts a chooser for result; the test answers RESULT_OK directly,
        // where a data URI means a gallery pick and null data the camera file.
        profile.findViewById(R.id.avatar_button).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, result);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The new avatar URL contains an upload path with the user id, which the seeded
                // avatar lacks.
                return AuthHelper.getSelfAvatar(main).contains("/upload/avatar_1001_");
            }
        });
        assertEquals(AuthHelper.getSelfAvatar(main), serverMe().getString("avatar"));
    }

    @Test
    public void avatarFromGalleryIsUploadedAndDrawerFollows() throws Exception {
        openProfile();
        // A 40x30 PNG in the cache directory, handed back as a file URI like a gallery pick.
        File picked = new File(main.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picked);

        changeAvatar(new Intent().setData(Uri.fromFile(picked)));
        // The drawer loads the uploaded 30x30 crop (the seeded avatar is 64x64); the image loader
        // hands decoded images to the screen in batches 200 ms apart
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll advances the main looper 250 ms, past the 200 ms batch gap, so a
                // pending batch is delivered before the drawable is checked.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                Drawable d = ((ImageView) main.mNavigationDrawerFragment.getView().findViewById(R.id.avatar_image_view)).getDrawable();
                return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 30;
            }
        });
    }

    @Test
    public void avatarFromCameraIsUploadedFromTheTempFileThenDeleted() throws Exception {
        openProfile();
        // The camera writes where the app asked: the temp file in the public Pictures directory
        final File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "abrikos_temp_image.jpg");
        photo.getParentFile().mkdirs();
        // The file must exist before changeAvatar, since null result data makes the app read this
        // path.
        ImageIO.write(new BufferedImage(50, 60, BufferedImage.TYPE_INT_RGB), "jpg", photo);

        changeAvatar(null);
        // The app removes the temp file after uploading it, so the test polls until it is gone.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !photo.exists();
            }
        });
    }
}

/*
 * Plays the URL that show passes as an intent extra in R.id.video_view, with a MediaController
 * attached, and starts playback once the activity is created.
 */
package com.media.abrikos.instagram;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.media.abrikos.R;

/**
 * Plays one video URL full screen, with the standard media controls.
 */
public class VideoActivity extends Activity {

    public static void show(Context context, String videoUrl) {
        Intent intent = new Intent(context, VideoActivity.class);
        // This key must match the one that onCreate reads back.
        intent.putExtra("videoUrl", videoUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        // The controller gives the user play, pause and seek over the VideoView.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoUrl")));
        videoView.start();
    }
}

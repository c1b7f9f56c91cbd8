// Stand-in for the YouTube Android Player API (com.google.android.youtube.player.YouTubePlayerView): a
// black view whose player keeps the video it was asked to load and reports it to the state listener
// (onLoading, onLoaded(id), then onVideoStarted unless paused first), later on the main thread as the
// real player's service does. Nothing is played.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

public class YouTubePlayerView extends View implements YouTubePlayer.Provider {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Each call gives a new player, which is never restored.
     */
    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, new Player(), false);
            }
        });
    }

    private class Player implements YouTubePlayer {
        private int mFullscreenControlFlags;
        private String mVideoId;
        private boolean mPlaying;
        private PlayerStateChangeListener mStateChangeListener;

        @Override
        public void addFullscreenControlFlag(int controlFlag) {
            mFullscreenControlFlags |= controlFlag;
        }

        /**
         * Plays once loaded. An empty id is reported as NOT_PLAYABLE.
         */
        @Override
        public void loadVideo(final String videoId) {
            mVideoId = videoId;
            mPlaying = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mStateChangeListener == null || !TextUtils.equals(videoId, mVideoId)) {
                        return;
                    }
                    mStateChangeListener.onLoading();
                    if (TextUtils.isEmpty(videoId)) {
                        mPlaying = false;
                        mStateChangeListener.onError(ErrorReason.NOT_PLAYABLE);
                        return;
                    }
                    mStateChangeListener.onLoaded(videoId);
                    if (mPlaying) {
                        mStateChangeListener.onVideoStarted();
                    }
                }
            });
        }

        @Override
        public void pause() {
            mPlaying = false;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            mStateChangeListener = listener;
        }
    }
}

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
    private Player mPlayer;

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
     * As the real view: 16:9 of the width, unless the layout fixes the height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width * 9 / 16, heightMeasureSpec));
    }

    /**
     * Each call gives a new player, which is never restored.
     */
    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPlayer = new Player();
                listener.onInitializationSuccess(YouTubePlayerView.this, mPlayer, false);
            }
        });
    }

    /**
     * The video the current player was last asked to load, and whether it plays; null before any.
     */
    public String getVideoId() {
        return mPlayer == null ? null : mPlayer.mVideoId;
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.mPlaying;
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

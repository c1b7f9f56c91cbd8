// Stand-in for the YouTube Android Player API (com.google.android.youtube.player.YouTubePlayer).
package com.google.android.youtube.player;

public interface YouTubePlayer {
    int FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE = 4;
    int FULLSCREEN_FLAG_CUSTOM_LAYOUT = 8;

    /**
     * The real API's ErrorReason has many more values than these two, such as NETWORK_ERROR.
     */
    enum ErrorReason {
        NOT_PLAYABLE,
        UNKNOWN
    }

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    void addFullscreenControlFlag(int controlFlag);

    void loadVideo(String videoId);

    void pause();

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);
}

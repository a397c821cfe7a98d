package com.nordatra.eseenet.activity;

/**
 * Holds only the activity and forwards run() to access$3200.
 */
final class HideControlsRunnable implements Runnable {
    final PlaybackActivity activity;

    HideControlsRunnable(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override
    public void run() {
        PlaybackActivity.access$3200(activity);
    }
}

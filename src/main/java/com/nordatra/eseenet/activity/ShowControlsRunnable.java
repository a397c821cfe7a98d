package com.nordatra.eseenet.activity;

/**
 * Holds only the activity and forwards run() to access$3100.
 */
final class ShowControlsRunnable implements Runnable {
    final PlaybackActivity activity;

    ShowControlsRunnable(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override
    public void run() {
        PlaybackActivity.access$3100(activity);
    }
}

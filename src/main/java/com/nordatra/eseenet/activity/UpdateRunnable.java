package com.nordatra.eseenet.activity;

/**
 * Holds only the activity and forwards run() to access$3300.
 */
final class UpdateRunnable implements Runnable {
    final PlaybackActivity activity;

    UpdateRunnable(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override
    public void run() {
        PlaybackActivity.access$3300(activity);
    }
}

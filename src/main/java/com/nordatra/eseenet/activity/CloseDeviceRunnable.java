package com.nordatra.eseenet.activity;

/**
 * Holds only the activity. Each run calls access$2500, then closesDeviceChannel.
 */
final class CloseDeviceRunnable implements Runnable {
    final PlaybackActivity activity;

    CloseDeviceRunnable(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override
    public void run() {
        PlaybackActivity.access$2500(activity);
        PlaybackActivity.access$700(activity).closesDeviceChannel(PlaybackActivity.access$600(activity));
    }
}

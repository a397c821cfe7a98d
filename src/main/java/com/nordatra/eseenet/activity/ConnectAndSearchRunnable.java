package com.nordatra.eseenet.activity;

import android.util.Log;

/**
 * Connects, logs in and searches, then reports through access$2100: message 1 after playback
 * starts, or 7 on any failure.
 */
class ConnectAndSearchRunnable implements Runnable {
    private final long endTime;
    final PlaybackActivity$4 owner;
    private final long startTime;

    ConnectAndSearchRunnable(PlaybackActivity$4 owner, long startTime, long endTime) {
        this.owner = owner;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void run() {
        boolean isSearchSuccess = false;
        int i;
        // Connect and login are skipped when both already hold 0.
        if (!(PlaybackActivity.access$800(this.owner.activity) == 0 && this.owner.activity.login == 0)) {
            // Up to five connect tries. 0 means connected.
            for (i = 0; i < 5; i++) {
                PlaybackActivity.access$802(this.owner.activity, PlaybackActivity.access$700(this.owner.activity).connectDevice3(PlaybackActivity.access$600(this.owner.activity), PlaybackActivity.access$1000(this.owner.activity), null, 1));
                if (PlaybackActivity.access$800(this.owner.activity) == 0) {
                    break;
                }
            }
            // Up to five login tries. This runs even if every connect try failed.
            for (i = 0; i < 5; i++) {
                this.owner.activity.login = PlaybackActivity.access$700(this.owner.activity).loginDevices(PlaybackActivity.access$1100(this.owner.activity), PlaybackActivity.access$1200(this.owner.activity), PlaybackActivity.access$600(this.owner.activity));
                if (this.owner.activity.login == 0) {
                    break;
                }
            }
        }
        if (PlaybackActivity.access$800(this.owner.activity) == 0 && this.owner.activity.login == 0) {
            PlaybackActivity.access$2500(this.owner.activity);
            // Up to five search tries over the same startTime..endTime.
            for (i = 0; i < 5; i++) {
                isSearchSuccess = PlaybackActivity.access$1700(this.owner.activity, PlaybackActivity.access$600(this.owner.activity), PlaybackActivity.access$1300(this.owner.activity), PlaybackActivity.access$1300(this.owner.activity).length, this.startTime, this.endTime, PlaybackActivity.access$1600(this.owner.activity));
                if (isSearchSuccess) {
                    break;
                }
            }
            if (isSearchSuccess) {
                Log.d("play", "start play");
                PlaybackActivity.access$2000(this.owner.activity, PlaybackActivity.access$1800(this.owner.activity), PlaybackActivity.access$1900(this.owner.activity));
                Log.d("Handler", "ture start to start");
                PlaybackActivity.access$2100(this.owner.activity).sendEmptyMessage(1);
                return;
            }
            Log.d("Handler", "search faile");
            PlaybackActivity.access$2100(this.owner.activity).sendEmptyMessage(7);
            return;
        }
        Log.d("Handler", "search faile");
        PlaybackActivity.access$2100(this.owner.activity).sendEmptyMessage(7);
    }
}

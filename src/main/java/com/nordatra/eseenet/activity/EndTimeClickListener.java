package com.nordatra.eseenet.activity;

import android.view.View;

/**
 * Marks the access$200 side for the wheel listener, and fills the popup from its text. A click
 * while the popup shows only closes it.
 */
final class EndTimeClickListener implements View.OnClickListener {
    final PlaybackActivity activity;

    EndTimeClickListener(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override
    public void onClick(View v) {
        // Both flags are set, so only one side is ever marked at a time.
        PlaybackActivity.access$5202(activity, true);
        PlaybackActivity.access$4302(activity, false);
        String time = PlaybackActivity.access$200(activity).getText().toString();
        PlaybackActivity.access$5300(activity, time);
        if (PlaybackActivity.access$5400(activity).isShowing()) {
            PlaybackActivity.access$5400(activity).dismiss();
        } else {
            PlaybackActivity.access$5400(activity).showAsDropDown(v);
            PlaybackActivity.access$5400(activity).setFocusable(false);
            PlaybackActivity.access$5400(activity).setOutsideTouchable(true);
            PlaybackActivity.access$5400(activity).update();
        }
    }
}

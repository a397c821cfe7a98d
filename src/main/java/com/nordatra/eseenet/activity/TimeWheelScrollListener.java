package com.nordatra.eseenet.activity;

import android.util.Log;

import com.nordatra.eseenet.ui.NumericWheelAdapter;
import com.nordatra.eseenet.ui.OnWheelScrollListener;
import com.nordatra.eseenet.ui.WheelView;
import com.nordatra.eseenet.util.TimeSettingUtils;
import com.nordatra.eseeplugin.utils.MResource;

import java.text.ParseException;

/**
 * Rebuilds a "yyyy-MM-dd HH:mm" string from the wheels when scrolling stops. It writes the string
 * to whichever side StartTimeClickListener or EndTimeClickListener last marked.
 */
final class TimeWheelScrollListener implements OnWheelScrollListener {
    final PlaybackActivity activity;

    TimeWheelScrollListener(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        String yearNum = PlaybackActivity.access$3500(activity, PlaybackActivity.access$3400(activity));
        int yNum = Integer.valueOf(yearNum);
        String monNums = PlaybackActivity.access$3500(activity, PlaybackActivity.access$3600(activity));
        int moNum = Integer.valueOf(monNums);
        // The day wheel is reset to 1..access$3700 for the picked year and month, before the day
        // is read back.
        PlaybackActivity.access$3702(activity, PlaybackActivity.access$3800(activity, yNum, moNum));
        PlaybackActivity.access$3900(activity).setAdapter(new NumericWheelAdapter(1, PlaybackActivity.access$3700(activity), "%02d"));
        String dayTime = PlaybackActivity.access$4000(activity, yNum, moNum, PlaybackActivity.access$3900(activity));
        String hourTime = PlaybackActivity.access$3500(activity, PlaybackActivity.access$4100(activity));
        String minTime = PlaybackActivity.access$3500(activity, PlaybackActivity.access$4200(activity));
        String contentDate = yearNum + "-" + monNums + "-" + dayTime;
        String contentHm = hourTime + ":" + minTime;
        String content = contentDate + " " + contentHm;
        // access$4300 is set true by StartTimeClickListener and false by EndTimeClickListener.
        if (PlaybackActivity.access$4300(activity)) {
            PlaybackActivity.access$100(activity).setText(content);
            String startTime = PlaybackActivity.access$100(activity).getText()
                    .toString();
            PlaybackActivity.access$4402(activity, yNum);
            PlaybackActivity.access$4502(activity, moNum);
            PlaybackActivity.access$4602(activity, Integer.valueOf(dayTime));
            // If the new day differs from the values in access$4700..4900, access$200 is reset to
            // the new day at 23:59, and its millis are recomputed.
            if (PlaybackActivity.access$4400(activity) != PlaybackActivity.access$4700(activity)
                    || PlaybackActivity.access$4500(activity) != PlaybackActivity.access$4800(activity)
                    || PlaybackActivity.access$4600(activity) != PlaybackActivity.access$4900(activity)) {
                try {
                    PlaybackActivity.access$5002(activity, TimeSettingUtils.getTimeMillis(startTime));
                    Log.i("PlaybackActivity", "startTimeMillis: " + PlaybackActivity.access$5000(activity) + ";" + startTime);
                    String newContDate = TimeSettingUtils.getDate(PlaybackActivity.access$4400(activity), PlaybackActivity.access$4500(activity), PlaybackActivity.access$4600(activity), 23, 59);
                    PlaybackActivity.access$200(activity).setText(newContDate);
                    PlaybackActivity.access$5102(activity, TimeSettingUtils.getTimeMillis(newContDate));
                    Log.i("PlaybackActivity", "endTimeMillis: " + PlaybackActivity.access$5100(activity) + ";" + PlaybackActivity.access$200(activity).getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    PlaybackActivity.access$5002(activity, TimeSettingUtils.getTimeMillis(startTime));
                    Log.i("PlaybackActivity", "startTimeMillis: " + PlaybackActivity.access$5000(activity) + ";" + startTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else if (PlaybackActivity.access$5200(activity)) {
            PlaybackActivity.access$200(activity).setText(content);
            String endTime = PlaybackActivity.access$200(activity).getText().toString();
            PlaybackActivity.access$4702(activity, yNum);
            PlaybackActivity.access$4802(activity, moNum);
            PlaybackActivity.access$4902(activity, Integer.valueOf(dayTime));
            // A day different from access$4400..4600 is not kept in access$200. A message is
            // shown, and the text falls back to that day at 23:59.
            if (PlaybackActivity.access$4400(activity) != PlaybackActivity.access$4700(activity)
                    || PlaybackActivity.access$4500(activity) != PlaybackActivity.access$4800(activity)
                    || PlaybackActivity.access$4600(activity) != PlaybackActivity.access$4900(activity)) {
                PlaybackActivity.access$3202(activity, false);
                PlaybackActivity.access$2600(activity, activity.getString(MResource.getIdByName(PlaybackActivity.access$2200(activity), "string", "playback_time_startEnd_notExt1")));
                String newContDate = TimeSettingUtils.getDate(PlaybackActivity.access$4400(activity), PlaybackActivity.access$4500(activity), PlaybackActivity.access$4600(activity), 23, 59);
                PlaybackActivity.access$200(activity).setText(newContDate);
                endTime = PlaybackActivity.access$200(activity).getText().toString();
                try {
                    PlaybackActivity.access$5102(activity, TimeSettingUtils.getTimeMillis(newContDate));
                    Log.i("PlaybackActivity", "endTimeMillis: " + PlaybackActivity.access$5100(activity) + ";" + endTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    PlaybackActivity.access$5102(activity, TimeSettingUtils.getTimeMillis(endTime));
                    Log.i("PlaybackActivity", "endTimeMillis: " + PlaybackActivity.access$5100(activity) + ";" + endTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

/*
 * Single shared packer that feeds video frames from one channel into an MP4 recording through
 * MP4Recorder. Set the channel handle and the recorder handle first, then call setPip to start.
 * pullFrameData drops any frame from another handle or any frame that arrives while not recording.
 * removePip only clears the recording flag, so later frames are ignored.
 */
package com.nordatra.eseenet.video;

import android.util.Log;

import com.starnet.snview.component.h264.MP4Recorder;

public class Mp4Pack {
    /**
     * Defaults to 0, so frames are only matched once the setter has been called.
     */
    private int mp4RecordChannelHandle;
    private long mp4RecordHandle;

    private boolean boolIsRecorder;

    private boolean boolIsFirst = false;
    private int timeStamp;
    private static Mp4Pack instance;

    private Mp4Pack() {
    }

    public static Mp4Pack instance() {
        if (instance == null) {
            instance = new Mp4Pack();
        }
        return instance;

    }

    public void pullFrameData(int handle, byte[] bData, int width, int height) {
        if (handle == mp4RecordChannelHandle && boolIsRecorder) {
            // The first frame after setPip that carries a size (height > 0) is stamped 0. Every
            // later frame adds 38 to the running stamp, so the second frame gets 38 and the third 76.
            if (!boolIsFirst && height > 0) {
                boolIsFirst = true;
                Log.d("MP4","有数据来了mp4RecordChannelHandle  这是I帧" );
                MP4Recorder.packVideo(mp4RecordHandle, bData, bData.length, 0);
            } else {
                // A frame that arrives before the first sized one, with height 0 or less, also
                // lands here and advances the stamp by 38.
                timeStamp += 38;
                Log.d("MP4","有数据来了mp4RecordChannelHandle 时间戳:" );
                MP4Recorder.packVideo(mp4RecordHandle, bData, bData.length, timeStamp);
            }
        }
    }


    public void setMp4RecordChannelHandle(int mp4RecordChannelHandle) {
        this.mp4RecordChannelHandle = mp4RecordChannelHandle;
    }

    public void setMp4RecordHandle(long mp4RecordHandle) {
        this.mp4RecordHandle = mp4RecordHandle;
    }

    public void removePip() {
        this.boolIsRecorder = false;
    }

    public void setPip() {
        // Clearing the flag and the stamp before enabling makes each new recording restart its
        // timestamps at 0.
        this.boolIsFirst = false;
        this.timeStamp = 0;
        this.boolIsRecorder = true;
    }
}

/*
 * Drives remote recording playback on a device through a videoconnect object: connect and log in,
 * search stored records in a time range, then start, pause, resume or stop playback. Connect and
 * search run on the ThreadPoolService pool and report through the login and search listeners,
 * which are called on that worker thread. Search results go into one shared list of maps that each
 * search clears and refills. The list's first and last entries give the play range passed to the
 * search listener. Playback calls run synchronously on the caller's thread.
 */
package com.nordatra.eseenet.video;

import android.content.Context;
import android.util.Log;

import com.nordatra.eseenet.model.FileRecord;
import com.nordatra.eseenet.model.RecordFileInfo;
import com.nordatra.eseenet.util.ThreadPoolService;
import com.nordatra.video.videoconnect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayBackControl {

    private Context mContext;

    private searchRecordListener mSearchRecordListener;
    /**
     * Must be set before AplConnect, because plConnect calls it with no null check.
     */
    private loginRecordListener mLoginRecordListener;
    private videoconnect mConnect;
    private int mSearchHandler;
    private int mPlaybackHandler;
    private static PlayBackControl pl;
    /**
     * Shared between the pool thread that fills it and callers of getTimeInfoList. Each entry maps
     * startTime and endTime to a string.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    private long mPlayBeginTime;
    private long mPlayEndTime;
    private static final long SECONDS_PER_MINUTE = 60;
    private static final long MINUTES_PER_HOUR = 60;
    /**
     * Eight hours in seconds, 28800. It is added to each search bound after the bound is turned
     * from milliseconds into seconds.
     */
    private static final long TIME_OFF_SET = 8 * SECONDS_PER_MINUTE * MINUTES_PER_HOUR;
    private static final long HOUR = 8;
    private static final boolean DEBUG = true;



    public PlayBackControl(Context context, videoconnect connect) {
        this.mContext = context;
        this.mConnect = connect;
    }

    public interface loginRecordListener {
        void onLogin(int p2pHandler, int errorCode);
    }

    public interface searchRecordListener {
        void onSearchRecordListener(boolean isSuccess, long beginTime,
                                    long endTime, int searchHandler);
    }

    /**
     * Codes sent to onLogin: 0 means connected and logged in, or the verify path was taken; 1
     * means login failed; 2 means connect failed.
     */
    private void plConnect(String strcid, int p2pHandler, String username, String password, String verify, int PortNumber) {
        int connRet;
        int loginRet;
        boolean isIP = false;

        // A dot in strcid marks an IP address, which is connected on PortNumber. Otherwise strcid
        // is a device id: it uses the verify path when verify is non-empty and port 1 when verify
        // is empty. verify must be non-null for a device id.
        isIP = strcid.contains(".");
        Log.d("Testplay","isIP:"+isIP);
        if (isIP == true) {
            Log.d("TestPlay", "用户使用ip登陆");
            connRet = mConnect.connectdevice3(p2pHandler, null, strcid, PortNumber);

        } else if (verify.length() != 0) {
            // The verify path reports 0 without reading the connect result and skips loginDevice.
            mConnect.connectEseeDevice2(p2pHandler, strcid, verify);
            mLoginRecordListener.onLogin(p2pHandler, 0);
            return;
        } else {
            connRet = mConnect.connectdevice3(p2pHandler, strcid, null, 1);
        }
        if (connRet == 0) {
            loginRet = mConnect.loginDevice(username, password, p2pHandler);
            if (loginRet == 0) {
                mLoginRecordListener.onLogin(p2pHandler, 0);
                return;
            } else {
                mLoginRecordListener.onLogin(p2pHandler, 1);
                return;
            }
        } else {
            mLoginRecordListener.onLogin(p2pHandler, 2);
            return;
        }

    }
    /**
     * Returns at once; the outcome arrives through the login listener on a pool thread.
     */
    public void AplConnect(final String strcid, final int p2pHandler, final String username, final String password, final String verify, final int PortNumber) {
        ThreadPoolService.instance().submit(new Runnable() {
            @Override
            public void run() {
                plConnect(strcid, p2pHandler, username, password, verify, PortNumber);
            }
        });

    }

    private boolean searchRecord(int P2phandler, char[] devid, int RecordType,
                                 long beginTime, long endTime, int VideoType) {
        boolean recordRetSuccess = false;
        long startrecordtime = 0;
        long endrecordtime = 0;
        // Example: beginTime 1000 ms becomes 1 + 28800 = 28801 seconds.
        startrecordtime = beginTime / 1000 + TIME_OFF_SET;
        endrecordtime = endTime / 1000 + TIME_OFF_SET;
        // The list is rebuilt on each search and holds one map per record, with startTime and
        // endTime as strings; a search that finds nothing leaves it empty.
        list.clear();
        mSearchHandler = mConnect.findFileTaskStart(P2phandler, devid, RecordType,
                startrecordtime, endrecordtime, VideoType);
        // A handle of 0 means the search could not start. mSearchHandler keeps that 0, and it is
        // still passed to the listener.
        if (mSearchHandler == 0) {
            recordRetSuccess = false;
            if (DEBUG)
                Log.d("PlayBackControl", "searchRecord faile");

        } else {
            if (DEBUG)
                Log.d("PlayBackControl", "searchRecord success:" + mSearchHandler);
            int num = mConnect.findFileCount(mSearchHandler);
            Log.d("playback", "msg" + num);
            if (num > 0) {
                recordRetSuccess = true;
                int k = 0;
                FileRecord[] fileRecords = new FileRecord[num];
                int i = 0;
                int RecCount = 0;
                int ActualRecordCount = 0;
                // Records come in batches from findFileNext, each with its own count. k counts the
                // records taken so far, and the loop ends when k reaches num.
                while (k < num) {

                    RecordFileInfo recordFileInfo = (RecordFileInfo) mConnect.findFileNext(mSearchHandler);
                    Log.d("JIN", "有没有跳过来了");
                    RecCount = recordFileInfo.getRecordCount();
                    ActualRecordCount += RecCount;
                    // Trim the last batch so no more than num records are taken
                    if (num - ActualRecordCount < 0) {
                        // Example: num 5 with batches of 3 and 4. After the second batch the total
                        // is 7, so RecCount becomes 4 + (5 - 7) = 2 and k ends at 5.
                        RecCount = RecCount + (num - ActualRecordCount);
                    }
                    Log.d("recCount", "recCount:" + RecCount + "counter:" + ActualRecordCount);
                    if (RecCount > 0) {
                        Object[] info = recordFileInfo.getFileRecords();
                        i = 0;
                        while (i < RecCount) {
                            fileRecords[k] = (FileRecord) info[i];
                            k++;
                            Log.d("Playback", k + ";" + fileRecords[k - 1].toString());
                            Map<String, String> map = new HashMap<String, String>();
                            long beginRec = fileRecords[k - 1].getStartTime();
                            long endRec = fileRecords[k - 1].getEndTime();
                            map.put("startTime", String.valueOf(beginRec));
                            map.put("endTime", String.valueOf(endRec));
                            // Inserting at index 0 leaves the list in the reverse of fetch order.
                            list.add(0, map);
                            i++;
                        }
                    }
                }
            } else
                Log.d("Testplay", "没有录像记录");
        }
        return recordRetSuccess;

    }

    public void AsearchRecord(final int P2pHandler, final char[] Devid, final int RecordType,
                              final long RecordBeginTime, final long RecordEndTime, final int VideoType) {
        ThreadPoolService.instance().submit(new Runnable() {
            @Override
            public void run() {
                boolean isResultSuccess = searchRecord(P2pHandler, Devid, RecordType, RecordBeginTime, RecordEndTime, VideoType);
                if (mSearchRecordListener != null) {
                    if(isResultSuccess){
                        // list.get(0) is the record fetched last, and the final entry is the one
                        // fetched first. On failure the previous begin and end values, 0 before
                        // any success, are sent instead.
                        mPlayBeginTime = Long.valueOf(list.get(0).get("startTime"));
                        mPlayEndTime = Long.valueOf( list.get(list.size()-1).get("endTime"));
                    }
                    mSearchRecordListener.onSearchRecordListener(isResultSuccess,mPlayBeginTime,mPlayEndTime,mSearchHandler);
                }
            }
        });


    }

    public int startPlayback(int P2pHandler, char[] Devid, long RecordBeginTime, long RecordEndTime, int VideoType) {
        // The record type is fixed at 1 here. The returned handle, 0 on failure, is the one that
        // pause, resume and stop expect.
        mPlaybackHandler = mConnect.playbackStart(P2pHandler, Devid, 1,
                RecordBeginTime, RecordEndTime, VideoType);
        if (mPlaybackHandler == 0) {
            if (DEBUG)
                Log.d("Playback", "startplay faile");
        } else {
            if (DEBUG)
                Log.d("Playback", "startplay success:" + mPlaybackHandler);

        }
        return mPlaybackHandler;
    }

    public boolean pausePlayback(int PlayBackHandler) {
        int retValue;
        // Pause, resume and stop each map a native return of 0 to true and anything else to false.
        retValue = mConnect.playbackPause(PlayBackHandler);
        if (retValue == 0)
            return true;
        else
            return false;
    }


    public boolean resumePlayback(int PlayBackHandler) {
        int retValue;
        retValue = mConnect.playbackContinue(PlayBackHandler);
        if (retValue == 0)
            return true;
        else
            return false;
    }

    public boolean stopPlayback(int PlayBackHandler) {
        int retValue;
        retValue = mConnect.playbackStop(PlayBackHandler);
        if (retValue == 0)
            return true;
        else
            return false;
    }

    /**
     * Returns the live list rather than a copy, so the next search clears and refills what the
     * caller holds.
     */
    public List<Map<String, String>> getTimeInfoList() {
        return list;
    }


    public void setOnSearchRecordListener(searchRecordListener listener) {
        this.mSearchRecordListener = listener;
    }

    public void setOnLoginListener(loginRecordListener listener) {
        this.mLoginRecordListener = listener;
    }


}

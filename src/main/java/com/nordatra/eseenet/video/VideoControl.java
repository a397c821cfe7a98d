/*
 * Routes live video for a list of Screen entries. start, suspend, replay, stop and switchStream
 * ask the EseeLive singleton to open or close each screen's device channel, and start or stop that
 * screen's decoder and surface view. Frames that EseeLive delivers come back through
 * onRecvFrameListener, which the constructor registers. Each frame goes to the screen whose
 * decoder carries the same p2pHandle, its size and SPS are stored in the shared H264IFrameConfig,
 * and a copy always goes to Mp4Pack. Indexes passed to the per-screen methods refer to whatever
 * Vector setScreenList last installed.
 */
package com.nordatra.eseenet.video;

import android.graphics.Bitmap;
import android.util.Log;

import com.nordatra.eseenet.model.H264IFrameConfig;
import com.nordatra.eseenet.model.Screen;
import com.nordatra.eseenet.util.PrintScreenUtil;
import com.nordatra.eseeplugin.login.EseeLive;

import java.util.Vector;

public class VideoControl implements EseeLive.RecvFrameListener
{
    
    /**
     * Created eagerly when the class is first used, so the frame listener is registered from then
     * on.
     */
    private static VideoControl instance = new VideoControl();
    
    private EseeLive mEseeLive;
    private Mp4Pack mMp4Pack;
    private H264IFrameConfig mH264IFrameConfig;
    
    /**
     * setScreenList stores the caller's Vector itself rather than a copy, so later changes the
     * caller makes to it show up here.
     */
    private Vector<Screen> mScreenList;
    /**
     * Only one thumbnail listener is held; setting another replaces it.
     */
    private ThumbnailListener thumbnailCallback;
    
    private VideoControl()
    {
        // init runs before registration, so mScreenList is already non-null when frames can start
        // reaching onRecvFrameListener.
        init();
        this.mEseeLive = EseeLive.instance();
        this.mMp4Pack = Mp4Pack.instance();
        this.mEseeLive.setRecvFrameListener(this);
    }
    
    public static VideoControl instance()
    {
        return instance;
    }
    
    private void init()
    {
        this.mScreenList = new Vector<Screen>();
        this.mH264IFrameConfig = H264IFrameConfig.instance();
    }
    
    public void setScreenList(Vector<Screen> mScreenList)
    {
        this.mScreenList = mScreenList;
    }
    
    public Vector<Screen> getScreenList()
    {
        return this.mScreenList;
    }
    
    /**
     * Skips screens without a decoder. For the rest it links the decoder to its view's Frame, then
     * opens the channel with flag 1 and the decoder's own mStreamId, not the screen's stored
     * stream that replay uses.
     */
    public void start()
    {
        for (int i = 0; i < mScreenList.size(); i++)
        {
            if (mScreenList.get(i).getmFFmpeg() != null)
            {
                Log.d("buildVideo", "start:" + i);
                mScreenList.get(i)
                        .getmFFmpeg()
                        .setFrame(mScreenList.get(i).getmVideoSurfaceView().getFrame());
                mEseeLive.openDeviceChannel(1,
                        mScreenList.get(i).getmChannel(),
                        mScreenList.get(i).getmFFmpeg().mStreamId,
                        mScreenList.get(i).getmP2pHandler());
            }
        }
    }
    
    /*
     * 暂停对应通道
     */
    public void suspend(int index)
    {
        // The same call as replay but with 0, and it reuses the screen's stored stream.
        mEseeLive.openDeviceChannel(0, mScreenList.get(index).getmChannel(), mScreenList.get(index).getmStream(), mScreenList.get(index).getmP2pHandler());
        Log.d("StopStream","now stopstream Control");
    }
    
    /*
     * 暂停所有通道
     */
    public void suspend()
    {
        // Unlike start() and stop(), there is no decoder check here: every screen gets the flag-0
        // call with its stored stream.
        for (int i = 0; i < mScreenList.size(); i++)
        {
            mEseeLive.openDeviceChannel(0, mScreenList.get(i).getmChannel(), mScreenList.get(i).getmStream(), mScreenList.get(i).getmP2pHandler());
        }
    }
    
    /*
     * 回复暂停画面
     */
    public void replay(int index)
    {
        mEseeLive.openDeviceChannel(1, mScreenList.get(index).getmChannel(), mScreenList.get(index).getmStream(), mScreenList.get(index).getmP2pHandler());
        Log.d("ReplayStream","now replayStream Control");
    }
    
    /*
     * 恢复全部暂停画面
     */
    public void replay()
    {
        // Every screen gets flag 1 with its stored stream, whether or not it has a decoder.
        for(int i = 0 ;i < mScreenList.size();i++)
        {
            mEseeLive.openDeviceChannel(1, mScreenList.get(i).getmChannel(), mScreenList.get(i).getmStream(), mScreenList.get(i).getmP2pHandler());
        }
    }

    /* 
     * 停止所有画面
     */
    public void stop()
    {
        // Only screens with a decoder are touched; each closes its channel by p2p handle before
        // its decoder and then its view are stopped.
        for (int i = 0; i < mScreenList.size(); i++)
        {
            if (mScreenList.get(i).getmFFmpeg() != null)
            {
                Log.d("CloseP2pHandler", "CloseP2pHandler:" +mScreenList.get(i).getmP2pHandler());
                mEseeLive.closesDeviceChannel(mScreenList.get(i).getmP2pHandler());
                mScreenList.get(i).getmFFmpeg().stop();
                mScreenList.get(i).getmVideoSurfaceView().stop();
            }
        }
    }
    
    /* 
     * 切换码流
     */
    public void switchStream(int i,int stream)
    {
        // The decoder and view stop first. The flag-0 call must still see the old stored stream,
        // so setmStream comes last; switching from stream 0 to 1 sends (0, channel, 0) and then
        // (1, channel, 1).
        mScreenList.get(i).getmFFmpeg().stop();
        mScreenList.get(i).getmVideoSurfaceView().stop();

        mEseeLive.openDeviceChannel(0, mScreenList.get(i).getmChannel(),mScreenList.get(i).getmStream(), mScreenList.get(i).getmP2pHandler());
        mEseeLive.openDeviceChannel(1, mScreenList.get(i).getmChannel(),stream, mScreenList.get(i).getmP2pHandler());
        
        mScreenList.get(i).setmStream(stream);
    }
    
    /**
     * The same steps as one pass of start(), but with no decoder null check.
     */
    public void start(int i)
    {
        mScreenList.get(i).getmFFmpeg().setFrame(mScreenList.get(i).getmVideoSurfaceView().getFrame());
        mEseeLive.openDeviceChannel(1, mScreenList.get(i).getmChannel(),mScreenList.get(i).getmFFmpeg().mStreamId,
                mScreenList.get(i).getmP2pHandler());
    }
    
    public void stop(int i)
    {
        // An index at or past the end is ignored. Unlike stop(), the channel is closed even when
        // the screen has no decoder.
        if (i < mScreenList.size())
        {
            mEseeLive.closesDeviceChannel(mScreenList.get(i).getmP2pHandler());
            if (mScreenList.get(i).getmFFmpeg() != null)
            {
                mScreenList.get(i).getmFFmpeg().stop();
                mScreenList.get(i).getmVideoSurfaceView().stop();
            }
        }
    }
    
    @Override
    public void onRecvFrameListener(int p2pHandle, byte[] frameData, int width, int height)
    {
        // The clone is taken before the loop, so Mp4Pack receives its own array, separate from the
        // one handed to the decoders.
        byte[] transferData = frameData.clone();
        
        for (int i = 0; i < mScreenList.size(); i++)
        {
            if (mScreenList.get(i).getmFFmpeg() != null)
            {
                Log.d("buildVideo", "onFrame:" + i);
                
                // Every screen whose decoder carries this handle receives the frame.
                if (p2pHandle == mScreenList.get(i).getmFFmpeg().p2pHandle)
                {
                    
                    // A frame with a positive width updates the shared config with its size,
                    // length and extracted SPS; any other frame goes to the decoder unchanged.
                    if (width > 0)
                    {
                        Log.d("VideoWidthAndHeight", "width:" + width + ",height" + height);
                        mH264IFrameConfig.setHeight(height);
                        mH264IFrameConfig.setWidth(width);
                        mH264IFrameConfig.setLen(frameData.length);
                        mH264IFrameConfig.setSps(PrintScreenUtil.extractSps(frameData, frameData.length));
                        
                        // Only the width is compared. For example, with a decoder at 640 and a
                        // frame at 1280, the decoder is resized, started and fed, and the view is
                        // started, with no thumbnail for that frame. A frame with the same width
                        // and a new height takes the else branch.
                        if (mScreenList.get(i).getmFFmpeg().getFFmpegWidth() != width)
                        {
                            mScreenList.get(i).getmFFmpeg().setHeightAndWidth(width, height);
                            mScreenList.get(i).getmFFmpeg().start();
                            mScreenList.get(i).getmFFmpeg().setFrameData(frameData);
                            mScreenList.get(i).getmVideoSurfaceView().start();
                            
                        }
                        else
                        {
                            mScreenList.get(i).getmFFmpeg().setFrameData(frameData);
                            // This is the view's last drawn bitmap, which may come from an earlier
                            // frame; one thumbnail is sent for each matching frame while a
                            // callback is set.
                            Bitmap bitmap = mScreenList.get(i).getmVideoSurfaceView().getBitmap();
                            if(bitmap == null)
                            {
                                Log.d("Thumbnai", "bitmap is null control");
                            }
                            if(thumbnailCallback != null&&bitmap !=null)
                            {
                                thumbnailCallback.onThumbnailListener(bitmap,mScreenList.get(i).getmDeviceId(),mScreenList.get(i).getmChannel());
                            }
                        }
                    }
                    else
                    {
                        mScreenList.get(i).getmFFmpeg().setFrameData(frameData);
                    }
                }
            }
        }
        // Every frame, matched to a screen or not, reaches Mp4Pack.
        mMp4Pack.pullFrameData(p2pHandle, transferData, width, height);
    }
    
    public interface ThumbnailListener
    {
        /**
         * sn receives the screen's device id.
         */
        public void onThumbnailListener(Bitmap bitMap,String sn,int channelId);

        
    }

    


    public void setThumbnailCallback(ThumbnailListener thumbnailCallback)
    {
        this.thumbnailCallback = thumbnailCallback;

    }
    /**
     * After this call, no thumbnails are sent until a new callback is set.
     */
    public void removeThumbnailCallback()
    {
        this.thumbnailCallback = null;

    }
}

/*
 * Decodes queued compressed video frames on a pool thread through JNI and copies each picture into
 * the RGB565 bitmap of a shared VideoSurfaceView.Frame. Callers set the frame and the size before
 * start, because run reads the size once and dereferences frame. start submits this Runnable to
 * ThreadPoolService. run creates and initializes a native decoder, polls the queue, decodes and
 * flags changed pixels until the running flag drops, then releases the decoder. Two AtomicBooleans
 * gate start and stop, and run holds the instance monitor for the whole session.
 */
package com.valrilia.sdk;

import android.graphics.Bitmap;
import android.util.Log;

import com.nordatra.eseenet.util.ThreadPoolService;
import com.nordatra.eseenet.video.VideoSurfaceView;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class FFmpeg implements Runnable {

    static {
        // Loaded once at class initialization, before any of the native methods below can be
        // bound.
        System.loadLibrary("avutil");
        System.loadLibrary("swresample");
        System.loadLibrary("swscale");
        System.loadLibrary("avcodec");
        System.loadLibrary("avformat");
        System.loadLibrary("pack");
    }

    // JNI
    private synchronized native int CreateVideoDecoder();

    /**
     * run treats a null result as no picture and skips the copy for that frame.
     */
    private synchronized native byte[] VideoDecoderDecode(int handle, byte[] RGBA,
                                             int InputArrayLen);

    private synchronized native int VideoDecoderInit(int handle, int width, int height);

    private synchronized native int VideoDeocderRelease(int handle);

    private synchronized native int avRegisterAll();

    private static final String TAG = FFmpeg.class.getSimpleName();

    private int width = 0;
    private int height = 0;
    /**
     * Latches the first size given; later calls are ignored until stop resets this flag.
     */
    private boolean isGetBufferSize = false;
    // 调用FFmpeg 库的函数句柄
    private int handle;
    private VideoSurfaceView.Frame frame;

    // 解码线程相关
    private AtomicBoolean decodeThreadrunning = new AtomicBoolean();
    /**
     * Starts true so the first start is allowed; start clears it, and stop and the end of run set
     * it again.
     */
    private AtomicBoolean decodeThreadExit = new AtomicBoolean(true);
    private ConcurrentLinkedQueue<byte[]> mQueue = new ConcurrentLinkedQueue<byte[]>();
    private ThreadPoolService mThreadService;

    public int mChannel;
    public int mStreamId;
    public int p2pHandle;

    public FFmpeg() {
        mThreadService = ThreadPoolService.instance();
    }

    /**
     * Null frames are dropped, and the queue has no size limit.
     */
    public void setFrameData(byte[] videoFrame) {
        if (videoFrame != null) {
            mQueue.offer(videoFrame);
        }
    }

    public void setHeightAndWidth(int width, int height) {
        if (!isGetBufferSize) {
            this.isGetBufferSize = true;
            this.width = width;
            this.height = height;
        }
    }

    public int getFFmpegWidth() {
        return width;
    }

    public void setFrame(VideoSurfaceView.Frame vframe) {
        this.frame = vframe;
    }

    public void start() {
        // Acts only when no loop is running and the previous one has exited, so a second start
        // during a session does nothing.
        if (!decodeThreadrunning.get() && decodeThreadExit.get()) {
            decodeThreadrunning.set(true);
            decodeThreadExit.set(false);
            mThreadService.submit(this);
            // Frames queued before start are discarded.
            mQueue.clear();
        }
    }

    public void stop() {
        if (decodeThreadrunning.get() && !decodeThreadExit.get()) {
            // Clearing the running flag ends the decode loop on its next check; the native decoder
            // is released by run, not here, and stop waits on the monitor run holds until then, so
            // a start right after it cannot find the old loop still running.
            decodeThreadrunning.set(false);
            synchronized (this) {
                decodeThreadExit.set(true);
                this.isGetBufferSize = false;
                mQueue.clear();
            }
        }
    }

    @Override
    public synchronized void run() {

        Log.d(TAG, "解码线程开始");

        avRegisterAll();
        // JNI方法
        handle = CreateVideoDecoder();

        //JNI方法
        VideoDecoderInit(handle, width, height);
        while (decodeThreadrunning.get()) {
            byte[] videoFrame = mQueue.poll();
            if (videoFrame == null) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                int len = videoFrame.length;

                // This check runs again so that a frame polled just after stop is not decoded, and
                // zero-length frames are skipped.
                if (decodeThreadrunning.get() && len > 0) {
                    byte[] rgb565Byte = VideoDecoderDecode(handle, videoFrame, len);
                    if (rgb565Byte != null) {
                        // The bitmap is made at the first decoded picture; the RGB565 copy needs 2
                        // bytes per pixel, so a 640x360 frame needs a 460800-byte buffer.
                        if (frame.bitmap == null) {
                            Log.d(TAG, "初始化");
                            frame.bitmap = Bitmap.createBitmap(width, height,
                                    Bitmap.Config.RGB_565);
                        }
                        ByteBuffer byteBuffer = ByteBuffer.wrap(rgb565Byte);
                        byteBuffer.position(0);
                        frame.bitmap.copyPixelsFromBuffer(byteBuffer);
                        // Tells whoever reads frame that its pixels were replaced.
                        frame.isBitmapChange = true;
                    }
                    try {
                        // The 10 ms pause after every frame holds decoding below about 100 frames
                        // per second.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The decoder is released and the exit flag set here rather than in stop; nulling the
        // bitmap makes the next session create one at its own size.
        VideoDeocderRelease(handle);
        decodeThreadExit.set(true);
        mQueue.clear();
        frame.bitmap = null;
        Log.d(TAG, "界面线程退出");
    }
}

/*
 * Draws one video stream on a SurfaceView. A decoder fills the shared Frame returned by getFrame,
 * and run(), submitted to the ThreadPoolService, polls that Frame, scales each changed bitmap to
 * the drawing size and posts it, adding a recording badge and releasing one queued handler message
 * per drawn frame. While rendering is off, loadingLoop draws a stretched background with a cycling
 * loading animation, or the connect-fail text. Three AtomicBoolean flags pick the loop: start()
 * turns rendering on and loading off, stop() does the reverse, surfaceDestroyed ends both, and
 * surfaceCreated resubmits whichever should run. A two-finger pinch changes the drawing size and
 * offset.
 */
package com.nordatra.eseenet.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.nordatra.eseenet.activity.PlaybackActivity;
import com.nordatra.eseenet.util.PrintScreenUtil;
import com.nordatra.eseenet.util.ThreadPoolService;
import com.nordatra.eseeplugin.utils.MResource;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback,
        Runnable, View.OnTouchListener
{
    private SurfaceHolder mSurfaceHolder;
    /**
     * The Frame that the render loop last read.
     */
    private Frame currFrame;
    private Canvas mCanvas;
    /**
     * The last bitmap drawn; it stays null until the first changed frame, and getBitmap, screen()
     * and the resize redraw read it.
     */
    private Bitmap currBitmap = null;
    /**
     * The size used for drawing. surfaceChanged, pinch scaling and the public setters all change
     * it, so it is not always the real surface size.
     */
    private int mSurfaceViewWidth;
    private int mSurfaceViewHeight;
    
    private Bitmap recordBitmap;
    private Bitmap mBackBitmap;
    private Matrix mMatrix;
    private ThreadPoolService mThreadService;
    /**
     * Used only to fill loadBitmap in getLoadingMR.
     */
    WeakReference<Bitmap[]> weakBit;
    private boolean boolIsPlay;
    private Context mContext;
    
    private float scaleWidth;
    private float scaleHeight;
    private int width = 0;
    private int height = 0;
    
    /**
     * True from start() until stop() or a resize; run() exits once it is false.
     */
    private AtomicBoolean renderThreadRunning;
    /**
     * True between surfaceCreated and surfaceDestroyed; both loops end when it goes false.
     */
    private AtomicBoolean createSurfaceView;
    /**
     * Marks that the loading loop is wanted; the loop ends when it is cleared.
     */
    private AtomicBoolean loadingThreadRunning;
    /**
     * Counts the render loops started; only the latest one goes on drawing.
     */
    private final AtomicInteger renderThreadCount = new AtomicInteger();
    private boolean boolIsRecord = false;
    private boolean boolisconnect = true;
    /**
     * Taken by loadingLoop and by the resize redraw around each canvas lock; run() synchronizes on
     * mSurfaceHolder instead.
     */
    private Lock canvasLock = new ReentrantLock();

    /**
     * Shared with the decoder through getFrame; it is created in the constructor, so it starts
     * non-null.
     */
    private Frame frame; 
    public class Frame
    {
        public Bitmap bitmap;
        public int width;
        public int height;
        
        /**
         * The render loop redraws only when it finds this flag set and clears it before drawing,
         * so two changes between polls produce one draw.
         */
        public boolean isBitmapChange = false; // bitmap 是否发变化
    }
    
    private Drawable mRecordDrawable;
    private BitmapDrawable recordBitmapDrawable;
    private BitmapDrawable backDrawable;
    
    private PlaybackActivity.PlaybackHandler playHandler;
    /**
     * Messages wait here until run() posts a frame; each post releases at most one.
     */
    private ConcurrentLinkedQueue<Message> mQueue = new ConcurrentLinkedQueue<Message>();

    private String connectFailText;
    
    /**
     * The loading arrays hold 15 entries by default, filled by getLoadingMR.
     */
    private int[] loading = new int[15];
    private Bitmap[] loadBitmap = new Bitmap[15]; 
    
    private ScaleGestureDetector mPlayScale;

    @SuppressLint("NewApi")
    public VideoSurfaceView(Context context)
    {
        super(context);
        setFocusable(true);
        this.mContext = context;
        this.connectFailText = mContext.getResources().getString(MResource.getIdByName(mContext, "string", "connect_fail"));

        this.mRecordDrawable = context.getResources()
                .getDrawable(
                        MResource.getIdByName(mContext, "drawable", "recording"));
        // These casts need the drawables to be bitmaps; any other drawable type throws
        // ClassCastException.
        this.recordBitmapDrawable = (BitmapDrawable)mRecordDrawable;
        this.recordBitmap = recordBitmapDrawable.getBitmap();
        
        this.backDrawable = (BitmapDrawable)mContext.getResources().getDrawable(MResource.getIdByName(context, "drawable", "no_video"));
        this.mBackBitmap = backDrawable.getBitmap();
        
        this.renderThreadRunning = new AtomicBoolean();
        this.createSurfaceView = new AtomicBoolean();
        this.mSurfaceHolder = this.getHolder();
        this.mSurfaceHolder.addCallback(this);
        this.currFrame = null;
        this.frame = new Frame();
        this.mMatrix = new Matrix();
        this.mThreadService = ThreadPoolService.instance();
        this.getLoadingMR();
        this.mPlayScale  = new ScaleGestureDetector(mContext,new PlayOnScaleListener());
        this.loadingThreadRunning = new AtomicBoolean();
    }
    
    private void getLoadingMR()
    {
        // Looks up loading1 through loading15 by name; for example, i = 0 gives loading1.
        for(int i = 0; i < loading.length;i++)
        {
            loading[i] = MResource.getIdByName(mContext, "drawable", "loading" + (i+1));
        }
        
        this.weakBit = new WeakReference<Bitmap[]>(loadBitmap);
        
        for(int i = 0; i < loading.length; i++)
        {
            Drawable d = mContext.getResources().getDrawable(loading[i]);
            BitmapDrawable bitmapDrawable = (BitmapDrawable)d;
            // get() is non-null here, because the loadBitmap field still holds the same array
            // strongly.
            weakBit.get()[i] = bitmapDrawable.getBitmap();
        }
    }
    
    /**
     * Replaces the animation array, and loadingLoop cycles through its length. With null, stop()
     * never starts the loading loop.
     */
    public void setLoading(Bitmap[] bitmap)
    {
        this.loadBitmap = bitmap;
    }
    
    /**
     * false makes the next loading pass draw the failure text and stop; stop() sets it back to
     * true.
     */
    public void setboolisconnect(boolean boolisconnect)
    {
        this.boolisconnect = boolisconnect;
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        this.createSurfaceView.set(true);
        // The loading loop is submitted on the first surface creation, unless start() came
        // first; on a later creation it is submitted again if surfaceDestroyed ended it while it
        // ran. The render loop is submitted again whenever it should run, as a start() before
        // the surface, or the surface going away, ended it.
        if (!this.boolIsLoadingStarted)
        {
            this.boolIsLoadingStarted = true;
            if (this.loadBitmap != null)
            {
                // On the first surface, loading is enabled only if rendering has not already been
                // started.
                this.loadingThreadRunning.set(!this.renderThreadRunning.get());
            }
            this.mThreadService.submit(loadingLoop);
        }
        else if (this.loadingThreadRunning.get())
        {
            this.mThreadService.submit(loadingLoop);
        }
        if (this.renderThreadRunning.get())
        {
            this.mThreadService.submit(this);
        }
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height)
    {
        mSurfaceViewWidth = width;
        mSurfaceViewHeight = height;
        // A resize resets the pinch baseline and the offsets, which discards any zoom.
        oldSurfaceWidth = width;
        oldSurfaceHeight = height;
        offsetX = 0;
        offsetY = 0;
        Log.d("Change", "mSurfaceViewWidth:" + mSurfaceViewWidth
                +",mSurfaceViewHeight:" + mSurfaceViewHeight);
        
        // On a resize during playback, the render loop is stopped, the current bitmap is redrawn
        // scaled to the new size under canvasLock, and the loop is started again.
        if (renderThreadRunning.get())
        {
            if (currBitmap != null)
            {
                // Clearing the flag makes the running render loop skip drawing (it rechecks inside
                // its lock) and exit. start() then sees false and submits a fresh loop.
                renderThreadRunning.set(false);
                
                canvasLock.lock();
                Canvas changC = holder.lockCanvas();
                Matrix changM = new Matrix();
                int changW = currBitmap.getWidth();
                int changH = currBitmap.getHeight();
                // For example, a 1280x720 bitmap on a new 1920x1080 surface gives a scale of 1.5
                // on both axes.
                float changSW = (float)mSurfaceViewWidth / changW;
                float changSH = (float)mSurfaceViewHeight / changH;
                changM.reset();
                changM.postScale(changSW, changSH);
                changC.save();
                // CLEAR mode wipes the canvas to transparent; the colour has no effect.
                changC.drawColor(android.graphics.Color.BLUE,
                        PorterDuff.Mode.CLEAR);
                changC.restore();
                changC.drawBitmap(currBitmap, changM, null);
                holder.unlockCanvasAndPost(changC);
                canvasLock.unlock();
                
                start();
            }
        }
        
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        Log.d("Change", "surfaceDestroyed");
        // Both loops end at their next check. renderThreadRunning is left unchanged, so
        // surfaceCreated can resubmit the render loop.
        this.createSurfaceView.set(false);
    }

    @SuppressLint("NewApi")
    @Override
    public void run()
    {
        Log.d("TAG", "渲染线程开始");

        // Runs only while rendering is enabled, a surface exists and no later loop has started;
        // clearing either flag, or a new loop from a start() soon after a stop() or resize, ends
        // the thread.
        int count = renderThreadCount.incrementAndGet();
        while (renderThreadRunning.get() && createSurfaceView.get()
                && count == renderThreadCount.get())
        {
            // While there is no Frame, the loop waits 200 ms and checks again.
            if (frame == null)
            {
                try
                {
                    Thread.sleep(200);
                    continue;
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                    continue;
                }
            }
            else
            {
                currFrame = frame;

                // No decoded bitmap yet, so the loop waits 200 ms.
                if (currFrame.bitmap == null)
                {
                    try
                    {
                       Thread.sleep(200);
                       continue;
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                        continue;
                    }
                }
            }

                // Only a changed bitmap is drawn; otherwise the loop waits 10 ms and polls again.
                if (frame.isBitmapChange)
                {
                    frame.isBitmapChange = false;
                    currBitmap = currFrame.bitmap;

                    width = currBitmap.getWidth();

                    height = currBitmap.getHeight();

                    // For example, 1280x720 into 640x360 gives 0.5. After a 1.5 pinch the size is
                    // 960x540, which gives 0.75. If the aspect ratios differ, the two axes scale
                    // differently and stretch the image.
                    scaleWidth = (float)mSurfaceViewWidth / width;
                    scaleHeight = (float)mSurfaceViewHeight / height;

                    // 获取resize了的图片

                    mMatrix.reset();

                    mMatrix.postScale(scaleWidth, scaleHeight);
                    
                 synchronized (mSurfaceHolder)
                 {
                     Log.d("info", "end");
                    // Rechecked under the lock, so a stop() or resize that comes after the outer
                    // check prevents this draw.
                    if (renderThreadRunning.get())
                    {
                     mCanvas = mSurfaceHolder.lockCanvas();
                     // A null canvas means no surface to draw on. The change flag is already
                     // cleared, so this bitmap is not drawn until the next change.
                     if (mCanvas != null)
                     {
                         mCanvas.save();

                         mCanvas.drawColor(android.graphics.Color.BLUE,
                                 PorterDuff.Mode.CLEAR);
                         mCanvas.restore();
                         // Applies the pinch offset, so the focus point stays in place while
                         // zooming.
                         mCanvas.translate(offsetX, offsetY);
                         mCanvas.drawBitmap(currBitmap, mMatrix, null);

                         if (boolIsRecord)
                         {

                             // The recording badge is stretched over the whole drawing size.
                             int widthr = recordBitmap.getWidth();

                             int heightr = recordBitmap.getHeight();

                             float w = (float)mSurfaceViewWidth / widthr;

                             float h = (float)mSurfaceViewHeight / heightr;

                             Matrix m = new Matrix();

                             m.reset();

                             m.postScale(w, h);

                             mCanvas.drawBitmap(recordBitmap, m, null);

                         }
                         
                         mSurfaceHolder.unlockCanvasAndPost(mCanvas);
                         
                         if (playHandler != null && !mQueue.isEmpty())
                         {
                             // One queued message is sent per drawn frame; when the queue is
                             // empty, none is.
                             playHandler.sendMessage(mQueue.poll());
                         }
                         
                         try
                         {
                             Thread.sleep(10);
                         }
                         catch (InterruptedException e)
                         {
                             e.printStackTrace();
                         }
                     }
                     else
                     {
                         Log.d("info", "mCanvas is null");
                     }
                }
               }
            }
            else
            {
                try
                {
                    Thread.sleep(10);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
        
    }
    
    /**
     * The constructor already creates frame, so this normally returns the same object that
     * VideoControl hands to the decoder.
     */
    public Frame getFrame()
    {
        if (frame == null)
        {
            frame = new Frame();
        }
        return frame;
    }
    
    public void setPlayHandler(PlaybackActivity.PlaybackHandler playHandler)
    {
        this.playHandler = playHandler;
    }
    
    /**
     * Queued messages are sent to playHandler one per drawn frame, and only once a handler is set.
     */
    public void setmQueue(Message msg)
    {
        this.mQueue.add(msg);
    }
    
    public void clearmQueue()
    {
        this.mQueue.clear();
    }
    
    private boolean boolIsLoadingStarted = false;
    
    /**
     * Does nothing if rendering is already on. If the surface does not exist yet, run() exits at
     * once, and surfaceCreated resubmits it because the flag stays true.
     */
    public void start()
    {
        if (!renderThreadRunning.get())
        {
            renderThreadRunning.set(true);
            this.loadingThreadRunning.set(false);
            boolIsPlay = true;
            mThreadService.submit(this);
        }
    }
    
    /**
     * Rendering stops at the loop's next check. If animation images exist, the loading loop is
     * submitted unless it is already flagged as running.
     */
    public void stop()
    {
        if (renderThreadRunning.get())
        {
            Log.d("View", "停止渲染线程");
            renderThreadRunning.set(false);
            boolIsPlay = false;
        }
        if (loadBitmap != null)
        {
            // Reset so the loading animation shows rather than the failure text.
            boolisconnect = true;
            if (!this.loadingThreadRunning.get())
            {
                this.loadingThreadRunning.set(true);
                mThreadService.submit(loadingLoop);
            }
        }
    }
    
    Runnable loadingLoop = new Runnable()
    {
        
        @Override
        public void run()
        {
            
            // An identity scale, so each loading image is drawn at its native size.
            Matrix loadingMatrix = new Matrix();
            
            Matrix bm = new Matrix();
            
            int i = 0;
            while (createSurfaceView.get())
            {
                if (renderThreadRunning.get())
                {
                    break;
                }
                if (!loadingThreadRunning.get())
                {
                    break;
                }
            
                loadingMatrix.reset();
                loadingMatrix.postScale(1, 1);
                // The background is stretched to the drawing size; for example, a 540x304
                // background on 1080x608 scales by 2.
                float bx = (float)mSurfaceViewWidth / mBackBitmap.getWidth();
                float by = (float)mSurfaceViewHeight / mBackBitmap.getHeight();
                bm.reset();
                bm.postScale(bx, by);
                canvasLock.lock();
                Canvas loadingCanvas = mSurfaceHolder.lockCanvas();
                if (loadingCanvas != null)
                {
                    // With boolisconnect false, the failure text is drawn once and the loop ends
                    // while still releasing the canvas and canvasLock, and clears its flag so that
                    // stop() starts it again.
                    if (!boolisconnect)
                    {
                        Paint paint = new Paint();
                        paint.setTextSize(50);
                        paint.setFakeBoldText(false);
                        paint.setColor(android.graphics.Color.WHITE);
                        // Drawn at x 50 with its baseline at y 50, at a text size of 50 px.
                        loadingCanvas.drawText(connectFailText, 50, 50, paint);
                        mSurfaceHolder.unlockCanvasAndPost(loadingCanvas);
                        canvasLock.unlock();
                        loadingThreadRunning.set(false);
                        break;
                    }
                    loadingCanvas.save();
                    loadingCanvas.drawColor(android.graphics.Color.BLUE,
                            PorterDuff.Mode.CLEAR);
                    loadingCanvas.restore();
                    loadingCanvas.translate(0, 0);
                    loadingCanvas.drawBitmap(mBackBitmap, bm, null);
                    
                    // Centres the image; for example, a 100x100 image on a 1080x608 surface is
                    // translated by 490 and 254.
                    loadingCanvas.translate((mSurfaceViewWidth - loadBitmap[i].getWidth()) / 2.0F,
                            (mSurfaceViewHeight - loadBitmap[i].getHeight()) / 2.0F);
                    loadingCanvas.drawBitmap(loadBitmap[i], loadingMatrix, null);
                    mSurfaceHolder.unlockCanvasAndPost(loadingCanvas);
                }
                canvasLock.unlock();
                
                // The index cycles through every frame of loadBitmap.
                if (i >= loadBitmap.length - 1)
                {
                    i = 0;
                }
                else
                {
                    i++;
                }
                
                try
                {
                    // With the default 15 images, one full animation cycle takes at least 1.5 s.
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
    };
    
    /**
     * Returns false until a frame has been drawn; after that, it returns whatever saveScreen
     * reports.
     */
    public boolean screen()
    {
        if (currBitmap != null)
        {
            return PrintScreenUtil.saveScreen(currBitmap,
                    PrintScreenUtil.createName(),mContext);
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Returns null before the first drawn frame; VideoControl checks for this.
     */
    public Bitmap getBitmap()
    {
        return this.currBitmap;
    }
    
    /**
     * True between start() and stop().
     */
    public boolean getIsPlayer()
    {
        return this.boolIsPlay;
    }
    
    public void setIsRecord(boolean boolIsRecord)
    {
        this.boolIsRecord = boolIsRecord;
    }
    
    public boolean getIsRecord()
    {
        return this.boolIsRecord;
    }

    private float centreX;
    private float centreY;
    private int oldSurfaceWidth;
    private int oldSurfaceHeight;

    private float offsetX = 0;
    private float offsetY = 0;


    private float firstSpan;

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        Log.d("VideoTouch", "VideoTouch:event");
        
        Log.d("VideoTouch", "VideoTouch"+event.getPointerCount());

        // Only two-pointer events go to the scale detector and are consumed; other events return
        // false so that other handlers can receive them.
        if (event.getPointerCount() == 2)
        {
            mPlayScale.onTouchEvent(event);
            return true;
        }
        return false;
    }
    
    class PlayOnScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {

        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            
            // The scale is relative to the span and size at gesture start. For example, a span
            // going from 200 to 300 gives 1.5, so a width of 1080 becomes 1620.
            float scale = detector.getCurrentSpan() / firstSpan;

            mSurfaceViewWidth = (int)(oldSurfaceWidth * scale);
            mSurfaceViewHeight = (int)(oldSurfaceHeight * scale);
            Log.d("VideoTouch", "VideoTouch:detector"+mSurfaceViewHeight+"scale:"+scale);
            Log.d("mSurfaceViewHeight", "mSurfaceViewHeight"+mSurfaceViewHeight);
            
            // Keeps the focus fixed on screen; for example, focus x 540 at scale 1.5 gives offsetX
            // -(810 - 540) = -270.
            offsetX = -(detector.getFocusX() * scale - detector.getFocusX());
            offsetY = -(detector.getFocusY() * scale - detector.getFocusY());
            
            Log.d("ScaleBegin", "offsetX"+offsetX);
            // The new size applies when run() next draws a changed bitmap, because the matrix and
            // offset are only used there.
            return false;

        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            
            Log.d("ScaleBegin", "中点的x坐标:"+detector.getFocusX()+"中点的y坐标:"+detector.getFocusY());
            Log.d("ScaleBegin", "oldSurfaceWidth"+oldSurfaceWidth);
           centreX = detector.getFocusX();
           centreY = detector.getFocusY();
           // The baseline span and size that onScale measures against.
           firstSpan = detector.getCurrentSpan();
           oldSurfaceWidth = mSurfaceViewWidth;
           oldSurfaceHeight = mSurfaceViewHeight;
            return true;
        }
        
    }
    
    /**
     * Takes effect on the next changed frame; the next surfaceChanged overwrites it.
     */
    public void setmSurfaceViewWidth(int scalewidth)
    {
        this.mSurfaceViewWidth = scalewidth; 
    }
    
    public void setmSurfaceViewHeight(int scaleHeight)
    {
        this.mSurfaceViewHeight = scaleHeight;
    }
    
}

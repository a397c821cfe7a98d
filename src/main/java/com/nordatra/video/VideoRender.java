/*
 * Draws a grid of live video tiles with OpenGL ES 2.0 and keeps each tile's stream opened or
 * stopped to match the page being shown. onSurfaceCreated builds two shader programs, loads the
 * overlay textures, then creates the 36 tiles and starts connections. onSurfaceChanged rescales
 * the layout units and re-runs setScreenMode. From then on, onDrawFrame advances the page-flip and
 * screen-mode rotations. The layout JSON in mScreen, the selection state (mCurrentIndex,
 * mCurrentPage, mPageCount) and the static layout units are shared by these methods. Page changes
 * are reported to the listener through a Handler.
 */
package com.nordatra.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.nordatra.eseeplugin.utils.MResource;

import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoRender implements GLSurfaceView.Renderer {
    private static final String TAG = "EseeVideoRender";
    public final Context mContext;

    /**
     * Layout units are static and CalcCoords overwrites them, so every instance shares whatever
     * values were computed last. Positions are divided by 3 when laid out, so after CalcCoords one
     * grid cell is VC_WIDTH/12 wide.
     */
    private static float WIDTH_UNIT = 0.66325f;
    private static float HEIGHT_UNIT = 0.49575f;

    private static float POSITION_X = 1.325f;
    private static float POSITION_Y = 0.992f;

    private static float VC_WIDTH = 2.65f;
    private static float VC_HEIGHT = 1.984f;


    private static boolean isInitVideo = false;
    /**
     * Flat-colour program with no texture, linked into mProgram1. Multiplying vPosition on the
     * left of uMVPMatrix applies the transpose of the matrix.
     */
    private final String vertexShaderCode1 =
            // This matrix member variable provides a hook to manipulate
            // the coordinates of the objects that use this vertex shader
            "uniform mat4 uMVPMatrix;" +

                    "attribute vec4 vPosition;" +
                    "void main() {" +
                    "  gl_Position = vPosition * uMVPMatrix;" +
                    "}";

    private final String fragmentShaderCode1 =

            "precision mediump float;" +
                    "uniform vec4 vColor;" +
                    "void main() {" +
                    "  gl_FragColor = vColor;" +
                    "}";

    /**
     * Textured program linked into mProgram. The texture coordinate is passed through unchanged to
     * the fragment stage.
     */
    private final String vertexShaderCode =
            // This matrix member variable provides a hook to manipulate
            // the coordinates of the objects that use this vertex shader
            "attribute vec2 a_TexCoordinate;" +
                    "varying vec2 v_TexCoordinate;" +
                    "uniform mat4 uMVPMatrix;" +
                    "attribute vec4 vPosition;" +
                    "void main() {" +
                    // the matrix must be included as a modifier of gl_Position
                    "  gl_Position = vPosition * uMVPMatrix;" +
                    "v_TexCoordinate = a_TexCoordinate;" +
                    "}";

    /**
     * The texture sample is multiplied by vColor, so the colour uniform tints or fades the whole
     * tile.
     */
    private final String fragmentShaderCode =
            "precision mediump float;" +
                    "uniform vec4 vColor;" +
                    "uniform sampler2D u_Texture;" +
                    "varying vec2 v_TexCoordinate;" +
                    "void main() {" +
                    "gl_FragColor = (vColor * texture2D(u_Texture, v_TexCoordinate));" +
                    "}";
    /**
     * Recomputed on every frame from mProjMatrix and mVMatrix, then rotated while a flip animation
     * is running.
     */
    private final float[] mMVPMatrix = new float[16];
    private final float[] mProjMatrix = new float[16];
    private final float[] mVMatrix = new float[16];
    private final float[] mRotationMatrix = new float[16];
    public int mProgram;
    public int mProgram1;
    public int mBackgroundTextureHandle;
    public int mConnectFailTextureHandle;
    public int mConnectTimeOutTextureHandle;
    public int mConnectErrorPwdTextureHandle;
    public String fileName;
    private OnVideoChange callBack;
    private long lastLoadingTime = SystemClock.uptimeMillis();
    private long lastRecTime = SystemClock.uptimeMillis();
    public int mCurrentConnectorHandle;
    /**
     * Loading spinner frames 0..14 are filled from drawables loading1..loading15. animationindex
     * picks the frame currently shown.
     */
    public int[] mTextureAnimationHandle = new int[15];
    /**
     * Two recording-indicator frames, alternated through animationRecIndex.
     */
    public int[] mVideoRecTextureHandle = new int[2];
    public int animationindex = 0;
    public int animationRecIndex = 0;
    public boolean mPageAnimation = false;
    public int mPageAnimationAngle = 0;
    public int mChangeAngle;
    public boolean mPageChangeDirect;
    public boolean mScreenModeAnimation = false;
    public int mScreenModeAnimationAngle = 0;
    public int mAnimationScreenMode;
    public int mPageCount;
    /**
     * Tiles are indexed by video-list position. Page p of a layout with count n covers indices p*n
     * to p*n+n-1.
     */
    public EseeVideo[] mVideo = new EseeVideo[36];
    public int mCurrentIndex = 0;
    public int mCurrentPage = 0;
    public JSONObject mScreen = null;
    public EseeVideoContainer mContainer;
    public videoconnect mConnector;
    /**
     * A Handler made without a Looper posts to the thread that constructed it, so listener
     * callbacks leave the GL thread. Message 1 comes from setScreenMode and message 2 from
     * ChangePageNow.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (callBack != null) {
                        callBack.onVideoPage(mPageCount, mCurrentPage);
                    }
                    break;
                case 2:
                    if (callBack != null) {
                        callBack.onPageMove(0, mPageCount, mCurrentPage);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public VideoRender(Context context, EseeVideoContainer container) {
        mContext = context;
        mConnector = new videoconnect(this);
        mContainer = container;
    }

    /**
     * Asks the media scanner to index the last written file so it shows up in the gallery. Nothing
     * happens while fileName is null.
     */
    public void putToSystem() {
        if (fileName != null) {
            String[] paths = new String[]{fileName};
            MediaScannerConnection.scanFile(mContext, paths, null, null);
        }
    }

    /**
     * Matches a connector handle to a tile by linear search over the first 16 tiles only. Only the
     * first match is updated, and clearing isloading stops the loading state for that tile.
     */
    public void SetVideoError(int mConptr, int mErrcode) {
        for (int i = 0; i < 16; ++i) {
            if (this.mVideo[i].mConnectorHandle == mConptr) {
                this.mVideo[i].iserror = mErrcode;
                this.mVideo[i].isloading = false;
                break;
            }
        }
    }

    /**
     * Stores the decoded frame texture for the tile owning this connector. The tile is marked as
     * having video so it draws the stream instead of the loading overlay.
     */
    public void SetVideoTexture(int mConptr, int mTextures) {
        for (int i = 0; i < 16; ++i) {
            if (this.mVideo[i].mConnectorHandle == mConptr) {
                this.mVideo[i].mVideoTextureHandle = mTextures;
                if (this.mVideo[i].isloading) {
                    this.mVideo[i].isloading = false;
                }

                this.mVideo[i].cangetvideo = true;
                break;
            }
        }

    }

    /**
     * Only arms the animation; onDrawFrame performs the actual switch when the rotation reaches
     * ±90. With a single page the call does nothing.
     */
    public void ChangePage(boolean mLastpage) {
        if (this.mPageCount != 1) {
            this.mPageChangeDirect = mLastpage;
            this.mPageAnimationAngle = 0;
            if (mLastpage) {
                this.mChangeAngle = -5;
            } else {
                this.mChangeAngle = 5;
            }

            this.mPageAnimation = true;
        }
    }

    /**
     * Like ChangePage, this defers the work: the new mode is applied by onDrawFrame when the
     * X-axis rotation reaches 90.
     */
    public void AnimationScreenMode(int mScreenmode) {
        this.mAnimationScreenMode = mScreenmode;
        this.mScreenModeAnimationAngle = 0;
        this.mScreenModeAnimation = true;
    }

    /**
     * Moves the selection to the same slot on the previous or next page, wrapping at both ends. It
     * then lays out the new page and opens its streams while stopping the rest.
     */
    public void ChangePageNow(boolean mLastpage) {
        int flag;
        try {
            int lcount = this.mScreen.getInt("count");
            // Backward example with count 4 and 3 pages: index 1 on page 0 wraps to 2*4+1 = 9 on
            // the last page, while index 5 goes to 1.
            if (mLastpage) {
                if (mCurrentIndex < lcount) {
                    flag = (this.mPageCount - 1) * lcount + mCurrentIndex;
                } else {
                    flag = mCurrentIndex - lcount;
                }
            } else if (mCurrentPage == this.mPageCount - 1) {
                flag = mCurrentIndex % lcount;
            } else {
                flag = mCurrentIndex + lcount;
            }
            // The index may point past the 36 tiles, so selection flags are only touched inside
            // the array.
            if (this.mCurrentIndex < 36) {
                mVideo[this.mCurrentIndex].selected = false;
            }
            this.mCurrentIndex = flag;
            if (this.mCurrentIndex < 36) {
                this.mVideo[this.mCurrentIndex].selected = true;
                this.mCurrentConnectorHandle = this.mVideo[this.mCurrentIndex].mConnectorHandle;
            }
            float lx = POSITION_X;
            float ly = POSITION_Y;
            float lw = WIDTH_UNIT / 3;
            float lh = HEIGHT_UNIT / 3;
            // lstart is the first index of the page holding the new selection. Subtracting it maps
            // a tile index to its entry in the layout's position array.
            int lstart = mCurrentIndex / lcount * lcount;
            mCurrentPage = mCurrentIndex / lcount;
            // Covers every slot of every page. Tiles on the current page get a frame and an open
            // stream; tiles on other pages that exist in the video list are stopped.
            for (int i = 0; i < mPageCount * lcount; i++) {
                Log.d("mCurrentPage", "msg:" + mPageCount * lcount);
                if (i / lcount == mCurrentPage) {
                    int llx = this.mScreen.getJSONArray("position").getJSONArray(i - lstart).getInt(0);
                    int lly = this.mScreen.getJSONArray("position").getJSONArray(i - lstart).getInt(1);
                    int llw = this.mScreen.getJSONArray("position").getJSONArray(i - lstart).getInt(2);
                    int llh = this.mScreen.getJSONArray("position").getJSONArray(i - lstart).getInt(3);
                    Log.d("mCurrentPage", "i:" + i);
                    if (i < 36) {
                        this.mVideo[i].setFrame(lx - ((llx + llw) * lw),
                                ly - ((lly + llh) * lh),
                                lw * llw,
                                lh * llh);

                    }
                    if (i < this.mContainer.mVideoList.length()) {
                        mConnector.P_OpenVideo(this.mVideo[i].mConnectorHandle);
                    }
                } else {
                    if (i < mContainer.mVideoList.length()) {
                        mConnector.P_StopVideo(this.mVideo[i].mConnectorHandle);
                    }
                }
            }
            Log.d("changepage", "------- Changepage");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The listener is notified even when parsing failed part way, in which case the layout may
        // be only partly updated.
        handler.sendEmptyMessage(2);
    }

    /**
     * Applies a layout object holding "count" tiles per page and a "position" array of [x, y, w,
     * h] grid cells. It recomputes the page count and current page, places the tiles of that page,
     * and opens or stops streams to match.
     */
    public void setScreenMode(JSONObject screen) {
        this.mScreen = screen;
        float lx = POSITION_X;
        float ly = POSITION_Y;
        float lw = WIDTH_UNIT / 3;
        float lh = HEIGHT_UNIT / 3;

        try {
            if (mCurrentIndex < 36) {
                int lcount = this.mScreen.getInt("count");
                mVideo[mCurrentIndex].selected = false;
                // Clamps the selection into the video list. For an empty list, length-1 is -1,
                // which the next check lifts to 0.
                if (mCurrentIndex >= this.mContainer.mVideoList.length()) {
                    mCurrentIndex = this.mContainer.mVideoList.length() - 1;
                }
                if (mCurrentIndex < 0) {
                    mCurrentIndex = 0;
                }
                mVideo[mCurrentIndex].selected = true;
                int lstart = mCurrentIndex / lcount * lcount;
                // Rounds up. With 10 videos and count 4 this gives (9)/4+1 = 3 pages. With 0
                // videos, Java's division gives -1/4 = 0, so the result is 1.
                mPageCount = (this.mContainer.mVideoList.length() - 1) / lcount + 1;
                mCurrentPage = mCurrentIndex / lcount;
                // Frame example after CalcCoords on a 1920x1080 container: one cell is 0.296 wide
                // and POSITION_X is 1.778. A cell [0,0,6,6] therefore gets x = 1.778 - 6*0.296 =
                // 0.
                for (int i = 0; i < mPageCount * lcount; i++) {
                    if (i / lcount == mCurrentPage) {
                        int llx = this.mScreen.getJSONArray("position").getJSONArray(i - lstart).getInt(0);
                        int lly = this.mScreen.getJSONArray("position").getJSONArray(i - lstart).getInt(1);
                        int llw = this.mScreen.getJSONArray("position").getJSONArray(i - lstart).getInt(2);
                        int llh = this.mScreen.getJSONArray("position").getJSONArray(i - lstart).getInt(3);
                        if (i < 36) {
                            this.mVideo[i].setFrame(lx - ((llx + llw) * lw),
                                    ly - ((lly + llh) * lh),
                                    lw * llw,
                                    lh * llh);

                        }

                        if (i < mContainer.mVideoList.length()) {
                            mConnector.P_OpenVideo(this.mVideo[i].mConnectorHandle);
                        }
                    } else {

                        if (i < mContainer.mVideoList.length()) {
                            this.mConnector.P_StopVideo(this.mVideo[i].mConnectorHandle);
                        }
                    }
                }
            } else {
                // out-of-range selection: leave the layout unchanged and skip the page notification
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent only when the selection was in range, so the listener hears about every layout that
        // was applied.
        handler.sendEmptyMessage(1);
    }

    public void RecordVideo(String mpath) {
        this.mConnector.P_RecordVideo(this.mVideo[this.mCurrentIndex].mConnectorHandle, mpath);
    }

    public void CaptureSnapshot(String mfileName) {
        this.mConnector.P_CaptureImage(this.mVideo[this.mCurrentIndex].mConnectorHandle, mfileName);
    }

    /**
     * Selects the tile whose layout rectangle contains grid cell (xindex, yindex) on the current
     * page. The cell must lie in the 12-by-12 grid, 0..11 on each axis.
     */
    public void SetSelected(int xindex, int yindex) {
        if (xindex >= 0 && xindex <= 11 && yindex >= 0 && yindex <= 11) {
            try {
                int flag = -1;
                int lcount = this.mScreen.getInt("count");
                int lstart = mCurrentIndex / lcount * lcount;
                for (int i = lstart; i < lstart + lcount; i++) {
                    int lx = this.mScreen.getJSONArray("position").getJSONArray(i - lstart).getInt(0);
                    int ly = this.mScreen.getJSONArray("position").getJSONArray(i - lstart).getInt(1);
                    int lw = this.mScreen.getJSONArray("position").getJSONArray(i - lstart).getInt(2);
                    int lh = this.mScreen.getJSONArray("position").getJSONArray(i - lstart).getInt(3);
                    // Rectangles are half-open. For [0,0,6,6], cell (5,3) is inside but (6,3) is
                    // not. The first matching rectangle wins.
                    if (xindex < lx + lw && xindex >= lx && yindex < ly + lh && yindex >= ly) {
                        Log.d("VideoRender", "xindex:" + xindex + ",yindex:" + yindex + ",lx:" + lx + ",ly:" + ly + ",lw:" + lw + ",lh:" + lh);
                        flag = i;
                        break;
                    }
                }
                // If no rectangle contains the cell, the previous selection is kept.
                if (flag >= 0) {
                    mVideo[mCurrentIndex].selected = false;
                    mCurrentIndex = flag;
                    mVideo[mCurrentIndex].selected = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Must run after the programs are linked, because each tile copies mProgram and mProgram1
     * here. onSurfaceCreated calls it last for that reason.
     */
    public void InitVideo() {
        float ltw = WIDTH_UNIT;
        float lth = HEIGHT_UNIT;
        float lx = POSITION_X;
        float ly = POSITION_Y;
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 6; j++) {
                // Builds a 6-by-6 grid from the current units, numbering tiles 1..36 for the tile
                // constructor. The real placement is assigned later by setScreenMode.
                mVideo[i * 6 + j] = new EseeVideo(lx - (j + 1) * ltw, ly - (i + 1) * lth, ltw, lth,
                        mContext, 6 * i + j + 1);
                mVideo[i * 6 + j].Index = i * 6 + j;
                mVideo[i * 6 + j].mProgram = mProgram;
                mVideo[i * 6 + j].mProgram1 = mProgram1;
                mVideo[i * 6 + j].mRender = this;
            }
        }
        mVideo[0].selected = true;

        // A single video starts in screen mode 0 and anything else in mode 1. ConnectVideo runs
        // after this and reads mScreen's count.
        if (mContainer.mVideoList.length() == 1) {
            mContainer.setScreenMode(0);
        } else {
            mContainer.setScreenMode(1);
        }
        ConnectVideo();
    }

    /**
     * Opens one connection per video-list entry, in list order, storing the handle in the tile at
     * the same index. Only entries on the first page start streaming straight away.
     */
    public void ConnectVideo() {
        try {
            for (int i = 0; i < mContainer.mVideoList.length(); i++) {
                JSONObject o = mContainer.mVideoList.getJSONObject(i);
                // A device id containing a dot is connected by IP address. That path reads
                // "verify" as an int, while the other path reads it as a string.
                if (o.getString("devid").contains(".")) {// ip
                    mVideo[i].mConnectorHandle = mConnector.ConnectVideoByIp(o.getString("devid"), o.getString("user"), o.getString("pwd"), o.getInt("verify"), o.getInt("channel"), 1);

                } else {
                    mVideo[i].mConnectorHandle = mConnector.P_ConnectVideo(o.getString("devid"), o.getString("user"), o.getString("pwd"), o.getString("verify"), o.getInt("channel"), 1);
                }
                // The loading overlay is set even when the handle is 0. It stays until
                // SetVideoTexture or SetVideoError clears it.
                mVideo[i].isloading = true;
                // A JSONException on any entry leaves the remaining entries unconnected, because
                // the catch is outside the loop.
                if (mVideo[i].mConnectorHandle != 0) {
                    if (i < mScreen.getInt("count"))
                        mConnector.P_OpenVideo(mVideo[i].mConnectorHandle);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the GL thread whenever a new EGL context exists. Programs, textures and tiles are
     * rebuilt and connections are made again each time.
     */
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {

        GLES20.glClearColor(0.2f, 0.2f, 0.2f, 1.0f);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Source colour is added unscaled, which suits premultiplied-alpha textures.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        int vertexshader = ToolsUtil.compileShader(GLES20.GL_VERTEX_SHADER, this.vertexShaderCode);
        int fragmentshader = ToolsUtil.compileShader(GLES20.GL_FRAGMENT_SHADER, this.fragmentShaderCode);
        // a_TexCoordinate is passed as an attribute name for binding before linking.
        this.mProgram = ToolsUtil.createAndLinkProgram(vertexshader, fragmentshader,
                new String[]{"a_TexCoordinate"});
        vertexshader = ToolsUtil.compileShader(GLES20.GL_VERTEX_SHADER, this.vertexShaderCode1);
        fragmentshader = ToolsUtil.compileShader(GLES20.GL_FRAGMENT_SHADER, this.fragmentShaderCode1);

        mProgram1 = ToolsUtil.createAndLinkProgram(vertexshader, fragmentshader,
                null);
        mBackgroundTextureHandle = ToolsUtil.loadTexture(mContext, MResource.getIdByName(mContext, "drawable", "no_video"));
        if (isZh()) {
            mConnectFailTextureHandle = ToolsUtil.loadTexture(mContext, MResource.getIdByName(mContext, "drawable", "cnnfail"));
            mConnectTimeOutTextureHandle = ToolsUtil.loadTexture(mContext, MResource.getIdByName(mContext, "drawable", "cnntimeout"));
            mConnectErrorPwdTextureHandle = ToolsUtil.loadTexture(mContext, MResource.getIdByName(mContext, "drawable", "cnnerrpwd"));
        } else {
            mConnectFailTextureHandle = ToolsUtil.loadTexture(mContext, MResource.getIdByName(mContext, "drawable", "cnnfail_en"));
            mConnectTimeOutTextureHandle = ToolsUtil.loadTexture(mContext, MResource.getIdByName(mContext, "drawable", "cnntimeout_en"));
            mConnectErrorPwdTextureHandle = ToolsUtil.loadTexture(mContext, MResource.getIdByName(mContext, "drawable", "cnnerrpwd_en"));
        }
        this.mVideoRecTextureHandle[0] = ToolsUtil.loadTexture(mContext, MResource.getIdByName(mContext, "drawable", "rec_1"));
        this.mVideoRecTextureHandle[1] = ToolsUtil.loadTexture(mContext, MResource.getIdByName(mContext, "drawable", "rec_2"));

        // Loop runs i = 1..15 and writes slots 0..14, matching the 15-entry array.
        for (int i = 1; i < 16; i++) {

            mTextureAnimationHandle[i - 1] = ToolsUtil.loadTexture(mContext, MResource.getIdByName(mContext, "drawable", "loading" + i));
        }
        // This must stay last so the tiles pick up the linked programs.
        this.InitVideo();
    }

    /**
     * Only Simplified Chinese in mainland China (language containing "zh" and country "CN")
     * selects the Chinese error textures. Other locales get the _en set.
     */
    public boolean isZh() {
        Locale locale = mContext.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.contains("zh")
                && (mContext.getResources().getConfiguration().locale.getCountry()
                .equals("CN"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Disconnects the first list-length tiles, which are the ones ConnectVideo assigned handles
     * to.
     */
    public void DisconnectAllVideo() {
        for (int i = 0; i < this.mContainer.mVideoList.length(); i++) {
            this.mConnector.P_DisconnectVideo(this.mVideo[i].mConnectorHandle);
        }

    }

    /**
     * Copies entries 6 and 7 of the selected tile's scaled texture coordinates into the container.
     */
    public void SetLastPosition() {
        this.mContainer.mLastx = this.mVideo[mCurrentIndex].scaletexturecoord[6];
        this.mContainer.mLasty = this.mVideo[mCurrentIndex].scaletexturecoord[7];
    }

    /**
     * Runs once per frame on the GL thread. Animation steps are counted in frames, not time: each
     * frame moves the page angle by mChangeAngle (±5) and the screen-mode angle by 5, so a full
     * page flip takes 72 frames whatever the frame rate.
     */
    public void onDrawFrame(GL10 unused) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Set the camera position (View matrix)
        Matrix.setLookAtM(mVMatrix, 0, 0f, 0f, -3f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);

        // Calculate the projection and view transformation
        Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mVMatrix, 0);

        // The page rotates about the Y axis. At ±90 the tiles are edge-on, so the layout is
        // swapped there and the angle jumps to ±270, continuing toward ±360 with the new page.
        if (mPageAnimation) {
            Matrix.setRotateM(mRotationMatrix, 0, mPageAnimationAngle, 0.0f, 1.0f, 0.0f);
            Matrix.multiplyMM(mMVPMatrix, 0, mRotationMatrix, 0, mMVPMatrix, 0);
            if (mPageAnimationAngle == -90) {
                ChangePageNow(mPageChangeDirect);
                mPageAnimationAngle = -270;
            }
            if (mPageAnimationAngle == 90) {
                ChangePageNow(mPageChangeDirect);
                mPageAnimationAngle = 270;
            }
            // Ends the flip at ±360 and resets the angle so the next ChangePage starts from 0.
            if (mPageAnimationAngle == -360 || mPageAnimationAngle == 360) {
                mPageAnimationAngle = 0;
                mPageAnimation = false;
            } else {
                mPageAnimationAngle += mChangeAngle;
            }
        }
        if (mScreenModeAnimation) {
            Matrix.setRotateM(mRotationMatrix, 0, mScreenModeAnimationAngle, 1.0f, 0.0f, 0.0f);
            Matrix.multiplyMM(mMVPMatrix, 0, mRotationMatrix, 0, mMVPMatrix, 0);
            // Same trick on the X axis: the layout is switched while the tiles are edge-on, then
            // the angle skips ahead to 270. It steps by +5 of its own, apart from a page flip's
            // mChangeAngle, so 360 is reached.
            if (mScreenModeAnimationAngle == 90) {
                mContainer.setScreenMode(mAnimationScreenMode);
                mScreenModeAnimationAngle = 270;
            }
            if (mScreenModeAnimationAngle == 360) {
                mScreenModeAnimationAngle = 0;
                mScreenModeAnimation = false;
            } else {
                mScreenModeAnimationAngle += 5;
            }
        }

        // With no layout yet, the first 16 tiles starting at 0 are drawn.
        int lcount = 16;
        int selectedIndex = 0;
        int lstart = 0;
        if (mScreen != null) {
            try {
                lcount = mScreen.getInt("count");
                lstart = mCurrentIndex / lcount * lcount;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // draw the selected video last so it ends up on top
        for (int i = lstart; i < lstart + lcount; i++) {
            if (i < 36) {
                if (!mVideo[i].selected) {
                    mVideo[i].draw(mMVPMatrix, mPageAnimation, mScreenModeAnimation);
                } else {
                    selectedIndex = i;
                }

            }
        }
        // selectedIndex starts at 0, so mVideo[0] is drawn here when no tile in the range is
        // selected.
        mVideo[selectedIndex].draw(mMVPMatrix, mPageAnimation, mScreenModeAnimation);
        // Spinner timing uses wall-clock time rather than frames. It advances after more than 70
        // ms and wraps 14 back to 0.
        if (SystemClock.uptimeMillis() - lastLoadingTime > 70) {
            lastLoadingTime = SystemClock.uptimeMillis();
            animationindex++;
            if (animationindex > 14) {
                animationindex = 0;
            }
        }
        // The recording indicator toggles between its two frames after more than 400 ms.
        if (SystemClock.uptimeMillis() - lastRecTime > 400) {
            lastRecTime = SystemClock.uptimeMillis();
            animationRecIndex++;
            if (animationRecIndex > 1) {
                animationRecIndex = 0;
            }
        }

    }

    /**
     * Fixes the visible height at 2 and derives the width from the container's aspect. With
     * 1920x1080 that gives VC_WIDTH 3.556 and WIDTH_UNIT 0.889, and a layout cell of 0.296.
     */
    public void CalcCoords() {
        int lwidth = this.mContainer.getWidth();
        int lheight = this.mContainer.getHeight();
        this.VC_HEIGHT = 2;
        // Dividing as floats keeps the fractional aspect ratio that integer division would drop.
        this.VC_WIDTH = VC_HEIGHT * ((float) lwidth / (float) lheight);
        this.POSITION_X = this.VC_WIDTH / 2;
        this.POSITION_Y = this.VC_HEIGHT / 2;
        this.WIDTH_UNIT = VC_WIDTH / 4;
        this.HEIGHT_UNIT = VC_HEIGHT / 4;

    }

    /**
     * Runs on the GL thread after creation and on every resize. The units must be recomputed
     * before setScreenMode so tile frames use the new size.
     */
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        float ratio = (float) width / height;
        CalcCoords();
        setScreenMode(mScreen);
        // The camera sits 3 units from the tile plane and the near plane is at 3, so the plane
        // spans y from -1 to 1 and x from -ratio to ratio. That matches VC_HEIGHT of 2 and, when
        // the container has the surface's size, VC_WIDTH.
        Matrix.frustumM(mProjMatrix, 0, -ratio, ratio, -1, 1, 3, 7);
        Log.d("onSurfaceChanged", "width:" + width + ",height:" + height);
    }

    /**
     * Creates and compiles a shader without querying its compile status. A failure only shows up
     * later, at link or draw time.
     */
    public static int loadShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader(type);

        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        return shader;
    }

    /**
     * Utility method for debugging OpenGL calls. Provide the name of the call
     * just after making it:
     * <p>
     * <pre>
     * mColorHandle = GLES20.glGetUniformLocation(mProgram, &quot;vColor&quot;);
     * VideoRender.checkGlError(&quot;glGetUniformLocation&quot;);
     * </pre>
     * <p>
     * If the operation is not successful, the check throws an error.
     *
     * @param glOperation - Name of the OpenGL call to check.
     */
    public static void checkGlError(String glOperation) {
        // Throws on the first pending error. Any further queued errors stay unread.
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, glOperation + ": glError " + error);
            throw new RuntimeException(glOperation + ": glError " + error);
        }
    }

    /**
     * The listener receives onVideoPage and onPageMove on the Handler's thread.
     */
    public void setCallBack(OnVideoChange callBack) {
        this.callBack = callBack;
    }
}

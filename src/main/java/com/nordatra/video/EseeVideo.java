package com.nordatra.video;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * One video window of VideoRender: a rectangle (x, y, w, h) in the renderer's coordinates, whose
 * larger x and y are the screen's left and top. It shows the connection's video texture, or the
 * background, the loading animation, the error picture and the recording mark, and a frame when
 * selected.
 */
public class EseeVideo {
	public int Index;
	public int mNumber;
	public int mProgram;
	public int mProgram1;
	public VideoRender mRender;
	public int mConnectorHandle;
	public int mVideoTextureHandle;
	/** Error type from the SDK's PresentMsg: 1 connect failed, 2 timed out, 3 wrong user or password. */
	public int iserror;
	public boolean isloading;
	public boolean cangetvideo;
	public boolean selected;
	public boolean isPlay;
	public boolean isaudio;
	public boolean isRecord;
	/** Stream shown: 1 SD (the stream every window connects with), 0 HD. */
	public int bitrate = 1;
	/** Texture coordinates of the corners top-right, bottom-right, bottom-left, top-left. */
	public float[] scaletexturecoord = { 1, 0, 1, 1, 0, 1, 0, 0 };

	private static final float[] FULL = { 1, 0, 1, 1, 0, 1, 0, 0 };
	private static final float[] WHITE = { 1, 1, 1, 1 };
	private static final float[] FRAME = { 1, 0.6f, 0, 1 };
	private float mX, mY, mW, mH;
	private final FloatBuffer mVertexBuffer = floats(12);
	private final FloatBuffer mTextureBuffer = floats(8);

	public EseeVideo(float x, float y, float w, float h, Context context, int number) {
		mNumber = number;
		setFrame(x, y, w, h);
	}

	private static FloatBuffer floats(int n) {
		// Four bytes per float. The buffer is direct and in native order, as GL requires for
		// client-side arrays.
		return ByteBuffer.allocateDirect(n * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public void setFrame(float x, float y, float w, float h) {
		mX = x;
		mY = y;
		mW = w;
		mH = h;
	}

	/**
	 * Draws the window with the view-projection matrix. While a page or layout animation runs the
	 * selection frame is left out.
	 */
	public void draw(float[] mvpMatrix, boolean pageAnimation, boolean screenModeAnimation) {
		videoconnect connector = mRender.mConnector;
		// The SDK hands the newest frame over through PresentTexture while the texture is held.
		if (mConnectorHandle != 0 && iserror == 0) {
			connector.P_GetTexture(mConnectorHandle);
		}
		// The video shows only when frames are arriving and no error is set.
		isPlay = cangetvideo && iserror == 0;
		if (selected) {
			zoom();
		} else {
			// An unselected window always shows the whole picture.
			System.arraycopy(FULL, 0, scaletexturecoord, 0, 8);
		}
		drawTexture(mvpMatrix, isPlay ? mVideoTextureHandle : mRender.mBackgroundTextureHandle, mX, mY, mW, mH,
				isPlay ? scaletexturecoord : FULL);
		float side = Math.min(mW, mH) / 3;
		if (iserror != 0) {
			// Error 2 shows the timeout picture, 3 the password picture, and any other error the
			// connect-failed picture.
			int texture = iserror == 2 ? mRender.mConnectTimeOutTextureHandle
					: iserror == 3 ? mRender.mConnectErrorPwdTextureHandle : mRender.mConnectFailTextureHandle;
			drawTexture(mvpMatrix, texture, mX, mY, mW, mH, FULL);
		} else if (isloading) {
			// The loading animation is a square a third of the shorter side, centred in the
			// window.
			drawTexture(mvpMatrix, mRender.mTextureAnimationHandle[mRender.animationindex], mX + (mW - side) / 2,
					mY + (mH - side) / 2, side, side, FULL);
		}
		if (isRecord) {
			// The record mark is half a side wide and a quarter side high, in the corner of the
			// largest x and y, which is the top-left.
			drawTexture(mvpMatrix, mRender.mVideoRecTextureHandle[mRender.animationRecIndex], mX + mW - side / 2,
					mY + mH - side / 4, side / 2, side / 4, FULL);
		}
		// The frame is drawn last so it lies over the video and the marks.
		if (selected && !pageAnimation && !screenModeAnimation) {
			GLES20.glUseProgram(mProgram1);
			int position = vertices(mProgram1, mX, mY, mW, mH);
			GLES20.glUniform4fv(GLES20.glGetUniformLocation(mProgram1, "vColor"), 1, FRAME, 0);
			GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram1, "uMVPMatrix"), 1, false, mvpMatrix, 0);
			GLES20.glLineWidth(4);
			GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, 4);
			GLES20.glDisableVertexAttribArray(position);
		}
		// This uses the same test as the get above, so the held texture is released once the
		// drawing is done.
		if (mConnectorHandle != 0 && iserror == 0) {
			connector.P_ReleaseTexture(mConnectorHandle);
		}
	}

	/**
	 * The part of the picture shown at the container's zoom: 1/mScale of each side, with texture
	 * point (mLastx, mLasty) at the fraction (mCenterx, mCentery) of the window. A fling while
	 * zoomed keeps panning and slows down.
	 */
	private void zoom() {
		EseeVideoContainer c = mRender.mContainer;
		// There is no zoom at scale 1 or less, or while mLastx is negative.
		if (c.mScale <= 1 || c.mLastx < 0) {
			System.arraycopy(FULL, 0, scaletexturecoord, 0, 8);
			return;
		}
		// Each frame of a fling pans by 1/60 of the speed and keeps 90% of it. For example, a
		// speed of 100 pans about 1.67, then 90 pans 1.5, and so on until |x| + |y| is at most 1.
		if (Math.abs(c.mLastSpeedX) + Math.abs(c.mLastSpeedY) > 1) {
			c.PanVideo(-c.mLastSpeedX / 60, -c.mLastSpeedY / 60);
			c.mLastSpeedX *= 0.9f;
			c.mLastSpeedY *= 0.9f;
		}
		// For example, scale 2 with centre (0.5, 0.5) at texture point (0.5, 0.5) shows texture
		// 0.25 to 0.75 on both axes.
		float s = 1 / c.mScale;
		float u = c.mLastx - c.mCenterx * s;
		float v = c.mLasty - c.mCentery * s;
		float[] t = { u + s, v, u + s, v + s, u, v + s, u, v };
		System.arraycopy(t, 0, scaletexturecoord, 0, 8);
	}

	private void drawTexture(float[] mvpMatrix, int texture, float x, float y, float w, float h, float[] texcoord) {
		GLES20.glUseProgram(mProgram);
		int position = vertices(mProgram, x, y, w, h);
		int coord = GLES20.glGetAttribLocation(mProgram, "a_TexCoordinate");
		// The buffer is rewound after put so GL reads it from the start. It is rewritten on every
		// draw.
		mTextureBuffer.put(texcoord).position(0);
		// A stride of 8 bytes means two floats per corner.
		GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 8, mTextureBuffer);
		GLES20.glEnableVertexAttribArray(coord);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "u_Texture"), 0);
		GLES20.glUniform4fv(GLES20.glGetUniformLocation(mProgram, "vColor"), 1, WHITE, 0);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uMVPMatrix"), 1, false, mvpMatrix, 0);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
		GLES20.glDisableVertexAttribArray(coord);
		GLES20.glDisableVertexAttribArray(position);
	}

	/** Puts the rectangle's corners, in scaletexturecoord's order, into vPosition of the program. */
	private int vertices(int program, float x, float y, float w, float h) {
		// The corners run (x, y+h), (x, y), (x+w, y), (x+w, y+h), matching top-right,
		// bottom-right, bottom-left, top-left. A stride of 12 means three floats per corner.
		mVertexBuffer.put(new float[] { x, y + h, 0, x, y, 0, x + w, y, 0, x + w, y + h, 0 }).position(0);
		int position = GLES20.glGetAttribLocation(program, "vPosition");
		GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 12, mVertexBuffer);
		GLES20.glEnableVertexAttribArray(position);
		return position;
	}
}

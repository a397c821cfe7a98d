/*
 * Java side of a native video SDK. The static block loads the native libraries and each
 * constructor calls InitSDK. The P_ methods forward to private synchronized native calls that take
 * a connection handle. Native code calls back into public methods here (PresentMsg,
 * PresentTexture, MediaMsg and the callBackByNative and RecNativeSearchResult methods), which pass
 * data to the optional VideoRender or to listeners set through the setters. Listeners have to be
 * registered before the native side delivers the callbacks that dereference them.
 */
package com.nordatra.video;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class videoconnect {
	private static final String TAG = videoconnect.class.getSimpleName();
	private RecvFrameListener listener;
	private NativeSearchListener searchListener;
	private RecvRecFrameListener frameListener;
	private RecvVconListener vconListener;
	private int channelAmount;
	private int ja_handle;
	private int isSuccess;
	
	/**
	 * Command codes 0 to 26; JA_PTZ_CMD_CNT is 27, the number of codes, and JA_PTZ_CMD_NULL (-1)
	 * lies outside that range.
	 */
	public final static int JA_PTZ_CMD_UP         = 0;
	public final static int JA_PTZ_CMD_DOWN       = 1;	
	public final static int JA_PTZ_CMD_LEFT       = 2;
	public final static int JA_PTZ_CMD_RIGHT      = 3;
	public final static int JA_PTZ_CMD_LEFT_UP    = 4;
	public final static int JA_PTZ_CMD_RIGHT_UP   = 5;
	public final static int JA_PTZ_CMD_LEFT_DOWN  = 6;
	public final static int JA_PTZ_CMD_RIGHT_DOWN = 7;
	public final static int JA_PTZ_CMD_AUTOPAN    = 8;
	public final static int JA_PTZ_CMD_IRIS_OPEN  = 9;
	public final static int JA_PTZ_CMD_IRIS_CLOSE = 10;
	public final static int JA_PTZ_CMD_ZOOM_IN    = 11;
	public final static int JA_PTZ_CMD_ZOOM_OUT   = 12;
	public final static int JA_PTZ_CMD_FOCUS_FAR  = 13;
	public final static int JA_PTZ_CMD_FOCUS_NEAR = 14;
	public final static int JA_PTZ_CMD_STOP       = 15;
	public final static int JA_PTZ_CMD_WIPPER_ON  = 16;
	public final static int JA_PTZ_CMD_WIPPER_OFF = 17;
	public final static int JA_PTZ_CMD_LIGHT_ON   = 18;
	public final static int JA_PTZ_CMD_LIGHT_OFF  = 19;
	public final static int JA_PTZ_CMD_POWER_ON   = 20;
	public final static int JA_PTZ_CMD_POWER_OFF  = 21;
	public final static int JA_PTZ_CMD_GOTO_PRESET   = 22;
	public final static int JA_PTZ_CMD_SET_PRESET    = 23;
	public final static int JA_PTZ_CMD_CLEAR_PRESET  = 24;
	public final static int JA_PTZ_CMD_TOUR          = 25;
	public final static int JA_PTZ_AUX               = 26;	
	public final static int JA_PTZ_CMD_CNT           = 27;

	public final static int JA_PTZ_CMD_NULL = -1;
	public final static int bStart = 1, bStop = 0;
	public final static int param1 = 7, param2 = 0;

	/**
	 * Each listener interface matches one callback method below, which forwards its arguments
	 * unchanged.
	 */
	public interface NativeSearchListener {
		public void onNativeSearchListener(char[] IpAddr, char[] id, int type,
				int number, char[] l);
	}

	public interface RecvFrameListener {
		public void onRecvFrameListener(int chid, byte[] frame, int length,
				int frameKind);
	}
	
	public interface RecvVconListener {
		public void onRecVconListener(String devID, int result);
	}

	public interface RecvRecFrameListener {
		public void onRecvRecFrameListener(byte[] frame, int len,
				int type, int width, int height, String avencode,
				int sampleRate, int sampleWidth, int sampleChannel,
				int channel, int timeStamp, int genTime);
	}

	public int playBackP2phandle;

	private boolean isInitSuccess = false;
	private boolean isConnectDevice = false;
	private boolean isLoginDevice = false;
	private byte[] framePacket = null;
	public String mDeviceId = "";
	public String mUser = "";
	public String mPwd = "";
	public int mPort = 0;

	/**
	 * Null when the no-argument constructor is used; PresentMsg checks for this, but MediaMsg and
	 * PresentTexture call it directly, so they need the VideoRender constructor.
	 */
	private final VideoRender mRender;

	static {
		  // Runs once when the class is initialised, before InitSDK in either constructor can run;
		  // a missing library throws UnsatisfiedLinkError here.
		  System.loadLibrary("avutil");
		  System.loadLibrary("swresample");
		  System.loadLibrary("swscale");
		  System.loadLibrary("avcodec");
		  System.loadLibrary("avformat");
		  System.loadLibrary("jnnat");
		  System.loadLibrary("eseevideo");
	}

	public videoconnect(VideoRender render) {
		// The InitSDK status is discarded, and every new instance calls it again.
		InitSDK();
		mRender = render;
	}

	public videoconnect() {
		InitSDK();
		mRender = null;
	}

	public void setNativeSearchListener(NativeSearchListener listener) {
		searchListener = listener;
	}

	public void RecNativeSearchResult(char[] IpAddr, char[] id, int type,
			int number, char[] l) {
		// With no listener set, the search result is dropped.
		if (null != searchListener) {
			searchListener.onNativeSearchListener(IpAddr, id, type, number, l);
		}
	}

	// Connect by ID
	public int P_ConnectVideo(String ID, String username, String password,
			String configinfo, int channel, int type) {
		// ConnectVideo is synchronized, so this call holds the instance monitor and waits for any
		// other synchronized native or callback on the same object.
		return ConnectVideo(ID, username, password, configinfo, channel, type);
	}

	//Connect by ip
	public synchronized native int ConnectVideoByIp(String Ip,
			String username, String password, int length, int channel, int type);

	public int P_DisconnectVideo(int nHandle) {
		return DisconnectVideo(nHandle);
	}

	public int P_OpenVideo(int nHandle) {
		return OpenVideo(nHandle);
	}

	public int P_StopVideo(int nHandle) {
		return StopVideo(nHandle);
	}

	public int P_GetTexture(int nHandle) {
		return GetTexture(nHandle);
	}

	public byte[] P_GetAudioBuffer(int nHandle) {
		return GetAudioBuffer(nHandle);
	}

	public int P_ReleaseTexture(int nHandle) {
		return ReleaseTexture(nHandle);
	}

	public int P_CaptureImage(int nHandle, String filename) {
		return CaptureImage(nHandle, filename);
	}

	public int P_RecordVideo(int nHandle, String filename) {
		return RecordVideo(nHandle, filename);
	}

	public void PresentMsg(int nHandle, int format, int type) {
		Log.d("VideoConnect", "PresentMsg...................................."
				+ format + "," + type);
		if (mRender != null) {
			// Only type is passed on; format is only logged.
			mRender.SetVideoError(nHandle, type);
		}
	}

	public void MediaMsg(int nHandle, int format, int type) {
		Log.d("VideoConnect", "MediaMsg...................................."
				+ format + "," + type);
		mRender.putToSystem();
	}

	public void PresentTexture(int nHandle, int textureid) {
		mRender.SetVideoTexture(nHandle, textureid);
	}

	public void setRecvFrameListener(RecvFrameListener listener) {
		this.listener = listener;
	}
	
	public void setRecVconListener (RecvVconListener listener) {
		this.vconListener = listener;
	}

	public void setRecvRecFrameListener(RecvRecFrameListener listener) {
		this.frameListener = listener;
	}

	public synchronized void callBackByNativeOnRecvFrame(int chid, byte[] frame,
			int length, int frameKind) {
		// Shares the instance monitor with the synchronized natives; listener must be set first.
		listener.onRecvFrameListener(chid, frame, length, frameKind);

	}
	
	public void callBackByNativeOnRecvVcon(int result, byte[] chid) throws IOException {
		new ByteArrayInputStream(chid); 
	}

	public void callBackByNativeRecvRecFrame(byte[] frame, int len,
			int type, int width, int height, String avencode,
			int sampleRate, int sampleWidth, int sampleChannel,
			int channel, int timeStamp, int genTime) {
		// frameListener must be set before native code delivers recording frames.
		frameListener.onRecvRecFrameListener(frame, len, type,
				width, height, avencode, sampleRate, sampleWidth,
				sampleChannel, channel, timeStamp, genTime);
	}

	/**
	 * Each synchronized native locks this instance, so calls on one object run one at a time,
	 * while separate instances do not block each other.
	 */
	private synchronized native int InitSDK();

	private synchronized native int ConnectVideo(String ID, String username,
			String password, String configinfo, int channel, int type);

	private synchronized native int DisconnectVideo(int nHandle);

	private synchronized native int OpenVideo(int nHandle);

	private synchronized native int StopVideo(int nHandle);

	private synchronized native int GetTexture(int nHandle);

	private synchronized native byte[] GetAudioBuffer(int nHandle);

	private synchronized native int ReleaseTexture(int nHandle);

	private synchronized native int CaptureImage(int nHandle, String filename);

	private synchronized native int RecordVideo(int nHandle, String filename);

	/**
	 * Unlike the private natives, these two are public and have no P_ wrapper.
	 */
	public synchronized native int SwitchBitrate(int nHandle, int iBitrate);
	
	public synchronized native int VideoP2pHandle(int nHandle);

	/**
	 * The natives from here on are not synchronized, so they do not take the instance monitor and
	 * can overlap with the synchronized calls above.
	 */
	public native void searchdevice();
	public native Object findFileNext(int findFileTaskUsedChid); 
	public native int findFileTaskClose(int TaskHandle);
	public native int findFileCount(int findFileTaskUsedChid);   
	public native int findFileTaskStart(int findFileTaskUsedChid, char[] uFindRecordTaskDevName,
		                         int eFindType, long startTime, long endTime, int retries);
	public native int playbackContinue(int playbackTaskUsedChid);
	public native int playbackPause(int playbackTaskUsedChid);
	public native int playbackStart(int playbackTaskUsedChid, char[] pUserData, int pptTag,
	                         long startTime, long endTime, int retries);
	public native int playbackStop(int playbackTaskUsedChid);
	public native int getChannelCount();
	public native int initEseeSDK();
	public native int connectEseeDevice(String deviceId, int port);
	public native int loginDevice(String username, String password, int channel_id);
	public native int openChannel(int stream_type, int channel, int audio, int heart_timer);
	public native int ptzCtrl(int handle, int command, int start);
	public native int vconcreate(int port, String id); 
	public native int vconsend(int port, int type, byte[] buffer); 
	public native int vcondestory(int port); 
	public native int exitEseeSDK();
	public native int createp2phandle();
	public native int connectdevice3(int ctrl, String user, String password, int type);
	public native int connectEseeDevice2(int type, String id, String address);
	public native void closeConnect(int type);
}

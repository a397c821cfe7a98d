package com.nordatra.eseeplugin.login;

/**
 * The app's binding to the camera SDK's P2P library: one process-wide instance whose native
 * methods connect, log in and open channels per p2p handle; the native side hands live and
 * recorded frames back through the callBackByNative methods.
 */
public class EseeLive {
	/**
	 * The libraries load when the class initialises, before instance() or any native call can run.
	 */
	private static EseeLive instance = new EseeLive();
	private RecvFrameListener listener;
	private RecvRecFrameListener frameListener;

	static {
		System.loadLibrary("jnnat");
		System.loadLibrary("eseelive");
	}

	public interface RecvFrameListener {
		public void onRecvFrameListener(int p2p, byte[] frame, int width, int height);
	}

	public interface RecvRecFrameListener {
		public void onRecvRecFrameListener(byte[] frame, int len, int type, int width, int height,
				String avencode, int sampleRate, int sampleWidth, int sampleChannel, int channel,
				int timeStamp, int genTime);
	}

	private EseeLive() {
	}

	public static EseeLive instance() {
		return instance;
	}

	public void setRecvFrameListener(RecvFrameListener listener) {
		// Only one listener is held at a time; setting null stops delivery.
		this.listener = listener;
	}

	public void setRecvRecFrameListener(RecvRecFrameListener listener) {
		this.frameListener = listener;
	}

	/**
	 * Called from native code with each live frame of an open channel; width and height are
	 * above 0 only on key frames.
	 */
	public void callBackByNativeOnRecvFrame(int p2p, byte[] frame, int width, int height) {
		// With no listener set, frames are dropped. The listener runs on whichever thread the
		// native side calls from.
		if (listener != null) {
			listener.onRecvFrameListener(p2p, frame, width, height);
		}
	}

	/**
	 * Called from native code with each frame of a playback.
	 */
	public void callBackByNativeRecvRecFrame(byte[] frame, int len, int type, int width, int height,
			String avencode, int sampleRate, int sampleWidth, int sampleChannel, int channel,
			int timeStamp, int genTime) {
		// Playback frames are likewise dropped while no listener is set.
		if (frameListener != null) {
			frameListener.onRecvRecFrameListener(frame, len, type, width, height, avencode,
					sampleRate, sampleWidth, sampleChannel, channel, timeStamp, genTime);
		}
	}

	public native int init();

	public native int createp2phandle();

	/** Connects the handle to a device by id (or by address when id is null); 0 on success. */
	public native int connectDevice3(int p2p, String id, String address, int type);

	/** Logs in on a connected handle; 0 on success. */
	public native int loginDevices(String user, String password, int p2p);

	/** Connects and logs in by the device's verify code; 0 on success. */
	public native int connectDecice2(int p2p, String id, String verify);

	/** on 1 opens (or resumes) the channel's stream, on 0 suspends it. */
	public native int openDeviceChannel(int on, int channel, int stream, int p2p);

	public native int closesDeviceChannel(int p2p);

	/** start 1 begins the action, start 0 stops it. */
	public native int panControl(int p2p, int channel, int action, int start, int speed, int param);

	public native int find_File_Task_Close(int taskHandle);
}

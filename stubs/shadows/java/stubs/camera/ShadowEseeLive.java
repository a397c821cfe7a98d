/*
 * Stand-in for the native side of the camera SDK's P2P library as the app binds it
 * (com.nordatra.eseeplugin.login.EseeLive): handles, connect and login answered by the cameras
 * of SimDevices, open channels streaming SimH264 frames through the frame callback on a
 * background thread (key frames carry width/height, stream 0 is 352x288, others 176x144), and
 * PTZ commands kept in PTZ as {p2p, channel, action, start}. A connect and the start of a stream
 * take CONNECT_MS, as they take a moment on a P2P link.
 */
package stubs.camera;

import com.nordatra.eseeplugin.login.EseeLive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

@Implements(EseeLive.class)
public class ShadowEseeLive {
	public static final List<int[]> PTZ = Collections.synchronizedList(new ArrayList<int[]>());
	private static final Map<Integer, Session> sessions = new ConcurrentHashMap<Integer, Session>();
	private static final long CONNECT_MS = 600;
	private static int nextHandle = 1;

	@RealObject
	private EseeLive live;

	private static class Session {
		SimDevices.Device device;
		boolean loggedIn;
		volatile Thread streamer;
		int channel;
		int stream;
	}

	@Implementation
	protected int init() {
		return 0;
	}

	@Implementation
	protected synchronized int createp2phandle() {
		int handle = nextHandle++;
		sessions.put(handle, new Session());
		return handle;
	}

	@Implementation
	protected int connectDevice3(int p2p, String id, String address, int type) {
		pause(CONNECT_MS);
		Session s = sessions.get(p2p);
		SimDevices.Device d = SimDevices.find(id != null ? id : address);
		if (s == null || d == null) {
			return -1;
		}
		s.device = d;
		return 0;
	}

	@Implementation
	protected int loginDevices(String user, String password, int p2p) {
		Session s = sessions.get(p2p);
		if (s == null || s.device == null) {
			return -1;
		}
		s.loggedIn = s.device.login(user, password);
		return s.loggedIn ? 0 : 1;
	}

	@Implementation
	protected int connectDecice2(int p2p, String id, String verify) {
		pause(CONNECT_MS);
		Session s = sessions.get(p2p);
		SimDevices.Device d = SimDevices.findByVerify(id, verify);
		if (s == null || d == null) {
			return -1;
		}
		s.device = d;
		s.loggedIn = true;
		return 0;
	}

	@Implementation
	protected synchronized int openDeviceChannel(int on, int channel, int stream, int p2p) {
		Session s = sessions.get(p2p);
		if (s == null || !s.loggedIn || channel < 0 || channel >= s.device.channels) {
			return -1;
		}
		if (on == 1 && s.streamer != null && s.channel == channel && s.stream == stream) {
			return 0;
		}
		stop(s);
		if (on == 1) {
			s.channel = channel;
			s.stream = stream;
			s.streamer = new Thread(() -> stream(p2p, s), "camera-" + p2p);
			s.streamer.setDaemon(true);
			s.streamer.start();
		}
		return 0;
	}

	@Implementation
	protected synchronized int closesDeviceChannel(int p2p) {
		Session s = sessions.remove(p2p);
		if (s == null) {
			return -1;
		}
		stop(s);
		return 0;
	}

	@Implementation
	protected int panControl(int p2p, int channel, int action, int start, int speed, int param) {
		Session s = sessions.get(p2p);
		if (s == null || !s.loggedIn) {
			return -1;
		}
		PTZ.add(new int[] { p2p, channel, action, start });
		return 0;
	}

	@Implementation
	protected int find_File_Task_Close(int taskHandle) {
		return 0;
	}

	private void stream(int p2p, Session s) {
		SimH264 h264 = s.stream == 0 ? new SimH264(s.device.id, s.channel, 0, 352, 288)
				: new SimH264(s.device.id, s.channel, s.stream, 176, 144);
		pause(CONNECT_MS);
		while (s.streamer == Thread.currentThread()) {
			boolean key = h264.nextIsKey();
			byte[] frame = h264.next();
			live.callBackByNativeOnRecvFrame(p2p, frame, key ? h264.width() : 0, key ? h264.height() : 0);
			pause(100);
		}
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void stop(Session s) {
		s.streamer = null;
	}

	@Resetter
	public static synchronized void reset() {
		for (Session s : sessions.values()) {
			stop(s);
		}
		sessions.clear();
		PTZ.clear();
	}
}

/*
 * Stand-in for the camera SDK's record search and playback (the native side of
 * com.nordatra.video.videoconnect that PlayBackControl and PlaybackActivity use). Connect and
 * login answer from SimDevices; a search answers the recordings of the days in the searched span,
 * newest first, in batches; a playback sends SimH264 frames of the recordings in the span, in
 * time order and at their real pace, through the videoconnect's callBackByNativeRecvRecFrame.
 *
 * Times at this interface are the device's seconds: epoch seconds plus DEVICE_OFFSET (the device
 * keeps UTC+8 wall time as if it were UTC). A frame's genTime is the device second it was
 * recorded in; its timeStamp the milliseconds since the playback started.
 */
package stubs.camera;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.nordatra.eseenet.model.FileRecord;
import com.nordatra.eseenet.model.RecordFileInfo;
import com.nordatra.video.videoconnect;

public final class SimPlayback {
	public static final long DEVICE_OFFSET = 8 * 60 * 60;
	/** Device time between two frames; frames are sent at this pace. */
	public static final int FRAME_MILLIS = 100;
	static final int BATCH = 4;
	static final int WIDTH = 320;
	static final int HEIGHT = 240;

	private static final AtomicInteger handles = new AtomicInteger(1);
	/** Connected p2p handle -> the device and whether it is logged in. */
	private static final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
	private static final Map<Integer, Search> searches = new HashMap<Integer, Search>();
	private static final Map<Integer, Playback> playbacks = new HashMap<Integer, Playback>();

	private SimPlayback() {
	}

	private static final class Session {
		final SimDevices.Device device;
		boolean loggedIn;

		Session(SimDevices.Device device, boolean loggedIn) {
			this.device = device;
			this.loggedIn = loggedIn;
		}
	}

	private static final class Search {
		final List<FileRecord> records;
		int next;

		Search(List<FileRecord> records) {
			this.records = records;
		}
	}

	public static int createp2phandle() {
		return handles.getAndIncrement();
	}

	/** By device id (user) or by IP address (password); only ids are known here. 0: connected. */
	public static synchronized int connectdevice3(int p2p, String id, String ip, int port) {
		SimDevices.Device d = id == null ? null : SimDevices.find(id);
		if (d == null) {
			return -1;
		}
		sessions.put(p2p, new Session(d, false));
		return 0;
	}

	/** Connects with the device's verify code, which also logs in. */
	public static synchronized int connectEseeDevice2(int p2p, String id, String verify) {
		SimDevices.Device d = SimDevices.findByVerify(id, verify);
		if (d == null) {
			return -1;
		}
		sessions.put(p2p, new Session(d, true));
		return 0;
	}

	public static synchronized int loginDevice(String user, String password, int p2p) {
		Session s = sessions.get(p2p);
		if (s == null || !s.device.login(user, password)) {
			return -1;
		}
		s.loggedIn = true;
		return 0;
	}

	public static synchronized void closeConnect(int p2p) {
		sessions.remove(p2p);
		for (Playback p : playbacks.values()) {
			if (p.p2p == p2p) {
				p.finish();
			}
		}
	}

	/** A search task over [start, end] on channel[0]; 0 when not logged in. */
	public static synchronized int findFileTaskStart(int p2p, char[] channel, int type, long start, long end,
			int retries) {
		Session s = sessions.get(p2p);
		if (s == null || !s.loggedIn) {
			return 0;
		}
		List<FileRecord> found = new ArrayList<FileRecord>();
		if (channel[0] < s.device.channels) {
			for (long[] r : recordings(s.device, start, end)) {
				found.add(0, new FileRecord(r[0] / 1000 + DEVICE_OFFSET, r[1] / 1000 + DEVICE_OFFSET));
			}
		}
		int handle = handles.getAndIncrement();
		searches.put(handle, new Search(found));
		return handle;
	}

	public static synchronized int findFileCount(int search) {
		Search s = searches.get(search);
		return s == null ? 0 : s.records.size();
	}

	/** The next batch of at most BATCH records, or null when the task is unknown. */
	public static synchronized Object findFileNext(int search) {
		Search s = searches.get(search);
		if (s == null) {
			return null;
		}
		int to = Math.min(s.next + BATCH, s.records.size());
		FileRecord[] batch = s.records.subList(s.next, to).toArray(new FileRecord[0]);
		s.next = to;
		return new RecordFileInfo(batch);
	}

	public static synchronized int findFileTaskClose(int search) {
		return searches.remove(search) == null ? -1 : 0;
	}

	/** Starts sending the recordings of [start, end] on channel[0]; 0 when it cannot. */
	public static synchronized int playbackStart(videoconnect connect, int p2p, char[] channel, int tag, long start,
			long end, int retries) {
		Session s = sessions.get(p2p);
		if (s == null || !s.loggedIn || channel[0] >= s.device.channels) {
			return 0;
		}
		int handle = handles.getAndIncrement();
		Playback p = new Playback(connect, p2p, new SimH264(s.device.id, channel[0], 0, WIDTH, HEIGHT), channel[0],
				recordings(s.device, start, end), (start - DEVICE_OFFSET) * 1000, (end - DEVICE_OFFSET) * 1000);
		playbacks.put(handle, p);
		p.start();
		return handle;
	}

	public static synchronized int playbackPause(int handle) {
		Playback p = playbacks.get(handle);
		return p == null ? -1 : p.setPaused(true);
	}

	public static synchronized int playbackContinue(int handle) {
		Playback p = playbacks.get(handle);
		return p == null ? -1 : p.setPaused(false);
	}

	public static synchronized int playbackStop(int handle) {
		Playback p = playbacks.remove(handle);
		if (p == null) {
			return -1;
		}
		p.finish();
		return 0;
	}

	/** The recordings of the days from start to end (device seconds) that overlap that span, oldest first. */
	private static List<long[]> recordings(SimDevices.Device d, long start, long end) {
		long from = (start - DEVICE_OFFSET) * 1000;
		long to = (end - DEVICE_OFFSET) * 1000;
		List<long[]> out = new ArrayList<long[]>();
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(from);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		do {
			for (long[] r : d.recordingsOn(day)) {
				if (r[1] > from && r[0] < to) {
					out.add(r);
				}
			}
			day.add(Calendar.DAY_OF_MONTH, 1);
		} while (day.getTimeInMillis() <= to);
		return out;
	}

	private static final class Playback extends Thread {
		final videoconnect connect;
		final int p2p;
		final SimH264 video;
		final int channel;
		final List<long[]> recordings;
		final long from;
		final long to;
		private boolean paused;
		private boolean finished;

		Playback(videoconnect connect, int p2p, SimH264 video, int channel, List<long[]> recordings, long from,
				long to) {
			super("sim-playback");
			setDaemon(true);
			this.connect = connect;
			this.p2p = p2p;
			this.video = video;
			this.channel = channel;
			this.recordings = recordings;
			this.from = from;
			this.to = to;
		}

		synchronized int setPaused(boolean paused) {
			this.paused = paused;
			notifyAll();
			return 0;
		}

		synchronized void finish() {
			finished = true;
			notifyAll();
		}

		/** Waits out the frame interval and any pause; false once the playback is stopped. */
		private synchronized boolean await() throws InterruptedException {
			wait(FRAME_MILLIS);
			while (paused && !finished) {
				wait();
			}
			return !finished;
		}

		@Override
		public void run() {
			long sent = 0;
			try {
				for (long[] r : recordings) {
					for (long t = Math.max(r[0], from); t < Math.min(r[1], to); t += FRAME_MILLIS) {
						if (!await()) {
							return;
						}
						boolean key = video.nextIsKey();
						byte[] frame = video.next();
						connect.callBackByNativeRecvRecFrame(frame, frame.length, key ? 1 : 0, key ? video.width() : 0,
								key ? video.height() : 0, "H264", 8000, 16, 1, channel, (int) (sent * FRAME_MILLIS),
								(int) (t / 1000 + DEVICE_OFFSET));
						sent++;
					}
				}
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}

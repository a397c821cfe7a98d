/*
 * Stand-in for the cameras that the camera SDK reaches: the devices come from a settings file,
 * stubs/devices.properties (or the file named by the system property "camera.devices").
 *
 *   devices=ID1,ID2                  the device ids
 *   ID1.user=admin                   login user
 *   ID1.password=123                 login password
 *   ID1.verify=V1                    verify code for connecting by verify (optional)
 *   ID1.channels=4                   channel count
 *   ID1.recordings=08:00:00-08:30:00,13:00:00-13:05:00
 *                                    recordings, the same each day, in the device's local time
 */
package stubs.camera;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class SimDevices {

	/** One camera of the settings file. */
	public static final class Device {
		public final String id;
		public final String user;
		public final String password;
		public final String verify;
		public final int channels;
		/** Recordings of each day: {startSecondOfDay, endSecondOfDay}. */
		public final List<int[]> recordings;

		Device(String id, String user, String password, String verify, int channels, List<int[]> recordings) {
			this.id = id;
			this.user = user;
			this.password = password;
			this.verify = verify;
			this.channels = channels;
			this.recordings = recordings;
		}

		public boolean login(String user, String password) {
			return this.user.equals(user) && this.password.equals(password);
		}

		/** The recordings of the day that {@code day} falls on, as {start, end} epoch milliseconds. */
		public List<long[]> recordingsOn(Calendar day) {
			Calendar midnight = (Calendar) day.clone();
			midnight.set(Calendar.HOUR_OF_DAY, 0);
			midnight.set(Calendar.MINUTE, 0);
			midnight.set(Calendar.SECOND, 0);
			midnight.set(Calendar.MILLISECOND, 0);
			List<long[]> out = new ArrayList<long[]>();
			for (int[] r : recordings) {
				out.add(new long[] { midnight.getTimeInMillis() + r[0] * 1000L,
						midnight.getTimeInMillis() + r[1] * 1000L });
			}
			return out;
		}
	}

	private static Map<String, Device> devices;

	private SimDevices() {
	}

	/** The device with this id, or null when the settings file has none. */
	public static synchronized Device find(String id) {
		if (devices == null) {
			devices = load(System.getProperty("camera.devices", "stubs/devices.properties"));
		}
		return id == null ? null : devices.get(id);
	}

	/** The device whose verify code this is, or null. */
	public static synchronized Device findByVerify(String id, String verify) {
		Device d = find(id);
		return d != null && d.verify != null && d.verify.equals(verify) ? d : null;
	}

	private static Map<String, Device> load(String path) {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(path)) {
			p.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("camera stand-in: cannot read " + path, e);
		}
		Map<String, Device> map = new LinkedHashMap<String, Device>();
		for (String id : p.getProperty("devices", "").split(",")) {
			id = id.trim();
			if (id.isEmpty()) {
				continue;
			}
			List<int[]> recordings = new ArrayList<int[]>();
			for (String slot : p.getProperty(id + ".recordings", "").split(",")) {
				if (!slot.trim().isEmpty()) {
					String[] ends = slot.trim().split("-");
					recordings.add(new int[] { seconds(ends[0]), seconds(ends[1]) });
				}
			}
			map.put(id, new Device(id, p.getProperty(id + ".user", "admin"), p.getProperty(id + ".password", ""),
					p.getProperty(id + ".verify"), Integer.parseInt(p.getProperty(id + ".channels", "1")), recordings));
		}
		return map;
	}

	private static int seconds(String hms) {
		String[] f = hms.trim().split(":");
		return Integer.parseInt(f[0]) * 3600 + Integer.parseInt(f[1]) * 60 + Integer.parseInt(f[2]);
	}
}

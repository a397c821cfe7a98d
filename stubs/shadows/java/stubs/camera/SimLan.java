/*
 * Stand-in for the local network between the phone and a camera: two network namespaces made here
 * (as root, with ip(8)), joined by a veth pair and nothing else, so no packet can leave the machine.
 * Code run through inApp() opens its sockets (and starts its threads) in the app's namespace; the
 * camera (SimLanCamera) answers from the camera's.
 */
package stubs.camera;

import com.sun.jna.Library;
import com.sun.jna.Native;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class SimLan implements AutoCloseable {
	public interface LibC extends Library {
		LibC C = Native.load("c", LibC.class);

		int open(String path, int flags);

		int setns(int fd, int nstype);

		int close(int fd);
	}

	private static final int CLONE_NEWNET = 0x40000000;
	private final long pid = ProcessHandle.current().pid();
	private final String appNs = "esee_app_" + pid, camNs = "esee_cam_" + pid;
	private SimLanCamera camera;

	public SimLan() throws Exception {
		String[][] sides = { { appNs, "esa" + pid, "198.18.0.1/30" }, { camNs, "esc" + pid, "198.18.0.2/30" } };
		for (String[] s : sides) run("ip", "netns", "add", s[0]);
		run("ip", "link", "add", sides[0][1], "netns", appNs, "type", "veth", "peer", "name", sides[1][1], "netns", camNs);
		for (String[] s : sides) {
			run("ip", "-n", s[0], "addr", "add", s[2], "dev", s[1]);
			run("ip", "-n", s[0], "link", "set", s[1], "up");
			run("ip", "-n", s[0], "route", "add", "224.0.0.0/4", "dev", s[1]);
		}
	}

	private static void run(String... cmd) throws Exception {
		if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) {
			throw new IOException("failed: " + String.join(" ", cmd));
		}
	}

	private <T> T in(String ns, Callable<T> job) throws Exception {
		int home = LibC.C.open("/proc/thread-self/ns/net", 0);
		int fd = LibC.C.open("/var/run/netns/" + ns, 0);
		try {
			if (LibC.C.setns(fd, CLONE_NEWNET) != 0) throw new IOException("setns " + ns);
			return job.call();
		} finally {
			LibC.C.setns(home, CLONE_NEWNET);
			LibC.C.close(fd);
			LibC.C.close(home);
		}
	}

	/** Starts camera {@code deviceId} answering on multicast {@code group}:{@code port}. */
	public void startCamera(String deviceId, String group, int port) throws Exception {
		camera = in(camNs, () -> new SimLanCamera(deviceId, group, port));
		camera.start();
	}

	/** Runs {@code job} on this thread inside the app's namespace. */
	public void inApp(Runnable job) throws Exception {
		in(appNs, () -> {
			job.run();
			return null;
		});
	}

	@Override
	public void close() throws Exception {
		if (camera != null) camera.close();
		run("ip", "netns", "del", appNs);
		run("ip", "netns", "del", camNs);
	}
}

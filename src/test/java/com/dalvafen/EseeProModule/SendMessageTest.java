package com.dalvafen.EseeProModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.jna.Library;
import com.sun.jna.Native;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.camera.SimLanCamera;

/**
 * SendMessage between two network namespaces this test makes (it runs as root), joined by a veth
 * pair and nothing else, so no packet can leave the machine: the module's thread is started from the
 * app's namespace, the camera stand-in answers from the camera's.
 */
@RunWith(RobolectricTestRunner.class)
public class SendMessageTest {
	public interface LibC extends Library {
		LibC C = Native.load("c", LibC.class);
		int open(String path, int flags);
		int setns(int fd, int nstype);
		int close(int fd);
	}

	private static final int CLONE_NEWNET = 0x40000000;
	private static final String GROUP = "239.255.42.99";
	private static final int PORT = 10008;
	private final long pid = ProcessHandle.current().pid();
	private final String appNs = "esee_app_" + pid, camNs = "esee_cam_" + pid;

	private static int run(String... cmd) throws Exception {
		return new ProcessBuilder(cmd).inheritIO().start().waitFor();
	}

	private static void enter(String ns) {
		int fd = LibC.C.open("/var/run/netns/" + ns, 0);
		assertEquals(0, LibC.C.setns(fd, CLONE_NEWNET));
		LibC.C.close(fd);
	}

	@Before
	public void makeNamespaces() throws Exception {
		String[][] sides = { { appNs, "esa" + pid, "198.18.0.1/30" }, { camNs, "esc" + pid, "198.18.0.2/30" } };
		for (String[] s : sides) assertEquals(0, run("ip", "netns", "add", s[0]));
		assertEquals(0, run("ip", "link", "add", sides[0][1], "netns", appNs, "type", "veth", "peer", "name", sides[1][1], "netns", camNs));
		for (String[] s : sides) {
			assertEquals(0, run("ip", "-n", s[0], "addr", "add", s[2], "dev", s[1]));
			assertEquals(0, run("ip", "-n", s[0], "link", "set", s[1], "up"));
			assertEquals(0, run("ip", "-n", s[0], "route", "add", "224.0.0.0/4", "dev", s[1]));
		}
	}

	@After
	public void removeNamespaces() throws Exception {
		run("ip", "netns", "del", appNs);
		run("ip", "netns", "del", camNs);
	}

	@Test
	public void sendMessageFiresTheFirstAnswer() throws Exception {
		Robolectric.buildActivity(com.talrebex.cda3.Activity.class).setup();
		EseeProModuleModule module = new EseeProModuleModule();
		BlockingQueue<Object> events = new ArrayBlockingQueue<Object>(4);
		module.addEventListener("SendMessage", events::add);
		int homeFd = LibC.C.open("/proc/thread-self/ns/net", 0);
		SimLanCamera camera;
		try {
			enter(camNs);
			camera = new SimLanCamera("100000001", GROUP, PORT);
			camera.start();
			enter(appNs);
			module.SendMessage(new Object[] { new Object[] { "SEARCH", GROUP, String.valueOf(PORT) } });
		} finally {
			assertEquals(0, LibC.C.setns(homeFd, CLONE_NEWNET));
			LibC.C.close(homeFd);
		}
		Object event = events.poll(5, TimeUnit.SECONDS);
		camera.close();
		assertTrue(event instanceof Map);
		assertEquals("100000001", ((Map<?, ?>) event).get("data"));
	}
}

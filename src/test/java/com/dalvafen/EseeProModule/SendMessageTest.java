package com.dalvafen.EseeProModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.camera.SimLan;

/**
 * SendMessage on a network of two namespaces that SimLan makes (the test runs as root), so no
 * packet can leave the machine: the module's thread starts in the app's namespace, the camera
 * stand-in answers from its own.
 */
@RunWith(RobolectricTestRunner.class)
public class SendMessageTest {
	@Test
	public void sendMessageFiresTheFirstAnswer() throws Exception {
		Robolectric.buildActivity(com.talrebex.cda3.Activity.class).setup();
		EseeProModuleModule module = new EseeProModuleModule();
		// With capacity 4, a fifth event would make add throw inside the listener.
		BlockingQueue<Object> events = new ArrayBlockingQueue<Object>(4);
		module.addEventListener("SendMessage", events::add);
		try (SimLan lan = new SimLan()) {
			// The camera listens on the same group and port the message is sent to. The call
			// passes the port as a string.
			lan.startCamera("100000001", "239.255.42.99", 10008);
			// The module's thread must start inside the app's namespace to reach the camera's.
			lan.inApp(() -> module.SendMessage(new Object[] { new Object[] { "SEARCH", "239.255.42.99", "10008" } }));
			// A timeout gives null, which fails the instanceof check.
			Object event = events.poll(5, TimeUnit.SECONDS);
			assertTrue(event instanceof Map);
			assertEquals("100000001", ((Map<?, ?>) event).get("data"));
		}
	}
}

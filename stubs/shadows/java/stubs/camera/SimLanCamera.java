/*
 * Stand-in for a camera on the local network that answers the app's multicast search: it joins
 * the group on the port and answers every datagram, to its sender, with its device id (a device of
 * stubs/devices.properties, SimDevices). Its socket lives in the network namespace of the thread
 * that starts it.
 */
package stubs.camera;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public final class SimLanCamera implements Runnable {
	private final MulticastSocket socket;
	private final byte[] answer;

	public SimLanCamera(String deviceId, String group, int port) throws IOException {
		answer = SimDevices.find(deviceId).id.getBytes("US-ASCII");
		socket = new MulticastSocket(port);
		socket.joinGroup(InetAddress.getByName(group));
	}

	public void start() {
		new Thread(this, "SimLanCamera").start();
	}

	public void close() {
		socket.close();
	}

	@Override
	public void run() {
		byte[] buf = new byte[2048];
		try {
			while (true) {
				DatagramPacket in = new DatagramPacket(buf, buf.length);
				socket.receive(in);
				socket.send(new DatagramPacket(answer, answer.length, in.getSocketAddress()));
			}
		} catch (IOException closed) {
			// closed: the camera is off
		}
	}
}

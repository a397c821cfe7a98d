/*
 * Stand-in for the camera SDK's live video natives of com.nordatra.video.videoconnect (the maker's
 * libeseevideo): connections to the cameras of SimDevices by device id or IP address; an opened
 * connection makes H.264 frames with SimH264, decodes them with jcodec and uploads the newest one
 * into a GL texture that it hands over with videoconnect.PresentTexture; a connection that fails
 * answers with videoconnect.PresentMsg; open connections give 8 kHz 16-bit mono PCM (a tone per
 * device); PTZ commands and bitrate switches are kept per connection for reading.
 * The arguments are read as their callers in com.nordatra.video pass them.
 */
package stubs.camera;

import android.opengl.GLES20;

import com.nordatra.video.videoconnect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

public final class SimLiveVideo {
	/** PresentMsg types: connect failed (no such device), timed out (nothing at that address), wrong login. */
	public static final int ERR_FAIL = 1, ERR_TIMEOUT = 2, ERR_PASSWORD = 3;
	private static final int WIDTH = 160, HEIGHT = 128, FRAME_MS = 40, AUDIO_MS = 20, RATE = 8000;

	/** One connection made by ConnectVideo or ConnectVideoByIp. */
	public static final class Connection {
		final videoconnect owner;
		final String address, user, password, verify;
		final boolean byIp;
		final int channel;
		/** Stream in use: 1 SD (sub stream), 0 HD (main stream). */
		public volatile int stream;
		/** PTZ commands received: {command, start (1) or stop (0)}. */
		public final List<int[]> ptz = new ArrayList<int[]>();
		SimDevices.Device device;
		boolean open;
		SimH264 video;
		H264Decoder decoder;
		int texture;
		long frameAt, audioAt, sample;

		Connection(videoconnect owner, String address, String user, String password, String verify, boolean byIp,
				int channel, int stream) {
			this.owner = owner;
			this.address = address;
			this.user = user;
			this.password = password;
			this.verify = verify;
			this.byIp = byIp;
			this.channel = channel;
			this.stream = stream;
		}
	}

	private static final Map<Integer, Connection> connections = new ConcurrentHashMap<Integer, Connection>();
	private static final AtomicInteger handles = new AtomicInteger();

	private SimLiveVideo() {
	}

	/** The connection of this handle, or null. */
	public static Connection connection(int handle) {
		return connections.get(handle);
	}

	public static int initSDK(videoconnect owner) {
		return 0;
	}

	/** ConnectVideo(id, user, password, verify, channel, stream): a handle; the device answers on OpenVideo. */
	public static int connect(videoconnect owner, String id, String user, String password, String verify,
			int channel, int stream) {
		return add(new Connection(owner, id, user, password, verify, false, channel, stream));
	}

	/** ConnectVideoByIp(address, user, password, port, channel, stream). */
	public static int connectByIp(videoconnect owner, String address, String user, String password, int port,
			int channel, int stream) {
		return add(new Connection(owner, address, user, password, null, true, channel, stream));
	}

	private static int add(Connection c) {
		int handle = handles.incrementAndGet();
		connections.put(handle, c);
		return handle;
	}

	public static int disconnect(int handle) {
		return connections.remove(handle) != null ? 0 : -1;
	}

	/** Reaches and logs in to the device, then streams; a failure goes to PresentMsg. */
	public static int open(int handle) {
		Connection c = connections.get(handle);
		if (c == null) {
			return -1;
		}
		int error = 0;
		synchronized (c) {
			SimDevices.Device d = SimDevices.find(c.address);
			if (d == null) {
				error = c.byIp ? ERR_TIMEOUT : ERR_FAIL;
			} else if (c.verify != null && !c.verify.isEmpty() ? SimDevices.findByVerify(c.address, c.verify) == null
					: !d.login(c.user, c.password)) {
				error = ERR_PASSWORD;
			} else {
				c.device = d;
				c.open = true;
				c.audioAt = System.currentTimeMillis();
			}
		}
		if (error != 0) {
			c.owner.PresentMsg(handle, 0, error);
			return -1;
		}
		return 0;
	}

	public static int stop(int handle) {
		Connection c = connections.get(handle);
		if (c == null) {
			return -1;
		}
		synchronized (c) {
			c.open = false;
		}
		return 0;
	}

	/**
	 * On the GL thread: puts the newest frame (one per 40 ms) into the connection's texture and
	 * hands that to PresentTexture. Returns the texture, or 0 without a new frame.
	 */
	public static int getTexture(int handle) {
		Connection c = connections.get(handle);
		if (c == null) {
			return 0;
		}
		synchronized (c) {
			long now = System.currentTimeMillis();
			if (!c.open || now - c.frameAt < FRAME_MS) {
				return 0;
			}
			c.frameAt = now;
			if (c.video == null) {
				c.video = new SimH264(c.device.id, c.channel, c.stream, WIDTH, HEIGHT);
				c.decoder = new H264Decoder();
			}
			Picture yuv = c.decoder.decodeFrame(ByteBuffer.wrap(c.video.next()),
					Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420J).getData());
			Picture rgb = Picture.create(yuv.getWidth(), yuv.getHeight(), ColorSpace.RGB);
			ColorUtil.getTransform(yuv.getColor(), ColorSpace.RGB).transform(yuv, rgb);
			byte[] pixels = rgb.getPlaneData(0);
			ByteBuffer upload = ByteBuffer.allocateDirect(pixels.length).order(ByteOrder.nativeOrder());
			for (byte b : pixels) {
				upload.put((byte) (b + 128));
			}
			upload.position(0);
			if (c.texture == 0) {
				int[] t = new int[1];
				GLES20.glGenTextures(1, t, 0);
				c.texture = t[0];
			}
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, c.texture);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, rgb.getWidth(), rgb.getHeight(), 0,
					GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, upload);
		}
		c.owner.PresentTexture(handle, c.texture);
		return c.texture;
	}

	/** The texture stays the connection's until the next frame is put into it. */
	public static int releaseTexture(int handle) {
		return connections.containsKey(handle) ? 0 : -1;
	}

	/** The PCM that played since the last call (at most 20 ms of it), or null when closed or too soon. */
	public static byte[] getAudioBuffer(int handle) {
		Connection c = connections.get(handle);
		if (c == null) {
			return null;
		}
		synchronized (c) {
			long now = System.currentTimeMillis();
			if (!c.open || now - c.audioAt < AUDIO_MS) {
				return null;
			}
			c.audioAt += AUDIO_MS;
			double hz = 300 + Math.floorMod(c.device.id.hashCode(), 500);
			byte[] pcm = new byte[RATE * AUDIO_MS / 1000 * 2];
			for (int i = 0; i < pcm.length; i += 2, c.sample++) {
				short s = (short) (8000 * Math.sin(2 * Math.PI * hz * c.sample / RATE));
				pcm[i] = (byte) s;
				pcm[i + 1] = (byte) (s >> 8);
			}
			return pcm;
		}
	}

	/** SwitchBitrate(handle, stream): the device streams the other picture from the next frame. */
	public static int switchBitrate(int handle, int stream) {
		Connection c = connections.get(handle);
		if (c == null) {
			return -1;
		}
		synchronized (c) {
			c.stream = stream;
			c.video = null;
		}
		return 0;
	}

	/** ptzCtrl(handle, command, start): kept for the connection of the handle. */
	public static int ptzCtrl(int handle, int command, int start) {
		Connection c = connections.get(handle);
		if (c == null || !c.open) {
			return -1;
		}
		synchronized (c.ptz) {
			c.ptz.add(new int[] { command, start });
		}
		return 0;
	}
}

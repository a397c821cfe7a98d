/*
 * Stand-in for a camera's video encoder: makes H.264 Annex-B frames (jcodec) from a generated
 * picture whose colour depends on the device, channel and stream, with a bar that moves frame by
 * frame. Key frames carry SPS and PPS before the IDR slice.
 */
package stubs.camera;

import java.nio.ByteBuffer;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

public final class SimH264 {
	public static final int KEY_INTERVAL = 10;

	private final H264Encoder encoder = H264Encoder.createH264Encoder();
	private final int width;
	private final int height;
	private final int y;
	private final int u;
	private final int v;
	private int index;

	/** A stream of {@code width} x {@code height} pictures (multiples of 16) for this source. */
	public SimH264(String deviceId, int channel, int stream, int width, int height) {
		this.width = width;
		this.height = height;
		int seed = (deviceId + "/" + channel + "/" + stream).hashCode();
		y = -60 + Math.floorMod(seed, 120);
		u = -100 + Math.floorMod(seed >> 8, 200);
		v = -100 + Math.floorMod(seed >> 16, 200);
		encoder.setKeyInterval(KEY_INTERVAL);
	}

	public int width() {
		return width;
	}

	public int height() {
		return height;
	}

	/** True when the next frame that {@link #next()} makes is a key frame. */
	public boolean nextIsKey() {
		return index % KEY_INTERVAL == 0;
	}

	/** The next frame, Annex-B. */
	public synchronized byte[] next() {
		Picture pic = Picture.create(width, height, ColorSpace.YUV420J);
		byte[][] planes = pic.getData();
		java.util.Arrays.fill(planes[0], (byte) y);
		java.util.Arrays.fill(planes[1], (byte) u);
		java.util.Arrays.fill(planes[2], (byte) v);
		int bar = (index * 8) % width;
		for (int row = 0; row < height; row++) {
			for (int col = bar; col < Math.min(bar + 8, width); col++) {
				planes[0][row * width + col] = 127;
			}
		}
		ByteBuffer out = ByteBuffer.allocate(width * height * 3);
		ByteBuffer frame = encoder.encodeFrame(pic, out).getData();
		index++;
		byte[] bytes = new byte[frame.remaining()];
		frame.get(bytes);
		return bytes;
	}
}

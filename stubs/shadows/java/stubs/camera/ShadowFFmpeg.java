/*
 * Stand-in for the native video decoder of com.valrilia.sdk.FFmpeg: decodes H.264 Annex-B frames
 * with jcodec and hands back RGB_565 pixels (width*height*2 bytes), or null when the frame cannot
 * be decoded to the size the decoder was set up with.
 */
package stubs.camera;

import com.valrilia.sdk.FFmpeg;

import java.nio.ByteBuffer;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FFmpeg.class)
public class ShadowFFmpeg {
	private H264Decoder decoder;
	private int width;
	private int height;

	@Implementation
	protected int avRegisterAll() {
		return 0;
	}

	@Implementation
	protected int CreateVideoDecoder() {
		decoder = new H264Decoder();
		return 1;
	}

	@Implementation
	protected int VideoDecoderInit(int handle, int width, int height) {
		this.width = width;
		this.height = height;
		return 0;
	}

	@Implementation
	protected byte[] VideoDecoderDecode(int handle, byte[] data, int len) {
		Picture yuv;
		try {
			yuv = decoder.decodeFrame(ByteBuffer.wrap(data, 0, len),
					Picture.create(width, height, ColorSpace.YUV420J).getData());
		} catch (RuntimeException e) {
			return null;
		}
		if (yuv == null || yuv.getCroppedWidth() != width || yuv.getCroppedHeight() != height) {
			return null;
		}
		Picture rgb = Picture.create(width, height, ColorSpace.RGB);
		ColorUtil.getTransform(yuv.getColor(), ColorSpace.RGB).transform(yuv, rgb);
		byte[] in = rgb.getPlaneData(0);
		byte[] out = new byte[width * height * 2];
		for (int i = 0; i < width * height; i++) {
			int r = in[3 * i] + 128, g = in[3 * i + 1] + 128, b = in[3 * i + 2] + 128;
			int px = (r >> 3) << 11 | (g >> 2) << 5 | b >> 3;
			out[2 * i] = (byte) px;
			out[2 * i + 1] = (byte) (px >> 8);
		}
		return out;
	}

	@Implementation
	protected int VideoDeocderRelease(int handle) {
		decoder = null;
		return 0;
	}
}

/*
 * Stand-in for the platform's media framework behind android.media.MediaMetadataRetriever, which
 * ThumbnailUtils.createVideoThumbnail asks for a video's size, length and a frame: reads the MP4
 * with jcodec and decodes the frame near the asked time into a Bitmap.
 */
package stubs.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(MediaMetadataRetriever.class)
public class ShadowVideoFrameRetriever {
	private File file;

	@Implementation
	protected void setDataSource(String path) {
		file = new File(path);
		if (!file.isFile()) {
			throw new IllegalArgumentException("no file " + path);
		}
	}

	@Implementation
	protected byte[] getEmbeddedPicture() {
		return null;
	}

	@Implementation
	protected String extractMetadata(int key) {
		try (SeekableByteChannel ch = NIOUtils.readableChannel(file)) {
			FrameGrab grab = FrameGrab.createFrameGrab(ch);
			switch (key) {
			case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
				return String.valueOf(grab.getMediaInfo().getDim().getWidth());
			case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
				return String.valueOf(grab.getMediaInfo().getDim().getHeight());
			case MediaMetadataRetriever.METADATA_KEY_DURATION:
				return String.valueOf((long) (grab.getVideoTrack().getMeta().getTotalDuration() * 1000));
			case MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO:
				// Always "yes", even for a file with no video track, where Android gives null.
				return "yes";
			}
			// Every other key gives null here, while Android reads many of them from the file.
			return null;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation
	protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
		try (SeekableByteChannel ch = NIOUtils.readableChannel(file)) {
			// Seeks to the key frame at or before the time, as OPTION_PREVIOUS_SYNC/CLOSEST_SYNC do.
			Picture pic = FrameGrab.createFrameGrab(ch).seekToSecondSloppy(timeUs / 1e6).getNativeFrame();
			Picture rgb = Picture.create(pic.getWidth(), pic.getHeight(), ColorSpace.RGB);
			ColorUtil.getTransform(pic.getColor(), ColorSpace.RGB).transform(pic, rgb);
			byte[] data = rgb.getPlaneData(0);
			int[] argb = new int[pic.getWidth() * pic.getHeight()];
			for (int i = 0; i < argb.length; i++) {
				argb[i] = 0xff000000 | (data[3 * i] + 128) << 16 | (data[3 * i + 1] + 128) << 8 | (data[3 * i + 2] + 128);
			}
			return Bitmap.createBitmap(argb, pic.getWidth(), pic.getHeight(), Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation
	protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight,
			MediaMetadataRetriever.BitmapParams params) {
		Bitmap frame = getFrameAtTime(timeUs, option, params);
		// Fits the frame inside dstWidth x dstHeight, keeping its shape and never enlarging it.
		float scale = Math.min(1f, Math.min((float) dstWidth / frame.getWidth(), (float) dstHeight / frame.getHeight()));
		return Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * scale), Math.round(frame.getHeight() * scale), true);
	}
}

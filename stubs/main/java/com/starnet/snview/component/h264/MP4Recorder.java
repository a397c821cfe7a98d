/*
 * Stand-in for starnet's MP4Recorder native library (not served): packs H.264 Annex-B frames
 * into an MP4 file with jcodec's muxer. Handles are numbers of open files; 0 means failure.
 */
package com.starnet.snview.component.h264;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

public class MP4Recorder {
	private static final Map<Long, Recording> files = new HashMap<Long, Recording>();
	private static long next = 1;

	private static class Recording {
		FileChannelWrapper channel;
		MP4Muxer muxer;
		MuxerTrack track;
		int fps;
		long frames;
		boolean keySeen;
	}

	/** Opens an MP4 for a width x height H.264 stream of the given profile, compatibility and level. */
	public static synchronized long createRecordFile(String path, int width, int height, int fps,
			byte profile, byte compat, byte level) {
		try {
			Recording r = new Recording();
			r.channel = NIOUtils.writableChannel(new File(path));
			r.muxer = MP4Muxer.createMP4MuxerToChannel(r.channel);
			r.track = r.muxer.addVideoTrack(Codec.H264,
					VideoCodecMeta.createSimpleVideoCodecMeta(new Size(width, height), ColorSpace.YUV420J));
			r.fps = fps;
			files.put(next, r);
			return next++;
		} catch (IOException e) {
			return 0;
		}
	}

	/** Adds one Annex-B frame stamped in milliseconds; frames before the first key frame are dropped. */
	public static synchronized int packVideo(long handle, byte[] data, int len, int timestamp) {
		Recording r = files.get(handle);
		ByteBuffer frame = ByteBuffer.wrap(data, 0, len);
		boolean key = H264Utils.isByteBufferIDRSlice(frame.duplicate());
		if (r == null || !(r.keySeen |= key)) {
			return -1;
		}
		try {
			r.track.addFrame(Packet.createPacket(frame, timestamp, 1000, 1000 / r.fps, r.frames++,
					key ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	/** Writes the MP4 header and closes the file. */
	public static synchronized int closeRecordFile(long handle) {
		Recording r = files.remove(handle);
		if (r == null) {
			return -1;
		}
		try {
			r.muxer.finish();
			r.channel.close();
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}
}

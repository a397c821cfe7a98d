package com.nordatra.video;

import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the PCM audio of a video stream through a streaming AudioTrack.
 */
public class VideoAudioTrack {
	private final int mRate;
	private final int mChannelConfig;
	private final int mEncoding;
	private AudioTrack mAudioTrack;

	public VideoAudioTrack(int rate, int channelConfig, int encoding) {
		mRate = rate;
		mChannelConfig = channelConfig;
		mEncoding = encoding;
	}

	/** Sets up a new track; after release() it is called again before play(). */
	public void init() {
		// A second init releases the earlier track first.
		if (mAudioTrack != null) {
			release();
		}
		int minBufSize = AudioTrack.getMinBufferSize(mRate, mChannelConfig, mEncoding);
		// A negative error code from getMinBufferSize is raised to 1024, then doubled for slack,
		// e.g. 3528 becomes 7056 bytes.
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mRate, mChannelConfig, mEncoding,
				Math.max(minBufSize, 1024) * 2, AudioTrack.MODE_STREAM);
	}

	public void play() {
		if (mAudioTrack != null) {
			mAudioTrack.play();
		}
	}

	public void playAudioTrack(byte[] data, int offset, int length) {
		if (mAudioTrack != null && data != null && length > 0) {
			mAudioTrack.write(data, offset, length);
		}
	}

	public void stop() {
		// A track that failed to initialize throws IllegalStateException on stop().
		if (mAudioTrack != null && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
			mAudioTrack.stop();
		}
	}

	public void release() {
		if (mAudioTrack != null) {
			mAudioTrack.release();
			// Until init runs again, every method is a no-op.
			mAudioTrack = null;
		}
	}
}

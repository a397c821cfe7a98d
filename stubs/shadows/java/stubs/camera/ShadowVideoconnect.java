/*
 * Stand-in for the camera SDK's native library behind com.nordatra.video.videoconnect: a Robolectric
 * shadow whose natives hand on to the SDK stand-ins (SimLiveVideo: connect, video, texture, audio,
 * bitrate, PTZ).
 */
package stubs.camera;

import com.nordatra.video.videoconnect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(videoconnect.class)
public class ShadowVideoconnect {
	@RealObject
	private videoconnect real;

	@Implementation
	protected int InitSDK() {
		return SimLiveVideo.initSDK(real);
	}

	@Implementation
	protected int ConnectVideo(String id, String user, String password, String verify, int channel, int stream) {
		return SimLiveVideo.connect(real, id, user, password, verify, channel, stream);
	}

	@Implementation
	protected int ConnectVideoByIp(String ip, String user, String password, int port, int channel, int stream) {
		return SimLiveVideo.connectByIp(real, ip, user, password, port, channel, stream);
	}

	@Implementation
	protected int DisconnectVideo(int handle) {
		return SimLiveVideo.disconnect(handle);
	}

	@Implementation
	protected int OpenVideo(int handle) {
		return SimLiveVideo.open(handle);
	}

	@Implementation
	protected int StopVideo(int handle) {
		return SimLiveVideo.stop(handle);
	}

	@Implementation
	protected int GetTexture(int handle) {
		return SimLiveVideo.getTexture(handle);
	}

	@Implementation
	protected int ReleaseTexture(int handle) {
		return SimLiveVideo.releaseTexture(handle);
	}

	@Implementation
	protected byte[] GetAudioBuffer(int handle) {
		return SimLiveVideo.getAudioBuffer(handle);
	}

	@Implementation
	protected int SwitchBitrate(int handle, int stream) {
		return SimLiveVideo.switchBitrate(handle, stream);
	}

	@Implementation
	protected int ptzCtrl(int handle, int command, int start) {
		return SimLiveVideo.ptzCtrl(handle, command, start);
	}
}

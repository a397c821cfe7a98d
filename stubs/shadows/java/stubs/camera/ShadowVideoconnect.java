/*
 * Stand-in for the camera SDK's native library behind com.nordatra.video.videoconnect: a Robolectric
 * shadow whose natives hand on to the SDK stand-ins (SimLiveVideo: connect, video, texture, audio,
 * bitrate, PTZ; SimPlayback: p2p connect and login, record search, playback).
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

	@Implementation
	protected int createp2phandle() {
		return SimPlayback.createp2phandle();
	}

	@Implementation
	protected int connectdevice3(int ctrl, String user, String password, int type) {
		return SimPlayback.connectdevice3(ctrl, user, password, type);
	}

	@Implementation
	protected int connectEseeDevice2(int type, String id, String address) {
		return SimPlayback.connectEseeDevice2(type, id, address);
	}

	@Implementation
	protected int loginDevice(String username, String password, int channel_id) {
		return SimPlayback.loginDevice(username, password, channel_id);
	}

	@Implementation
	protected void closeConnect(int type) {
		SimPlayback.closeConnect(type);
	}

	@Implementation
	protected int findFileTaskStart(int chid, char[] devName, int findType, long startTime, long endTime, int retries) {
		return SimPlayback.findFileTaskStart(chid, devName, findType, startTime, endTime, retries);
	}

	@Implementation
	protected int findFileCount(int chid) {
		return SimPlayback.findFileCount(chid);
	}

	@Implementation
	protected Object findFileNext(int chid) {
		return SimPlayback.findFileNext(chid);
	}

	@Implementation
	protected int findFileTaskClose(int taskHandle) {
		return SimPlayback.findFileTaskClose(taskHandle);
	}

	@Implementation
	protected int playbackStart(int chid, char[] userData, int tag, long startTime, long endTime, int retries) {
		return SimPlayback.playbackStart(real, chid, userData, tag, startTime, endTime, retries);
	}

	@Implementation
	protected int playbackPause(int chid) {
		return SimPlayback.playbackPause(chid);
	}

	@Implementation
	protected int playbackContinue(int chid) {
		return SimPlayback.playbackContinue(chid);
	}

	@Implementation
	protected int playbackStop(int chid) {
		return SimPlayback.playbackStop(chid);
	}
}

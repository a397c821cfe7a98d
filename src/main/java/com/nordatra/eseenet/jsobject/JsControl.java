/*
 * Collects the actions a live-video page can trigger: pan/tilt moves, snapshots, MP4 recording,
 * opening playback, and creating or cancelling shares. Callers first store the stream handle,
 * channel, login values and the list of video windows through the setters; capture, record and
 * window switching all index that list at SelectTarget. Recording state is held in boolIsRecorder
 * and fileHandler and shared by recordvideo and stopRecord, which also hand the handles to the
 * Mp4Pack singleton. playback is launched with a Bundle built from the stored device, login and
 * channel values.
 */
package com.nordatra.eseenet.jsobject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nordatra.eseenet.activity.PlaybackActivity;
import com.nordatra.eseenet.model.H264IFrameConfig;
import com.nordatra.eseenet.network.Dvr163Api;
import com.nordatra.eseenet.util.Constant;
import com.nordatra.eseenet.util.PrintScreenUtil;
import com.nordatra.eseenet.video.Mp4Pack;
import com.nordatra.eseenet.video.VideoSurfaceView;
import com.nordatra.eseeplugin.login.EseeLive;
import com.nordatra.eseeplugin.utils.MResource;
import com.starnet.snview.component.h264.MP4Recorder;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Bridge object exposed to the web view under the name in JsObject; methods act on the window at
 * SelectTarget and the stream at P2pHandler and ChannelId.
 */
public class JsControl {
	
	//停止云台动作
	public  static final int STOP=29;
	//webview注入的对象
	public static final String JsObject = "eseelive";
	//是否开启调试模式
	private static boolean DEBUG = true;
	//保存当前选中的视频窗口位置,默认是第一个窗口
	private int SelectTarget = 0;
	
	/**
	 * Shared singleton holding the current stream's width, height and SPS bytes, which are read
	 * when a recording file is created.
	 */
	private  H264IFrameConfig mH264 = H264IFrameConfig.instance();
	//视频播放组
	private  ArrayList<VideoSurfaceView> VideoSurfaceViewList;
	private String accessToken;
	private String shareId;
	
	//通道数量
	private int screenCount ;

	private String verify;

	//设备ID
	private String mDeviceId;
	
	private String mUser;
	private String mPwd;
	
	//当前获取的handler
	private int P2pHandler;
	// 选择的直播通道
	private int ChannelId = 0;
	/**
	 * Shared singleton that receives the channel and file handles while recording.
	 */
	private Mp4Pack mp4 = Mp4Pack.instance();
	//是否在录像
	private boolean boolIsRecorder = false;
	
	//录像文件句柄
	private long fileHandler;
	
	private Activity activity;
	public JsControl(Activity a){
		this.activity = a;
	}
	/**
	 * STOP (29) sends action 0 with the stop flag; any other value is passed through unchanged as
	 * the action, with the start flag.
	 */
	public void ctrlptz(int paction){
		//开启停止
		switch (paction) {
		case JsControl.STOP:
			EseeLive.instance().panControl(P2pHandler, ChannelId, 0, Constant.bStop, 7, 0);
			break;
		//开启
		default:
			EseeLive.instance().panControl(P2pHandler, ChannelId, paction, Constant.bStart, 7, 0);
			break;
		}
	};
	public void captureimage(){
		// Throws if setVideoSurfaceView was not called or SelectTarget is outside the list.
		VideoSurfaceView v = VideoSurfaceViewList.get(SelectTarget);
		if(v.getIsPlayer()){
			// Only tried while the window is playing; otherwise nothing happens and no toast is
			// shown.
			boolean isSuccess = v.screen();
			if(isSuccess){
				Toast.makeText(activity, MResource.getIdByName(activity, "string", "live_capture_success"), Toast.LENGTH_SHORT).show();
			}
			else{
				Toast.makeText(activity, MResource.getIdByName(activity, "string", "live_capture_fail"), Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Works as a toggle: the first call starts recording the selected window, and the next call
	 * stops it.
	 */
	public void recordvideo(){
		VideoSurfaceView v = VideoSurfaceViewList.get(SelectTarget);
		if(!boolIsRecorder){
			if (v.getIsPlayer()){
				Log.d("JsControl","start mp4Recorder"); 
				// Needs the SPS already captured with at least four bytes, since indexes 1 to 3
				// are read; the other values come from the current stream's size.
				fileHandler = MP4Recorder.createRecordFile(
						PrintScreenUtil.mp4Filename(),
						mH264.getWidth(),
						mH264.getHeight(),
						25,
						mH264.getSps()[1],
						mH264.getSps()[2],
						mH264.getSps()[3]);
				// A zero handle means the file could not be created, so no recording state is set.
				if(fileHandler != 0){
					v.setIsRecord(true);
					Toast.makeText(activity,MResource.getIdByName(activity, "string", "live_record_start"),Toast.LENGTH_SHORT).show();
					boolIsRecorder = true;
					//设置录像背景,所有有窗口都要显示背景
					Log.d("recordview","设置背景4");
					// Mp4Pack is given the stream and file handles so it knows which stream to
					// write and where.
					mp4.setMp4RecordChannelHandle(P2pHandler);
					mp4.setMp4RecordHandle(fileHandler);
					//显示开启录像
					mp4.setPip();
				}
				else{
					Toast.makeText(activity,"初始化失败，请重试",Toast.LENGTH_SHORT).show();
				}
				
			}
			else{
		        //视屏没有播放不需要再次开启
				Toast.makeText(activity,MResource.getIdByName(activity, "string", "live_video_not_play"),Toast.LENGTH_SHORT).show();
			}
		}else{
			//开启后再次点击取消录像
			v.setIsRecord(false);
			// The stop branch does not check whether the window is still playing; it always clears
			// state and closes the file.
			boolIsRecorder = false;
			Toast.makeText(activity,MResource.getIdByName(activity, "string", "live_record_end"),Toast.LENGTH_SHORT).show();
			mp4.removePip();
			//关闭录像文件
			MP4Recorder.closeRecordFile(fileHandler);
			
		}
		
	};
	
	/**
	 * 
	 * 关闭录像
	 */
	public void stopRecord(){
		// Runs the same teardown as the stop branch of recordvideo, for callers that must end
		// recording directly.
		VideoSurfaceViewList.get(SelectTarget).setIsRecord(false);
		boolIsRecorder = false;
		mp4.removePip();
		//关闭录像文件
		MP4Recorder.closeRecordFile(fileHandler);
	};
	
	/**
	 * 
	 * 是否在录像中
	 */
	public boolean getIsRecord(){
		return boolIsRecorder;
	};
	/**
	 * 
	 * @Name:openplayback
	 * @Description: 直接直播点击打开回看
	 */
	public void openplayback(){
		char c= (char)ChannelId;
		Log.d("play","msg:"+SelectTarget);
        //开启回看
        char[] channel = new char[] {c};
        //回看页面
    	Intent intent = new Intent(activity, PlaybackActivity.class);
    	// Start is today at 00:00:00 of the current day; milliseconds keep their current value.
    	Calendar calendarStart = Calendar.getInstance();
    	// 回放起始时间为当天零点
    	calendarStart.set(Calendar.HOUR_OF_DAY, 0);
    	calendarStart.set(Calendar.MINUTE, 0);
    	calendarStart.set(Calendar.SECOND, 0);
    	// End is the moment of the call, so playback covers today up to now.
    	Calendar calendarEnd = Calendar.getInstance();

    	Bundle bundle = new Bundle();

    	bundle.putString("user", mUser);
    	bundle.putString("pwd", mPwd);
    	bundle.putCharArray("channel", channel);
    	bundle.putString("deviceId", mDeviceId);
    	// 15 selects all recording types.
    	bundle.putInt("videoType", 15);//TYPE_ALL
    	bundle.putLong("startTime", calendarStart.getTimeInMillis());
    	// 指定回放的回放结束日期和时间
    	bundle.putLong("endTime", calendarEnd.getTimeInMillis());
    	// screenCount and verify are passed along as last set; unset they are 0 and null.
    	bundle.putInt("channelCount", screenCount);
    	bundle.putString("verify", verify);
    	intent.putExtras(bundle);
    	activity.startActivity(intent);
        
		
	}
	/**
	 * 
	 * @Name:doshare
	 * @Description: 共享设备
	 */
	public void doshare(int type,String access_token,String eseeid,int channelid,String shareid){
		   // 0 creates a share for the given device and channel, 1 cancels the share with shareid,
		   // and any other value does nothing; the arguments are used, not the stored fields.
		   switch (type) {
		case 0:
			//执行分享
		    Dvr163Api.instance().createshareRequest(access_token, eseeid,channelid); 
			break;
		case 1:
			Dvr163Api.instance().cancelshareRequest(access_token,shareid);
			break;
		default:
			break;
		}
	};
	
    /**
     * Initializes ShareSDK on each call, then shows the one-key share panel with fixed title and
     * text.
     */
    public void doprivacyshare() {
        ShareSDK.initSDK(activity);
        OnekeyShare oks = new OnekeyShare();  
         //关闭sso授权  
        oks.disableSSOWhenAuthorize();   
         // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用  
        oks.setTitle("本功能咋正在来的路上:|)");  
         // titleUrl是标题的网络链接，仅在人人网和QQ空间使用  
        oks.setTitleUrl("http:www.baidu.com");  
         // text是分享文本，所有平台都需要这个字段  
        oks.setText("功能正在狂奔而来的路上。。。。请等待哦");  
        oks.show(activity);
    };
	
	
	
	public void setP2pHandler(int P2pHandler) {
		this.P2pHandler = P2pHandler;
	}
	public void setChannelId(int ChannelId) {
		this.ChannelId = ChannelId;
	}
	/**
	 * Switching is refused while the current window records, for example if window 0 records,
	 * setSelectTarget(2) is ignored; the new index is not range-checked.
	 */
	public void setSelectTarget(int SelectTarget) {
		// 如果上一个窗口处于录像状态,则禁止外部屏幕切换
		if(!VideoSurfaceViewList.get(this.SelectTarget).getIsRecord()){
			this.SelectTarget = SelectTarget;
		}
	}
	/**
	 * Must run before capture, record or target switching, which all index this list.
	 */
	public void setVideoSurfaceView(ArrayList<VideoSurfaceView> VideoSurfaceViewList) {
		this.VideoSurfaceViewList = VideoSurfaceViewList;
	}
	public String getmDeviceId() {
		return mDeviceId;
	}
	public void setmDeviceId(String mDeviceId) {
		this.mDeviceId = mDeviceId;
	}
	public String getmUser() {
		return mUser;
	}
	public void setmUser(String mUser) {
		this.mUser = mUser;
	}
	public String getmPwd() {
		return mPwd;
	}
	public void setmPwd(String mPwd) {
		this.mPwd = mPwd;
	}
	
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public void setShareId(String shareId) {
		this.shareId = shareId;
	}
	public void setVerify(String verify) {
		this.verify = verify;
	}
	public void setScreenCount(int screenCount) {
		this.screenCount = screenCount;
	}
	


}

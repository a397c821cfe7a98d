/*
 * Shared integer and string constants in separate groups: view IDs in the 0x100000 range, codes
 * for screen-split layouts, two string keys, start/stop flags, indexes for the capture, record,
 * bitrate, share and authorize actions, and pan-tilt-zoom command codes. Values are distinct only
 * inside a group. For example, Capture, bStop, One_Screen and JA_PTZ_CMD_UP are all 0, so a value
 * means something only together with the group it came from.
 */
package com.nordatra.eseenet.util;

public class Constant {

	/**
	 * IDs from 0x100001 to 0x100010 are consecutive and unique within this block, and
	 * RecycleImageView takes 0x100000 just below them, so a new ID needs to avoid that whole range
	 * to stay unique.
	 */
	public static final int PlaybackControlID = 0x100002;// 播放/停止
	public static final int PtzControlID = 0x100001;// ptz控制
	public static final int SetControlID = 0x100003;
	public static final int PtzUpID = 0x100004;//ptz_up
	public static final int PtzLeftID = 0x100005;//ptz_left
	public static final int PtzDownID = 0x100006;//ptz_down
	public static final int PtzRightID = 0x100007;//ptz_right
	public static final int PtzAutoID = 0x100008;//ptz_Auto
	public static final int PtzZoomInID = 0x100009;//Zoom
	public static final int PtzZoomOutID = 0x10000a;
	public static final int PtzHolaInID = 0x10000b;
	public static final int PtzHolaOutID = 0x10000c;
	public static final int PtzFocalInID = 0x10000d;
	public static final int PtzFocalOutID = 0x10000e;
	public static final int CommonBitID = 0x10000f;
	public static final int HighBitID = 0x100010;
	/**
	 * Layout codes run from 0 to 6 in order and are not the number of panes: Four_Screen is 1 and
	 * Sixteen_Screen is 6, so a value here cannot be used as a pane count.
	 */
	public static final int One_Screen = 0x0;//1路屏
	public static final int Four_Screen = 0x01;//4路屏
	public static final int Six_Screen = 0x02;//6路屏
	public static final int Eight_Screen = 0x03;//8路屏
	public static final int Nine_Screen = 0x04;//9路屏
	public static final int Thirteen_Screen = 0x05;//13路屏
	public static final int Sixteen_Screen = 0x06;//16路屏
	
	public static final String KEY_VideoList = "videoList";
	public static final String KEY_VideoInfo = "videoInfo";
	
	public static final int param1 = 7;
	public static final int param2 = 0;
	public static final int RecycleImageView = 0x100000;
	
	/**
	 * Flag pair: 1 for start, 0 for stop.
	 */
	public static final int bStart = 1;
	public static final int bStop = 0;
	/**
	 * Action indexes run from 0 to 4 with no gaps, one per action.
	 */
	public static final int Capture = 0;
	public static final int Record = 1;
	public static final int Bitrate = 2;
	public static final int Share = 3;
	public static final int Authorize = 4;
	/**
	 * 方向控制定义
	 */
	public static final int JA_PTZ_CMD_UP                 =0;   //!< 上;
	public static final int JA_PTZ_CMD_DOWN               =1;   //!< 下;
	public static final int JA_PTZ_CMD_LEFT               =2;   //!< 左;
	public static final int JA_PTZ_CMD_RIGHT              =3;   //!< 右;
	public static final int JA_PTZ_CMD_LEFT_UP            =4;   //!< 左上;
	public static final int JA_PTZ_CMD_RIGHT_UP           =5;   //!< 右上;
	public static final int JA_PTZ_CMD_LEFT_DOWN          =6;   //!< 左下;
	public static final int JA_PTZ_CMD_RIGHT_DOWN         =7;   //!< 右下;
	public static final int JA_PTZ_CMD_AUTOPAN            =8;   //!< 自动;
	public static final int JA_PTZ_CMD_IRIS_OPEN          =9;   //!< 光圈增大;
	public static final int JA_PTZ_CMD_IRIS_CLOSE         =10;   //!< 光圈减少;
	public static final int JA_PTZ_CMD_ZOOM_IN            =11;   //!< 放大
	public static final int JA_PTZ_CMD_ZOOM_OUT           =12;   //!< 缩小
	public static final int JA_PTZ_CMD_FOCUS_FAR          =13;   //!< 聚焦拉远
	public static final int JA_PTZ_CMD_FOCUS_NEAR         =14;   //!< 聚焦拉近
	public static final int JA_PTZ_CMD_STOP               =15;   //!< 停止
	public static final int JA_PTZ_CMD_WIPPER_ON          =16;  //!< 雨刷开
	public static final int JA_PTZ_CMD_WIPPER_OFF         =17;  //!< 雨刷关
	public static final int JA_PTZ_CMD_LIGHT_ON           =18;  //!< 灯光开
	public static final int JA_PTZ_CMD_LIGHT_OFF          =19;  //!< 灯光关
	public static final int JA_PTZ_CMD_POWER_ON           =20;  //!< 电源开
	public static final int JA_PTZ_CMD_POWER_OFF          =21;  //!< 电源关
	public static final int JA_PTZ_CMD_GOTO_PRESET        =22;  //!< 调用预置点
	public static final int JA_PTZ_CMD_SET_PRESET         =23;   //!< 设置预置点
	public static final int JA_PTZ_CMD_CLEAR_PRESET       =24;  //!< 清除预置点
	public static final int JA_PTZ_CMD_TOUR               =25;   //!< 巡航
	public static final int JA_PTZ_AUX               	  =26;   //!< AUX
	/**
	 * Equals the number of codes above it (0 through 26 makes 27); it is a count, not a command.
	 */
	public static final int JA_PTZ_CMD_CNT                =27;  //!< 种类数量

	/**
	 * Lies outside 0..JA_PTZ_CMD_CNT-1, so a range check on a command code rejects it.
	 */
	public static final int JA_PTZ_CMD_NULL               =-1;  //!< 无效指令

}

/*
 * Exposes JavaScript methods that open native screens (device list or demo centre, local media,
 * barcode scanner), make a QR code file, read the Wi-Fi SSID and send one UDP multicast message.
 * Results come back to JavaScript as events fired on the module, and only when a listener for that
 * event name exists. A scan result arrives later through onResult after ScanBarcode starts the
 * scanner for a result. A multicast reply is fired from a worker thread. onAppCreate must run
 * first, because it stores the application that getExternalFilesDir reads and sets up the crash
 * handler.
 */
package com.dalvafen.EseeProModule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.nordatra.eseenet.activity.DemoCentreActivity;
import com.nordatra.eseenet.activity.EseeNetActivity;
import com.nordatra.eseenet.activity.MediaActivity;
import com.nordatra.eseenet.crash.CrashHandler;
import com.nordatra.eseenet.qr.BarCodeActivity;
import com.nordatra.eseenet.qr.EncodingUtil;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.HashMap;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.titanium.TiApplication;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Kroll.module(name = "EseeProModule", id = "com.dalvafen.EseeProModule")
public class EseeProModuleModule extends KrollModule {

	// Standard Debugging variables
	private static final String LCAT = "EseeProModuleModule";
	private static final boolean DBG = TiConfig.LOGD;

	/**
	 * Passed to startActivityForResult in ScanBarcode and checked in onResult, so results from
	 * other activities are ignored.
	 */
	private static final int REQ_CODE_SCAN_BARCODE = 1;
	private Activity activity;
	/**
	 * Static so the static onAppCreate can set it; getExternalFilesDir dereferences it, so it
	 * needs onAppCreate to have run.
	 */
	private static TiApplication m_app;

	public EseeProModuleModule() {
		super();
	}

	@Kroll.onAppCreate
	public static void onAppCreate(TiApplication app) {
		Log.d(LCAT, "inside onAppCreate");
		// put module init code that needs to run when the application is
		// created
		m_app = app;

		// 初始化奔溃调试工具
		Log.d("TiInit", "TiCrashInit");
		// The crash handler is a singleton given the application once at creation.
		CrashHandler mhandler = CrashHandler.getInstance();
		mhandler.init(app);
		
	}

	@Override
	public void onDestroy(Activity activity) {
		Log.d("TiDestroy","destroy this");
		
	}

	public String getExternalFilesDir() {
		File file = m_app.getExternalFilesDir(null);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

	@Kroll.method
	public String example() {
		Log.d(LCAT, "example called");
		return "hello world";
	}

	// 启动画面展示设备列表
	@Kroll.method
	public void ShowVideoList(Object[] array) {
		String userid = "";
		Object[] jsonarray;
		jsonarray = (Object []) array[0];
		Object[] videolist = (Object[]) jsonarray[0]; 
		JSONArray obarray = new JSONArray();
		JSONArray objarray = new JSONArray();
		try {
			// Each device map is copied key by key into a JSONObject, so keys other than these
			// five are dropped.
			for(int i=0;i<videolist.length;i++){	
				HashMap<String,Object> jsonMap=(HashMap<String,Object>)videolist[i];
				JSONObject jsonobject = new JSONObject();
	            jsonobject.put("devid", jsonMap.get("devid"));//设备ID
	            jsonobject.put("user", jsonMap.get("user"));//设备登录用户名
	            jsonobject.put("pwd", jsonMap.get("pwd"));//设备登录密码
	            jsonobject.put("channel", jsonMap.get("channel"));//设备登录端口
	            jsonobject.put("verify", jsonMap.get("verify"));//单一登录验证码
	            obarray.put(jsonobject);
			}
			// Output layout is [[devices], host, title, token, userid] plus an advert object; two
			// devices and userid "" give a five-element array.
			objarray.put(obarray);
			String host = (String) jsonarray[1];
			objarray.put(host);
			String title = (String) jsonarray[2];
			objarray.put(title);
			String token = (String) jsonarray[3];
			objarray.put(token);
			userid = (String) jsonarray[4];
			objarray.put(userid);
			//广告位数组
			if(userid.length() != 0){
				JSONArray adjarray = new JSONArray();
				HashMap<String,Object> advertismap = (HashMap<String,Object>) jsonarray[5];
				JSONObject advertisjson = new JSONObject();
				advertisjson.put("count", advertismap.get("count"));
				Object count = advertismap.get("count");
				// Unboxing the Object requires count to arrive as an Integer; any other type
				// throws ClassCastException, which the JSONException handler does not catch.
				int cou = (int) count;
				// With count 0 no advert object is appended, so the payload keeps five elements
				// and "list" is never read.
				if(cou != 0){
					Object[] advertislist = (Object[]) advertismap.get("list");
					for (int j=0; j<advertislist.length;j++) {
						HashMap<String,Object> advertingmap = (HashMap<String,Object>)advertislist[j];
						JSONObject advertingjson = new JSONObject();
						advertingjson.put("adv_img", advertingmap.get("adv_img"));//广告图片
						advertingjson.put("adv_url", advertingmap.get("adv_url"));//广告URL
						adjarray.put(advertingjson);
					}	
					advertisjson.put("list", adjarray);
					objarray.put(advertisjson);
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String payload = objarray.toString();
		// The payload carries the devices' passwords and the token, so only its size is logged.
		Log.d("EseeProModule", "ShowVideoList: " + obarray.length() + " device(s)");
		
		Bundle bundle = new Bundle();
		Activity activity = TiApplication.getAppRootOrCurrentActivity();
		
		// A non-empty user id opens DemoCentreActivity; otherwise EseeNetActivity opens. Each
		// uses a different bundle key.
		if(userid.length() != 0)
		{
			Intent myintent = new Intent(activity, DemoCentreActivity.class);
			bundle.putString("DemoCentre", payload);
			myintent.putExtras(bundle);
			activity.startActivity(myintent);
		
		}else{
			Intent myintent = new Intent(activity, EseeNetActivity.class);
			bundle.putString("EseeLiveJson", payload);
			myintent.putExtras(bundle);
			activity.startActivity(myintent);
			
		}

	}

	@Kroll.method
	public void ShowLocalImageVideo(Object[] array) {
		Activity activity = TiApplication.getAppRootOrCurrentActivity();
		Intent myintent = new Intent(activity, MediaActivity.class);
		activity.startActivity(myintent);
	}

	// 扫码
	@Kroll.method
	public void ScanBarcode(Object[] array) {
		activity = TiApplication.getAppRootOrCurrentActivity();
		// The scanner's outcome is delivered to onResult with REQ_CODE_SCAN_BARCODE.
		activity.startActivityForResult(new Intent(activity, BarCodeActivity.class), REQ_CODE_SCAN_BARCODE);
	}

	// 扫码结果回调到js
	@Override
	public void onResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// A cancelled scan or a missing "ScanBarcode" listener fires nothing, and the result is
		// not kept.
		if (requestCode == REQ_CODE_SCAN_BARCODE && resultCode == Activity.RESULT_OK && hasListeners("ScanBarcode")) {
			HashMap<String, Object> event = new HashMap<String, Object>();
			event.put("text", data.getStringExtra(BarCodeActivity.QR_BAR_CODE_TEXT));
			fireEvent("ScanBarcode", event);
		}
	}

	// 生成二维码
	@Kroll.method
	public void CreateBarcode(Object[] array) {

		String url = (String) array[0];
		
		Bitmap qrCode = EncodingUtil.createQRCodeImage(url);
		// The file is written even when no "CreateBarcode" listener exists; only the event is
		// skipped.
		String fileName = EncodingUtil.createQRCodeFile(qrCode);
		
		if (hasListeners("CreateBarcode")) {
			HashMap<String, Object> event = new HashMap<String, Object>();
			event.put("file", fileName);
			event.put("format", "QRCode");
			fireEvent("CreateBarcode", event);
		}
	}

	// 获取连接WIFI的SSID
	@Kroll.method
	public String GetSSID(Object[] array) {

		WifiManager wifiManager = (WifiManager) TiApplication.getAppRootOrCurrentActivity().getSystemService(Context.WIFI_SERVICE);
		// Returned unchanged when Wi-Fi is off.
		String result = "NOT FOUND";
		if (wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String ssid = wifiInfo.getSSID();
			// getSSID wraps the name in double quotes, for example "\"home\"" gives "home"; a name
			// that is not quoted is given as it is.
			result = ssid.replaceAll("^\"(.*)\"$", "$1");
			return result;
		} else {
			// WIFI 未开启
			return result;
		}

	}
	
	/**
	 * Set on every SendMessage call and read later by MulticastThread.run, so a newer call
	 * replaces the manager an older thread sees.
	 */
	private WifiManager wifi;
	@Kroll.method
	public void SendMessage(Object[] array) {
		Object[] jsonarray;
		jsonarray = (Object[]) array[0];
		wifi = (WifiManager) TiApplication.getAppRootOrCurrentActivity().getSystemService(Context.WIFI_SERVICE);
		Log.d("组播","启动组播线程");
		// jsonarray holds [message, group address, port as text]; a non-numeric port throws
		// NumberFormatException here, before any thread starts.
		MulticastThread mhandler =  new MulticastThread((String)jsonarray[0],(String)jsonarray[1],Integer.parseInt((String)jsonarray[2]));
		Thread thread = new Thread(mhandler);
		// Sending and the one-second wait run on this new thread, so the JavaScript call returns
		// at once.
		thread.start();
	}
	class MulticastThread implements Runnable {
		private String sendmsg;
		private String intadd;
		private int port;
		MulticastThread(String sd,String ia,int po){
			this.sendmsg = sd;
			this.intadd = ia;
			this.port = po;
		}
		@Override
		public void run() {
			byte[] data = sendmsg.getBytes();
			// Wi-Fi passes multicast packets to the app only while this lock is held.
			WifiManager.MulticastLock lock = wifi.createMulticastLock("EseeNetCordovaPlugin");
			lock.acquire();           
			// Binding to the destination port means replies sent to that port reach this socket;
			// try-with-resources closes it on every exit.
			try (MulticastSocket ms = new MulticastSocket(port)) {
				// In Java, true disables loopback, so this device's own packet is not read back as
				// the reply.
				ms.setLoopbackMode(true);
				InetAddress inetadd = InetAddress.getByName(intadd);
				// Joining the group is required to receive packets addressed to it.
				ms.joinGroup(inetadd);
				DatagramPacket packet = new DatagramPacket(data, data.length, inetadd,port);
				ms.send(packet);
				Log.d("组播","组播包已经发了");
				byte[] bytes = new byte[2048];
				DatagramPacket reply = new DatagramPacket(bytes, bytes.length);
				Log.d("组播","正在接受组播包等待一秒");
				// Without a timeout, receive blocks the thread until some packet arrives; after
				// 1000 ms it throws SocketTimeoutException, an IOException, so no event is fired.
				ms.setSoTimeout(1000);//必须设置否则必死无疑
				// Only the first reply is read; later ones are ignored.
				ms.receive(reply);
				Log.d("组播","接受完组播包");
				StringBuilder builder = new StringBuilder();
				for (int j = 0; j < reply.getLength(); j++) {
					builder.append((char) bytes[j]);
				}
				Log.d("组播","回调到js:"+ builder.toString());
				if (hasListeners("SendMessage")) {
					HashMap<String, Object> event = new HashMap<String, Object>();
					event.put("data", builder.toString());
					// Fired from the worker thread, not the thread that called SendMessage.
					fireEvent("SendMessage", event);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Runs after both success and IOException; other runtime exceptions would skip it and
			// leave the lock held. The socket is closed by then.
			lock.release();

		}
	};
	// Methods
	@Kroll.getProperty
	@Kroll.method
	public String getExampleProp() {
		Log.d(LCAT, "get example property");
		return "hello world";
	}

	@Kroll.setProperty
	@Kroll.method
	public void setExampleProp(String value) {
		Log.d(LCAT, "set example property: " + value);
	}

}

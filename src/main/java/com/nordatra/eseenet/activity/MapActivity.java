/*
 * Shows a Tencent map, waits for the first good location fix, then asks Dvr163Api for nearby
 * businesses and pins each one on the map. startGetLocation asks for updates and shows a progress
 * dialog. onLocationChanged marks and centres the user's position, swaps in a second dialog,
 * starts the query with mHandler as its callback, and stops further updates. mHandler then closes
 * that dialog and adds the markers. The options menu opens the business list, recentres the map or
 * toggles satellite view, and the activity passes its lifecycle calls on to the map view.
 */
package com.nordatra.eseenet.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nordatra.eseenet.network.Dvr163Api;
import com.nordatra.eseenet.network.ServiceBusiness;
import com.nordatra.eseeplugin.utils.MResource;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import java.lang.reflect.Field;
import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class MapActivity extends ActionBarActivity implements
		TencentLocationListener{

	private MapView mapview = null;
	private TencentMap tencentMap;
	/**
	 * Boxed so they stay null until the first fix, which lets the recentre menu item tell that no
	 * position exists yet.
	 */
	private Double mCurrentLat,mCurrentLng;
	private String mCurrentLoc;
	private Marker markerFix;
	/**
	 * Holds only the dialog most recently built by createDialog, since each call replaces it;
	 * later dismiss calls act on that newest one.
	 */
	private Dialog mapDialog;
	private TencentLocationManager locationManager;
	/**
	 * Flipped by the action_settings item each time it is tapped.
	 */
	private boolean mapType = true; // true为系统默认地图
	private ArrayList<ServiceBusiness> dataService;
	/**
	 * The handler uses the looper of the thread that builds the activity, so the callback runs
	 * there. It acts only on what == 10001 with obj as an ArrayList of ServiceBusiness, and it
	 * returns false, so Handler.handleMessage also runs.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 10001) {
				dataService =  (ArrayList<ServiceBusiness>) msg.obj;
				Log.i("ABC", "dataService");
				// Closes the search dialog that onLocationChanged opened.
				mapDialog.dismiss();
				if (dataService.size() != 0)
				{
					for (int i = 0; i < dataService.size(); i++) {
						// Adds one marker per entry, all with the same icon, looked up by resource
						// name on each pass.
						buildMarkerByDatas(MResource.getIdByName(MapActivity.this,"drawable","icon_gcoding"), dataService.get(i));
					}
				}
				else 
					Toast.makeText(MapActivity.this, "附近没有您要的工程商/服务商",Toast.LENGTH_LONG).show();
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this,"layout","activity_map"));
		getOverflowMenu();
		initMapView();
		startGetLocation();
	}
	
	@Override
	protected void onDestroy() {
		// The map view gets each lifecycle call before super, so it pauses, stops and releases
		// with the activity. Updates still asked for when the screen is left before a fix end here.
		locationManager.removeUpdates(this);
		mapview.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mapview.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapview.onResume();
		super.onResume();
	}

	@Override
	protected void onStop() {
		mapview.onStop();
		super.onStop();
	}
	
	public void initMapView(){
		// 初始化地图画面组件
		mapview = (MapView) findViewById(MResource.getIdByName(this,"id","mapview"));
		// 获取地图引擎实例
		tencentMap = mapview.getMap();
	}
	
	public void startGetLocation(){
		// This dialog stays up until the first successful fix, unless the user taps outside it.
		createDialog("正在定位中...").show();
		// 创建定位请求
		TencentLocationRequest request = TencentLocationRequest.create();
		// 设置定位周期(位置监听器回调周期)
		request.setInterval(5000);
		// 允许使用缓存的定位结果
		request.setAllowCache(true);
		// 设置请求级别
		request.setRequestLevel(1);
		locationManager = TencentLocationManager.getInstance(this);
		// The result code is only logged, never checked.
		int error = locationManager.requestLocationUpdates(request, this);
		Log.d("ABC", "error="+error);
	}
	
	@Override
	public void onLocationChanged(TencentLocation tencentLocation, int error,
			String reason) {
		// A failed fix is only logged; the next periodic callback tries again.
		if (error == TencentLocation.ERROR_OK) {
			// 定位成功
			Log.d("ABC",
					"tencentLocation.getAddress()="
							+ tencentLocation.getAddress());
			mCurrentLat = tencentLocation.getLatitude();
			mCurrentLng = tencentLocation.getLongitude();
			mCurrentLoc = tencentLocation.getAddress();
			// The 0.5, 0.5 anchor centres the icon on the fix rather than placing its bottom edge
			// there.
			markerFix = tencentMap.addMarker(new MarkerOptions()
					.position(new LatLng(mCurrentLat, mCurrentLng))
					.title("您的位置：").snippet(mCurrentLoc)
					.anchor(0.5f, 0.5f)
					.icon(BitmapDescriptorFactory
							.fromResource(MResource.getIdByName(MapActivity.this,"drawable","location_marker"))));
			markerFix.showInfoWindow();
			tencentMap.setCenter(new LatLng(mCurrentLat, mCurrentLng));
			// The dialog may already be gone, because a tap outside cancels it.
			if (mapDialog.isShowing()) {
				mapDialog.dismiss();
				mapDialog=null;
			}
			// Replaces mapDialog, so the handler's dismiss closes this search dialog.
			createDialog("开始检索附近工程商...").show();
			Log.i("ABC", "mCurrentLat = " + mCurrentLat);
			Dvr163Api.instance().getDetailInfo(mHandler,new LatLng(mCurrentLat, mCurrentLng), null);
			
			// Removing the listener after the first success gives one fix and one query per visit.
			locationManager.removeUpdates(this);
		} else {
			Log.d("ABC", "定位失败");
		}	
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {
		
	}
	
	// 构建Marker下的InfoWindow
	public void buildMarkerByDatas(int resIcon, ServiceBusiness businessInfo) {
		// The title's lines are joined with \n; setSnippet acts on the returned Marker and sets
		// the same fixed text for every business.
		tencentMap.addMarker( new MarkerOptions()
		.position(new LatLng(businessInfo.getLat(),businessInfo.getLng())).icon(BitmapDescriptorFactory.fromResource(resIcon))
				.title("工程商 :"+businessInfo.getName()+
					   "\n联系人 : "+businessInfo.getContacts()+
					   "\n电   话 :"+businessInfo.getPhone()+
					   "\n地   址 :"+businessInfo.getAddress()))
				.setSnippet("距离");

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(MResource.getIdByName(this,"menu","menu_main"), menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// These are separate ifs, not else-ifs, so every check runs and the item always goes on to
		// super.
		if (id == MResource.getIdByName(this,"id","business")) {
			Intent intent = new Intent();
			intent.setClass(MapActivity.this, BusinessInfoActivity.class);
			startActivity(intent);
		}
		if(id == MResource.getIdByName(this,"id","currentLoc")){
			// 尚未定位成功时没有可居中的位置
			if (mCurrentLat != null && mCurrentLng != null) {
				tencentMap.setCenter(new LatLng(mCurrentLat, mCurrentLng));
			}
		}
		if (id == MResource.getIdByName(this,"id","action_settings")) {
			// On the first tap the flag is true, so satellite view turns on, the flag becomes
			// false and the title reads 普通模式, which is the mode the next tap restores.
			if (mapType) {
				tencentMap.setSatelliteEnabled(true);
				mapType = false;
				item.setTitle("普通模式");
			} else {
				tencentMap.setSatelliteEnabled(false);
				mapType = true;
				item.setTitle("卫星模式");
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	@SuppressWarnings("deprecation")
	private Dialog createDialog(String txt){
		// The style is looked up by name through MResource, as are all resources here.
		mapDialog=new Dialog(this,MResource.getIdByName(this,"style","MapFondService"));
		LinearLayout rootLayout=new LinearLayout(this);
		rootLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER);
		LinearLayout contentLayout=new LinearLayout(this);
		// A height of 70 is in pixels, as is the 55 by 55 size of the progress bar.
		LayoutParams alphaParams=new LayoutParams(LayoutParams.WRAP_CONTENT, 70);
		contentLayout.setLayoutParams(alphaParams);
		// Alpha also fades the spinner and the text, not just the black background.
		contentLayout.setAlpha(0.7f);
		contentLayout.setPadding(15, 10, 10, 15);
		contentLayout.setOrientation(LinearLayout.HORIZONTAL);
		contentLayout.setGravity(Gravity.CENTER);
		contentLayout.setBackgroundColor(Color.BLACK);
		//动画
		ProgressBar jBar = new ProgressBar(this);  
		jBar.setLayoutParams(new LayoutParams(55, 55));
        //文字
		TextView textView=new TextView(this);
		textView.setTextColor(Color.WHITE);
		textView.setText(txt);
		rootLayout.addView(contentLayout);
		contentLayout.addView(jBar);
		contentLayout.addView(textView);
		mapDialog.setContentView(rootLayout);
		// Lets a tap outside close the dialog without ending the location request or the query.
		mapDialog.setCanceledOnTouchOutside(true);
		return mapDialog;
	}
	
	/**
	 * Sets ViewConfiguration's static sHasPermanentMenuKey to false through reflection, so the
	 * action bar shows an overflow button even on devices with a hardware menu key. Any reflection
	 * error is printed and ignored, and the menu then keeps its default behaviour.
	 */
	private void getOverflowMenu() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

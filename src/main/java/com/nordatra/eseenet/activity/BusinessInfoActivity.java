/*
 * Registers a service point with the user's current location. On create it shows a progress dialog
 * and asks the Tencent location SDK for updates. The first successful fix stores latitude,
 * longitude and address, shows the success label, enables the submit button, dismisses the dialog
 * and stops updates. Submit checks that the three text fields are filled, packs them with the
 * stored location into a ServiceBusiness, shows a second dialog and hands the entity to Dvr163Api.
 * The reply arrives through mHandler, which dismisses that dialog and shows a toast.
 */
package com.nordatra.eseenet.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class BusinessInfoActivity extends ActionBarActivity implements TencentLocationListener {

	private TencentLocationManager locationManager;
	private EditText serviceName;
	private EditText contactsName;
	private EditText phone;
	private TextView successLoc;
	private Button openServiceBtn;
	/**
	 * These stay at 0 and mCurrentAddress stays null until the first successful fix, which is also
	 * the only place the submit button gets enabled.
	 */
	private double mCurrentLatitude, mCurrentLongitude;
	private String mCurrentAddress;
	/**
	 * Holds only the dialog most recently built by createDialog, because each call overwrites it;
	 * the location callback and the reply handler both dismiss whatever it holds at that moment.
	 */
	private Dialog mapDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Layout and view ids are looked up by type and name through MResource rather than through
		// compile-time constants.
		setContentView(MResource.getIdByName(this, "layout", "insert_service_activity"));
		// initView runs before createLocation because the location callback touches successLoc and
		// openServiceBtn.
		initView();
		createLocation();
	}

	private void initView() {
		serviceName = (EditText) findViewById(MResource.getIdByName(this, "id", "serviceName"));
		contactsName = (EditText) findViewById(MResource.getIdByName(this, "id", "contectsName"));
		phone = (EditText) findViewById(MResource.getIdByName(this, "id", "contectsPhone"));
		openServiceBtn = (Button) findViewById(MResource.getIdByName(this, "id", "updateService"));
		// Kept disabled so that nothing can be submitted before a location fix has filled the
		// coordinate fields.
		openServiceBtn.setEnabled(false);
		successLoc = (TextView) findViewById(MResource.getIdByName(this, "id", "successLoc"));
		successLoc.setVisibility(View.GONE);
		openServiceBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// TextUtils.isEmpty is true for null or zero-length text, so a field holding only
				// spaces still passes.
				if(TextUtils.isEmpty(serviceName.getText()) ||TextUtils.isEmpty(contactsName.getText()) || TextUtils.isEmpty(phone.getText())){
					Toast.makeText(BusinessInfoActivity.this, "是不是忘记填了", Toast.LENGTH_LONG).show();
				}else{
					ServiceBusiness entity = new ServiceBusiness();
					entity.setContacts(String.valueOf(contactsName.getText()));
					entity.setName(String.valueOf(serviceName.getText()));
					entity.setPhone(String.valueOf(phone.getText()));
					entity.setLat(mCurrentLatitude);
					entity.setLng(mCurrentLongitude);
					entity.setAddress(mCurrentAddress);
					createDialog("即将完成上传...").show();
					Dvr163Api.instance().getDetailInfo(mHandler, null, entity);
				}
			}

		});
	}

	/**
	 * 腾讯地图功能开始定位当前经纬度
	 */
	private void createLocation() {
		createDialog("正在获取您的位置信息...").show();
		TencentLocationRequest request = TencentLocationRequest.create();
		// Asks for an update every 5000 ms and lets a cached position satisfy the request.
		request.setInterval(5000L);
		request.setAllowCache(true);
		request.setRequestLevel(1);
		locationManager = TencentLocationManager.getInstance(this);
		// The return code is only logged, and the dialog stays up either way.
		int error = locationManager.requestLocationUpdates(request, this);
		Log.d("ABC", "error="+error);
	}

	@Override
	public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
		// On an error the listener stays registered, so the dialog and the disabled button remain
		// until a later callback brings a fix.
		if (error == TencentLocation.ERROR_OK) {
			Log.d("ABC", "tencentLocation.getAddress()="+tencentLocation.getAddress());
			mCurrentLatitude = tencentLocation.getLatitude();
			mCurrentLongitude = tencentLocation.getLongitude();
			mCurrentAddress = tencentLocation.getAddress();
			successLoc.setVisibility(View.VISIBLE);
			openServiceBtn.setEnabled(true);
			if(mapDialog.isShowing()){
				mapDialog.dismiss();
				mapDialog = null;
			}
			// Updates stop after the first fix, so later callbacks cannot overwrite the
			// coordinates that will be submitted.
			locationManager.removeUpdates(this);
		} else {
			Log.d("ABC", "定位失败");
		}
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {

	}

	/**
	 * Built with no explicit looper during field initialization on the activity's thread, so the
	 * callback and its toasts run there.
	 */
	Handler mHandler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			// Only message code 10001 is handled, and a null result is shown as the server being
			// busy.
			if(msg.what == 10001){
				String result = (String) msg.obj;
				mapDialog.dismiss();
				// Once a reply arrives the button stays disabled, because updates were already
				// removed and only a new fix would enable it again.
				openServiceBtn.setEnabled(false);
				if(result == null){
					Toast.makeText(BusinessInfoActivity.this, "服务器繁忙...", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(BusinessInfoActivity.this, "已经开放您的位置 :"+result, Toast.LENGTH_LONG).show();
				}
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}

	});

	/**
	 * Builds a black bar at 50% alpha holding a spinner and the text, and stores it in mapDialog
	 * before returning it so that later dismiss calls reach the same dialog.
	 */
	private Dialog createDialog(String txt) {
		mapDialog = new Dialog(this, MResource.getIdByName(this, "style", "MapFondService"));
		LinearLayout rootLayout = new LinearLayout(this);
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER);

		LinearLayout contentLayout = new LinearLayout(this);
		// The height of 70 and the 55 by 55 spinner below are raw pixels, not dp.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,70); 
		contentLayout.setLayoutParams(params);
		contentLayout.setAlpha(0.5f);
		contentLayout.setPadding(15, 10, 10, 15);
		contentLayout.setOrientation(LinearLayout.HORIZONTAL);
		contentLayout.setGravity(Gravity.CENTER);
		contentLayout.setBackgroundColor(Color.BLACK);

		ProgressBar jBar = new ProgressBar(this);
		jBar.setLayoutParams(new LinearLayout.LayoutParams(55,55));

		TextView textView = new TextView(this);
		textView.setTextColor(Color.WHITE);
		textView.setText(txt);

		rootLayout.addView(contentLayout);
		contentLayout.addView(jBar);
		contentLayout.addView(textView);

		mapDialog.setContentView(rootLayout);
		// Touching outside cancels the dialog, but mapDialog still refers to it afterwards.
		mapDialog.setCanceledOnTouchOutside(true);
		return mapDialog;
	}


	@Override
	protected void onDestroy() {
		// Updates still asked for when the screen is left before a fix end here.
		locationManager.removeUpdates(this);
		super.onDestroy();
	}

}

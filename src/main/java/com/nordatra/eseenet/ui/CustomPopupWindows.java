/*
 * Popup with SD and HD choices that switches the bitrate of a video container. A tap calls
 * SwitchBitrate on the container's connector with 1 for SD or 0 for HD, stores the same value with
 * setBitrate, recolors both labels and dismisses. show anchors the popup below a view and recolors
 * both labels from getBitrate, so the red label matches the stored value each time it opens.
 */
package com.nordatra.eseenet.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordatra.eseeplugin.utils.MResource;
import com.nordatra.video.EseeVideoContainer;

public class CustomPopupWindows extends PopupWindow implements View.OnClickListener{
	private Context mContext;
	private TextView mSd;
	private TextView mHd;
	private EseeVideoContainer mEseeVideoContainer;

	public CustomPopupWindows(Context context,EseeVideoContainer eseeVideoContainer,int w,int h){
		// w and h set the popup's own size.
		super(w,h);
		this.mContext=context;
		this.mEseeVideoContainer=eseeVideoContainer;
		initView();
	}
	private void initView(){
		LayoutInflater inflater=LayoutInflater.from(mContext);
		// The layout and both label ids are found by resource name through MResource.
		View view=inflater.inflate(MResource.getIdByName(mContext, "layout", "bitrate_button"), null, false);
		mSd=(TextView)(view.findViewById(MResource.getIdByName(mContext, "id", "live_sd")));
		// SD starts red; show recomputes both colors from the stored bitrate anyway.
		mSd.setTextColor(Color.RED);
		mSd.setOnClickListener(this);
		mHd=(TextView)(view.findViewById(MResource.getIdByName(mContext, "id", "live_hd")));
		mHd.setOnClickListener(this);
		// 重设background图片
		Drawable background = mContext.getResources().getDrawable(MResource.getIdByName(mContext, "drawable", "hf_bg"));		
		// 设置PopupWindow的View
		this.setContentView(view);
		// 设置PopupWindow弹出窗体的背景
		this.setBackgroundDrawable(background);		
		// 设置PopupWindow外部可点击
		this.setOutsideTouchable(true);
	}
	@Override
	public void onClick(View v) {
		// The click is matched by view id, so each label needs a distinct id in the layout.
		if(v.getId()==mSd.getId()){
			// SD maps to 1, HD to 0; the same number goes to the connector and to setBitrate so
			// show can read it back.
			mEseeVideoContainer.mRenderer.mConnector.SwitchBitrate(mEseeVideoContainer.getVideoHandler(), 1);
			mEseeVideoContainer.setBitrate(1);
			mSd.setTextColor(Color.RED);
			mHd.setTextColor(Color.BLACK);
			this.dismiss();
		}	
		if(v.getId()==mHd.getId()){
			mEseeVideoContainer.mRenderer.mConnector.SwitchBitrate(mEseeVideoContainer.getVideoHandler(), 0);
			mEseeVideoContainer.setBitrate(0);
			mSd.setTextColor(Color.BLACK);
			mHd.setTextColor(Color.RED);
			this.dismiss();
		}
	}
	public void setSelectColor(int id){
		
	}
	
	public void show(View parent,int xOffset,int yOffset) {
		super.showAsDropDown(parent,xOffset,yOffset);
		// Example: with getBitrate() returning 0, SD turns black and HD red; any value other than
		// 0 or 1 leaves both black.
		mSd.setTextColor(mEseeVideoContainer.getBitrate()==1?Color.RED:Color.BLACK);
		mHd.setTextColor(mEseeVideoContainer.getBitrate()==0?Color.RED:Color.BLACK);
	}
}

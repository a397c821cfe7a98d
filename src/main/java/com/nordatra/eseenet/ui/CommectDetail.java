/*
 * Builds one comment row entirely in code. The top line holds an avatar image, a vertical block
 * with a name line over a time line, and a reply icon; the comment text sits below it. The
 * constructor must run the init steps in order, because each container adds views made by the step
 * before it. The context is cast to Activity in every init step, so it must be an Activity.
 * setDataToUi fills the texts after the row is built.
 */
package com.nordatra.eseenet.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordatra.eseenet.util.ViewUtil;
import com.nordatra.eseeplugin.utils.MResource;

public class CommectDetail extends LinearLayout{
	/*layout组件*/
	private LinearLayout oneline;
	private LinearLayout diamonds;
	private LinearLayout rail;
	/*自定义的控件*/
	private ImageView imagepeople,imagereply;
	private TextView replytext;
	private TextView onepeople,twopeople,reply,time;
	/*上下文*/
	private Context context;
		
	public CommectDetail(Context context){
		super(context);
		this.context=context;
		// initRail must precede initDiamonds, and initDiamonds must precede initOneline, because
		// diamonds adds rail and oneline adds diamonds; reordering would add null children.
		initRail(context);
		initDiamonds(context);
		initOneline(context);
		initTwoline(context);
		// The row asks for MATCH_PARENT in both directions; the adapter that uses it replaces
		// these params with its own.
		ViewGroup.LayoutParams layoutparams=new ViewGroup.LayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(layoutparams);
		// Only oneline and replytext are direct children; rail and diamonds reach the screen
		// nested inside oneline.
		this.addView(oneline,0);
		this.addView(replytext,1);
	}
	
	private void initRail(Context context){
		rail=ViewUtil.generateLinearLayout((Activity)context, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.HORIZONTAL);
		onepeople=ViewUtil.generateTextView((Activity)context, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		onepeople.setTextColor(Color.rgb(0,128,255));
		// Placeholder text only; both branches of setDataToUi overwrite it.
		onepeople.setText("demo_user");
		// The reply label and the second name share this margin array, so they get the same
		// spacing inside the rail.
		int margin[]={0,10,0,0};
		reply=ViewUtil.generateTextView((Activity)context, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,margin);
		reply.setText("回复");
		twopeople=ViewUtil.generateTextView((Activity)context, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,margin);
		rail.addView(onepeople,0);
		rail.addView(reply,1);
		rail.addView(twopeople,2);
	}
	
	private void initDiamonds(Context context){
		diamonds=ViewUtil.generateLinearLayout((Activity)context, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.VERTICAL);
		time=ViewUtil.generateTextView((Activity)context, LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Index order puts the name line (rail) above the time.
		diamonds.addView(rail,0);
		diamonds.addView(time,1);
	}
	
	private void initOneline(Context context){
		oneline=ViewUtil.generateLinearLayout((Activity)context, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.HORIZONTAL);
		imagepeople=ViewUtil.generateImageView((Activity)context, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Both icons are found by resource name at runtime through MResource rather than by
		// generated ids.
		imagepeople.setImageResource(MResource.getIdByName(context, "drawable", "me"));
		// Only the reply icon gets this margin, which sets its distance from the name block; the
		// avatar uses default spacing.
		int margin[]={300,0,0,0};
		imagereply=ViewUtil.generateImageView((Activity)context, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,margin);
		imagereply.setImageResource(MResource.getIdByName(context, "drawable", "reply"));
		oneline.addView(imagepeople,0);
		oneline.addView(diamonds,1);
		oneline.addView(imagereply,2);
	}
	
	private void initTwoline(Context context){
		int margin[]={0,40,0,0};
		// Full width so long comment text wraps across the whole row under the top line.
		replytext=ViewUtil.generateTextView((Activity)context, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, margin);
	}
	//设置成第一次评论就隐藏reply
	public void setDataToUi(String one,String two,String replys,String times){
		// A non-empty second name means this comment answers someone, so both names and the reply
		// label stay visible. With an empty second name, e.g. setDataToUi("a","","hi","10:00"),
		// the label is set INVISIBLE, which keeps its space, and twopeople keeps no text. A null
		// second name would throw on length().
		if(two.length()!=0){
			//被评论者，评论者，评论时间，评论内容
			twopeople.setText(two);
			onepeople.setText(one);
			time.setText(times);
			replytext.setText(replys);
		}else{
			reply.setVisibility(View.INVISIBLE);
			onepeople.setText(one);
			time.setText(times);
			replytext.setText(replys);
		}
	}
	
}

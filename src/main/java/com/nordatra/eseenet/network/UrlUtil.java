/*
 * Builds the cloud service's request URLs by filling positional String.format templates, and
 * computes the verify hash used to sign requests. generateShareUrl picks a template by int
 * constant and generateCommentUrl by method name; each returns null for a value it does not
 * recognise.
 */
package com.nordatra.eseenet.network;

import android.annotation.SuppressLint;
import android.util.Log;

import com.nordatra.eseenet.util.MD5;

import java.util.Locale;

public class UrlUtil {
	public static final int CreateShare = 0;
	public static final int CancelShare = 1;
	public static final int ListShare = 2;
	private static boolean DEBUG = true;
	//云服务器地址；系统属性cloud.host可以改指别的服务器
	public static final String HOST = System.getProperty("cloud.host", "http://openapi.camcloud.example:10080");
	
	//开启分享 %1:access_token   %2:eseeid    %3:channelid
	private static String CreateShareUrl = HOST + "/share/share?method=create&access_token=%1$s&eseeid=%2$s&channelid=%3$s";
	//取消共享 %1:access_token   %2:shareid
	private static String CancelShareUrl = HOST + "/share/share?method=delete&access_token=%1$s&shareid=%2$s";
	//取回共享 %1:access_token
	private static String ListShareUrl = HOST + "/share/share?method=list&access_token=%1$s";
	//获取评论列表 %1:request_id   %2:verify    %3:start	  %4:count 	 %5:shareid
	private static String GetCommentUrl = HOST + "/share/share?method=commentlist&request_id=%1$s&verify=%2$s&start=%3$s&count=%4$s&shareid=%5$s";
	//获取评论详细信息  %1:request_id   %2:verify    %3:commentid
	private static String GetCommentDetail = HOST + "/share/comment?method=get&request_id=%1$s&verify=%2$s&commentid=%3$s";
	//推送评论  %1:access_token %2:shareid
	private static String PushComment = HOST + "/share/share?method=comment&access_token=%1$s&shareid=%2$s";
	
	
	/**
	 * method must be CreateShare, CancelShare or ListShare; any other value returns null. Values
	 * are inserted as given, without URL encoding.
	 */
	public static String generateShareUrl(int method, String access_token, String eseeid,String shareid, int channel){
		String url = null;
		switch(method){
		case CreateShare:
			//Requset For Url
			url = String.format(Locale.getDefault(), CreateShareUrl,access_token,eseeid,channel);
			Log.d("CreateShareUrl", "CreateShareUrl generated");
			break;
		case CancelShare:
			//Requset For Url
			url = String.format(Locale.getDefault(), CancelShareUrl, access_token,shareid);
			Log.d("CancelShareUrl", "CancelShareUrl generated");
			break;
		case ListShare:
			url = String.format(Locale.getDefault(), ListShareUrl,access_token);
			Log.d("ListShareUrl", "ListShareUrl generated");
			break;
		default:
			break;
		}
		return url;
	}
	/**
	 * The method name maps to 1 ("commentlist"), 2 ("commentdetail") or 3 ("comment"). Any other
	 * name leaves 0 and returns null, and a null name throws.
	 */
	public static  String generateCommentUrl(String method, String request_id, String verify, String start, String count, String collectionid,String commentid,String access_token,boolean isReply){
		String url = null;
		int methodid = 0;
		if(method.equals("commentlist")){
			methodid = 1;
		}
		if(method.equals("commentdetail")){
			methodid = 2;
		}
		if(method.equals("comment")){
			methodid = 3;
		}
		switch(methodid){
		case 1:
			//Requset For Url
			url = String.format(Locale.getDefault(), GetCommentUrl, request_id, verify,start, count, collectionid);
			break;
		case 2:
			url = String.format(Locale.getDefault(),GetCommentDetail,request_id, verify, commentid);
			break;
		case 3:
			if(isReply){
				url = String.format(Locale.getDefault(), PushComment, access_token,collectionid);
				// The reply target goes after the share id. For example, commentid "42" gives
				// "...&shareid=X&reply=42".
				url = url+"&reply="+commentid;
			}else{
				url = String.format(Locale.getDefault(), PushComment, access_token, collectionid);
			}
	
	  default:
		  break;
		}
		Log.d("url","method:"+method);
		return url;
	}

	/**
	 * Both inputs are upper-cased with the default locale and joined nonce first, then the fixed
	 * suffix is appended before hashing. A null nonce or request_id throws.
	 */
	@SuppressLint("DefaultLocale")
	public static String generateVerify(String nonce, String request_id){
		/*********************  生成verify   **********************/
		/****  verify = MD5(nonce.ToUpper() + requestid.ToUpper() + 固定字符串)  ****/
		String bigNonce=nonce.toUpperCase();
		if(DEBUG){
			Log.d("Verify", "bigNonce:"+bigNonce);	
		}
		String bigRequest_id = request_id.toUpperCase();
		if(DEBUG){
			Log.d("Verify", "bigEquest_id:"+bigRequest_id);	
		}
		String temp = bigNonce + bigRequest_id + "VERIFY_SALT_PLACEHOLDER";
		String verify = MD5.md5(temp);
		if(DEBUG){
			Log.d("Verify", "Verify:"+verify);	
		}
		return verify;
	}	

	
	
	
	public static String generateOAuthUrl(){
		return null;
		
	}

}

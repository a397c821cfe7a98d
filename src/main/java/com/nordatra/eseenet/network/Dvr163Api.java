/*
 * Single shared client for the cloud service's share, comment, nonce and service-business
 * endpoints. Most methods build a URL with UrlUtil, send it asynchronously, and report to the one
 * registered Dvr163ApiListener with the HTTP status, a key naming the call (such as "getshare",
 * "commentlist" or "servertoken") and a payload that depends on that key. Some results are also
 * written into shared singletons: the nonce and request id go into ServerToken, and share rows go
 * into ShareInfo. The service-business flow differs: getDetailInfo fetches a nonce, derives a
 * verify hash, then chains to a list or register request whose result goes to an Android Handler
 * instead of the listener.
 */
package com.nordatra.eseenet.network;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.nordatra.eseenet.util.MD5;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mapsdk.raster.model.LatLng;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dvr163Api {
	
	private static final boolean DEBUG = true;
	/**
	 * Handed back unchanged as the data of the "servertoken" callback, so a caller can tell which
	 * pending task the nonce was fetched for.
	 */
	private Object tag;
	
	public static final String GET_REQUEST = UrlUtil.HOST + "/message/nonce?method=get";
	public static final String URL = UrlUtil.HOST + "/service/service?method=list";
	
	/**
	 * Shared by every getDetailInfo call: slot 0 holds the request id, slot 1 the nonce and slot 2
	 * the verify hash. A later nonce response overwrites an earlier one.
	 */
	public static String[] codeResult = new String[3];
	
	/**
	 * One asynchronous client serves every request made through this class.
	 */
	private static AsyncHttpClient dvr163apiclient = new AsyncHttpClient();
	private static Dvr163Api api = new Dvr163Api();
	
	public static Dvr163Api instance(){
		return api;
	}

	private Dvr163Api(){
		
	}
	
	/**
	 * The key tells which request finished. Data is null on most failures and for calls that
	 * return nothing.
	 */
	public interface Dvr163ApiListener{
		void on163ApiListener(int statusCode, String key, Object data);
	}
	
	/**
	 * Only one listener is held, so setting a new one replaces the earlier one for every caller of
	 * the singleton.
	 */
	private Dvr163ApiListener apiListener;
	public void getshareInfo(String access_token){
		// The ListShare template uses only access_token; the other arguments just fill the
		// method's parameters.
		String url = UrlUtil.generateShareUrl(UrlUtil.ListShare, access_token, null, null, 1);
		Log.d("network", "经过了这里，访问网络开始");
		dvr163apiclient.get(url, null, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Log.d("getShareInfo", "success_statusCode:"+statusCode);
				Log.d("LocalEseeId",response+"");
				// A 2xx status other than 200 still reaches onSuccess, but it triggers neither
				// parsing nor a callback.
				if(statusCode==HttpStatus.SC_OK){
					Log.d("getShareInfo", ""+response);
					//解析Json
					parserShareInfoJSONObject(response);
					// Parsing runs before the callback, so the listener reads ShareInfo already
					// updated. Data is null, so the rows must be read from ShareInfo.
					if(apiListener!=null){
						apiListener.on163ApiListener(statusCode, "getshare",null);
					}
				}
			
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.d("getShareInfo", "onFailure_statusCode:"+statusCode);
				if(apiListener!=null){
					apiListener.on163ApiListener(statusCode, "getshare",null);
				}
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}
	
	//开启分享
	public void createshareRequest(String access_token,String eseeid,int channel){
		// The channel fills the channelid slot of the create template; the shareid argument is not
		// used for this method.
		String url = UrlUtil.generateShareUrl(UrlUtil.CreateShare, access_token, eseeid, null, channel);
		dvr163apiclient.get(url,  null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				Log.d("createshareRequest", "success_statusCode:"+statusCode);
				if(statusCode==HttpStatus.SC_OK){
					try {
						// If the body has no shareid, the JSONException is caught below and no
						// callback fires for this request.
						String shareid = response.getString("shareid");
						if(apiListener!=null){
							apiListener.on163ApiListener(statusCode, "createshare",shareid);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.d("createshareRequest", "onFailure_statusCode:"+statusCode);
				if(apiListener!=null){
					apiListener.on163ApiListener(statusCode, "createshare", null);
				}
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}
	
	
	//取消分享
	public void cancelshareRequest(String access_token,String shareid){
		// The cancel template uses only access_token and shareid; the channel value 1 is ignored.
		String url = UrlUtil.generateShareUrl(UrlUtil.CancelShare, access_token, null, shareid, 1);
		dvr163apiclient.get(url,  null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				Log.d("cancelshareRequest", "success_statusCode:"+statusCode);
				// Any success status is reported with null data; the response body is not
				// inspected.
				if(apiListener!=null){
					apiListener.on163ApiListener(statusCode, "cancelshare",null);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.d("cancelshareRequest", "onFailure_statusCode:"+statusCode);
				if(apiListener!=null){
					apiListener.on163ApiListener(statusCode, "cancelshare", null);
				}
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}
	
	public void requestServerToken() {
		// The nonce and request id fetched here are stored in ServerToken for later signed calls
		// such as the comment list.
		dvr163apiclient.get(GET_REQUEST, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				Log.d("ServerToken", "" + statusCode);
				if (statusCode == HttpStatus.SC_OK) {
					try {
						String request_id = response.getString("request_id");
						String nonce = response.getString("nonce");
						Log.d("ServerToken","request_id:" + request_id+ ",nonce:"+nonce);
						ServerToken.instance().setRequest_id(request_id);
						ServerToken.instance().setNonce(nonce);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The callback fires even when parsing failed or the status was not 200. In those
				// cases ServerToken keeps its previous values, so the listener has to check them
				// itself.
				if(apiListener!=null){
					apiListener.on163ApiListener(statusCode, "servertoken", tag);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.d("ServerToken", "fail" + statusCode);
				if(apiListener!=null){
					apiListener.on163ApiListener(statusCode, "servertoken", tag);
				}
			}
		});
	}
	//取回评论
	public void requestCommentList(String request_id,String verify,String start,String count,String collectionid){
		// start and count go into the URL as given, and collectionid fills the shareid slot of the
		// template.
		String url = UrlUtil.generateCommentUrl("commentlist", request_id,verify, start, count, collectionid, null,null,false);
		dvr163apiclient.get(url,null,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				Comment comm = null;
				Log.d("CommentList", "statusCode"+statusCode);
				if(statusCode == HttpStatus.SC_OK){
					Log.d("CommentList", "msg:"+response);
					comm = new Comment();
					try {
						comm.setTotalcount(response.getInt("total_count"));
						comm.setCount(response.getInt("count"));
						JSONArray array = response.getJSONArray("list");
						ArrayList<Comment.CommentDetail> list = new ArrayList<Comment.CommentDetail>();
						// The loop is bounded by the server's count field, not by the array
						// length. For example, count 5 with a list of 3 throws at i = 3, and the
						// catch below turns the whole result into null.
						for(int i=0;i<comm.getCount();i++){
							JSONObject o = array.getJSONObject(i);
							// Each row is a new instance, so the list never holds the same object
							// twice.
							Comment.CommentDetail detail = comm.getCommentDetail();
							detail.commentid = o.getString("commentid");
							Log.d("CommentList","commentid:"+detail.commentid);
							detail.replytime = o.getString("replytime");
							Log.d("CommentList","replytime:"+detail.replytime);
							detail.level = o.getInt("level");
							Log.d("CommentList","level:"+detail.level);
							detail.parent = o.getString("parent");
							Log.d("CommentList","parent:"+detail.parent);
							// The JSON keys "usr" and "pusr" map to user and puser.
							detail.user = o.getString("usr");
							Log.d("CommentList","user:"+detail.user);
							detail.content = o.getString("content");
							Log.d("CommentList","content:"+detail.content);
							detail.puser = o.getString("pusr");
							Log.d("CommentList","puser:"+detail.puser);
							list.add(detail);
						}
						comm.setCommentList(list);
						
					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed list gives no comment, as a failed request does.
						comm = null;
					}
				  
				}
				// comm is null when the status was not 200 or parsing threw.
				if(apiListener!=null){
					apiListener.on163ApiListener(statusCode, "commentlist",comm);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				if(apiListener!=null){
					apiListener.on163ApiListener(statusCode, "commentlist",null);
				}
			}
		});
	}
	
	//取回评论详情
	public void requestCommentDetail(String request_id,String verify,String commentid){
		String url = UrlUtil.generateCommentUrl("commentdetail", request_id, verify, null, null, null, commentid,null,false);
		dvr163apiclient.get(url,null,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				Log.d("CommentDetail", "statusCode:"+statusCode+"response:"+response);
				if(statusCode == HttpStatus.SC_OK){
					Log.d("CommentDetail", "访问成功");
				}
				if(apiListener!=null){
					// The raw JSONObject is passed on; nothing is parsed here.
					apiListener.on163ApiListener(statusCode, "commentdetail",response);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				Log.d("CommentDetail", "responseString:"+responseString);
				if(apiListener!=null){
					// On failure the data is the raw response body as a string, which may be null.
					apiListener.on163ApiListener(statusCode, "commentdetail",responseString);
				}
			}
		});
	}
	
	public void requestCommentReply(String content,String access_token,String collectionid,String commentid,boolean isReply){
		// When isReply is true, commentid is appended as the reply target; otherwise the comment
		// goes to the share itself.
		String url = UrlUtil.generateCommentUrl("comment", null, null, null, null, collectionid, commentid,access_token,isReply);
		RequestParams params = new RequestParams();
		// The text is sent as a form field in the POST body, not in the URL.
		params.put("content", content);
		dvr163apiclient.post(url, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				Log.d("CommentReply", "statusCode:"+statusCode+"response:"+response);
				if(apiListener!=null){
					// Success passes the raw JSONObject and failure passes the raw body string, so
					// the listener must check the data's type.
					apiListener.on163ApiListener(statusCode, "commentreply",response);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				if(apiListener!=null){
					apiListener.on163ApiListener(statusCode, "commentreply",responseString);
				}
			}
		});
	}
	
	/**
	 * Rows are written into entries already present in ShareInfo's detail list at each index, not
	 * added as new ones. That list must therefore hold at least count entries before the loop. A
	 * count of 0 or less leaves ShareInfo untouched, including its earlier count.
	 */
	private void parserShareInfoJSONObject(JSONObject info) {
		try {
			int count = info.getInt("count");
			if(count>0){
				JSONObject detail ;
				JSONArray share = info.getJSONArray("list");
				ShareInfo.instance().setCount(count);
				for(int i=0 ;i<count ;i++){
					detail = share.getJSONObject(i);
					ShareInfo.instance().getDetailList().get(i).shareid = detail.getString("shareid");
					ShareInfo.instance().getDetailList().get(i).eseeid = detail.getString("eseeid");
					ShareInfo.instance().getDetailList().get(i).channelid = detail.getInt("channelid");
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void setApiListener(Dvr163ApiListener apiListener) {
		this.apiListener = apiListener;
	}
	public void setTag(Object tag){
		this.tag = tag;
	}
	public Object getTag(){
		return tag;
	}
	
	// entity为空时查询附近的服务商，否则请求服务器登记该ServiceBusiness对象的信息
	public void getDetailInfo(final Handler mHandler, final LatLng point,
			final ServiceBusiness entity) {
		Log.i("ABC", "ttttttttt");
		// A fresh nonce is fetched first, because each list or register call must be signed with a
		// request id and verify hash.
		dvr163apiclient.get(GET_REQUEST, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					codeResult[0] = response.getString("request_id");
					codeResult[1] = response.getString("nonce");
					// The verify hash is derived from this response's request id and nonce;
					// getVerifyByMD5 shows how.
					codeResult[2] = getVerifyByMD5(codeResult[0], codeResult[1]);
					// A null entity means a nearby search around point; otherwise the entity is
					// registered.
					if (entity == null) {
						Log.i("ABC", "ttttttttt");
						getNearbyDataByService(mHandler, codeResult, point);
					} else {
						updateServiceToService(mHandler, codeResult, entity);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// This failure path only logs, so the handler receives no message when the nonce
			// request fails.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Log.i("ABC", "statusCode = " + statusCode);
			}
		});
	}

	/**
	 * Registers the entity, signed with the request id and verify hash from codeRequest.
	 * Coordinates are sent as decimal strings.
	 */
	protected void updateServiceToService(final Handler mHandler, String[] codeRequest, ServiceBusiness entity) {
		
		RequestParams params = new RequestParams();
		params.put("name", entity.getName());
		params.put("contacts", entity.getContacts());
		params.put("phone", entity.getPhone());
		params.put("address", entity.getAddress());
		params.put("lng", String.valueOf(entity.getLng()));
		params.put("lat", String.valueOf(entity.getLat()));
		// 如果你的URL里面没有参数需要传递，params可以为null
		dvr163apiclient.post(UrlUtil.HOST + "/service/service?method=register&request_id=" + codeRequest[0] + "&verify=" + codeRequest[2],
				params, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Log.d("ABC", "success CODE = " + response.toString());
				// obj here is the response text, while the nearby search also uses what 10001 with
				// an ArrayList as obj. A handler serving both flows must therefore check the type
				// of obj.
				Message msg = new Message();
				msg.obj = response.toString();
				msg.what = 10001;
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Log.i("ABC", "fail CODE = " + statusCode);
			}
		});
	}

	/**
	 * Lists service businesses within a fixed distance of 20 around point. A new list is built for
	 * each call.
	 */
	protected void getNearbyDataByService(final Handler mHandler, String[] codeRequest, LatLng point) {
	    final ArrayList<ServiceBusiness> lists = new ArrayList<ServiceBusiness>();
	    Log.i("ABC", "ttttttttt2");
	    dvr163apiclient.get(UrlUtil.HOST + "/service/service?method=list&request_id=" + codeRequest[0] + "&verify="
				+ codeRequest[2] + "&lng=" + point.getLongitude() + "&lat=" + point.getLatitude() + "&distance=20"
				, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					response.getString("count");
					JSONArray list = response.getJSONArray("list");
					// Unlike the comment list, this loop is bounded by the array's own length.
					for (int i = 0; i < list.length(); i++) {
						ServiceBusiness sBusiness = new ServiceBusiness();
						JSONObject obj = list.getJSONObject(i);
						sBusiness.setName(obj.getString("name"));
						sBusiness.setContacts(obj.getString("contacts"));
						sBusiness.setAddress(obj.getString("address"));
						sBusiness.setLat(obj.getDouble("lat"));
						sBusiness.setLng(obj.getDouble("lng"));
						sBusiness.setPhone(obj.getString("phone"));
						lists.add(sBusiness);
					}
					
					Log.i("ABC", "lists.size = " + lists.size());
					// The message is sent only after every row parses; one bad row drops the whole
					// list, and no message is sent.
					Message msg = new Message();
					msg.obj = lists;
					msg.what = 10001;
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Concatenates nonce then request id, upper-cases the whole string, appends the fixed suffix
	 * and hashes it with MD5. This gives the same input as UrlUtil.generateVerify, which
	 * upper-cases each part separately before joining them in the same order.
	 */
	protected String getVerifyByMD5(String requestId, String nonce) {
		String requestAndNonce = nonce + requestId;
		String temp = requestAndNonce.toUpperCase() + "VERIFY_SALT_PLACEHOLDER";
		return MD5.md5(temp);
	}

}

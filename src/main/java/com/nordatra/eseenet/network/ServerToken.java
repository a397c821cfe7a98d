/*
 * Process-wide holder for the cloud session values. Dvr163Api.requestServerToken stores the
 * request id and nonce here, and callers set the access token and share id. All four fields start
 * null until set.
 */
package com.nordatra.eseenet.network;

public class ServerToken {
	private String request_id, access_token,nonce, shareid;
	/**
	 * Created eagerly when the class loads, so instance() always returns this same object.
	 */
	private static ServerToken token = new ServerToken();
	private ServerToken() {
	}
	public static ServerToken instance(){
		return token;
	}
	public void setShareid(String shareid){
		this.shareid = shareid;
	}
	public String getShareid(){
		return shareid;
	}
	/**
	 * @param t the access_token to set
	 */
	public void setAccessToken(String t) {
		this.access_token = t;
	}
	/**
	 * @return the access_token
	 */
	public String getAccessToken() {
		return access_token;
	}
	public void setRequest_id(String request_id) {
		this.request_id = request_id;
	}
	public String getRequest_id() {
		return request_id;
	}
	public void setNonce(String nonce) {
		this.nonce = nonce;
	}
	public String getNonce(){
		return nonce ;
	}
}

/*
 * One process-wide list of share entries. setCount replaces the list with count blank ShareDetail
 * objects, which the caller then fills field by field through getDetailList.
 */
package com.nordatra.eseenet.network;

import java.util.ArrayList;

//共享列表：access_token名下已经公开分享的设备通道，由Dvr163Api.getshareInfo填写
public class ShareInfo {

	public class ShareDetail{
		public String shareid;
		public String eseeid;
		public int channelid;
	}
	private ArrayList<ShareDetail> detailList = new ArrayList<ShareDetail>();
	private static ShareInfo info = new ShareInfo();
	private ShareInfo() {
	}
	public static ShareInfo instance(){
		return info;
	}
	/**
	 * Lists fetched before this call keep pointing at the old list; a count of 0 or less leaves
	 * the new list empty.
	 */
	public void setCount(int count){
		detailList = new ArrayList<ShareDetail>();
		for(int i=0;i<count;i++){
			detailList.add(new ShareDetail());
		}
	}
	public ArrayList<ShareDetail> getDetailList(){
		return detailList;
	}
}

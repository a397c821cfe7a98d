/*
 * Holds one page of comments for a share: the server's total count, how many rows this page
 * carries, and the parsed rows. Dvr163Api fills it while parsing a comment list response.
 */
package com.nordatra.eseenet.network;

import java.util.ArrayList;

//评论所有列表，可以通过share接口取得信息当中没有评论的内容。取得Shareid之后，就可以查询当前的Shareid相对应的评论了。
public class Comment {
	
	public class CommentDetail{
		public String commentid;
		public String replytime;
		public int level;
		public String parent;
	    public String user;
	    public String content;
	    public String puser;
	    
	}
	private ArrayList<CommentDetail> commentList;
	private CommentDetail detail;
	private int totalcount, count;
	
	/**
	 * CommentDetail is an inner, non-static class, so code outside needs an existing Comment to
	 * create rows. Each call returns a new, empty row.
	 */
	public CommentDetail getCommentDetail(){
		return new CommentDetail();
	}
	public void setTotalcount(int total){
		totalcount = total;
	}
	public int getTotalcount(){
		return totalcount;
	}
	public void setCount(int c){
		count = c;
	}
	public int getCount(){
		return count;
	}
	public void setCommentList(ArrayList<CommentDetail> list){
		this.commentList = list;
	}
	public ArrayList<CommentDetail> getCommentList(){
		return commentList;
	}
}

/*
 * Shows the comment list for a share, with pull-to-refresh above and an input bar below, all
 * driven by callbacks from the shared Dvr163Api. Every request first fetches a server token under
 * a tag, and the "servertoken" callback uses that tag to choose the next call: load the list,
 * refresh it, or fetch the details of a comment just posted. Posting runs commentreply, then
 * stores the new id and time, then gets a token tagged "insertcomment", then fetches commentdetail
 * and inserts the row at the top. The reply fields carry the tapped comment from the list click to
 * the send button and then on to the detail response.
 */
package com.nordatra.eseenet.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.nordatra.eseenet.network.Comment;
import com.nordatra.eseenet.network.Dvr163Api;
import com.nordatra.eseenet.network.ServerToken;
import com.nordatra.eseenet.network.UrlUtil;
import com.nordatra.eseenet.util.DataFormatUtils;
import com.nordatra.eseenet.util.ViewUtil;

import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentContainer extends LinearLayout implements Dvr163Api.Dvr163ApiListener{
	
	private SwipeRefreshLayout slidecontainer;
	private LinearLayout inputcontainer;
	private ListView commentcontainer;
	private Button input;
	private EditText inputtext;
	private CommentAdapter commentadapter;
	/**
	 * Shared instance; the constructor makes this container its listener, so all API results
	 * arrive in on163ApiListener.
	 */
	private Dvr163Api api=Dvr163Api.instance();
	/**
	 * Id of the comment just posted, taken from the commentreply response and used by the later
	 * commentdetail request.
	 */
	private String replycommentid;
	/**
	 * Backs the adapter directly: newly posted comments go in at index 0, fetched lists are
	 * appended and then deduplicated.
	 */
	private ArrayList<Comment.CommentDetail> detailList=new ArrayList<Comment.CommentDetail>();
	/**
	 * Id of the tapped comment, sent as the reply target.
	 */
	private String commentid;
	/**
	 * Set by an item tap and cleared when a non-empty reply is sent.
	 */
	private boolean boolIsReply=false;
	/**
	 * The tapped comment; its user becomes the puser of the reply row built later.
	 */
	private Comment.CommentDetail replydetail;
	private Comment comm;
	/**
	 * Reply time as the server returned it; it is converted to local time only when the row is
	 * built.
	 */
	private String replytime;
	/**
	 * Set when a reply is sent and cleared when its details arrive, so the detail handler knows
	 * whether to fill puser.
	 */
	private boolean boolIsReplyReturn=false;
	
	private Context context;
	
	public CommentContainer(Context context){
		super(context);
		// Order matters: the list view is added into the swipe container, and the input container
		// adds the edit text and button, so those must exist first.
		initSwipeRefresh(context);
		initListView(context);
		initInputtext(context);
		initInput(context);
		initInputcontainer(context);
		this.setOrientation(LinearLayout.VERTICAL);
		this.addView(slidecontainer,0);
		this.addView(inputcontainer,1);
		// Listener and tag are set before the token request because the "servertoken" callback
		// returns the tag that chooses the list request.
		api.setApiListener(this);
		api.setTag("initcomment");
		api.requestServerToken();
	}

	
	private void initSwipeRefresh(Context context){
		// Height 0 with weight 1 lets the swipe area take all height the input bar leaves.
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		layoutParams.weight=1;
		slidecontainer=new SwipeRefreshLayout(context);
		slidecontainer.setLayoutParams(layoutParams);
		slidecontainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				Log.d("OnRefresh", "正在刷新中");
				// A refresh also goes through a fresh token; the spinner stops when any
				// commentlist response arrives.
				api.setTag("refreshcomment");
				api.requestServerToken();
			}
		});
	}
	
	private void initListView(Context context){
		ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		commentcontainer=new ListView(context);
		commentcontainer.setLayoutParams(layoutParams);
		slidecontainer.addView(commentcontainer);
		commentadapter=new CommentAdapter(context);
		commentcontainer.setAdapter(commentadapter);
		
		commentcontainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//listen item click ,return commentid
				CommentAdapter a=(CommentAdapter)parent.getAdapter();
				Comment.CommentDetail d=(Comment.CommentDetail)a.getItem(position);
				// The tap only records the reply target and opens the keyboard; the next non-empty
				// send becomes a reply to this comment.
				replydetail=d;
				boolIsReply=true;
				commentid=d.commentid;
				inputtext.setFocusable(true);
				inputtext.requestFocus();
				InputMethodManager imm = (InputMethodManager) inputtext.getContext()  
				        .getSystemService(Context.INPUT_METHOD_SERVICE);  
        	    imm.showSoftInput(inputtext, 0);  
        }
    });
	}
	/**
	 * Reads the outer detailList, so notifyDataSetChanged after editing that list is enough to
	 * redraw; getView builds a new row for every call rather than reusing convertView.
	 */
	class CommentAdapter extends BaseAdapter{
		private Context context;
		
		public CommentAdapter(Context context){
			this.context=context;
		}
		@Override
		public int getCount() {
			return detailList.size();
		}

		@Override
		public Object getItem(int position) {
			return detailList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Comment.CommentDetail detail=detailList.get(position);
			CommectDetail d=new CommectDetail(context);
			AbsListView.LayoutParams params=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.MATCH_PARENT);
			d.setLayoutParams(params);
			// puser is passed as the second name, so an empty puser hides the reply label in that
			// row.
			d.setDataToUi(detail.user,detail.puser,detail.content,detail.replytime);
			return d;
		}
	}
	
	private void initInputtext(Context context){
		// Width 0 with weight 1 makes the edit text fill the row beside the send button.
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));
		layoutParams.weight=1;
		inputtext=new EditText(context);
		inputtext.setLayoutParams(layoutParams);
		inputtext.setHint("please input text at here");
		inputtext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	private void initInput(Context context){
		int margin[]={0,0,0,0};
		input=ViewUtil.generateButton((Activity)context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, margin);
		input.setText("发送");
		input.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String content=inputtext.getText().toString();
				Log.d("Content","msg:"+content);
				// Sending needs an access token; without one only a toast is shown and the typed
				// text is kept.
				if(ServerToken.instance().getAccessToken()!=null){
					if(content.length()!=0){
						// A plain comment sends a null target id and false.
						if(boolIsReply==false){//this is not reply for comment
							api.requestCommentReply(content,ServerToken.instance().getAccessToken(),
							ServerToken.instance().getShareid(),null,false);
							//注意点就是初始ServerToken
						}else{//this is reply for comment success,have to return msg
							// Set before the request so the later commentdetail response builds a
							// reply row; an empty send leaves boolIsReply set, so the next send is
							// still a reply.
							boolIsReplyReturn=true;
							boolIsReply=false;
							api.requestCommentReply(content,ServerToken.instance().getAccessToken(),
									ServerToken.instance().getShareid(),commentid,true);
						}
					}else{
						Toast.makeText(getContext(),"不能发表空评论哦",Toast.LENGTH_SHORT).show();
					}
					// Runs after both a send and an empty-text toast, so the field is cleared
					// either way.
					inputtext.clearFocus();
					inputtext.setText("");
					inputtext.setHint("please input text at here");
				}else{
					Toast.makeText(getContext(),"你还没有登陆哦", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
	
	private void initInputcontainer(Context context){
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		inputcontainer=new LinearLayout(context);
		layoutParams.gravity=Gravity.BOTTOM;
		inputcontainer.setLayoutParams(layoutParams);
		inputcontainer.setFocusable(true);
		inputcontainer.setFocusableInTouchMode(true);
		inputcontainer.addView(inputtext,0);
		inputcontainer.addView(input,1);
	}

	
	@Override
	public void on163ApiListener(int statusCode, String type, Object object) {
		// The spinner stops on any commentlist response, success or failure.
		if(type.equals("commentlist")){
			slidecontainer.setRefreshing(false);
		}
		if(type.equals("commentlist")&&statusCode==HttpStatus.SC_OK){
			if(object!=null){
				comm=(Comment)object;
				// New times are converted before merging so they match the already converted times
				// of rows in the list during deduplication.
				for(int k=0;k<comm.getCommentList().size();k++){
					String localTime=DataFormatUtils.gmtTolocalTime(comm.getCommentList().get(k).replytime);
					comm.getCommentList().get(k).replytime=localTime;
				}
				detailList.addAll(comm.getCommentList());
				/*Filter the same detail:start your zealous to remove the same two object*/
				for (int i=0;i<detailList.size()-1;i++) {
					for (int j=detailList.size()-1;j>i;j--) {
						if (detailList.get(j).user.equals(detailList.get(i).user)
								&&detailList.get(j).content.equals(detailList.get(i).content)
								&&detailList.get(j).replytime.equals(detailList.get(i).replytime)) {
							detailList.remove(j);
						}
					}
				}
				commentadapter.notifyDataSetChanged();
			}
		}
		if(type.equals("servertoken")&&statusCode==HttpStatus.SC_OK){
			// For this type the callback's object is the tag that was set before the token
			// request.
			String tag=(String)object;
			if(tag.equals("initcomment")){
				api.requestCommentList(ServerToken.instance().getRequest_id(), 
					UrlUtil.generateVerify(ServerToken.instance().getNonce(), ServerToken.instance().getRequest_id()), "0", "60", 
					ServerToken.instance().getShareid());
			}
			// Refresh sends the same list request as the first load; new entries are appended and
			// deduplicated rather than replacing the list.
			if(tag.equals("refreshcomment")){
				api.requestCommentList(ServerToken.instance().getRequest_id(), 
					UrlUtil.generateVerify(ServerToken.instance().getNonce(), ServerToken.instance().getRequest_id()), "0", "60", 
					ServerToken.instance().getShareid());
			}
			if(tag.equals("insertcomment")){
				/*get replycommentid,then request server for commentdetail*/
				api.requestCommentDetail(ServerToken.instance().getRequest_id(), 
					UrlUtil.generateVerify(ServerToken.instance().getNonce(), ServerToken.instance().getRequest_id()), 
					replycommentid);
			}
		}
		if(type.equals("commentreply")&&statusCode==HttpStatus.SC_OK){
			JSONObject o=(JSONObject)object;
			try {
				replycommentid=o.getString("commentid");
				replytime=o.getString("replytime");
				// The detail request needs a new token, so control loops back through the
				// "servertoken" case with tag "insertcomment".
				api.setTag("insertcomment");
				api.requestServerToken();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(type.equals("commentdetail")&&statusCode==HttpStatus.SC_OK){
			JSONObject o=(JSONObject)object;
			try {
				String user=o.getString("user");
				String replycontent=o.getString("content");
				if(boolIsReplyReturn){//in here user it--name;puser is puser's name
					Comment.CommentDetail detail=new Comment().getCommentDetail();
					detail.puser=replydetail.user;
					detail.user=user;
					detail.content=replycontent;
					detail.replytime=DataFormatUtils.gmtTolocalTime(replytime);
					detail.commentid=replycommentid;
					// Inserted at index 0 so the new reply shows at the top of the list.
					detailList.add(0,detail);
					boolIsReplyReturn=false;
				}else{
					Comment.CommentDetail detail=new Comment().getCommentDetail();
					detail.commentid=replycommentid;
					detail.content=replycontent;
					detail.user=user;
					detail.replytime=DataFormatUtils.gmtTolocalTime(replytime);
					// Empty puser marks a top-level comment, which hides the reply label in its
					// row.
					detail.puser="";
					detailList.add(0,detail);
				}
				commentadapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


}

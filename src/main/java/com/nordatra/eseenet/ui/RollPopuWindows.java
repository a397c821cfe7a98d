/*
 * A popup whose whole content is a ListView of strings. setmStringList swaps in the data and
 * refreshes the list, and tapping a row passes that string and its position to the registered
 * MyRollPopuListListener. Rows are inflated through the context, which must be an Activity.
 */
package com.nordatra.eseenet.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordatra.eseeplugin.utils.MResource;

import java.util.ArrayList;

public class RollPopuWindows extends PopupWindow {

	private ArrayList<String> mStringList;

	private MyRollPopuListListener mRollPopuListListener;

	private MyAdapter mMyAdapter;

	private ListView mListView;

	private Context mContext;

	public RollPopuWindows(Context context, int width, int height) {
		super(width, height);
		this.mContext = context;
		mListView = new ListView(context);
		mMyAdapter = new MyAdapter();
		mListView.setAdapter(mMyAdapter);
		mListView.setDividerHeight(1);
		mListView.setOnItemClickListener(mListItemClickListener);
		setContentView(mListView);
	}

	AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// With no listener registered, a tap is ignored.
			if (mRollPopuListListener != null) {
				mRollPopuListListener.onRollPopuListListener(
						mStringList.get(position), position);
			}
		}
	};

	public void setmStringList(ArrayList<String> list) {
		this.mStringList = list;
		// The list object is kept as given; passing null shows zero rows because getCount treats
		// it as empty.
		mMyAdapter.notifyDataSetChanged();
	}

	public void setOnRollPopuListItemListener(
			MyRollPopuListListener myRollPopuListListener) {
		this.mRollPopuListListener = myRollPopuListListener;
	}

	public interface MyRollPopuListListener {
		public void onRollPopuListListener(String item, int position);
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Null counts as empty, so the popup can be shown before any list is set.
			return mStringList == null ? 0 : mStringList.size();
		}

		@Override
		public Object getItem(int position) {
			return mStringList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@SuppressLint("ViewHolder") @Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Casting the context to Activity means a popup built with any other Context fails
			// when its first row is drawn; a fresh row is inflated on each call and convertView is
			// never reused.
			Activity activity = (Activity) mContext;
			LayoutInflater inflater = activity.getLayoutInflater();
			TextView v = (TextView) inflater.inflate(MResource.getIdByName(
					mContext, "layout", "roll_list_textview"), null);
			v.setText(mStringList.get(position));
			return v;
		}
	}
}

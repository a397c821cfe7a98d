/*
 * Stand-in for the Android support library v7 RecyclerView, which no registry serves: a small
 * working list that creates and binds one view per item of its adapter, laid out in a line by its
 * LinearLayoutManager once it is in a window. It recycles nothing.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {
	private Adapter adapter;

	public RecyclerView(Context context) {
		super(context);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLayoutManager(LinearLayoutManager layoutManager) {
		setOrientation(layoutManager.getOrientation());
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		if (adapter != null) {
			adapter.recyclerView = this;
		}
		// As in RecyclerView, the items are made when the list is laid out in a window, not here.
		if (isAttachedToWindow()) {
			rebuild();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		rebuild();
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public ViewHolder getChildViewHolder(View child) {
		return (ViewHolder) child.getTag(ViewHolder.TAG_KEY);
	}

	@SuppressWarnings("unchecked")
	void rebuild() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int position = 0; position < adapter.getItemCount(); position++) {
			// Every item is made with view type 0; this stub has no getItemViewType, unlike
			// RecyclerView, which asks the adapter per position.
			ViewHolder holder = adapter.onCreateViewHolder(this, 0);
			holder.position = position;
			holder.itemView.setTag(ViewHolder.TAG_KEY, holder);
			adapter.onBindViewHolder(holder, position);
			addView(holder.itemView);
		}
	}

	public abstract static class Adapter<VH extends ViewHolder> {
		RecyclerView recyclerView;

		public abstract int getItemCount();

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public final void notifyDataSetChanged() {
			if (recyclerView != null) {
				recyclerView.rebuild();
			}
		}
	}

	public abstract static class ViewHolder {
		static final int TAG_KEY = 0x7f7f0001;

		public final View itemView;
		int position = -1;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}

		public final int getPosition() {
			return position;
		}
	}
}

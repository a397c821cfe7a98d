/*
 * Stand-in for Titanium's TiCompositeLayout (not served): a ViewGroup that lays its children out
 * by its arrangement: DEFAULT puts each at the top left, HORIZONTAL one after another from the left,
 * VERTICAL one below another from the top. A child whose LayoutParams autofill a direction fills
 * the layout in it.
 */
package org.appcelerator.titanium.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class TiCompositeLayout extends ViewGroup {
	public enum LayoutArrangement { DEFAULT, HORIZONTAL, VERTICAL }

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public boolean autoFillsWidth, autoFillsHeight;

		public LayoutParams() {
			super(WRAP_CONTENT, WRAP_CONTENT);
		}
	}

	private final LayoutArrangement arrangement;

	public TiCompositeLayout(Context context, LayoutArrangement arrangement) {
		super(context);
		this.arrangement = arrangement;
	}

	public LayoutArrangement getArrangement() {
		return arrangement;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams p = (LayoutParams) child.getLayoutParams();
			child.measure(p.autoFillsWidth ? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthSpec), MeasureSpec.EXACTLY)
					: getChildMeasureSpec(widthSpec, 0, p.width),
					p.autoFillsHeight ? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightSpec), MeasureSpec.EXACTLY)
					: getChildMeasureSpec(heightSpec, 0, p.height));
		}
		setMeasuredDimension(MeasureSpec.getSize(widthSpec), MeasureSpec.getSize(heightSpec));
	}

	/**
	 * Children never centre or wrap here; Titanium centres unplaced children and wraps horizontal
	 * rows.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = 0, y = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			if (arrangement == LayoutArrangement.HORIZONTAL) x += child.getMeasuredWidth();
			if (arrangement == LayoutArrangement.VERTICAL) y += child.getMeasuredHeight();
		}
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams();
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		LayoutParams params = new LayoutParams();
		params.width = p.width;
		params.height = p.height;
		return params;
	}
}

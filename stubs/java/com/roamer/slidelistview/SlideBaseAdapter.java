/*
 * Small working replacement for SlideListView's adapter (com.roamer.slidelistview, not served). A row is built by
 * createConvertView(position) from three layouts the subclass names: the front view on top, and the left and right
 * back views behind it (a layout id of 0 means none). The back views show when SlideListView slides the front aside.
 */
package com.roamer.slidelistview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

public abstract class SlideBaseAdapter extends BaseAdapter {

	private final Context context;

	public SlideBaseAdapter(Context context) {
		this.context = context;
	}

	public abstract int getFrontViewId(int position);

	public abstract int getLeftBackViewId(int position);

	public abstract int getRightBackViewId(int position);

	protected View createConvertView(int position) {
		SlideItem row = new SlideItem(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		addBack(row, inflater, getLeftBackViewId(position), Gravity.LEFT);
		row.rightBack = addBack(row, inflater, getRightBackViewId(position), Gravity.RIGHT);
		row.front = inflater.inflate(getFrontViewId(position), row, false);
		row.addView(row.front, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		return row;
	}

	private static View addBack(SlideItem row, LayoutInflater inflater, int layoutId, int gravity) {
		if (layoutId == 0) {
			return null;
		}
		View back = inflater.inflate(layoutId, row, false);
		back.setVisibility(View.INVISIBLE);
		row.addView(back, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.MATCH_PARENT, gravity));
		return back;
	}

	/** One row: the back views under the front view, which slides horizontally to show them. */
	static class SlideItem extends FrameLayout {
		View front;
		View rightBack;

		SlideItem(Context context) {
			super(context);
		}

		boolean canSlideLeft() {
			return rightBack != null;
		}

		float openOffset() {
			return -rightBack.getWidth();
		}

		boolean isOpen() {
			return front.getTranslationX() < 0;
		}

		/** Moves the front view to x (0 closed, openOffset() open), showing the right back view while it is aside. */
		void slideTo(float x) {
			x = Math.max(openOffset(), Math.min(0, x));
			front.setTranslationX(x);
			rightBack.setVisibility(x < 0 ? VISIBLE : INVISIBLE);
		}

		/** Ends a slide open when the front is more than half aside, else closed; tells whether it is open. */
		boolean settle() {
			boolean open = front.getTranslationX() < openOffset() / 2;
			slideTo(open ? openOffset() : 0);
			return open;
		}

		void close() {
			if (rightBack != null) {
				slideTo(0);
			}
		}
	}
}

/*
 * Turns a ListView into a list whose rows can be dragged to a new position, but only while drag
 * mode is enabled and only when the touch starts in the right quarter of the list. On touch down
 * it records the row under the finger and snapshots that row into a bitmap. It shows the bitmap in
 * a floating window added through the WindowManager. Move events slide that window vertically, and
 * the release removes it. The release then reports the start and end adapter positions to the
 * DropListener, while the DragListener is told when a drag starts, moves and stops.
 */
package com.jalrazo.android.aaamaps.view.control.draganddrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

public class DragAndDropListView extends ListView {

	private static final String TAG = "DragNDropListView";

	/**
	 * Set by a touch down in the right quarter and kept for the rest of the gesture, so later move
	 * events are still treated as dragging.
	 */
	boolean	dragMode;
	int		startPosition;
	int		endPosition;
	int		dragPointOffset;		// Used to adjust drag view location
	/**
	 * Off by default, so the list behaves as a plain ListView until setDragModeEnabled(true) is
	 * called.
	 */
	private boolean dragModeEnabled = false;

	/**
	 * The floating snapshot window; non-null only between startDrag and stopDrag.
	 */
	ImageView				dragView;
	private DropListener	dropListener;
	private DragListener	dragListener;
	final ViewParent parent = this.getParent();

	public DragAndDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener l) {
		dropListener = l;
	}

	public void setDragListener(DragListener l) {
		dragListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// With drag mode off, every event goes to the ListView, so scrolling and clicks work as
		// usual.
		if(!isDragModeEnabled()) {
			return super.onTouchEvent(ev);
		}
			
		final int action = ev.getAction();
		final int x = (int) ev.getX();
		final int y = (int) ev.getY();

		// Dragging starts only when the touch begins in the right quarter of the list
		if (action == MotionEvent.ACTION_DOWN && x > this.getWidth() * 3 / 4) {
			dragMode = true;
		}

		if (!dragMode) {
			return super.onTouchEvent(ev);
		}

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// An adapter position, or INVALID_POSITION when the touch is not on a row; in that
				// case no snapshot is made and move events only reach the DragListener.
				startPosition = pointToPosition(x, y);

				if (startPosition != INVALID_POSITION) {
					// getChildAt indexes visible children only, so the adapter position is shifted
					// by the first visible position.
					int mItemPosition = startPosition - getFirstVisiblePosition();
					Log.i(TAG, "mItemPosition is " + mItemPosition);
					// The sum of these two lines puts the window where the row sits on screen:
					// with y 150, row top 100 and rawY 400, the offset is 50 - 250 = -200, so the
					// window y is 150 + 200 = 350, which is 50 px above the finger in screen
					// coordinates.
					dragPointOffset = y - getChildAt(mItemPosition).getTop();
					dragPointOffset -= ((int) ev.getRawY()) - y;
					startDrag(mItemPosition, y);
					drag(x, y);
				}

				break;
			case MotionEvent.ACTION_MOVE:
				drag(x, y);
				break;

			case MotionEvent.ACTION_UP:
			// Any action other than down or move, such as a cancel, ends the drag the same way a
			// release does.
			default:

				dragMode = false;
				endPosition = pointToPosition(x, y);
				// When no snapshot was made, dragView is null and stopDrag does nothing.
				stopDrag(startPosition - getFirstVisiblePosition());

				// The drop is reported even when the start and end positions are equal, so the
				// listener must handle a drop that moves nothing.
				if (dropListener != null && startPosition != INVALID_POSITION && endPosition != INVALID_POSITION) {
					dropListener.onDrop(startPosition, endPosition);
				}

				break;

		}

		// Consuming every event while dragging keeps the ListView from scrolling or selecting rows
		// underneath.
		return true;
	}

	private void drag(int x, int y) {

		if (dragView != null) {

			// x stays 0, so the snapshot only follows the finger vertically; y uses the same
			// offset as startDrag.
			WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) dragView.getLayoutParams();
			layoutParams.x = 0;
			layoutParams.y = y - dragPointOffset;
			WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			windowManager.updateViewLayout(dragView, layoutParams);

		}

		if (dragListener != null) {
			// The listener always receives null in place of the list.
			dragListener.onDrag(x, y, null);
		}

	}

	private void startDrag(int itemIndex, int y) {
		// Removes any snapshot left over from an earlier drag before a new one is added.
		stopDrag(itemIndex);

		View view = getChildAt(itemIndex);

		if (view == null) {
			return;
		}

		// The drawing cache is turned on before onStartDrag, so the bitmap is taken after the
		// listener has had a chance to change the row.
		view.setDrawingCacheEnabled(true);

		if (dragListener != null) {
			dragListener.onStartDrag(view);
		}

		// The cache is copied because it is released when caching is switched off on the next
		// line.
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		layoutParams.x = 0;
		layoutParams.y = y - dragPointOffset;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// NOT_TOUCHABLE lets touches pass through the snapshot to the list below, which keeps
		// receiving the move and up events.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.windowAnimations = 0;

		Context context = getContext();
		ImageView imageView = new ImageView(context);
		imageView.setImageBitmap(bitmap);

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(imageView, layoutParams);

		dragView = imageView;
	}

	private void stopDrag(int itemIndex) {
		Log.i(TAG, "stopDrag " + itemIndex);
		if (dragView != null) {
			if (dragListener != null) {
				// The listener may receive null if the index no longer points to a visible child.
				dragListener.onStopDrag(getChildAt(itemIndex));
			}

			dragView.setVisibility(GONE);
			WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(dragView);
			// Clearing the drawable drops the window's reference to the snapshot bitmap.
			dragView.setImageDrawable(null);
			dragView = null;
		}
	}

	public boolean isDragModeEnabled() {
		return dragModeEnabled;
	}

	public void setDragModeEnabled(boolean dragModeEnabled) {
		this.dragModeEnabled = dragModeEnabled;
	}
}

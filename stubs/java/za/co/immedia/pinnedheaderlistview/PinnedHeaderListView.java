/*
 * Small working replacement for PinnedHeaderListView (za.co.immedia.pinnedheaderlistview, not served): a ListView for
 * a SectionedBaseAdapter. With setPinHeaders(true) the header of the section at the top stays drawn at the top while
 * its items scroll under it, and the next section's header pushes it up.
 */
package za.co.immedia.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView {

	private boolean pinHeaders = true;
	private View pinned;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinHeaders(boolean pinHeaders) {
		this.pinHeaders = pinHeaders;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		ListAdapter adapter = getAdapter();
		if (!pinHeaders || !(adapter instanceof SectionedBaseAdapter) || getChildCount() == 0) {
			return;
		}
		SectionedBaseAdapter sectioned = (SectionedBaseAdapter) adapter;
		int first = getFirstVisiblePosition();
		int section = sectioned.getSectionForPosition(first);
		if (section < 0 || (sectioned.getPositionInSectionForPosition(first) < 0 && getChildAt(0).getTop() >= 0)) {
			return; // the section's own header row is fully in sight
		}
		pinned = sectioned.getSectionHeaderView(section, pinned, this);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		pinned.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		pinned.layout(0, 0, width, pinned.getMeasuredHeight());

		float top = getPaddingTop();
		int next = sectioned.getHeaderPosition(section + 1) - first;
		if (section + 1 < sectioned.getSectionCount() && next < getChildCount()) {
			top = Math.min(top, getChildAt(next).getTop() - pinned.getMeasuredHeight());
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), top);
		pinned.draw(canvas);
		canvas.restore();
	}
}

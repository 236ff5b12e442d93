/*
 * Small working replacement for the stickyheaders library's StickyHeaderLayoutManager (a renamed copy of
 * org.zakariya.stickyheaders, not served): lays a RecyclerView's rows out in one vertical list, using the support
 * library's LinearLayoutManager. Section headers scroll with their rows (they are not pinned).
 */
package stickyheadersv2;

import android.support.v7.widget.LinearLayoutManager;

public class StickyHeaderLayoutManager extends LinearLayoutManager {

	public StickyHeaderLayoutManager() {
		// LinearLayoutManager only keeps the context; a vertical list needs none.
		super(null, VERTICAL, false);
	}
}

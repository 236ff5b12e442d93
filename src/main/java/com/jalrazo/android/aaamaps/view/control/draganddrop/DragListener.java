/*
 * Callbacks for drag start, each movement, and drag end, carrying the row view or coordinates.
 */
package com.jalrazo.android.aaamaps.view.control.draganddrop;

import android.view.View;
import android.widget.ListView;

public interface DragListener {
	void onDrag(int x, int y, ListView listView);

	void onStartDrag(View itemView);

	void onStopDrag(View itemView);
}

/*
 * Handles drag and swipe gestures on a RecyclerView and passes their results to an
 * ItemTouchHelperAdapterV2. Grid layouts allow dragging in four directions and no swiping. Other
 * layouts allow vertical drags and horizontal swipes, but a swipe only takes effect once
 * setItemViewSwipeEnabled(true) has been called. Each completed move restarts a one-second timer,
 * so onMoveSettled runs once a run of moves has been quiet for a second. Swiped rows fade with
 * distance, and rows that implement ItemTouchHelperViewHolderV2 are told when a gesture starts and
 * when their view is cleared, at which point full opacity is restored.
 */
package com.jalrazo.android.aaamapsv2.dragswiperecyclerviewv2.helperv2;

import android.graphics.Canvas;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemTouchHelperCallbackV2 extends ItemTouchHelper.Callback {
    public static final float ALPHA_FULL = 1.0f;

    private ItemTouchHelperAdapterV2 mAdapter;
    /**
     * Starts false, so swiping stays off even though getMovementFlags grants swipe directions for
     * non-grid layouts.
     */
    private boolean itemViewSwipeEnabled = false;

    public ItemTouchHelperCallbackV2(ItemTouchHelperAdapterV2 adapter) {
        mAdapter = adapter;
    }

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds this callback.
     */
    Handler moveSettledHandler = new Handler();

    private Runnable moveSettledRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips the notification when the callback was built with a null adapter.
            if (mAdapter != null) {
                mAdapter.onMoveSettled();
            }
        }
    };

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        // Cancelling the pending run before reposting it debounces the signal: moves at 0, 200 and
        // 400 ms give one onMoveSettled at about 1400 ms.
        moveSettledHandler.removeCallbacks(moveSettledRunnable);
        moveSettledHandler.postDelayed(moveSettledRunnable, 1000);
    }

    public void setItemViewSwipeEnabled(boolean isEnabled) {
        itemViewSwipeEnabled = isEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return itemViewSwipeEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {

        // Grid cells can move to neighbours on any side, so all four drag directions are allowed
        // and swiping is disabled; lists drag vertically and swipe toward start or end.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final int dragFlags =  ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            final int swipeFlags = 0;

            return makeMovementFlags(dragFlags, swipeFlags);
        }
        else {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;

            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // A move between rows of different view types is refused; returning false leaves the
        // dragged row where it is, and the adapter is not called.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        mAdapter.onItemMove(source, target);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Passes the holder's current adapter position; RecyclerView reports NO_POSITION for a
        // holder whose data change is still pending layout.
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Fade out the view as it is swiped out of the parent's bounds
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Opacity falls linearly with the swipe distance: on a 400-pixel-wide row, dX of -100
            // gives 1 - 100/400 = 0.75, and a full-width swipe gives 0.
            final float alpha = ALPHA_FULL - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            // Drags and other states keep the library's default drawing.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // We only want the active item to change
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchHelperViewHolderV2) {
                ItemTouchHelperViewHolderV2 itemViewHolder =
                        (ItemTouchHelperViewHolderV2) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Undoes the fade from onChildDraw so that a recycled view is not left translucent.
        viewHolder.itemView.setAlpha(ALPHA_FULL);

        if (viewHolder instanceof ItemTouchHelperViewHolderV2) {
            ItemTouchHelperViewHolderV2 itemViewHolder =
                    (ItemTouchHelperViewHolderV2) viewHolder;
            itemViewHolder.onItemClear();
        }
    }
}

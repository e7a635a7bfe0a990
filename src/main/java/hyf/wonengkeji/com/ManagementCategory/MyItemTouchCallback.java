/*
 * Configures an ItemTouchHelper for drag-only reordering of a RecyclerAdapter. getMovementFlags
 * allows four-way drags in a grid and only vertical ones otherwise, onMove forwards each step to
 * the adapter's onMove, and clearView restores the cell and notifies the optional OnDragListener.
 * Because isLongPressDragEnabled returns false, a drag begins only when the owner starts it on the
 * helper explicitly.
 */
package hyf.wonengkeji.com.ManagementCategory;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Drag (no swipe) for the category grid: a dragged cell moves in the adapter's list. The last
 * cell ("更多") is never a drop target, so it stays last. Drags start from the screen's long
 * click, not from the helper's own long press.
 */
public class MyItemTouchCallback extends ItemTouchHelper.Callback {

    private final RecyclerAdapter adapter;
    private OnDragListener onDragListener;

    public MyItemTouchCallback(RecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    public MyItemTouchCallback setOnDragListener(OnDragListener onDragListener) {
        this.onDragListener = onDragListener;
        return this;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        // The swipe flags are zero, so no swipe is ever recognised.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        // With five cells, a drag onto position 4 returns false and nothing moves, while a drag
        // from 0 to 3 is forwarded.
        if (toPosition == adapter.getItemCount() - 1) {
            return false;
        }
        adapter.onMove(fromPosition, toPosition);
        // Returning true tells the helper the move is done, because adapter.onMove has already
        // reordered the list and notified it.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only drag selections are tinted; when the state goes back to idle the helper passes a
        // null viewHolder.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // This runs after every drag, including one that moved nothing, and undoes the grey set in
        // onSelectedChanged.
        viewHolder.itemView.setBackgroundColor(Color.WHITE);
        // The listener is optional; setOnDragListener returns this so it can be chained onto the
        // constructor.
        if (onDragListener != null) {
            onDragListener.onFinishDrag();
        }
    }

    public interface OnDragListener {
        /**
         * Called when a drag ends.
         */
        void onFinishDrag();
    }
}

/*
 * Reserves a right and bottom gap of size pixels around every RecyclerView child in
 * getItemOffsets, then paints one solid grey drawable into those gaps in onDraw. Both methods use
 * the same size, so the painted lines exactly fill the reserved space.
 */
package hyf.wonengkeji.com.ManagementCategory;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a thin grey line right of and below every grid cell.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final int size;

    public DividerGridItemDecoration(Context context) {
        mDivider = new ColorDrawable(0xFFDDDDDD);
        // This is one dp rounded to whole pixels, but never less than 1: density 2.75 gives 3, and
        // density 0.4 rounds to 0 and is raised to 1.
        size = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // below the cell
            int left = child.getLeft() - params.leftMargin;
            // The bottom line is lengthened by size to cover the corner where it meets the right
            // line, so no gap shows where cells meet.
            int right = child.getRight() + params.rightMargin + size;
            int top = child.getBottom() + params.bottomMargin;
            mDivider.setBounds(left, top, right, top + size);
            mDivider.draw(c);
            // right of the cell
            top = child.getTop() - params.topMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            // Margins are added so each line starts outside the item's margin, inside the offset
            // that getItemOffsets reserved.
            left = child.getRight() + params.rightMargin;
            mDivider.setBounds(left, top, left + size, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, size, size);
    }
}

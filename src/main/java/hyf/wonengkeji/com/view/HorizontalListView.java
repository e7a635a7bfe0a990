/*
 * Lays adapter items out as a row of views scrolled by a gesture detector and a Scroller. Scroll
 * requests only change mNextX and call requestLayout. onLayout then clamps mNextX, computes dx,
 * drops children that would leave the view, adds adapter views at the right and left edges, and
 * places all children from mDisplayOffset. mLeftViewIndex and mRightViewIndex bracket the adapter
 * positions shown, and removed views are queued and passed back to getView as convertView. While a
 * fling runs, each layout posts another one.
 */
package hyf.wonengkeji.com.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A list laid out left to right that scrolls sideways. Only the visible items are added as
 * children; a tap on an item reaches the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * The adapter position just left of the first child; -1 when item 0 is the first child.
     */
    private int mLeftViewIndex = -1;
    /**
     * The adapter position of the next view to add on the right.
     */
    private int mRightViewIndex = 0;
    /**
     * mCurrentX is the scroll offset of the current layout, and mNextX is the one the next layout
     * moves to.
     */
    private int mCurrentX;
    private int mNextX;
    /**
     * Stays at MAX_VALUE, so no right clamp applies, until the last item has been added.
     */
    private int mMaxX = Integer.MAX_VALUE;
    /**
     * The left x of the first child; negative when it is partly scrolled off.
     */
    private int mDisplayOffset = 0;
    private boolean mDataChanged = false;
    private float mDownX;
    private final int mTouchSlop;
    private final Scroller mScroller;
    private final GestureDetector mGesture;
    private final Queue<View> mRemovedViewQueue = new LinkedList<>();

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, mOnGesture);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only flags the change; onLayout rebuilds the children and keeps the scroll offset.
            mDataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // An invalidated data set starts again at offset 0.
            reset();
            invalidate();
            requestLayout();
        }
    };

    private void initView() {
        mLeftViewIndex = -1;
        mRightViewIndex = 0;
        mDisplayOffset = 0;
        mCurrentX = 0;
        mNextX = 0;
        mMaxX = Integer.MAX_VALUE;
    }

    private void reset() {
        initView();
        removeAllViewsInLayout();
        mRemovedViewQueue.clear();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters from the old adapter so its changes no longer trigger layouts here.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        reset();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Without an exact height the strip is as tall as its first item.
        if (heightMode != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
            View child = mAdapter.getView(0, null, this);
            if (child.getLayoutParams() == null) {
                child.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // The item is measured unconstrained, so it reports its natural height; AT_MOST then
            // caps that at the parent's limit.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        // Rebuild: the children are cleared and the indices reset, mCurrentX becomes 0 and mNextX
        // the old offset. dx is then minus the old offset, so items from position 0 are laid out
        // and shifted left by it.
        if (mDataChanged) {
            // Keeps the scroll position when only the items' look changed.
            int oldCurrentX = mCurrentX;
            initView();
            removeAllViewsInLayout();
            mNextX = oldCurrentX;
            mDataChanged = false;
        }
        // During a fling, the scroller's current position replaces any pending drag target.
        if (mScroller.computeScrollOffset()) {
            mNextX = mScroller.getCurrX();
        }
        // Clamps to the range 0..mMaxX and stops the fling at either end.
        if (mNextX <= 0) {
            mNextX = 0;
            mScroller.forceFinished(true);
        }
        if (mNextX >= mMaxX) {
            mNextX = mMaxX;
            mScroller.forceFinished(true);
        }
        // Positive when scrolling back toward the start: mCurrentX 100 and mNextX 130 give dx -30,
        // which moves every child 30 px left.
        int dx = mCurrentX - mNextX;

        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);

        mCurrentX = mNextX;
        // While the fling is unfinished, the posted requestLayout produces the next frame.
        if (!mScroller.isFinished()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    private void addAndMeasureChild(final View child, int viewPos, final int position) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Passing true adds the child without asking for another layout pass while onLayout is
        // running.
        addViewInLayout(child, viewPos, params, true);
        // The listener is replaced whenever a recycled view is reused, so a tap reports the
        // position the view now shows.
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performItemClick(v, position, mAdapter.getItemId(position));
            }
        });
        // Width is allowed up to the list width; height is forced to the list height.
        child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
    }

    private void fillList(int dx) {
        int edge = 0;
        // The right fill starts from the last child's right edge and the left fill from the first
        // child's left edge, both measured before dx is applied.
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight();
        }
        fillListRight(edge, dx);

        edge = 0;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft();
        }
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, int dx) {
        // Adds views while the right edge, after the shift, is still inside the view.
        while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
            View child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
            addAndMeasureChild(child, -1, mRightViewIndex);
            rightEdge += child.getMeasuredWidth();
            if (mRightViewIndex == mAdapter.getCount() - 1) {
                // Content width minus view width: at width 480 with five 120 px items added from
                // offset 0, rightEdge reaches 600 and mMaxX becomes 120. Math.max keeps it at 0
                // when everything fits.
                mMaxX = Math.max(0, mCurrentX + rightEdge - getWidth());
            }
            mRightViewIndex++;
        }
    }

    private void fillListLeft(int leftEdge, int dx) {
        // Views go in at index 0, and mDisplayOffset moves left by each width so that
        // positionItems starts the row before them.
        while (leftEdge + dx > 0 && mLeftViewIndex >= 0) {
            View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
            addAndMeasureChild(child, 0, mLeftViewIndex);
            leftEdge -= child.getMeasuredWidth();
            mLeftViewIndex--;
            mDisplayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeNonVisibleItems(int dx) {
        View child = getChildAt(0);
        // Left children whose right edge after the shift is at or before 0 leave; adding their
        // width to mDisplayOffset keeps the remaining children in place.
        while (child != null && child.getRight() + dx <= 0) {
            mDisplayOffset += child.getMeasuredWidth();
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mLeftViewIndex++;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        // Right children whose left edge after the shift reaches the view width leave, and
        // mRightViewIndex steps back so they are fetched again later.
        while (child != null && child.getLeft() + dx >= getWidth()) {
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mRightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(int dx) {
        if (getChildCount() > 0) {
            // Applies this pass's shift once, then packs the children side by side from that x.
            mDisplayOffset += dx;
            int left = mDisplayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
                left += childWidth;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first, and the gesture detector also sees every event, so drags
        // and flings are tracked even while a child handles touches.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= mGesture.onTouchEvent(ev);
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A sideways drag takes the touch from the item, so it scrolls instead of clicking.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claims every touch so the event stream keeps arriving after an intercept.
        return true;
    }

    private final GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A new touch stops a running fling.
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is positive when the finger moves left, which raises mNextX and reveals
            // items to the right.
            mNextX += (int) distanceX;
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocity is negated because a finger moving left scrolls forward; the fling is
            // bounded to 0..mMaxX.
            mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
            requestLayout();
            return true;
        }
    };
}

/*
 * Extends touch handling to move the first child by hand while the scroll position is at the top
 * or bottom. inner is found once after inflation. Each move at an edge shifts it by half the
 * finger's movement and, on the first such shift, records its laid-out bounds in normal. On
 * release or cancel the child is laid back at normal and slides there in a short animation. Every
 * event still goes on to ScrollView, so ordinary scrolling keeps working.
 */
package hyf.wonengkeji.com.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * ScrollView whose content follows the finger past its top or bottom and springs back on release.
 */
public class BounceScrollView extends ScrollView {

    private View inner;
    private float lastY;
    private boolean dragging = false;
    /**
     * Empty while no pull is in progress; being non-empty is what tells ACTION_UP to spring back.
     */
    private final Rect normal = new Rect();

    public BounceScrollView(Context context) {
        super(context);
    }

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BounceScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            inner = getChildAt(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (inner != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float y = ev.getY();
                    // Positive when the finger moves up, so a 40 px upward move shifts the child
                    // 20 px up.
                    int deltaY = (int) (lastY - y);
                    // The first move after a release only sets the baseline, so a lastY from an
                    // earlier gesture cannot make the content jump.
                    if (!dragging) {
                        deltaY = 0;
                        dragging = true;
                    }
                    lastY = y;
                    if (atEdge()) {
                        if (normal.isEmpty()) {
                            normal.set(inner.getLeft(), inner.getTop(), inner.getRight(), inner.getBottom());
                        }
                        // Half the finger's way, so the pull feels elastic.
                        inner.layout(inner.getLeft(), inner.getTop() - deltaY / 2, inner.getRight(), inner.getBottom() - deltaY / 2);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    if (!normal.isEmpty()) {
                        // Starts at the child's current offset from its rest position and ends at
                        // zero; with the layout reset right after, the child appears to slide home
                        // over 200 ms.
                        TranslateAnimation ta = new TranslateAnimation(0, 0, inner.getTop() - normal.top, 0);
                        ta.setDuration(200);
                        inner.startAnimation(ta);
                        inner.layout(normal.left, normal.top, normal.right, normal.bottom);
                        normal.setEmpty();
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private boolean atEdge() {
        // offset is how far the content can scroll: content 1500 px tall in a 1000 px view gives
        // 500. A child shorter than the view gives a negative offset, so every position counts as
        // an edge.
        int offset = inner.getMeasuredHeight() - getHeight();
        int scrollY = getScrollY();
        return scrollY == 0 || scrollY >= offset;
    }
}

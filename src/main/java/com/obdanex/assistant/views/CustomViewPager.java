/*
 * Extends ViewPager so that it shares horizontal drags with a scrolling parent. Both touch
 * handlers store the last pointer position in shared fields and measure the per-event deltas dx
 * and dy from it. When a mostly horizontal drag would go past the first or last page, the pager
 * returns false and gives up the gesture. Otherwise a mostly horizontal drag asks the parent not
 * to intercept, and lifting the finger withdraws that request.
 */
package com.obdanex.assistant.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.cysanix.lib_v1.app.AppUtil;

public class CustomViewPager extends ViewPager {

    private static final String TAG = "CustomViewPager";
    private static final boolean DEBUG = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Treats a scroll as handled only when its horizontal distance is larger than its vertical
     * one.
     */
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return Math.abs(distanceY) < Math.abs(distanceX);
        }
    }

    /**
     * Both onInterceptTouchEvent and onTouchEvent write these, so each delta is measured from the
     * last event either handler saw.
     */
    private float lastMotionX;
    private float lastMotionY;
    private VelocityTracker velocityTracker;
    /**
     * Minimum horizontal step, in pixels, that a middle page needs before the parent is told not
     * to intercept.
     */
    private final int CANE_MOVE_DISTENCE = 10;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();
        int dx, dy;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = x;
                lastMotionY = y;
                break;
            case MotionEvent.ACTION_MOVE: {
                // Deltas are truncated to int, so a move of less than one pixel counts as 0 and is
                // never taken as horizontal.
                dx = (int) (x - lastMotionX);
                dy = (int) (y - lastMotionY);
                lastMotionX = x;
                lastMotionY = y;
                int count = getAdapter().getCount();
                int index = getCurrentItem();
                int lastindex = count - 1;
                // Example: on page 0 with dx 12 and dy 3 the drag points past the first page, so
                // the pager does not intercept and leaves the event to its children.
                if ((index == 0 && dx > 0 && Math.abs(dx) > Math.abs(dy)) || (index == lastindex && dx < 0 && Math.abs(dx) > Math.abs(dy))) { // 如果在第一页并向右拉动或者当在最后一页向左拉动
                    return false;
                } else {
                    if (Math.abs(dx) > 0 && Math.abs(dx) > Math.abs(dy)) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                AppUtil.error("View", "viewgroup intercept up");
                break;
            default:
                break;
        }
        // All other cases fall back on ViewPager's own intercept decision.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // ViewPager handles the event first and scrolls the pages; the code below only adjusts the
        // parent's interception and the velocity tracker.
        super.onTouchEvent(event);

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        int action = event.getAction();
        float x = event.getX(), y = event.getY();
        int dx, dy;
        int count;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                lastMotionX = x;
                lastMotionY = y;
                count = getAdapter().getCount();
                int index = getCurrentItem();
                int lastindex = count - 1;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                dx = (int) (x - lastMotionX);
                dy = (int) (y - lastMotionY);
                lastMotionX = x;
                lastMotionY = y;
                count = getAdapter().getCount();
                int index = getCurrentItem();
                int lastindex = count - 1;

                if ((index == 0 && dx > 0 && Math.abs(dx) > Math.abs(dy)) || (index == lastindex && dx < 0 && Math.abs(dx) > Math.abs(dy))) // 如果在第一页并向右拉动或者当在最后一页向左拉动
                {
                    return false;
                } else if (count > 1) {
                    // A leftward drag on the first page, a rightward drag on the last page, and
                    // any horizontal drag over 10 pixels on a middle page block the parent.
                    // Example: on page 2 of 5, dx -14 with dy 5 qualifies, but dx -8 does not.
                    if ((index == 0 && dx < 0 && Math.abs(dx) > Math.abs(dy)) || (index == lastindex && dx > 0 && Math.abs(dx) > Math.abs(dy)) || (index < lastindex && index > 0 && Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > CANE_MOVE_DISTENCE)) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                AppUtil.error("View", "up");
                velocityTracker.computeCurrentVelocity(1000);
                // Clears the request made during the move so the parent can intercept later
                // gestures again.
                getParent().requestDisallowInterceptTouchEvent(false);
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            default:
                break;
        }

        // Claims every event except the edge case above, so the rest of the gesture keeps arriving
        // here.
        return true;
    }

}

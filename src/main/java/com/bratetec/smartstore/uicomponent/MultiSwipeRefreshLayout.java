/*
 * Lets the pull-to-refresh gesture start when any one of several chosen children is shown and
 * already at its top, instead of checking a single child. The children are looked up once by id,
 * and canChildScrollUp checks them each time the layout decides whether to start a refresh.
 */
package com.bratetec.smartstore.uicomponent;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

    private View[] swipeableChildren;

    public MultiSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call this after the children are inflated. Ids that are not found yield null entries, which
     * canChildScrollUp skips.
     */
    public void setSwipeableChildren(int... ids) {
        assert ids != null;
        swipeableChildren = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            swipeableChildren[i] = findViewById(ids[i]);
        }
    }

    @Override
    public boolean canChildScrollUp() {
        if (swipeableChildren != null && swipeableChildren.length > 0) {
            for (View view : swipeableChildren) {
                // A shown child that cannot scroll up lets the refresh gesture start
                if (view != null && view.isShown() && !canViewScrollUp(view)) {
                    return false;
                }
            }
        }
        // Returning true blocks the refresh. With no children set, or none both shown and at its
        // top, the gesture does not start.
        return true;
    }

    private static boolean canViewScrollUp(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return ViewCompat.canScrollVertically(view, -1);
        } else {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                // Older lists count as scrolled when the first visible item is past position 0 or
                // the first child's top sits above the top padding.
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return view.getScrollY() > 0;
            }
        }
    }

}

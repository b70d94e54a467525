/*
 * Exercises the points log screen end to end. After signedIn(), tab 2 of FragmentTabs is shown so
 * the user's integral loads, and its log button starts IntegralLogsActivity. The paged list is
 * then driven by raw touch gestures: dragToEnd scrolls the RecyclerView to its end and hands back
 * its last child, which the test reads as the page-status footer. The form's user id, changed
 * between drags, decides whether the next page request fails or succeeds, so the order of
 * setUser_id and dragToEnd calls matters.
 */
package com.bratetec.smartstore.activity;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.bratetec.smartstore.AppTest;
import com.bratetec.smartstore.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class IntegralLogsActivityTest extends AppTest {
    /** Drags the list to its end and lets it come to rest; returns the footer. */
    private static View dragToEnd(RecyclerView list) {
        long t = SystemClock.uptimeMillis();
        // Each row is {action, ms after down, y}, where action 0 is ACTION_DOWN, 2 is ACTION_MOVE
        // and 1 is ACTION_UP. The finger goes from y 100 to -9999 within one second, then holds
        // still for another second before lifting. Because of that pause the release carries no
        // speed, so the list stops where the drag left it instead of flinging.
        for (int[] e : new int[][]{{0, 0, 100}, {2, 500, -5000}, {2, 1000, -9999}, {1, 2000, -9999}}) {
            // Every event shares downTime t and x 10, so RecyclerView reads the four as one
            // gesture.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + e[1], e[0], 10, e[2], 0));
        }
        // After a drag this long the last attached child is the footer row; callers read its
        // page-status view and load-more button.
        return list.getChildAt(list.getChildCount() - 1);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void pointsLog() {
        signedIn();
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The integral is read from the app's user info, so the test waits until it is set before
        // opening the log screen whose header shows it.
        waitFor(() -> app().getUserInfo().getIntegral() != null);
        tabs.findViewById(R.id.btn_integral_logs).performClick();
        IntegralLogsActivity a = Robolectric.buildActivity(IntegralLogsActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        assertEquals("120", ((TextView) a.findViewById(R.id.integralView)).getText());
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // 21 logs, 20 a page
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        // the server answers the second page with an error (an unknown user)
        a.getForm().setUser_id(0);
        // Reaching the end requests page two, which fails because the user id is now 0. Right
        // after the drag the footer still shows the first page's progress, 20 of 21, with the
        // load-more button visible.
        View footer = dragToEnd(list);
        assertEquals("已加载 20/21 条", text(footer, R.id.pageStatusView));
        assertEquals(View.VISIBLE, footer.findViewById(R.id.loadMoreButton).getVisibility());
        // The footer's status changes only once the failing answer arrives, so it is polled rather
        // than asserted at once.
        waitFor(() -> "暂无数据".equals(text(list.getChildAt(list.getChildCount() - 1), R.id.pageStatusView)));
        // the end of the list asks for the second page again
        a.getForm().setUser_id(1001);
        dragToEnd(list);
        // 22 items means all 21 logs plus the footer row. That is why the last log sits at
        // getChildCount() - 2 in the final assertion.
        waitFor(() -> list.getAdapter().getItemCount() == 22);
        footer = dragToEnd(list);
        // With every log loaded, the footer shows the total and hides its load-more button.
        assertEquals("没有更多了（共 21 条）", text(footer, R.id.pageStatusView));
        assertEquals(View.GONE, footer.findViewById(R.id.loadMoreButton).getVisibility());
        assertEquals("2019-05-20 10:00:00", text(list.getChildAt(list.getChildCount() - 2), R.id.create_time));
    }
}

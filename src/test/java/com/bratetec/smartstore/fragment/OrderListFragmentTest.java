/*
 * Robolectric tests of the order list, in the orders tab and in OrderListActivity, against the
 * local API server. drag plays slow touch drags that scroll the list to one end, and reaching the
 * end pages in more orders. Stopping the server makes the next page fail, and the footer row
 * reports the failure. After a restart, dragging again loads the page. A pull on the
 * SwipeRefreshLayout then reloads only the first page, and tapping an order opens its detail with
 * the order id.
 */
package com.bratetec.smartstore.fragment;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.bratetec.commons.service.v2.Services;
import com.bratetec.smartstore.AppTest;
import com.bratetec.smartstore.R;
import com.bratetec.smartstore.activity.FragmentTabs;
import com.bratetec.smartstore.activity.OrderDetailActivity;
import com.bratetec.smartstore.activity.OrderListActivity;
import com.bratetec.smartstore.widget.SSToolbar;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import stubserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderListFragmentTest extends AppTest {
    /** A slow drag by dy pixels, then release. */
    static void drag(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        // Each row is {action, ms after t, y}: 0, 2 and 1 are ACTION_DOWN, ACTION_MOVE and
        // ACTION_UP, all at x=10. The finger stays still for the last second before release, so
        // the list hardly flings and rests where the drag left it; for example, dy=-9999 ends at
        // y=-9899, toward the list's end.
        for (int[] e : new int[][]{{0, 0, 100}, {2, 500, 100 + dy / 2}, {2, 1000, 100 + dy}, {1, 2000, 100 + dy}}) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + e[1], e[0], 10, e[2], 0));
        }
    }

    private static String footer(RecyclerView list) {
        // The footer is taken as the last laid-out child, so the list must be scrolled to its end
        // and laid out before this reads the page status.
        return ((TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.pageStatusView)).getText().toString();
    }

    @Test
    public void ordersTab() throws Exception {
        signedIn();
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Runs the work the tab switch posted, so the orders fragment and its list exist before
        // the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = tabs.findViewById(android.R.id.list);
        // 21 orders, 20 a page: the first page and the footer
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        // no server: the second page fails, and the footer offers it again
        server.stop();
        // Dragging to the end asks for the second page, which fails while the server is down.
        drag(list, -9999);
        drag(list, -9999);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Lays the list out again so the footer child shows the failed state before it is read: 20
        // of 21 loaded.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        assertEquals("已加载 20/21 条", footer(list));
        server = ApiServer.start();
        // The restarted server has its own URL, so the API host must be pointed at it again.
        Services.api.Companion.setHost(server.url());
        drag(list, -9999);
        // Twenty-two items are the 21 orders plus the footer.
        waitFor(() -> list.getAdapter().getItemCount() == 22);
        drag(list, -9999);
        // The second-to-last child is the 21st order, the only one on the second page.
        assertEquals("二号便利店", ((TextView) list.getChildAt(list.getChildCount() - 2).findViewById(R.id.orderStoreNameView)).getText());
        assertEquals("没有更多了（共 21 条）", footer(list));

        // back at the top, a pull refreshes (the spinner's end, which Robolectric doesn't draw, calls the listener):
        // the first page alone again
        drag(list, 9999);
        drag(list, 9999);
        SwipeRefreshLayout pull = tabs.findViewById(R.id.swiperefresh);
        // A 1000 px pull on the refresh layout itself starts the spinner.
        drag(pull, 1000);
        assertTrue(pull.isRefreshing());
        // The listener is read from SwipeRefreshLayout's private mListener field by reflection,
        // because the layout offers no getter for it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // Back to 21 items (twenty orders and the footer), and the spinner has stopped.
        waitFor(() -> list.getAdapter().getItemCount() == 21 && !pull.isRefreshing());

        View first = list.getChildAt(0);
        assertEquals("未付款", ((TextView) first.findViewById(R.id.orderStatusTextView)).getText());
        first.performClick();
        Intent detail = shadowOf(tabs).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // assertEquals(Object, Object) boxes 101 to an Integer, so the extra must be an Integer
        // for the test to pass; a Long 101 would fail.
        assertEquals(101, detail.getSerializableExtra("order_id"));
    }

    @Test
    public void orderListActivity() {
        signedIn();
        OrderListActivity a = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        RecyclerView list = a.findViewById(android.R.id.list);
        // OrderListActivity loads the same 21 items on its own. Its toolbar's navigation button
        // finishes it.
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        ((SSToolbar) a.findViewById(R.id.toolbar)).navigationButton.performClick();
        assertTrue(a.isFinishing());
    }
}

/*
 * Walks the store finder from the home tab's button to a store's info screen. The list pages
 * through the open stores one per page, each page adds markers to the Baidu map, and the map shows
 * and centers on the user's last known location. drag sends one touch gesture with no release
 * speed, so each call scrolls by a set distance. It loads the next page only when that distance
 * brings the list to its end.
 */
package com.bratetec.smartstore.activity;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.bratetec.commons.service.v2.model.Store;
import com.bratetec.smartstore.AppTest;
import com.bratetec.smartstore.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StorePagesActivityTest extends AppTest {
    /** A slow drag by dy pixels, then release: the list comes to rest. */
    static void drag(RecyclerView list, int dy) {
        long t = SystemClock.uptimeMillis();
        // Rows are {action, ms after down, y}. The finger moves from y 100 to 100 + dy and holds
        // there a second before ACTION_UP, which leaves no fling velocity. With dy = -2000 the
        // finger moves up 2000 px, scrolling the list toward its end.
        for (int[] e : new int[][]{{0, 0, 100}, {2, 500, 100 + dy / 2}, {2, 1000, 100 + dy}, {1, 2000, 100 + dy}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + e[1], e[0], 10, e[2], 0));
        }
    }

    @Test
    public void findStores() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.53);
        here.setLongitude(113.94);
        shadowOf((LocationManager) app().getSystemService("location")).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        tabs.findViewById(R.id.btn_find_store).performClick();
        // buildActivity only constructs the activity and setup() runs its lifecycle later. That
        // gap lets the form be changed before the first page is requested.
        ActivityController<StorePagesActivity> c = Robolectric.buildActivity(StorePagesActivity.class, shadowOf(tabs).getNextStartedActivity());
        // a page of one store, so that the two open stores of the seed take two pages
        c.get().getForm().setCount(1);
        StorePagesActivity a = c.setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        BaiduMap map = a.getBaiduMap();
        // 2 items means the one store of page one plus the footer row, and the footer's load-more
        // button stays hidden.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.loadMoreButton).getVisibility());
        // The map holds one marker per listed store so far. The user's location is both the
        // location data and the map's center.
        assertEquals(1, map.getOverlays().size());
        assertEquals(22.53, map.getLocationData().latitude, 1e-9);
        assertEquals(113.94, map.getMapStatus().target.longitude, 1e-9);

        drag(list, -2000);
        // The second page appends store two: 3 items and a second marker at that store's
        // longitude.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(2, map.getOverlays().size());
        assertEquals(114.0579, ((Marker) map.getOverlays().get(1)).getPosition().longitude, 1e-9);
        // A further drag brings the footer into view. The second-to-last child is the last store,
        // and the footer reports no more, 2 in all.
        drag(list, -2000);
        int n = list.getChildCount();
        assertEquals("二号便利店", ((TextView) list.getChildAt(n - 2).findViewById(R.id.storeNameTextView)).getText());
        assertEquals("没有更多了（共 2 条）", ((TextView) list.getChildAt(n - 1).findViewById(R.id.pageStatusView)).getText());

        // Tapping a store row starts StoreInfoActivity with the row's Store as a Serializable
        // extra named store.
        list.getChildAt(n - 2).performClick();
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(StoreInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("二号便利店", ((Store) info.getSerializableExtra("store")).getStoreName());
    }
}

/*
 * Opens the coupon list from the mine tab of FragmentTabs and checks that each of its three status
 * tabs lists user 1001's seeded coupons in order.
 */
package com.bratetec.smartstore.activity;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bratetec.smartstore.AppTest;
import com.bratetec.smartstore.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CouponListActivityTest extends AppTest {
    @Test
    public void couponTabs() {
        signedIn();
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        tabs.findViewById(R.id.btn_coupon).performClick();
        // The coupon screen is built from the intent that the mine tab's button started, so it
        // receives the same extras a real tap passes.
        CouponListActivity a = Robolectric.buildActivity(CouponListActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        // each tab lists the coupons of its status: 未使用 two, 已使用 one, 已过期 one
        String[][] names = {{"五元代金券", "新人十元券"}, {"三元代金券"}, {"两元代金券"}};
        for (int tab = 0; tab < 3; tab++) {
            a.mTabHost.setCurrentTab(tab);
            shadowOf(Looper.getMainLooper()).idle();
            // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", which
            // is how the page of the current tab is found.
            RecyclerView list = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab)
                    .getView().findViewById(R.id.recyclerView);
            int n = names[tab].length;
            // The adapter holds one item more than there are coupons (two coupons give three
            // items), and more than n children must be laid out before their rows can be read.
            waitFor(() -> list.getAdapter().getItemCount() == n + 1 && list.getChildCount() > n);
            for (int i = 0; i < n; i++) {
                assertEquals(names[tab][i], ((TextView) list.getChildAt(i).findViewById(R.id.coupon_name)).getText());
            }
        }
    }
}

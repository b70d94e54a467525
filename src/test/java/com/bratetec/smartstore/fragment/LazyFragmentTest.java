/*
 * Tests LazyFragment's visibility callbacks in two settings: CouponListActivity, whose pager holds
 * CouponFragment pages, and a bare CountingFragment added to a plain FragmentActivity. In the
 * pager test, the number of shown dialogs serves as the sign of a new load, since each first-page
 * load shows a HUD. The second test counts onVisible calls across a detach and attach.
 */
package com.bratetec.smartstore.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratetec.smartstore.AppTest;
import com.bratetec.smartstore.R;
import com.bratetec.smartstore.activity.CouponListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** LazyFragment through CouponFragment in CouponListActivity's pager: a page loads when first shown, and only once. */
public class LazyFragmentTest extends AppTest {
    /**
     * FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, which is how the
     * page's fragment is found here.
     */
    private static RecyclerView list(CouponListActivity a, int page) {
        CouponFragment f = (CouponFragment) a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
        return f.getView().findViewById(R.id.recyclerView);
    }

    @Test
    public void pageLoadsOnFirstShowOnly() {
        signedIn();
        CouponListActivity a = Robolectric.buildActivity(CouponListActivity.class).setup().get();
        waitFor(() -> list(a, 0).getVisibility() == View.VISIBLE);
        // Page 0 is shown first, so its coupons load: 3 items.
        assertEquals(3, list(a, 0).getAdapter().getItemCount());
        // page 1 has its view, but was not shown yet: nothing loaded
        assertNotNull(list(a, 1).getAdapter());
        assertEquals(0, list(a, 1).getAdapter().getItemCount());

        a.mTabHost.setCurrentTab(1);
        waitFor(() -> list(a, 1).getAdapter().getItemCount() == 2);
        // shown again: no new request (each first-page load shows a HUD)
        int huds = ShadowDialog.getShownDialogs().size();
        a.mTabHost.setCurrentTab(0);
        a.mTabHost.setCurrentTab(1);
        // Switching away and back adds no dialog, so no second load ran.
        assertEquals(huds, ShadowDialog.getShownDialogs().size());
    }

    public static class CountingFragment extends LazyFragment {
        int visible;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // An empty View is enough, since only the visibility callbacks are counted.
            return new View(getContext());
        }

        @Override
        protected void onFirstVisible() {
        }

        @Override
        protected void onVisible() {
            visible++;
        }
    }

    @Test
    public void pageShownAgainAfterItsViewWasDestroyed() {
        FragmentActivity a = Robolectric.setupActivity(FragmentActivity.class);
        CountingFragment f = new CountingFragment();
        // commitNow adds the fragment synchronously, and it is visible at once, so onVisible has
        // run once.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        assertEquals(1, f.visible);
        // as a pager does: the page's view is destroyed offscreen, then the page is made visible and attached again
        a.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        // The hint turns false and then true while the view is detached. onVisible must still run
        // when attach brings the view back, raising the count to 2.
        f.setUserVisibleHint(false);
        f.setUserVisibleHint(true);
        a.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        assertEquals(2, f.visible);
    }
}

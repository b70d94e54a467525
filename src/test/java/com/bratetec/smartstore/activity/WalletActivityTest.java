/*
 * Opens WalletActivity from the wallet button under tab 2 of FragmentTabs and checks that it shows
 * the money held on the app's user info. The empty view shows for 0.00 and hides for 12.50. The
 * second launch reuses the same intent after changing the money on the user info, so the balance
 * is read when the activity is created, not carried in the intent.
 */
package com.bratetec.smartstore.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.bratetec.smartstore.AppTest;
import com.bratetec.smartstore.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WalletActivityTest extends AppTest {
    @Test
    public void wallet() {
        signedIn();
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        // 我的 fetches the user: money 0.00
        waitFor(() -> app().getUserInfo().getMoney() != null);
        tabs.findViewById(R.id.btn_wallet).performClick();
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        WalletActivity a = Robolectric.buildActivity(WalletActivity.class, intent).setup().get();
        assertEquals("0.00", ((TextView) a.findViewById(R.id.moneyView)).getText());
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty).getVisibility());
        a.findViewById(R.id.backNavigation).performClick();
        // The back navigation finishes the activity.
        assertEquals(true, a.isFinishing());

        // Money is changed on the shared user info before the second build, and the same intent
        // then shows 12.50.
        app().getUserInfo().setMoney("12.50");
        a = Robolectric.buildActivity(WalletActivity.class, intent).setup().get();
        assertEquals("12.50", ((TextView) a.findViewById(R.id.moneyView)).getText());
        assertEquals(View.GONE, a.findViewById(R.id.empty).getVisibility());
    }
}

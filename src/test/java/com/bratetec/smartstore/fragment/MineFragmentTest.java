/*
 * Robolectric tests of the "mine" tab in FragmentTabs. The signed-in user's cached details are
 * shown first, then replaced by the server's answer. The identity and face rows report their
 * status, and the service-phone row opens a confirm dialog whose submit starts a dial intent. The
 * second test leaves the screen before the user request returns and only checks that the late
 * answer causes no crash. Both helpers read from the shared field v, so v must be set to the
 * fragment's root view before text or item is called.
 */
package com.bratetec.smartstore.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.bratetec.commons.service.v2.model.UserInfo;
import com.bratetec.smartstore.AppTest;
import com.bratetec.smartstore.R;
import com.bratetec.smartstore.activity.FragmentTabs;
import com.bratetec.smartstore.widget.MeSettingsItemView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MineFragmentTest extends AppTest {
    private View v;

    /**
     * Casts the view found under v to TextView, so an id that names some other kind of view throws
     * ClassCastException.
     */
    private String text(int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private MeSettingsItemView item(int id) {
        return v.findViewById(id);
    }

    @Test
    public void mineShowsCachedThenServerUserAndDialsService() throws Exception {
        // signed in with valid WeChat tokens; the returning sign-in loads user 1001 first
        FragmentTabs tabs = signedInTabs().get();
        // Posted before the tab opens, so the later refreshed screen can be expected to show the
        // identity as verified.
        post("app/user/update_identity", "user_id", "1001", "real_name", "张三", "identity_num", "110101199001011234");
        UserInfo cached = app().getUserInfo();
        // These cached values differ from the server's (mobile, integral 5, money 9.99), so the
        // assertions below can tell the first render from the refreshed one; a null mobile must
        // show the unbound placeholder.
        cached.setMobile(null);
        cached.setIntegral(5);
        cached.setMoney("9.99");

        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Commits the tab switch's fragment transaction now; without it findFragmentByTag("mine")
        // may not find an attached fragment with a view yet.
        tabs.getSupportFragmentManager().executePendingTransactions();
        v = tabs.getSupportFragmentManager().findFragmentByTag("mine").getView();
        assertEquals("未绑定手机号", text(R.id.mobile));
        assertEquals("5", text(R.id.integral));
        assertEquals("9.99", text(R.id.money));
        assertEquals("未认证", item(R.id.btn_identity).getStatusTextView().getText().toString());
        // The face row starts an activity at once; its "from" extra must be face_setting.
        item(R.id.btn_face).performClick();
        assertEquals("face_setting", shadowOf(app()).getNextStartedActivity().getStringExtra("from"));

        // Waits until the integral changes from the cached 5 to the server's 120; every assertion
        // after this depends on that refresh having been applied.
        waitFor(() -> "120".equals(text(R.id.integral)));
        assertEquals("微信用户乙", text(R.id.name));
        assertEquals("138****8000", text(R.id.mobile));
        assertEquals("2", text(R.id.coupon_count));
        assertEquals("0.00", text(R.id.money));
        assertEquals("已认证", item(R.id.btn_identity).getStatusTextView().getText().toString());
        // A verified identity hides the status dot, while the unset face row keeps its dot
        // visible.
        assertEquals(View.GONE, item(R.id.btn_identity).getStatusDotView().getVisibility());
        assertEquals("未设置", item(R.id.btn_face).getStatusTextView().getText().toString());
        assertEquals(View.VISIBLE, item(R.id.btn_face).getStatusDotView().getVisibility());

        // The phone row opens a confirm dialog rather than dialling directly; the dialog is read
        // back as the latest one shown.
        v.findViewById(R.id.btn_tel).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("客服电话：400-000-0000", ((TextView) d.findViewById(R.id.dailog_msg)).getText().toString());
        // Submitting must start ACTION_DIAL with a tel: URI for the number in the message and also
        // close the dialog.
        d.findViewById(R.id.btn_submit).performClick();
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
        assertFalse(d.isShowing());
    }

    @Test
    public void leavingBeforeTheServerAnswers() throws Exception {
        ActivityController<FragmentTabs> c = signedInTabs();
        ((TabHost) c.get().findViewById(android.R.id.tabhost)).setCurrentTab(2);
        c.get().getSupportFragmentManager().executePendingTransactions();
        // The whole lifecycle down to destroy runs before the user_info answer has been processed.
        c.pause().stop().destroy();
        // app/user/user_info answers once the screen is gone: no crash
        for (int i = 0; i < 25; i++) {
            // Twenty-five rounds of 20 ms give the answer about half a second to arrive, and each
            // idle runs whatever it posted to the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

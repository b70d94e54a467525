/*
 * Checks that EntrustActivity's switch takes its state from the server's user info rather than the
 * locally saved value. Turning the switch on must open the WeChat web view through
 * WXEntryActivity. Turning it off must first ask for confirmation, and cancelling leaves it on.
 */
package com.bratetec.smartstore.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Switch;

import com.bratetec.smartstore.AppTest;
import com.bratetec.smartstore.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class EntrustActivityTest extends AppTest {

    /** The switch follows user_info's wxpay_entrust; on → WeChat web view; off → confirm dialog. */
    @Test
    public void switchFollowsServerAndAsksBeforeOff() {
        installWechat();
        // The local value is 1, so the switch ending up unchecked and the stored value becoming 0
        // show that the server's answer replaced it.
        signedIn().setWxpayEntrust(1);

        EntrustActivity a = Robolectric.buildActivity(EntrustActivity.class).setup().get();
        Switch s = a.findViewById(R.id.entrustStatusSwitch);
        waitFor(() -> !s.isChecked());
        assertEquals(Integer.valueOf(0), app().getUserInfo().getWxpayEntrust());
        // Loading the state must neither show the confirm dialog nor start any screen.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertNull(shadowOf(a).getNextStartedActivity());

        s.performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(a.getPackageName() + ".wxapi.WXEntryActivity", web.getComponent().getClassName());
        assertEquals(ConstantsAPI.COMMAND_OPEN_WEBVIEW, web.getIntExtra("wx_type", 0));

        s.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        AlertDialog alert = (AlertDialog) d;
        assertEquals("关闭后将无法使用手势支付，您是否确定关闭微信免密支付功能？",
                ((android.widget.TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // The negative button cancels, so the switch goes back on and nothing is started.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(s.isChecked());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}

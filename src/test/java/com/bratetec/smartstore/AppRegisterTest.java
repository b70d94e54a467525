/*
 * Checks that AppRegister is registered for WeChat's refresh broadcast and survives receiving it.
 */
package com.bratetec.smartstore;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppRegisterTest extends AppTest {
    @Test
    public void wechatRefreshBroadcastRegistersTheApp() {
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        assertTrue(shadowOf(app()).getReceiversForIntent(refresh).get(0) instanceof AppRegister);
        app().sendBroadcast(refresh);
        // Runs the queued delivery so onReceive executes; the test fails only if it throws.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

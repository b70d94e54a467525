/*
 * Exercises FragmentTabs as the app's start screen: its three tabs and toolbar, the login dialog,
 * WeChat sign-in through WXEntryActivity, the returning sign-in that checks or refreshes saved
 * tokens, and the settings screen. wechat() sets WXAPIFactory's nextErrCode and nextAuthCode, taps
 * the dialog's WeChat button, runs the started WXEntryActivity and waits for it to close; the auth
 * code chooses which account the ApiServer answers for. relaunch() tears down the controller,
 * stores a token and waits for loginEncode to change, which marks a finished quick_login. Tests
 * start with no signed-in user, so a plain launch shows the login dialog.
 */
package com.bratetec.smartstore.activity;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.widget.TextView;

import com.bratetec.commons.service.v2.Services;
import com.bratetec.smartstore.AppTest;
import com.bratetec.smartstore.R;
import com.bratetec.smartstore.prefs.LoginInfoStore;
import com.bratetec.smartstore.uicomponent.LoginDialog;
import com.bratetec.smartstore.uicomponent.MessageDialog;
import com.bratetec.smartstore.uicomponent.TabIndicator;
import com.bratetec.smartstore.widget.MeSettingsItemView;
import com.bratetec.smartstore.widget.SSToolbar;
import com.bratetec.smartstore.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FragmentTabsTest extends AppTest {
    private LoginInfoStore prefs() {
        return LoginInfoStore.getInstance(app());
    }

    private ActivityController<FragmentTabs> launch() {
        return Robolectric.buildActivity(FragmentTabs.class).setup();
    }

    /** How many dialogs of this type are showing. */
    private int shown(Class<?> type) {
        int n = 0;
        // getShownDialogs also keeps dialogs that were later dismissed, so isShowing narrows the
        // count to those on screen.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) n++;
        return n;
    }

    /** Taps the login dialog's WeChat button; WeChat answers errCode (and code); returns the entry activity it started. */
    private WXEntryActivity wechat(int errCode, String code) {
        // Exactly one login dialog must be up, or the tap below could land on the wrong dialog.
        assertEquals(1, shown(LoginDialog.class));
        WXAPIFactory.nextErrCode = errCode;
        WXAPIFactory.nextAuthCode = code;
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_wechat_login).performClick();
        // The entry activity is built from the intent the button started, as the system would
        // build it.
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
        // Idling 100 ms of looper time runs posted and delayed work before the finish is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(wx::isFinishing);
        return wx;
    }

    private String text(FragmentTabs tabs, int id) {
        return ((TextView) tabs.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTabsLoginDialogAndMineSettings() {
        FragmentTabs tabs = launch().get();
        FragmentTabHost host = tabs.findViewById(android.R.id.tabhost);
        String titles = "";
        for (String tag : new String[]{"home", "order", "mine"}) {
            // Each tab spec's indicator view carries its title, so joining them in home, order,
            // mine order checks both the names and their order.
            titles += ((TabIndicator) shadowOf(shadowOf(host).getSpecByTag(tag)).getIndicatorAsView()).getTitleString();
        }
        assertEquals("首页订单我的", titles);
        assertEquals(1, shown(LoginDialog.class));

        host.setCurrentTab(2);
        SSToolbar toolbar = tabs.findViewById(R.id.toolbar);
        assertEquals("我的", ((TextView) toolbar.findViewById(android.support.v4.R.id.title)).getText().toString());
        TextView settings = (TextView) toolbar.getRightBarButtonItem();
        assertEquals("设置", settings.getText().toString());
        assertTrue(settings.isShown());
        host.setCurrentTab(0);
        // The settings button appears only on the mine tab; switching away detaches it from the
        // window.
        assertFalse(settings.isAttachedToWindow());
    }

    @Test
    public void wechatSignInSavesUserAndSameAccountFindsSameUser() {
        ActivityController<FragmentTabs> c = launch();
        installWechat();
        WXEntryActivity wx = wechat(BaseResp.ErrCode.ERR_OK, "acct1");
        int id = prefs().getUserId();
        // acct1 is not a seeded account, so sign-in creates a new user with an id above the seeded
        // 1001.
        assertTrue(id > 1001);
        assertTrue(prefs().isWxHasAuth());
        assertEquals("微信用户甲", app().getUserInfo().getNickName());
        assertEquals("微信用户甲", text(c.get(), R.id.tv_nickname));
        // The new user is sent on to BundMobileActivity to bind a mobile.
        assertEquals(BundMobileActivity.class.getName(), shadowOf(wx).getNextStartedActivity().getComponent().getClassName());

        c.pause().stop().destroy();
        // Clearing wxHasAuth makes the next launch show the login dialog again; "acct1#again" is a
        // different auth code for the same account and must map to the same user id.
        prefs().setWxHasAuth(false);
        launch();
        wechat(BaseResp.ErrCode.ERR_OK, "acct1#again");
        assertEquals(id, prefs().getUserId());
    }

    @Test
    public void wechatMissingCancelDenyOrFailureLeadBackToLogin() {
        launch();
        // Without installWechat() the button shows a notice instead of starting WeChat.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_wechat_login).performClick();
        MessageDialog notice = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("您的手机还未安装微信，还不能登录。", ((TextView) notice.findViewById(R.id.dailog_msg)).getText().toString());
        notice.findViewById(R.id.btn_cancel).performClick();
        assertFalse(notice.isShowing());

        installWechat();
        wechat(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertEquals(app().getString(R.string.errcode_cancel), ShadowToast.getTextOfLatestToast());
        wechat(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        assertEquals(app().getString(R.string.errcode_deny), ShadowToast.getTextOfLatestToast());
        // The server does not know this auth code, so the exchange fails: a toast from the server,
        // the login dialog again and no auth flag saved.
        wechat(BaseResp.ErrCode.ERR_OK, "nobody");
        waitFor(() -> shown(LoginDialog.class) == 1);
        assertEquals("无效的code", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().isWxHasAuth());
        // WeChat's profile answer is not a profile: a notice and the login dialog again
        Services.api.Companion.setWxApiHost(server.url() + "x/");
        wechat(BaseResp.ErrCode.ERR_OK, "acct2#x");
        waitFor(() -> shown(LoginDialog.class) == 1);
        assertEquals(app().getString(R.string.str_wx_userinfo_request_err), ShadowToast.getTextOfLatestToast());
        // Restoring the host lets the final sign-in succeed and close the login dialog.
        Services.api.Companion.setWxApiHost(server.url());
        wechat(BaseResp.ErrCode.ERR_OK, "acct2");
        assertEquals(0, shown(LoginDialog.class));
    }

    /** Closes the screen, stores this access token and starts the app again; waits for a new quick_login. */
    private ActivityController<FragmentTabs> relaunch(ActivityController<FragmentTabs> c, String accessToken) {
        c.pause().stop().destroy();
        prefs().setAccessToken(accessToken);
        // Remembering the encode before the launch lets the wait detect a new quick_login, because
        // the value changes each time one completes.
        String encode = prefs().getLoginEncode();
        c = launch();
        waitFor(() -> !prefs().getLoginEncode().equals(encode));
        assertEquals(1001, prefs().getUserId());
        // No dialog of any kind may be showing, neither the login dialog nor an error.
        assertEquals(0, shown(Dialog.class));
        return c;
    }

    @Test
    public void returningSignInValidatesRefreshesOrAsksAgain() {
        ActivityController<FragmentTabs> c = launch();
        installWechat();
        wechat(BaseResp.ErrCode.ERR_OK, "acct2");
        String at = prefs().getAccessToken();
        c = relaunch(c, at);
        assertEquals(at, prefs().getAccessToken());
        // The first relaunch keeps a valid token unchanged; this one replaces an expired token
        // through the refresh token with a new one that differs from both the expired token and
        // the original.
        c = relaunch(c, "expired");
        assertNotEquals("expired", prefs().getAccessToken());
        assertNotEquals(at, prefs().getAccessToken());

        c.pause().stop().destroy();
        prefs().setAccessToken("expired");
        prefs().setRefreshToken("expired");
        // With both tokens rejected, the app falls back to asking for sign-in.
        launch();
        waitFor(() -> shown(LoginDialog.class) == 1);
    }

    @Test
    public void settingsClearCacheAboutUsAndLogOut() throws Exception {
        FragmentTabs tabs = launch().get();
        installWechat();
        wechat(BaseResp.ErrCode.ERR_OK, "acct2");
        try (FileOutputStream out = new FileOutputStream(new java.io.File(app().getCacheDir(), "img"))) {
            // 300 * 1024 bytes in the cache directory is what the settings screen shows as 300KB.
            out.write(new byte[300 * 1024]);
        }
        ((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        ((SSToolbar) tabs.findViewById(R.id.toolbar)).getRightBarButtonItem().performClick();
        AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class,
                shadowOf(tabs).getNextStartedActivity()).setup().get();
        MeSettingsItemView cache = settings.findViewById(R.id.layoutCleanM);
        assertEquals("300KB", cache.getStatusTextView().getText().toString());
        cache.performClick();
        // Confirming the dialog clears the cache, and the size then reads 0KB.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        assertEquals("0KB", cache.getStatusTextView().getText().toString());

        settings.findViewById(R.id.layoutAboutUs).performClick();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals(app().getString(R.string.str_about_us),
                ((TextView) about.findViewById(android.support.v4.R.id.title)).getText().toString());

        settings.findViewById(R.id.logOutBtn).performClick();
        assertTrue(settings.isFinishing());
        assertFalse(prefs().isWxHasAuth());
        assertEquals(0, prefs().getUserId());
        assertEquals(Integer.valueOf(0), app().getUserInfo().getUserId());
        // The joined string is empty only if all three parts are empty, so the token, unionId and
        // mobile must each be cleared on log-out.
        assertEquals("", prefs().getAccessToken() + prefs().getUnionId() + app().getUserInfo().getMobile());
        assertEquals(1, shown(LoginDialog.class));
    }
}

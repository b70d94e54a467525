/*
 * Shared base for the Robolectric tests. Before each test it clears two static singletons by
 * reflection, starts a fresh ApiServer and points both API hosts at it; after each test it stops
 * that server. Subclasses build on the helpers in layers. signedIn() writes a finished sign-in
 * into LoginInfoStore and the app's UserInfo. signedInTabs() adds tokens the server really issued
 * and waits for FragmentTabs to load the user. waitFor() drives the main looper so that server
 * replies delivered there become visible. post() talks to the server directly, bypassing the app,
 * and installWechat() makes the package manager report WeChat as installed.
 */
package com.bratetec.smartstore;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.bratetec.commons.service.v2.Services;
import com.bratetec.commons.service.v2.model.UserInfo;
import com.bratetec.smartstore.activity.FragmentTabs;
import com.bratetec.smartstore.prefs.LoginInfoStore;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: a fresh API server stand-in that both hosts point at, and no state left from another test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Setting LoginInfoStore.instance and EventBus.defaultInstance to null makes each test
        // create new singletons, so prefs, user data and subscribers left by an earlier test's
        // activities do not leak in; null is the target because both fields are static.
        for (Object[] f : new Object[][]{{LoginInfoStore.class, "instance"}, {EventBus.class, "defaultInstance"}}) {
            java.lang.reflect.Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The hosts can only be set after start(), since the server's URL is known only then; both
        // the main API and the WeChat API go to this one server.
        server = ApiServer.start();
        Services.api.Companion.setHost(server.url());
        Services.api.Companion.setWxApiHost(server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected SSApplication app() {
        return (SSApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (server answers arrive on it), failing after 5 s. */
    protected void waitFor(BooleanSupplier condition) {
        // The condition is checked after every idle, so one that already holds returns without
        // sleeping; otherwise it polls every 20 ms until 5000 ms of wall-clock time pass, and then
        // the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Signs in the seed's existing user 1001 (acct2, with a mobile) as the app stores a finished sign-in. */
    protected UserInfo signedIn() {
        LoginInfoStore store = LoginInfoStore.getInstance(app());
        store.setWxHasAuth(true);
        store.setUserId(1001);
        store.setUnionId("u-acct2");
        store.setOpenid("o-acct2");
        UserInfo user = new UserInfo();
        user.setUserId(1001);
        user.setMobile("13800138000");
        user.setNickName("微信用户乙");
        app().saveUserInfo(user);
        return user;
    }

    /** signedIn() with valid WeChat tokens: FragmentTabs, once the returning sign-in has loaded the user. */
    protected ActivityController<FragmentTabs> signedInTabs() throws Exception {
        signedIn();
        // Exchanging the code acct2 at the server yields tokens it issued itself, so the returning
        // sign-in run at launch has real tokens to check.
        JsonObject t = post("app/auth/get_user_openid", "code", "acct2");
        LoginInfoStore.getInstance(app()).setAccessToken(t.get("access_token").getAsString());
        LoginInfoStore.getInstance(app()).setRefreshToken(t.get("refresh_token").getAsString());
        ActivityController<FragmentTabs> tabs = Robolectric.buildActivity(FragmentTabs.class).setup();
        // signedIn() never sets hasFace, so a non-null value shows that the launch has fetched the
        // user from the server.
        waitFor(() -> app().getUserInfo().getHasFace() != null);
        return tabs;
    }

    /** A form post straight to the server stand-in; returns its data. */
    protected JsonObject post(String path, String... kv) throws Exception {
        FormBody.Builder f = new FormBody.Builder();
        // Arguments are alternating key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException when the last key is read.
        for (int i = 0; i < kv.length; i += 2) f.add(kv[i], kv[i + 1]);
        // Only the data member of the JSON reply is returned; a reply without one yields null.
        return JsonParser.parseString(new OkHttpClient().newCall(new Request.Builder().url(server.url() + path).post(f.build()).build())
                .execute().body().string()).getAsJsonObject().getAsJsonObject("data");
    }

    /** WeChat installed on the phone, as the WeChat stand-in checks. */
    protected void installWechat() {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.tencent.mm";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        shadowOf(app().getPackageManager()).installPackage(pi);
    }
}

/*
 * Hosts the app's three-tab main screen and runs a WeChat-based sign-in before the app is used.
 * onCreate builds the tabs, then checkLoginState either shows the login dialog or checks the
 * stored access token. Replies that arrive on OkHttp worker threads become WechatAuthEvent posts,
 * which onWechatAuthEvent handles on the main thread. A valid token leads to fetchWechatUserInfo,
 * an invalid one to refreshWechatToken, and an expired refresh token back to the login dialog.
 * Fetched user info stores the unionid and calls loginWithServer, whose success stores the user id
 * and login string and posts a BundAllEvent.
 */
package com.bratetec.smartstore.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.bratetec.commons.service.v2.Body;
import com.bratetec.commons.service.v2.Services;
import com.bratetec.commons.service.v2.data.AppAuthQuickLogin;
import com.bratetec.smartstore.R;
import com.bratetec.smartstore.SSApplication;
import com.bratetec.smartstore.event.BundAllEvent;
import com.bratetec.smartstore.event.WechatAuthEvent;
import com.bratetec.smartstore.fragment.HomeFragment;
import com.bratetec.smartstore.fragment.MineFragment;
import com.bratetec.smartstore.fragment.OrderListFragment;
import com.bratetec.smartstore.prefs.LoginInfoStore;
import com.bratetec.smartstore.helper.LoadingHud;
import com.bratetec.smartstore.uicomponent.LoginDialog;
import com.bratetec.smartstore.uicomponent.MessageDialog;
import com.bratetec.smartstore.uicomponent.TabIndicator;
import com.bratetec.smartstore.widget.SSToolbar;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTabs extends FragmentActivity {

    /**
     * The tab tags added in onCreate ("home", "order", "mine") are what onSaveInstanceState stores
     * and what TabChangeListener compares against, so renaming a tag means changing all of these
     * places together.
     */
    private FragmentTabHost tabHost;
    private LoginInfoStore userPrefs = null;
    /**
     * Stays null until checkLoginState takes the stored-authorization path, which is why each
     * dismissal below checks for null and isShowing first.
     */
    private KProgressHUD progressHud = null;
    private LoginDialog loginDialog = null;
    private SSToolbar toolbar = null;

    public static void start(Context from){
        Intent intent = new Intent(from, FragmentTabs.class);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tabs);
        tabHost = findViewById(android.R.id.tabhost);
        toolbar = findViewById(R.id.toolbar);
        // setup must run before any addTab; it binds the host to the support fragment manager so
        // each tab's fragment class is placed in the realtabcontent container when that tab is
        // selected.
        tabHost.setup(this,
                getSupportFragmentManager(),
                R.id.realtabcontent);
        // userPrefs must be set before checkLoginState at the end of onCreate. The EventBus
        // registration below is paired with unregister in onDestroy, and it needs at least one
        // @Subscribe method, here onWechatAuthEvent.
        userPrefs = LoginInfoStore.getInstance(this);
        //注册eventbus
        EventBus.getDefault().register(this);

        //隐藏tab分割线
        TabWidget tw = findViewById(android.R.id.tabs);
        tw.setDividerDrawable(null);

        //创建新的tab视图
        TabIndicator tab1 = new TabIndicator(this);
        tab1.setTitleString("首页");
        tab1.setIconDrawable(getDrawable(R.drawable.ic_tab_home));

        TabIndicator tab2 = new TabIndicator(this);
        tab2.setTitleString("订单");
        tab2.setIconDrawable(getDrawable(R.drawable.ic_tab_order));

        TabIndicator tab3 = new TabIndicator(this);
        tab3.setTitleString("我的");
        tab3.setIconDrawable(getDrawable(R.drawable.ic_tab_me));

        //添加tab
        tabHost.addTab(tabHost.newTabSpec("home").setIndicator(tab1),
                HomeFragment.class, null);
        // The order of the addTab calls fixes the tab order, and the first one added, home, is
        // shown when no saved tab is restored.
        tabHost.addTab(tabHost.newTabSpec("order").setIndicator(tab2),
                OrderListFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("mine").setIndicator(tab3),
                MineFragment.class, null);

        // On recreation this reselects the tag that onSaveInstanceState stored under "tab"; on a
        // fresh start the first tab stays selected.
        if (savedInstanceState != null){
            tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }

        // The listener is registered after the restore above, so it runs only for tab switches
        // made afterwards, not for the restored tab.
        tabHost.setOnTabChangedListener(new TabChangeListener());

        // checkLoginState runs last because its token path answers through WechatAuthEvent, which
        // reaches this activity only after the bus registration above.
        checkLoginState();
    }

    //设置当前Activity的标题
    @Override
    public void setTitle(int titleId) {
        // Both setTitle overloads keep the window title and the custom toolbar title in step.
        super.setTitle(titleId);
        toolbar.setTitle(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        toolbar.setTitle(title);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The selected tab's tag is saved under "tab" so that onCreate can reselect it after the
        // activity is recreated.
        super.onSaveInstanceState(outState);
        //保存当前选中标签
        outState.putString("tab", tabHost.getCurrentTabTag());
    }

    /**
     * Selecting "mine" sets the toolbar title and puts a settings button on the right that opens
     * AppSettingActivity; any other tab only clears the right-side buttons and leaves the title as
     * it is.
     */
    private class TabChangeListener implements TabHost.OnTabChangeListener{

        @Override
        public void onTabChanged(String tabId) {
            Log.d("TabSelect", tabId);
            if (tabId.equals("mine")){
                    TextView rightBtn = new TextView(FragmentTabs.this);
                    rightBtn.setText("设置");
                    rightBtn.setTextColor(Color.BLACK);
                    rightBtn.setOnClickListener(new View.OnClickListener(){
                        public void onClick(View v) {
                            AppSettingActivity.start(FragmentTabs.this);
                        }

                    });
                    toolbar.setTitle("我的");
                    toolbar.setRightBarButtonItem(rightBtn);
            } else {
                //移除右侧按钮
                toolbar.clearRightBarButtonItems();
            }

        }
    }


    /**
     * If the WeChat app is missing, a notice is shown that cannot be dismissed with back and whose
     * only visible button reopens the login dialog, so the user stays in the sign-in flow.
     * Otherwise a SendAuth request with the user-info scope is handed to the WeChat app, and this
     * method does not read its result.
     */
    private void startWechatLogin() {
        IWXAPI api = WXAPIFactory.createWXAPI(
                getApplicationContext(),
                "YOUR_WECHAT_APP_ID");
        if (!api.isWXAppInstalled()){
            final MessageDialog.Builder builder = new MessageDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("您的手机还未安装微信，还不能登录。");
            builder.setCancelText("我知道了");
            // With the close and submit buttons hidden and setCancelable(false) below, the cancel
            // button is the only way out of this notice.
            builder.setSubmitVisible(false);
            builder.setCloseVisible(false);
            final MessageDialog dialog = builder.build();
            builder.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The login dialog is reopened before the notice is dismissed, so a sign-in
                    // dialog is on screen when the notice goes away.
                    showLoginDialog();
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        } else {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_app";
            api.sendReq(req);
        }
    }

    /**
     * Entry point of the sign-in chain. Without the stored WeChat authorization flag the user logs
     * in from scratch. With it, a loading HUD is created and the stored token is checked, and
     * later steps continue through WechatAuthEvent.
     */
    private void checkLoginState() {
        if (!userPrefs.isWxHasAuth()){
            showLoginDialog();
        } else {
            progressHud = LoadingHud.createLoadingHud(this);
            validateWechatToken();
        }
    }

    /**
     * Builds a new LoginDialog on every call; its login action starts WeChat authorization and its
     * key handling comes from BackKeyListener.
     */
    private void showLoginDialog() {
        loginDialog = new LoginDialog(this, new LoginDialog.LoginDialogListener() {
            @Override
            public void onLogin() {
                startWechatLogin();
            }
        });

        loginDialog.setOnKeyListener(new BackKeyListener());
        loginDialog.show();
    }

    /**
     * Returns true for every key, so the login dialog consumes all key events and cannot be
     * dismissed with a key; the back key instead ends the whole process with System.exit(0).
     */
    private class BackKeyListener implements DialogInterface.OnKeyListener{

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK){
                System.exit(0);
            }
            return true;
        }
    }

    //1.======获取用户个人信息，利用access_token==========
    private void fetchWechatUserInfo(String accessToken, String openid) {
        // Queries the sns/userinfo endpoint with the given token and openid on an OkHttp
        // background thread; a JSON reply containing "nickname" counts as success.
        String url = Services.api.Companion.getWxApiHost() + "sns/userinfo?" +
                "access_token=" + accessToken +
                "&openid=" + openid;
        OkHttpClient httpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls its callbacks on a worker thread, so the toast and the HUD
                // dismissal are posted to the UI thread.
                FragmentTabs.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FragmentTabs.this, "请求用户信息出错", Toast.LENGTH_SHORT).show();
                        if (progressHud != null && progressHud.isShowing()){
                            progressHud.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (progressHud != null && progressHud.isShowing()){
                    progressHud.dismiss();
                }
                // string() reads the whole body and closes it, so it can be called only once per
                // response.
                String userInfo = response.body().string();
                try {
                    //保存获取到的用户信息
                    JSONObject user = new JSONObject(userInfo);
                    // A reply with "nickname" is a user record; any other reply is read as an
                    // error object carrying errcode and errmsg.
                    if (user.has("nickname")){
                        String nickname = user.getString("nickname");
                        int sex = Integer.parseInt(user.get("sex").toString());
                        String headImgURL = user.getString("headimgurl");
                        // optString does not throw when "unionid" is absent, unlike the getString
                        // calls on the other fields; the stored unionid is what loginWithServer
                        // sends.
                        String unionID = user.optString("unionid");
                        userPrefs.setUnionId(unionID);
                        // Setting the flag makes checkLoginState take the token-check path on a
                        // later launch.
                        userPrefs.setWxHasAuth(true);
                        //获取用户信息完成之后，利用unionid登录自己的服务器
                        FragmentTabs.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loginWithServer();
                            }
                        });
                    } else {
                        //错误信息
                        String errCode = user.getString("errcode");
                        String errMsg = user.getString("errmsg");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when the reply is not valid JSON or lacks a field read with
                    // getString; only an error toast is shown, since the HUD was already dismissed
                    // above.
                    FragmentTabs.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FragmentTabs.this, "请求用户信息出错", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });
    }

    //用微信的unionid登录自己服务器
    private void loginWithServer() {
        // Logs in to the app's own server with the stored unionid. Retrofit on Android delivers
        // both callbacks on the main thread, which is why they show toasts and dialogs directly.
        Services.api.Companion.getInstance(this).getService()
                .appAuthQuickLogin(
                        userPrefs.getUnionId())
                .enqueue(new retrofit2.Callback<Body<AppAuthQuickLogin>>() {
                    @Override
                    public void onResponse(retrofit2.Call<Body<AppAuthQuickLogin>> call, retrofit2.Response<Body<AppAuthQuickLogin>> response) {
                        if (progressHud != null && progressHud.isShowing()){
                            progressHud.dismiss();
                        }

                        // A missing body or missing code is reported with a generic response-error
                        // toast, and nothing is stored.
                        if (response.body() == null || response.body().getCode() == null){
                            Toast.makeText(FragmentTabs.this, getString(R.string.net_response_err), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Code 200 means success: the user id and the login_encode string from the
                        // quick-login data go into userPrefs, and the user info object is handed
                        // to the application for saving.
                        if (response.body().getCode() == 200){
                            //勇于登录的手机号码
                            String loginUserMobile = response.body().getData().getUserInfo().getMobile();
                            //userId
                            int userId = response.body().getData().getUserInfo().getUserId();
                            //登录用的加密字符串
                            String login_encode = response.body().getData().getQuickLogin().getLoginEncode().getLogin_encode();
                            userPrefs.setUserId(userId);
                            userPrefs.setLoginEncode(login_encode);

                            //保存用户个人信息
                            SSApplication app = (SSApplication)getApplication();
                            app.saveUserInfo(response.body().getData().getUserInfo());

                            // Announces the finished login to bus subscribers, tagged
                            // "set_nick_name".
                            BundAllEvent event = new BundAllEvent();
                            event.setFrom("set_nick_name");
                            EventBus.getDefault().post(event);

                        } else {
                            // Any other code shows the server's message, clears the stored
                            // authorization flag so the next launch asks for login again, and
                            // reopens the login dialog at once.
                            Toast.makeText(FragmentTabs.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
                            userPrefs.setWxHasAuth(false);
                            showLoginDialog();

                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<Body<AppAuthQuickLogin>> call, Throwable t) {
                        // A transport failure leaves the stored authorization flag unchanged, so
                        // the next launch tries the token check again.
                        Toast.makeText(FragmentTabs.this, getString(R.string.net_work_failure), Toast.LENGTH_SHORT).show();
                        if (progressHud != null && progressHud.isShowing()){
                            progressHud.dismiss();
                        }
                    }
                });

    }


    //验证token有效性
    private void validateWechatToken() {
        // Checks the stored access token. Results go out as WechatAuthEvent so that
        // onWechatAuthEvent handles them on the main thread.
        String url = Services.api.Companion.getWxApiHost() + "sns/auth?" +
                "access_token=" + userPrefs.getAccessToken() +
                "&openid=" + userPrefs.getOpenid();
        OkHttpClient httpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (progressHud != null && progressHud.isShowing()){
                    progressHud.dismiss();
                }
                FragmentTabs.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FragmentTabs.this, getString(R.string.net_work_failure), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (progressHud != null && progressHud.isShowing()){
                    progressHud.dismiss();
                }

                String data = response.body().string();
                JSONObject wechatRes = null;
                try {
                    wechatRes = new JSONObject(data);
                    // Only replies carrying errcode post an event: errcode "0" posts type 3 and
                    // any other code posts type 2, which triggers a refresh. A reply without
                    // errcode or with unparsable JSON posts nothing, and the chain stops with the
                    // HUD already dismissed.
                    if (wechatRes.has("errcode")){
                        String errcode = wechatRes.getString("errcode");
                        String errmsg = wechatRes.getString("errmsg");
                        //token有效
                        if (errcode.equals("0")){
                            WechatAuthEvent event = new WechatAuthEvent(3, errcode, errmsg);
                            EventBus.getDefault().post(event);
                        } else {
                            WechatAuthEvent event = new WechatAuthEvent(2, errcode, errmsg);
                            EventBus.getDefault().post(event);
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    //刷新token
    private void refreshWechatToken() {
        // Exchanges the stored refresh token for a new token set; the reply either continues to
        // fetchWechatUserInfo or posts a type-1 event.
        String url = Services.api.Companion.getWxApiHost() + "sns/oauth2/refresh_token?" +
                "appid=YOUR_WECHAT_APP_ID" +
                "&grant_type=refresh_token" +
                "&refresh_token=" + userPrefs.getRefreshToken();

        OkHttpClient httpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FragmentTabs.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FragmentTabs.this, "请求出错" + e.toString().toLowerCase(), Toast.LENGTH_SHORT).show();
                        if (progressHud != null && progressHud.isShowing()){
                            progressHud.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (progressHud != null && progressHud.isShowing()){
                    progressHud.dismiss();
                }
                String data = response.body().string();
                Log.d("refresh token:", "response received");
                JSONObject wechatRes = null;
                try {
                    wechatRes = new JSONObject(data);
                    // The new access token, openid and refresh token are stored before
                    // fetchWechatUserInfo runs with them, so a later launch checks the refreshed
                    // token.
                    if (wechatRes.has("access_token")) {
                        String access_token = wechatRes.getString("access_token");
                        int expires_in = wechatRes.getInt("expires_in");
                        String refresh_token = wechatRes.getString("refresh_token");
                        String openid = wechatRes.getString("openid");
                        String scope = wechatRes.getString("scope");

                        userPrefs.setAccessToken(access_token);
                        userPrefs.setOpenid(openid);
                        userPrefs.setRefreshToken(refresh_token);

                        fetchWechatUserInfo(access_token, openid);

                    } else {
                        String errcode = wechatRes.getString("errcode");
                        String errmsg = wechatRes.getString("errmsg");
                        //refresh_token过期，重新登陆
                        if (errcode.endsWith("40030")) {
                            WechatAuthEvent event = new WechatAuthEvent(1, errcode, errmsg);
                            EventBus.getDefault().post(event);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("catch refreshtoken:", e.toString());
                }

            }
        });
    }

    /**
     * Type 1 dismisses the HUD and shows the login dialog. Type 2 refreshes the token, and type 3
     * fetches user info with the stored token and openid. Type 4 shows the login dialog without
     * touching the HUD. Any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechatAuthEvent(WechatAuthEvent event) {
        if (event.getType() == 1) {
            //用户需要完全重新登陆
            if (progressHud != null && progressHud.isShowing()) {
                progressHud.dismiss();
            }
            showLoginDialog();
        } else if (event.getType() == 2) {
            //刷新token
            refreshWechatToken();
        } else if (event.getType() == 3) {
            //token 有效
            fetchWechatUserInfo(userPrefs.getAccessToken(), userPrefs.getOpenid());
        } else if (event.getType() == 4){
            showLoginDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}

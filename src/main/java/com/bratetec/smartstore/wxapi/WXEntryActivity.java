/*
 * Handles the result of a WeChat sign-in request and carries it through to a login on the app's
 * own backend. The SDK passes the incoming intent to onResp. On success, requestOpenId trades the
 * one-time code for an openid and tokens, and fetchWxUserInfo reads the WeChat profile.
 * loginWithPlatform then signs in with those details and either opens the mobile-binding screen or
 * closes. Each step writes to or reads from the shared LoginInfoStore, so the steps must run in
 * this order. Every failure path ends in showErrorAndFinish, which posts the same WechatAuthEvent
 * that the cancel and deny cases post.
 */
package com.bratetec.smartstore.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;


import com.bratetec.commons.service.v2.Body;
import com.bratetec.commons.service.v2.Services;
import com.bratetec.commons.service.v2.data.AppAuthPlatformLogin;
import com.bratetec.commons.service.v2.data.WxAuthData;
import com.bratetec.commons.service.v2.model.UserInfo;
import com.bratetec.smartstore.R;
import com.bratetec.smartstore.SSApplication;
import com.bratetec.smartstore.event.BundAllEvent;
import com.bratetec.smartstore.event.WechatAuthEvent;
import com.bratetec.smartstore.activity.BundMobileActivity;
import com.bratetec.smartstore.prefs.LoginInfoStore;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  授权登录
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = WXEntryActivity.class.getCanonicalName();
    /**
     * Created in onCreate; onNewIntent relies on it already existing.
     */
    private IWXAPI wxApi;
    /**
     * Shared store across the chained callbacks: openid and unionid are written in earlier steps
     * and read back by loginWithPlatform rather than being passed along.
     */
    private LoginInfoStore userPrefs = null;
    private int retryCount = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so the
     * delayed requestOpenId call runs on that thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        userPrefs = LoginInfoStore.getInstance(this);
        // handleIntent hands a recognised request or response to onReq or onResp; when it returns
        // false the intent carried nothing for this handler, so the activity closes immediately.
        boolean handleResult = wxApi.handleIntent(getIntent(), this);
        if (!handleResult) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so a later getIntent returns this newest one rather than the
        // launch intent.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        switch (baseReq.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d(TAG, "resp.getType = " + baseResp.getType());
        Log.d(TAG, "resp.errCode = " + baseResp.errCode);
        // TODO: 授权失败能否retry after?
        // Share and web view answers come here too; only a sign-in answer goes on.
        if (!(baseResp instanceof SendAuth.Resp)) {
            finish();
            return;
        }
        int stringResource;

        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:// 0 授权成功
                final String code = ((SendAuth.Resp) baseResp).code;
                // Drops any exchange that is still waiting in its 100 ms delay, so two success
                // answers arriving close together start only one code exchange, using the later
                // code.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestOpenId(code);
                    }
                }, 100);
                // Unlike the other branches, this one does not finish; the activity stays open
                // until the request chain ends in finish, showErrorAndFinish or openBindMobile.
                stringResource = R.string.errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL: //-2 取消
                stringResource = R.string.errcode_cancel;
                // Cancel and deny send the same event values (4, "40000") as the network-failure
                // path, so listeners cannot tell these outcomes apart.
                WechatAuthEvent cancelEvent = new WechatAuthEvent(4,
                        "40000", "授权取消");
                EventBus.getDefault().post(cancelEvent);
                Toast.makeText(this, R.string.errcode_cancel, Toast.LENGTH_SHORT).show();
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED: //-4 拒绝授权
                stringResource = R.string.errcode_deny;
                WechatAuthEvent deniedEvent = new WechatAuthEvent(4,
                        "40000", "授权取消");
                EventBus.getDefault().post(deniedEvent);
                Toast.makeText(this, R.string.errcode_deny, Toast.LENGTH_SHORT).show();
                finish();
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT: //-5
                stringResource = R.string.errcode_unsupported;
                finish();
                break;
            default:
                stringResource = R.string.errcode_unknown;
                finish();
                break;
        }

        // The chosen string is only logged, as its numeric resource id; the toasts above show the
        // text.
        Log.d(TAG, String.valueOf(stringResource));
    }

    /**
     * Sends the sign-in code to the backend; a 200 result leads to the profile fetch, anything
     * else ends the sign-in with an error.
     */
    private void requestOpenId(String code) {
        Services.api.Companion.getInstance(this).getService()
                .appAuthGetUserOpenId(code).enqueue(new retrofit2.Callback<Body<WxAuthData>>() {
            @Override
            public void onResponse(retrofit2.Call<Body<WxAuthData>> call, retrofit2.Response<Body<WxAuthData>> response) {
                // The null checks come first because getCode() is compared with == 200 below,
                // which unboxes the value and would throw on null.
                if (response.body() == null || response.body().getCode() == null) {
                    String message = getString(R.string.net_response_err);
                    showErrorAndFinish(message);
                    return;
                }

                if (response.body().getCode() == 200) {

                    WxAuthData accessInfo = response.body().getData();
                    String openId = accessInfo.getOpenid();
                    String accessToken = accessInfo.getAccess_token();
                    String refreshToken = accessInfo.getRefresh_token();

                    // Stored before the profile fetch because loginWithPlatform later reads the
                    // openid from the store, not from a parameter.
                    userPrefs.setAccessToken(accessToken);
                    userPrefs.setOpenid(openId);
                    userPrefs.setRefreshToken(refreshToken);

                    fetchWxUserInfo(accessToken, openId);
                } else {
                    showErrorAndFinish(response.body().getMsg());
                }
            }

            @Override
            public void onFailure(retrofit2.Call<Body<WxAuthData>> call, Throwable t) {
                final String message = getString(R.string.net_work_failure);
                showErrorAndFinish(message);
            }
        });
    }

    /**
     * Common exit for every failure: shows the message, tells listeners the sign-in ended with the
     * cancel event values, and closes the activity.
     */
    private void showErrorAndFinish(String errMsg) {
        Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
        WechatAuthEvent wechatAuthEvent = new WechatAuthEvent(4,
                "40000", "授权取消");
        EventBus.getDefault().post(wechatAuthEvent);
        finish();
    }

    private void fetchWxUserInfo(final String accessToken, final String openId) {
        OkHttpClient client = new OkHttpClient();
        final String url = Services.api.Companion.getWxApiHost() + "sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call requestCall, IOException e) {
                // OkHttp runs its callbacks on a background thread, so the toast and finish are
                // moved to the UI thread here and in the other branches.
                WXEntryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorAndFinish(getString(R.string.str_wx_userinfo_request_err));
                    }
                });
            }

            @Override
            public void onResponse(Call requestCall, Response response) throws IOException {
                // string() reads the whole body and can be called only once per response.
                String jsonData = response.body().string();
                try {
                    JSONObject obj = new JSONObject(jsonData);
                    // The presence of "nickname" is the success test; a reply without it is read
                    // as an error object. getString throws JSONException if headimgurl or unionid
                    // is missing, which lands in the catch below and ends the sign-in.
                    if (obj.has("nickname")) {
                        final String wxUserName = obj.getString("nickname");
                        // Going through toString before parsing accepts "sex" as either a JSON
                        // number or a string, so both 1 and "1" give 1.
                        int sex = Integer.parseInt(obj.get("sex").toString());
                        final String headimgurl = obj.getString("headimgurl");
                        final String unionId = obj.getString("unionid");

                        // The unionid must be saved before loginWithPlatform runs, because that
                        // method reads it back from the store.
                        WXEntryActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                userPrefs.setUnionId(unionId);
                                userPrefs.setWxHasAuth(true);
                                loginWithPlatform(wxUserName, headimgurl);
                            }
                        });
                    } else {
                        String errcode = obj.getString("errcode");
                        String errMsg = obj.getString("errmsg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    WXEntryActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorAndFinish(getString(R.string.str_wx_userinfo_request_err));
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends the stored openid and unionid along with the profile to the app backend.
     * URLEncoder.encode uses the platform default charset and turns spaces into '+', so "a b" is
     * sent as "a+b".
     */
    private void loginWithPlatform(final String nickname, String headImgUrl) {
        Services.api.Companion.getInstance(this).getService()
                .appAuthPlatformLogin(1, userPrefs.getOpenid(),
                        userPrefs.getUnionId(),
                        URLEncoder.encode(nickname),
                        headImgUrl)
                .enqueue(new retrofit2.Callback<Body<AppAuthPlatformLogin>>() {
                    @Override
                    public void onResponse(retrofit2.Call<Body<AppAuthPlatformLogin>> call, retrofit2.Response<Body<AppAuthPlatformLogin>> response) {
                        if (response.body() == null || response.body().getCode() == null) {
                            String message = getString(R.string.net_response_err);
                            showErrorAndFinish(message);
                            return;
                        }
                        if (response.body().getCode() == 200) {
                            AppAuthPlatformLogin info = response.body().getData();
                            UserInfo user = info.getUserInfo();
                            // Falls back to the raw, unencoded WeChat nickname when the backend
                            // returns no nickname.
                            if (TextUtils.isEmpty(user.getNickName())) {
                                user.setNickName(nickname);
                            }

                            // The user is saved to the application before the "set_nick_name"
                            // event is posted, so the event follows the save.
                            SSApplication app = (SSApplication) getApplication();
                            app.saveUserInfo(user);

                            BundAllEvent bundAllEvent = new BundAllEvent();
                            bundAllEvent.setFrom("set_nick_name");
                            EventBus.getDefault().post(bundAllEvent);

                            String mobile = user.getMobile();
                            int userId = user.getUserId();
                            // Read through a three-level chain; nothing along the chain is
                            // null-checked here.
                            String loginEncode = info.getQuickLogin().getLoginEncode().getLogin_encode();

                            userPrefs.setUserId(userId);
                            userPrefs.setLoginEncode(loginEncode);
                            // A null or empty mobile sends the user to the binding screen;
                            // otherwise sign-in is complete and the activity simply closes.
                            if (TextUtils.isEmpty(mobile)) {
                                openBindMobile();
                            } else {
                                finish();
                            }
                        } else {
                            showErrorAndFinish(response.body().getMsg());
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<Body<AppAuthPlatformLogin>> call, Throwable t) {
                        final String message = getString(R.string.net_work_failure);
                        showErrorAndFinish(message);
                    }
                });
    }

    /**
     * Starts the binding screen, then closes this entry activity so it is not left in the back
     * stack.
     */
    private void openBindMobile() {
        Intent intent = new Intent(this, BundMobileActivity.class);
        startActivity(intent);
        finish();
    }

}

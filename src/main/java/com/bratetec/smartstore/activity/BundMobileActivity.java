/*
 * Screen that binds a phone number to the logged-in user with an SMS code. The number is checked
 * by isValidPhone before a code is requested, and a 60-second countdown then disables the resend
 * link. The bind button stays disabled until the code field holds exactly six characters. A
 * successful bind updates the app's UserInfo and posts a refresh event, then opens the face or
 * identity screen depending on the from extra, and finishes. It fills the code field from
 * CodeEvent on EventBus. When launched from open_door, leaving by back or toolbar posts a
 * BundAllEvent with status -1.
 */
package com.bratetec.smartstore.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.bratetec.commons.service.v2.Body;
import com.bratetec.commons.service.v2.Services;
import com.bratetec.commons.service.v2.data.AppAuthBindMobile;
import com.bratetec.commons.service.v2.data.AppSmsGetSmsCode;
import com.bratetec.commons.service.v2.model.UserInfo;
import com.bratetec.smartstore.R;
import com.bratetec.smartstore.SSApplication;
import com.bratetec.smartstore.event.BundAllEvent;
import com.bratetec.smartstore.event.CodeEvent;
import com.bratetec.smartstore.event.TagEvent;
import com.bratetec.smartstore.base.BaseActivity;
import com.bratetec.smartstore.extension.VerifyUserKt;
import com.bratetec.smartstore.prefs.LoginInfoStore;
import com.bratetec.smartstore.helper.LoadingHud;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BundMobileActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    /**
     * Intent extra key whose value is read into from.
     */
    private static String extraFrom = "from";

    /**
     * Caller tag; "open_door", "identity_bund" and "face_setting" change what happens after
     * binding or on leaving. It is null when the intent has no extras and empty when the extras
     * lack the key.
     */
    private String from = null;

    private TextInputLayout mobileWrapper = null;

    private TextInputLayout codeWrapper = null;

    private EditText mobileEdit;

    private EditText codeEdit;

    private TextView sendCodeView;

    private Button bundButton;

    private SmsCountDownTimer smsTimer;

    private LoginInfoStore userStore = null;

    public static void start(Context context, String from) {
        Intent intent = new Intent(context, BundMobileActivity.class);
        intent.putExtra(extraFrom, from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bund_mobile;
    }

    @Override
    public void initData() {
        mToolbar.setTitle("");
    }

    private void initViews() {
        // Registered here and unregistered in onDestroy, so OnEventGetCode receives codes for the
        // whole life of the activity.
        EventBus.getDefault().register(this);

        if (getIntent().getExtras() != null) {
            from = getIntent().getExtras().getString(extraFrom, "");
        }
        userStore = LoginInfoStore.getInstance(this);
        mobileWrapper = findViewById(R.id.mobileWrapper);
        codeWrapper = findViewById(R.id.codeWrapper);
        mobileEdit = findViewById(R.id.mobileEdit);
        codeEdit = findViewById(R.id.codeEdit);
        sendCodeView = findViewById(R.id.sendCode);
        bundButton = findViewById(R.id.bundBtn);

        bundButton.setEnabled(false);
        sendCodeView.setOnClickListener(this);
        bundButton.setOnClickListener(this);
        // Only the code field is watched, so editing the phone number never enables or disables
        // the bind button.
        codeEdit.addTextChangedListener(this);
        // 60 000 ms in total with a tick every 1 000 ms, so the resend link counts down from about
        // 60s.
        smsTimer = new SmsCountDownTimer(1000 * 60, 1000);

        mobileWrapper.setHint(this.getString(R.string.str_phone_num));
        codeWrapper.setHint(this.getString(R.string.sms_code));

        // Toolbar back works like onBackPressed: for open_door it reports the mobile step as
        // abandoned (status -1) before finishing.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(from!= null && from.equals("open_door")) {
                    BundAllEvent event = new BundAllEvent();
                    event.setFrom("open_door");
                    event.setStep("mobile");
                    event.setStepStatus(-1);
                    EventBus.getDefault().post(event);
                    finish();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sendCode:
                // The number is trimmed before both the empty check and the pattern check, so
                // surrounding spaces never cause a rejection.
                if (TextUtils.isEmpty(mobileEdit.getText().toString().trim())) {
                    showToast(getString(R.string.str_input_phone_num));
                    return;
                } else if (isValidPhone(mobileEdit.getText().toString().trim())) {
                    // The countdown starts as soon as the request is queued, without waiting for
                    // the reply.
                    sendSmsCode();
                    smsTimer.start();
                } else {
                    showToast(getString(R.string.str_input_correct_phone_num));
                }
                break;
            case R.id.bundBtn:
                bindMobile();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Exactly six characters enable binding, and five or seven disable it; the characters
        // themselves are not checked here.
        if (editable.length() == 6) {
            bundButton.setEnabled(true);
        } else {
            bundButton.setEnabled(false);
        }
    }

    /**
     * Accepts 11-digit numbers made of a listed three-digit prefix followed by eight digits. For
     * example "13812345678" matches through 13[0-9], "15412345678" fails because the 15 range
     * skips 4, and "16612345678" fails because no 16 prefix is listed. The pattern is compiled on
     * every call.
     */
    public static boolean isValidPhone(String phone) throws PatternSyntaxException {

        String regex = "^((13[0-9])|(15[0-35-9])|(18[0-35-9])|(17[0-8])|(147))\\d{8}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    private void sendSmsCode() {
        String phone = mobileEdit.getText().toString().trim();

        // A 200 body code passes silently, and any other body code shows the server message. A
        // null body or a status outside 2xx shows a response-error HUD, and a transport failure
        // shows a network-failure HUD; each HUD is dismissed after a delay.
        Services.api.Companion.getInstance(this).getService().appSmsGetSmsCode(phone, 4, 0).enqueue(new Callback<Body<AppSmsGetSmsCode>>() {
            @Override
            public void onResponse(Call<Body<AppSmsGetSmsCode>> call, Response<Body<AppSmsGetSmsCode>> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if(response.body().getCode() != 200) {
                            showToast(response.body().getMsg());
                        }
                    } else {
                        com.kaopiz.kprogresshud.KProgressHUD hud = LoadingHud.createLoadingHud(BundMobileActivity.this);
                        hud.setLabel(BundMobileActivity.this.getString(R.string.net_response_err));
                        LoadingHud.dismissAfterDelay(hud);
                    }
                } else {
                    com.kaopiz.kprogresshud.KProgressHUD hud = LoadingHud.createLoadingHud(BundMobileActivity.this);
                    hud.setLabel(BundMobileActivity.this.getString(R.string.net_response_err));
                    LoadingHud.dismissAfterDelay(hud);
                }
            }

            @Override
            public void onFailure(Call<Body<AppSmsGetSmsCode>> call, Throwable t) {
                com.kaopiz.kprogresshud.KProgressHUD hud = LoadingHud.createLoadingHud(BundMobileActivity.this);
                hud.setLabel(BundMobileActivity.this.getString(R.string.net_work_failure));
                LoadingHud.dismissAfterDelay(hud);
            }
        });
    }

    /**
     * Repeats the phone checks because the number can be edited after the code was sent. The
     * trimmed code is sent as typed, relying on the six-character gate on the button.
     */
    private void bindMobile() {
        String phone = mobileEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();

        if(TextUtils.isEmpty(phone)) {
            showToast(getString(R.string.str_input_phone_num));
            return;
        }

        if(!isValidPhone(phone)) {
            showToast(getString(R.string.str_input_correct_phone_num));
            return;
        }

        // The user id comes from LoginInfoStore, not from the application's UserInfo.
        Services.api.Companion.getInstance(this).getService().appAuthBindMobile(userStore.getUserId(), phone, code).enqueue(new Callback<Body<AppAuthBindMobile>>() {
            @Override
            public void onResponse(Call<Body<AppAuthBindMobile>> call, Response<Body<AppAuthBindMobile>> response) {
                if(response.isSuccessful()) {
                    if(response.body() != null ) {
                        AppAuthBindMobile appAuthBindMobile = response.body().getData();
                        // Only body code 200 counts as bound; the mobile from the response data is
                        // then written onto the application's UserInfo before navigating.
                        if(response.body().getCode() == 200) {
                            showToast(getString(R.string.str_success_bund_phone));
                            ((SSApplication)getApplication()).getUserInfo().setMobile(appAuthBindMobile.getMobile());
                            navigateAfterBind();
                        } else {
                            showToast(response.body().getMsg());
                        }
                    } else {
                        com.kaopiz.kprogresshud.KProgressHUD hud = LoadingHud.createLoadingHud(BundMobileActivity.this);
                        hud.setLabel(BundMobileActivity.this.getString(R.string.net_response_err));
                        LoadingHud.dismissAfterDelay(hud);
                    }
                } else {
                    com.kaopiz.kprogresshud.KProgressHUD hud = LoadingHud.createLoadingHud(BundMobileActivity.this);
                    hud.setLabel(BundMobileActivity.this.getString(R.string.net_response_err));
                    LoadingHud.dismissAfterDelay(hud);
                }
            }

            @Override
            public void onFailure(Call<Body<AppAuthBindMobile>> call, Throwable t) {
                com.kaopiz.kprogresshud.KProgressHUD hud = LoadingHud.createLoadingHud(BundMobileActivity.this);
                hud.setLabel(BundMobileActivity.this.getString(R.string.net_work_failure));
                LoadingHud.dismissAfterDelay(hud);
            }
        });
    }

    /**
     * Posts the refresh_userinfo tag first so listeners can reload the user, then picks the next
     * screen from the from value. Every branch finishes this activity.
     */
    private void navigateAfterBind() {
        TagEvent event = new TagEvent("refresh_userinfo");
        EventBus.getDefault().post(event);

        UserInfo userInfo = ((SSApplication)getApplication()).getUserInfo();

        if(from!= null && from.equals("open_door")) {
            // Face setup opens, with the flag set to true, only when hasFace is not 1; the
            // identity branch below likewise opens only for users who are not yet verified.
            if(userInfo.getHasFace() != 1) {
                FaceSettingActivity.Companion.startWithFlag(this, true);
            }

            finish();
        } else if(from!= null && from.equals("identity_bund")) {
            if(!VerifyUserKt.isIdentityVerified(userInfo)) {
                IdentityActivity.Companion.start(this);
            }

            finish();
        } else if(from!= null && from.equals("face_setting")) {
            // face_setting always returns to face setup, whatever the user's state.
            FaceSettingActivity.Companion.start(this);
            finish();
        }else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first, and the event is posted afterwards, only for
        // open_door.
        super.onBackPressed();

        if(from!= null && from.equals("open_door")) {
            BundAllEvent event = new BundAllEvent();
            event.setFrom("open_door");
            event.setStep("mobile");
            event.setStepStatus(-1);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Runs on the main thread because it touches a view. setText fires afterTextChanged, so a
     * six-character code enables the bind button at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEventGetCode(CodeEvent codeEvent) {
        codeEdit.setText(codeEvent.getCode());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from writing to sendCodeView after the screen is gone.
        smsTimer.cancel();
        EventBus.getDefault().unregister(this);
    }

    /**
     * An inner class, so its callbacks can reach the enclosing activity's sendCodeView.
     */
    private class SmsCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long mills) {
            sendCodeView.setEnabled(false);
            // Integer division drops the fraction, so 59 800 ms remaining shows as "59s".
            sendCodeView.setText(mills/1000 + "s");
        }

        @Override
        public void onFinish() {
            // Re-enables the link and restores its original label once the countdown ends.
            sendCodeView.setEnabled(true);
            sendCodeView.setText(R.string.str_get_sms_code);
        }
    }
}

/*
 * Settings screen offering cache cleanup, an about page and logout. initViews, called from
 * onCreate, looks up the controls and makes this activity their single click listener, and onClick
 * dispatches on view id. The clean-cache row shows the current cache size, which is measured again
 * after clearing. Logout blanks the stored credentials and the in-app user, posts a logout event
 * and closes the screen.
 */
package com.bratetec.smartstore.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bratetec.commons.service.v2.model.UserInfo;
import com.bratetec.smartstore.R;
import com.bratetec.smartstore.SSApplication;
import com.bratetec.smartstore.event.WechatAuthEvent;
import com.bratetec.smartstore.base.BaseActivity;
import com.bratetec.smartstore.prefs.LoginInfoStore;
import com.bratetec.smartstore.helper.CacheHelper;
import com.bratetec.smartstore.uicomponent.MessageDialog;
import com.bratetec.smartstore.widget.MeSettingsItemView;

import org.greenrobot.eventbus.EventBus;

public class AppSettingActivity extends BaseActivity implements View.OnClickListener {
    private MeSettingsItemView cleanCacheItem;

    private MeSettingsItemView aboutUsItem;

    private Button logOutButton;

    private MessageDialog cleanDialog;

    /**
     * Assigned in initViews, so it stays null until onCreate has run.
     */
    private LoginInfoStore prefs = null;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AppSettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initData() {
        mToolbar.setTitle("设置");
    }

    private void initViews() {
        prefs = LoginInfoStore.getInstance(this);

        cleanCacheItem = findViewById(R.id.layoutCleanM);
        aboutUsItem = findViewById(R.id.layoutAboutUs);

        logOutButton = findViewById(R.id.logOutBtn);

        cleanCacheItem.setOnClickListener(this);
        aboutUsItem.setOnClickListener(this);
        logOutButton.setOnClickListener(this);

        // Measuring the cache can throw; the error is printed and the row keeps whatever status
        // text it already had.
        try {
            cleanCacheItem.setStatusString(CacheHelper.getCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layoutCleanM:
                // A new dialog is built on each tap and kept in cleanDialog so the submit listener
                // can dismiss it; the field is assigned before show, so it is set by the time
                // submit is pressed.
                cleanDialog = new MessageDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("清除缓存后有可能会影响正常使用！")
                        .setCancelText("取消")
                        .setSubmitText("确定")
                        .setSubmitListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clearing happens before measuring, so the row shows the size
                                // left over after cleanup.
                                CacheHelper.clearCache(AppSettingActivity.this);
                                try {
                                    cleanCacheItem.setStatusString(CacheHelper.getCacheSize(AppSettingActivity.this));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                cleanDialog.dismiss();
                            }
                        })
                        .build();
                cleanDialog.show();
                break;
            case R.id.layoutAboutUs:
                AboutUsActivity.Companion.start(this);
                break;
            case R.id.logOutBtn:
                logout();
                break;
        }

    }

    /**
     * State is reset only when the application holds a UserInfo; without one a toast is shown
     * instead. Either way the logout event is posted and the activity finishes.
     */
    private void logout() {
        SSApplication app = (SSApplication) getApplication();
        UserInfo userInfo = app.getUserInfo();

        if (userInfo != null) {
            // Clear the stored login credentials
            prefs.setUserId(0);
            prefs.setWxHasAuth(false);
            prefs.setLoginEncode("");
            prefs.setRefreshToken("");
            prefs.setAccessToken("");
            prefs.setOpenid("");
            prefs.setUnionId("");

            // The UserInfo object is kept and saved with no id and blank name, avatar and
            // mobile, so nothing reloads it. Other fields are left as they are.
            userInfo.setUserId(0);
            userInfo.setNickName("");
            userInfo.setAvatarUrl("");
            userInfo.setMobile("");
            app.saveUserInfo(userInfo);
        } else {
            showToast("您尚未登录，无需退出登录！");
        }

        // Posted on both branches, so WechatAuthEvent subscribers hear of a logout even when
        // nobody was logged in.
        WechatAuthEvent event = new WechatAuthEvent(1, "40030","退出登录");
        EventBus.getDefault().post(event);

        finish();
    }
}

/*
 * Application that, at start, installs one RequestParameters built from this context as the shared
 * default that Services puts on requests. It also caches the signed-in user in memory, backed by a
 * JSON preferences entry. getApiService hands out the shared service built on that setup.
 */
package com.bratetec.smartstore;

import android.app.Application;
import android.content.Context;

import com.bratetec.commons.service.v2.ApiService;
import com.bratetec.commons.service.v2.RequestParameters;
import com.bratetec.commons.service.v2.Services;
import com.bratetec.commons.service.v2.model.UserInfo;
import com.google.gson.Gson;

/**
 * Holds the signed-in user, kept as JSON in the private "UserInfo" preferences file so that it
 * survives restarts.
 */
public class SSApplication extends Application {

    private UserInfo userInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        Services.Companion.setRequestParameters(RequestParameters.Companion.newInstance(this));
    }

    /**
     * Read from the preferences on first use; null when no user was ever saved.
     */
    public UserInfo getUserInfo() {
        if (userInfo == null) {
            String json = getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("user_info", null);
            // Gson returns null for a null string, so with nothing saved userInfo stays null and
            // the preferences are read again on the next call.
            userInfo = new Gson().fromJson(json, UserInfo.class);
        }
        return userInfo;
    }

    public void saveUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("user_info", new Gson().toJson(userInfo)).apply();
    }

    public ApiService getApiService() {
        return Services.api.Companion.getInstance(this).getService();
    }
}

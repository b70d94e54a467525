/*
 * Keeps the signed-in user's WeChat login data and user id in a private shared-preferences file
 * named LoginInfo, behind a lazily created process-wide instance. Each setter writes one key with
 * apply, so getters see the value at once while the disk write happens in the background. Getters
 * fall back to an empty string, false or 0 when a key was never set.
 */
package com.bratetec.smartstore.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginInfoStore {

  private static LoginInfoStore instance;
  private SharedPreferences prefs;
  private Context appContext;

  /**
   * The first caller's context opens the preferences; contexts passed in later calls are ignored.
   */
  public static LoginInfoStore getInstance(Context context) {
    if (LoginInfoStore.instance == null) {
      LoginInfoStore.instance = new LoginInfoStore(context);
    }
    return LoginInfoStore.instance;
  }

  private LoginInfoStore(Context context) {
    this.prefs = context.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
    this.appContext = context.getApplicationContext();
  }

  public void setOpenid(String value) {
    prefs.edit().putString("openid", value).apply();
  }

  public String getOpenid() {
    return prefs.getString("openid", "");
  }

  public void setRefreshToken(String value) {
    prefs.edit().putString("refresh_token", value).apply();
  }

  public String getRefreshToken() {
    return prefs.getString("refresh_token", "");
  }

  public void setAccessToken(String value) {
    prefs.edit().putString("access_token", value).apply();
  }

  public String getAccessToken() {
    return prefs.getString("access_token", "");
  }

  public void setUnionId(String value) {
    prefs.edit().putString("union_id", value).apply();
  }

  public String getUnionId() {
    return prefs.getString("union_id", "");
  }

  public void setWxHasAuth(boolean value) {
    prefs.edit().putBoolean("wx_has_auth", value).apply();
  }

  public boolean isWxHasAuth() {
    return prefs.getBoolean("wx_has_auth", false);
  }

  public void setUserId(int userId) {
    prefs.edit().putInt("user_id", userId).apply();
  }

  public int getUserId() {
    // A result of 0 can't tell an unset id from a stored 0.
    return prefs.getInt("user_id", 0);
  }

  public void setLoginEncode(String loginEncode) {
    prefs.edit().putString("login_encode", loginEncode).apply();
  }

  public String getLoginEncode() {
    return prefs.getString("login_encode", "");
  }

  public void setFaceSettingImageUrl(String url) {
    prefs.edit().putString("face_setting_image_url", url).apply();
  }

}

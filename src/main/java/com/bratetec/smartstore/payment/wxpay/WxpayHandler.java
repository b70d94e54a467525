/*
 * Launches a WeChat Pay request from server-supplied JSON through the WeChat open SDK and offers a
 * lookup from result codes to messages in an asset table. pay only reports whether the request was
 * handed to WeChat, not the payment outcome.
 */
package com.bratetec.smartstore.payment.wxpay;

import android.content.Context;
import android.util.Log;

import com.bratetec.smartstore.payment.PayHandler;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WxpayHandler extends PayHandler {

  public static final CharSequence LABEL = "微信支付";

  private IWXAPI api;

  public WxpayHandler(Context context) {
    super(context);
    // 初始化微信支付api
    api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
  }

  @Override
  public boolean pay(Object data) {
    try {
      String payData = (String) data;
      Log.e("get server pay params:", payData);
      JSONObject json = new JSONObject(payData);

      // A retcode field marks an error reply from the server; its retmsg is logged and pay returns
      // false.
      if (!json.has("retcode")) {
        PayReq req = new PayReq();
        req.appId = json.getString("appid");
        req.partnerId = json.getString("partnerid");
        req.prepayId = json.getString("prepayid");
        req.nonceStr = json.getString("noncestr");
        req.timeStamp = json.getString("timestamp");
        req.packageValue = json.getString("package");
        req.sign = json.getString("sign");
        req.extData = "app data";
        Log.d("PAY_GET", "正常调起支付");
        return api.sendReq(req);
      } else {
        Log.d("PAY_GET", "返回错误" + json.getString("retmsg"));
      }
    } catch (Exception e) {
      Log.e("PAY_GET", "异常：" + e.getMessage());
    }
    return false;
  }

  @Override
  public void destroy() {
    super.destroy();
    this.api = null;
  }

  private static List<Map<String, Object>> loadResultMap(Context context) {
    return loadJsonList(context, "payment_result_wx.json");
  }

  /**
   * Unlike the Alipay lookup there is no empty-key fallback, so an unmatched code returns the
   * fixed unknown-error text.
   */
  public static String lookupResultMessage(Context context, String code) {
    List<Map<String, Object>> mapList = loadResultMap(context);
    for (Map<String, Object> map : mapList) {
      String key = (String) map.get("key");
      String msg = (String) map.get("value");
      if (key.equals(code)) {
        return msg;
      }
    }
    return "未知错误";
  }
}

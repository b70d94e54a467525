/*
 * Runs an Alipay payment for an order string on a background thread and turns the SDK's result map
 * into the shared PayHandler broadcast. The status is mapped to a result code, and the message is
 * read from an asset table. pay returns false at once; the real outcome reaches the callback later
 * through sendResult, which is sent from the worker thread.
 */
package com.bratetec.smartstore.payment.alipay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.bratetec.smartstore.payment.PayHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AlipayHandler extends PayHandler {

  public static final CharSequence LABEL = "支付宝";

  public AlipayHandler(Context context) {
    super(context);
  }

  @Override
  public boolean pay(final Object data) {
    // The data must be the order string, and the handler's context must be an Activity for
    // PayTask.
    final String orderInfo = (String) data;
    Runnable payRunnable = new Runnable() {

      @Override
      public void run() {
        PayTask alipay = new PayTask((Activity) context);
        Map<String, String> result = alipay.payV2(orderInfo, true);

        Log.i("msp", result.toString());

        handleResult(result);
      }
    };
    new Thread(payRunnable).start();
    return super.pay(data);
  }

  private void handleResult(Map<String, String> result) {
    PayResult payResult = new PayResult(result);
    // 支付宝返回此次支付结果及加签，可进行验签
    payResult.getResult();
    String resultStatus = payResult.getResultStatus();
    Map<String, String> orderRes = new HashMap<>();
    orderRes.put("resultStatus", payResult.getResultStatus());
    orderRes.put("result", payResult.getResult());
    orderRes.put("memo", payResult.getMemo());
    String msg = lookupResultMessage(context, resultStatus);
    int resultCode;
    // Status "9000" maps to 0, "6001" maps to -2, and anything else, such as "4000", maps to 2.
    if (TextUtils.equals(resultStatus, "9000")) {// 判断resultStatus 为9000则代表支付成功
      resultCode = 0;
    } else if (TextUtils.equals(resultStatus, "6001")) {
      resultCode = -2;
    } else {
      resultCode = 2;
    }
    // The raw response is a JSON object holding resultStatus, result and memo.
    PayHandler.sendResult(context, resultCode, msg, new JSONObject(orderRes).toString());
  }

  private static List<Map<String, Object>> loadResultMap(Context context) {
    return loadJsonList(context, "payment_result_alipay.json");
  }

  /**
   * 根据错误码，得到对应的错误信息
   *
   * @param code 错误码
   * @return 错误码对应的错误信息
   */
  public static String lookupResultMessage(Context context, String code) {
    // An exact key match wins; otherwise the first entry with an empty key supplies the default
    // message, and null is returned when neither exists.
    List<Map<String, Object>> mapList = loadResultMap(context);
    for (Map<String, Object> map : mapList) {
      String key = (String) map.get("key");
      String msg = (String) map.get("value");
      if (key.equals(code)) {
        return msg;
      }
    }
    for (Map<String, Object> map : mapList) {
      String key = (String) map.get("key");
      String msg = (String) map.get("value");
      if (TextUtils.isEmpty(key)) {
        return msg;
      }
    }
    return null;
  }
}

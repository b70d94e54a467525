/*
 * Gives the payment channels a common base that reports results through a local broadcast. A
 * channel calls sendResult when its SDK answers, and each live handler's receiver turns that
 * broadcast back into a PayCallback call. Every handler registers for the same action, so all
 * handlers alive at that moment receive each result. destroy must be called to unregister the
 * receiver and drop the context and callback. PaymentType lists the two selectable channels, and
 * loadJsonList reads the asset JSON used for result-message lookup.
 */
package com.bratetec.smartstore.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.bratetec.smartstore.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class PayHandler {

  protected Context context;
  private LocalBroadcastManager broadcastManager;
  private BroadcastReceiver receiver;
  private PayCallback callback;

  private static final String TAG = PayHandler.class.getCanonicalName();

  protected PayHandler(Context context) {
    this.context = context;
    broadcastManager = LocalBroadcastManager.getInstance(context);
    receiver = new PayResultReceiver();
    broadcastManager.registerReceiver(receiver, new IntentFilter("com.bratetec.smartstore.payment"));
  }

  public void setCallback(PayCallback callback) {
    this.callback = callback;
  }

  public void destroy() {
    broadcastManager.unregisterReceiver(receiver);
    this.context = null;
    this.callback = null;
  }

  public static void sendResult(Context context, int resultCode, String resultMsg,
      String resultRaw) {
    Intent intent = new Intent("com.bratetec.smartstore.payment");
    // Boxing into Integer selects the Serializable overload of putExtra, which is why the receiver
    // reads it back with getSerializableExtra.
    intent.putExtra("status", Integer.valueOf(resultCode));
    intent.putExtra("message", resultMsg);
    intent.putExtra("raw_resp", resultRaw);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  /**
   * Reads an asset holding a JSON array of objects into a list of maps; returns null if the asset
   * can't be opened or read.
   */
  protected static List<Map<String, Object>> loadJsonList(Context context, String filename) {
    try {
      InputStream inputStream = context.getAssets().open(filename);
      InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
      Gson gson = new Gson();
      List<Map<String, Object>> entries = gson.fromJson(inputStreamReader,
          new TypeToken<List<Map<String, Object>>>() {
          }.getType());
      inputStreamReader.close();
      return entries;
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * The base version starts nothing and returns false; subclasses override it to start a payment.
   */
  public boolean pay(Object data) {
    return false;
  }

  private class PayResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      Log.d(TAG, "onReceive()");
      Integer resultCode = (Integer) intent.getSerializableExtra("status");
      String resultMsg = intent.getStringExtra("message");
      String rawResp = intent.getStringExtra("raw_resp");
      Log.d(TAG, "onReceive() rawResp: " + rawResp);
      if (callback != null) {
        // The callback is read at delivery time, so results that arrive before setCallback or
        // after destroy are logged and dropped.
        callback.onResult(PayHandler.this, resultCode, resultMsg, rawResp);
      }
    }
  }

  public interface PayCallback {
    void onResult(PayHandler handler, Integer resultCode, String resultMsg, String resultRaw);
  }

  public static class PaymentType {
    //1微信 2支付宝
    public Drawable icon;
    public String name;
    public String type;
    /**
     * 1 for WeChat Pay and 2 for Alipay, as set in listTypes.
     */
    public int payChannel;

    @Override
    public String toString() {
      return "PaymentType{" +
          "icon=" + icon +
          ", name='" + name + '\'' +
          ", type='" + type + '\'' +
          ", payChannel='" + payChannel + '\'' +
          '}';
    }

    /**
     * Builds fresh instances and drawables on every call, in the order WeChat Pay, then Alipay.
     */
    public static List<PaymentType> listTypes(Context context) {
      List<PaymentType> result = new ArrayList<>();
      PaymentType payment = new PaymentType();
      payment.icon = context.getDrawable(R.drawable.ic_launcher_wxpay);
      payment.name = "微信支付";
      payment.type = "wxpay";
      payment.payChannel = 1;
      result.add(payment);
      payment = new PaymentType();
      payment.icon = context.getDrawable(R.drawable.ic_launcher_alipay);
      payment.name = "支付宝";
      payment.type = "alipay";
      payment.payChannel = 2;
      result.add(payment);
      return result;
    }

    /**
     * Returns the entry whose type equals the argument; for example, "alipay" gives the Alipay
     * entry with payChannel 2, while an unknown or null type gives null.
     */
    public static PaymentType findByType(Context context, String type) {
      for (PaymentType paymentType : listTypes(context)) {
        if (paymentType.type.equals(type)) {
          return paymentType;
        }
      }
      return null;
    }
  }
}

/*
 * Feeds results from both payment channels through WxpayHandler and AlipayHandler into a callback.
 * The callback records "code msg raw" strings in got, and the test checks the code and message
 * each result maps to, and that the raw part carries the channel's JSON. On the WeChat path, the
 * result passes through the started WXPayEntryActivity and reaches the handler on the main looper.
 * The Alipay path finishes asynchronously, so each case waits for got to grow. After destroy, a
 * late WeChat result is no longer recorded.
 */
package com.bratetec.smartstore.payment;

import android.app.Activity;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.bratetec.smartstore.AppTest;
import com.bratetec.smartstore.activity.OrderConfirmActivityTest;
import com.bratetec.smartstore.payment.alipay.AlipayHandler;
import com.bratetec.smartstore.payment.wxpay.WxpayHandler;
import com.bratetec.smartstore.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Results of both channels as they reach a PayHandler's callback (OrderConfirmActivity shows them), with the messages of the assets. */
public class PaymentResultTest extends AppTest {
    private final List<String> got = new ArrayList<>();

    private PayHandler.PayCallback callback() {
        // Joins code, message and raw with single spaces, so an entry reads like "0 支付成功 {...}";
        // the assertions match on that prefix.
        return (handler, code, msg, raw) -> got.add(code + " " + msg + " " + raw);
    }

    @Test
    public void wechatPayAnswersMapToResultCodes() {
        installWechat();
        WxpayHandler h = new WxpayHandler(app());
        h.setCallback(callback());
        // WeChat's answer -> result code and message; ERR_AUTH_DENIED (-4) has no entry of its own
        Object[][] cases = {{0, "0 支付成功"}, {-1, "-1 支付错误"}, {-4, "3 未知错误"}};
        for (Object[] c : cases) {
            // Sets the error code carried by the next WeChat answer.
            WXAPIFactory.nextErrCode = (Integer) c[0];
            assertTrue(h.pay("{\"appid\":\"a\",\"partnerid\":\"p\",\"prepayid\":\"wx7\",\"noncestr\":\"n\","
                    + "\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}"));
            // Launching WXPayEntryActivity with the intent that pay started delivers the answer;
            // idling the looper then runs the callback.
            Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
            shadowOf(Looper.getMainLooper()).idle();
            String r = got.get(got.size() - 1);
            // The raw JSON must carry the prepayid passed to pay, under the key prepayId.
            assertTrue(r, r.startsWith(c[1] + " {") && r.contains("\"prepayId\":\"wx7\""));
        }
        h.destroy();
        // After destroy this late result must not reach the callback, so got still holds only the
        // three cases.
        PayHandler.sendResult(app(), 0, "late", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, got.size());
    }

    @Test
    public void alipayResultStatusesMapToResultCodes() {
        AlipayHandler h = new AlipayHandler(Robolectric.setupActivity(Activity.class));
        h.setCallback(callback());
        // 6001 maps to -2 (cancelled), 8000 to 2 with the processing message, and an unlisted
        // status to 2 with the generic error message.
        String[][] cases = {{"6001", "-2 用户中途取消"}, {"8000", "2 正在处理中"}, {"1234", "2 其它支付错误"}};
        for (String[] c : cases) {
            PayTask.nextResultStatus = c[0];
            h.pay("app_id=1&sign=x");
            // The expected size is fixed before waiting, and n is a new local on each pass, so the
            // lambda captures an effectively final value.
            int n = got.size() + 1;
            waitFor(() -> got.size() == n);
            assertTrue(got.get(n - 1), got.get(n - 1).startsWith(c[1] + " {") && got.get(n - 1).contains("\"resultStatus\":\"" + c[0]));
        }
        h.destroy();
    }
}

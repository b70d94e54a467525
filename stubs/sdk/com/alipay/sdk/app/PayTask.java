// Stand-in for the Alipay SDK's PayTask: answers as the Alipay app would, unpaid (6001) unless a test sets otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** Test hook: the resultStatus of the next payV2 answer; then back to "6001" (user cancelled). */
    public static volatile String nextResultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * Ignores orderInfo and shows nothing, unlike Alipay, which runs its payment flow.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", nextResultStatus);
        result.put("result", "");
        result.put("memo", "");
        nextResultStatus = "6001";
        return result;
    }
}

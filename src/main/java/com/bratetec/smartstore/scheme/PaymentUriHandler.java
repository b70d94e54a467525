/*
 * Recognises payment codes whose path is exactly "/payment/index/index" and that carry an order_no
 * query parameter. For example, "/payment/index/index?order_no=42" gives order_no "42".
 */
package com.bratetec.smartstore.scheme;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PaymentUriHandler extends UriHandler {
    public PaymentUriHandler(Context context, String uri) {
        super(context, uri);
    }

    @Override
    public boolean canHandle() {
        Uri uri = Uri.parse(this.uri);
        if ("/payment/index/index".equals(uri.getPath())) {
            Set<String> parameterNames = uri.getQueryParameterNames();
            if (parameterNames != null) {
                // The parameter only has to be present; an empty value is still accepted.
                if (parameterNames.contains("order_no")) {
                    return true;
                }
            }
        }
        return super.canHandle();
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        Uri uri = Uri.parse(this.uri);
        // The path is not checked here, so this should only be called after canHandle returns
        // true.
        String orderNo = uri.getQueryParameter("order_no");
        params.put("order_no", orderNo);
        return params;
    }
}

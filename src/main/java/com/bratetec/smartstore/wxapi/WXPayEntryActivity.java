/*
 * Receives the result of a WeChat payment and turns it into one call to PayHandler.sendResult,
 * then closes. The SDK passes the intent to onResp. onResp maps errCode to a result code, gathers
 * the response fields into a map and sends the code, a looked-up message and the map as JSON text.
 * While open it shows the pay_result layout.
 */
package com.bratetec.smartstore.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bratetec.smartstore.R;
import com.bratetec.smartstore.payment.PayHandler;
import com.bratetec.smartstore.payment.wxpay.WxpayHandler;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = WXPayEntryActivity.class.getCanonicalName();
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
            Log.d(TAG, "onPayFinish, errCode = " + baseResp.errCode);
            // The message is looked up with errCode as a string; a cancel, for example, is looked
            // up as "-2".
            String message = WxpayHandler.lookupResultMessage(this, String.valueOf(baseResp.errCode));
            Map<String, Object> map = new HashMap<>();
            map.put("class", baseResp.getClass());
            map.put("type", baseResp.getType());
            map.put("errCode", baseResp.errCode);
            map.put("errStr", baseResp.errStr);
            map.put("transaction", baseResp.transaction);
            map.put("openId", baseResp.openId);
            // result codes: 0 success, -1 error, -2 cancelled, 3 failed
            int retCode = 3;
            // Only pay-type responses can change the default of 3. A non-pay response, or a pay
            // error other than the three listed, such as ERR_SENT_FAILED (-3), is reported as 3.
            if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    retCode = 0;
                } else if (baseResp.errCode == BaseResp.ErrCode.ERR_COMM) {
                    retCode = -1;
                } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    retCode = -2;
                }
                // The pay-specific fields are added only when the object really is a PayResp, so
                // the cast cannot fail.
                if (baseResp instanceof PayResp) {
                    PayResp payResp = (PayResp) baseResp;
                    Log.d(TAG, "payResp.prepayId = " + payResp.prepayId);
                    Log.d(TAG, "payResp.returnKey = " + payResp.returnKey);
                    Log.d(TAG, "payResp.extData = " + payResp.extData);
                    map.put("prepayId", payResp.prepayId);
                    map.put("returnKey", payResp.returnKey);
                    map.put("extData", payResp.extData);
                }
            }
            Log.d(TAG, "onPayFinish, resp = " + map);
            // The map is turned into JSON text here, so PayHandler receives only strings and
            // numbers and does not get the response object.
            PayHandler.sendResult(this, retCode, message, new JSONObject(map).toString());
            finish();
    }
}

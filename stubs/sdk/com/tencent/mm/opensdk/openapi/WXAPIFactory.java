// Stand-in for the WeChat OpenSDK: an IWXAPI that answers as the WeChat app (com.tencent.mm) would.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    /** Test hook: WeChat's answer (a BaseResp.ErrCode) to the next sendReq; then back to ERR_USER_CANCEL. */
    public static int nextErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
    /** Test hook: the code that the next SendAuth answer with ERR_OK carries; then back to null. */
    public static String nextAuthCode;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * checkSignature is ignored, unlike the SDK, which then checks WeChat's app signature.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                // Always true, ignoring id, where the SDK registers it with WeChat.
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Unlike the SDK, never calls req.checkArgs() and never opens WeChat: it starts
                // the app's own wxapi entry activity at once with the answer set by the test
                // hooks.
                if (!isWXAppInstalled()) {
                    return false;
                }
                Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi."
                        + (req instanceof PayReq ? "WXPayEntryActivity" : "WXEntryActivity"));
                intent.putExtra("wx_type", req.getType());
                intent.putExtra("wx_errCode", nextErrCode);
                if (req instanceof SendAuth.Req) {
                    intent.putExtra("wx_state", ((SendAuth.Req) req).state);
                    if (nextErrCode == BaseResp.ErrCode.ERR_OK) {
                        intent.putExtra("wx_code", nextAuthCode);
                    }
                } else if (req instanceof PayReq) {
                    intent.putExtra("wx_prepayId", ((PayReq) req).prepayId);
                    intent.putExtra("wx_extData", ((PayReq) req).extData);
                }
                nextErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                nextAuthCode = null;
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // Reads only these wx_* extras and calls onResp, never onReq as the SDK can.
                if (!intent.hasExtra("wx_type")) {
                    return false;
                }
                BaseResp resp;
                switch (intent.getIntExtra("wx_type", 0)) {
                    case ConstantsAPI.COMMAND_SENDAUTH:
                        SendAuth.Resp auth = new SendAuth.Resp();
                        auth.code = intent.getStringExtra("wx_code");
                        auth.state = intent.getStringExtra("wx_state");
                        resp = auth;
                        break;
                    case ConstantsAPI.COMMAND_PAY_BY_WX:
                        PayResp pay = new PayResp();
                        pay.prepayId = intent.getStringExtra("wx_prepayId");
                        pay.extData = intent.getStringExtra("wx_extData");
                        resp = pay;
                        break;
                    case ConstantsAPI.COMMAND_OPEN_WEBVIEW:
                        resp = new OpenWebview.Resp();
                        break;
                    default:
                        resp = new SendMessageToWX.Resp();
                }
                resp.errCode = intent.getIntExtra("wx_errCode", BaseResp.ErrCode.ERR_USER_CANCEL);
                handler.onResp(resp);
                return true;
            }
        };
    }
}

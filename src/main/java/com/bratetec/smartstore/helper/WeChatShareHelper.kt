/*
 * Builds a WeChat mini program share message for a store and sends it through a WeChat API object
 * created for this app.
 */
package com.bratetec.smartstore.helper

import android.content.Context
import com.bratetec.commons.service.v2.model.Store
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WeChatShareHelper {
    /**
     * Shares the store's mini program page to WeChat; nothing happens when WeChat is missing.
     */
    fun shareMiniProgram(context: Context, store: Store?) {
        val program = WXMiniProgramObject()
        program.userName = "YOUR_MINI_PROGRAM_ID"
        // The store id rides in the page path's query, so the shared page is tied to that store.
        program.path = "pages/store/index?store_id=${store?.storeId}"
        val message = WXMediaMessage(program)
        message.title = store?.storeName
        message.description = store?.regionAddress
        val req = SendMessageToWX.Req()
        req.message = message
        // A new API object is created for each share; sendReq hands the request to WeChat.
        WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID").sendReq(req)
    }
}

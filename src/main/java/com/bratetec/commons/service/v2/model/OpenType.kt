/*
 * Fixed integer codes, 1 to 3, for the client types documented below.
 */
package com.bratetec.commons.service.v2.model

object OpenType {
    /** 微信客户端 */
    val WX = 1

    /** 支付宝客户端 */
    val Alipay = 2

    /** 微信小程序 */
    val WXMiniProgram = 3
}

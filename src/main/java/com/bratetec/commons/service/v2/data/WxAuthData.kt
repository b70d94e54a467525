package com.bratetec.commons.service.v2.data

/**
 * 微信授权返回的数据
 */
data class WxAuthData(
    val access_token: String,
    val expires_in: Int,
    val refresh_token: String,
    val openid: String,
    val scope: String,
    val unionid: String,
)

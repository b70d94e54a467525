package com.bratetec.commons.service.v2.data

import com.google.gson.annotations.SerializedName

/**
 * 获取短信验证码
 */
data class AppSmsGetSmsCode(
    @SerializedName("mobile")
    val mobile: String,
    @SerializedName("sms_type")
    val smsType: Int,
    @SerializedName("sms_code")
    val smsCode: String,
    @SerializedName("user_id")
    val userId: Int
)

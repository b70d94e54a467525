package com.bratetec.commons.service.v2.model

import com.google.gson.annotations.SerializedName

/**
 * Wap pay on web api v2
 */
data class WapPay(
        @SerializedName("alipay") var alipay: String? = null,
        @SerializedName("wxpay_str") var wxpay: String? = null
)

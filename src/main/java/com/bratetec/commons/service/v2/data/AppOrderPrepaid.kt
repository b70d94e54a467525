/*
 * Gson prepaid-order response with the order, the unpaid amount as a Float, a numeric pay status
 * and wap_pay details; every field defaults to null when its key is missing.
 */
package com.bratetec.commons.service.v2.data

import com.bratetec.commons.service.v2.model.OrderInfo
import com.bratetec.commons.service.v2.model.WapPay
import com.google.gson.annotations.SerializedName

data class AppOrderPrepaid(
    @SerializedName("order_info")
    var orderInfo: OrderInfo? = null,
    @SerializedName("not_paying_money")
    var notPayingMoney: Float? = null,
    @SerializedName("order_pay_status")
    var orderPayStatus: Int? = null,
    @SerializedName("wap_pay")
    var wapPay: WapPay? = null
)

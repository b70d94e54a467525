/*
 * Gson wrapper around a single order's details, null when the JSON omits it.
 */
package com.bratetec.commons.service.v2.data

import com.bratetec.commons.service.v2.model.OrderInfo
import com.google.gson.annotations.SerializedName

data class AppOrderDetails(
    @SerializedName("order_info")
    val orderInfo: OrderInfo?
)

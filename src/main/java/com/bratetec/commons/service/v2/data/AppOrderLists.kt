/*
 * Gson-mapped page of orders with paging counters; every property is a nullable var defaulting to
 * null, so an empty JSON object gives all nulls.
 */
package com.bratetec.commons.service.v2.data

import com.bratetec.commons.service.v2.model.OrderInfo
import com.google.gson.annotations.SerializedName

data class AppOrderLists(
    @SerializedName("list")
    var list: List<OrderInfo>? = null,
    @SerializedName("total_page")
    var totalPage: Int? = null,
    @SerializedName("total_record")
    var totalRecord: Int? = null,
    @SerializedName("page")
    var page: Int? = null,
    @SerializedName("limit")
    var limit: Int? = null
)

package com.bratetec.commons.service.v2.data

import com.bratetec.commons.service.v2.model.IntegralLog
import com.google.gson.annotations.SerializedName

/**
 * 用户积分列表（返回数据源）
 */
data class AppUserIntegralLogs(
    @SerializedName("lists")
    val lists: List<IntegralLog>?,
    @SerializedName("limit")
    var limit: Int?,
    @SerializedName("page")
    val page: Int?,
    @SerializedName("total_page")
    val totalPage: Int?,
    @SerializedName("total_record")
    val totalRecord: Int?
)

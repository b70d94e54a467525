package com.bratetec.commons.service.v2.data

import com.bratetec.commons.service.v2.model.Store
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 店铺列表（返回数据源）
 */
data class AppStoreLists(
    @SerializedName("list")
    var list: List<Store>?,
    @SerializedName("limit")
    var limit: Int?,
    @SerializedName("page")
    var page: Int?,
    @SerializedName("total_page")
    var totalPage: Int?,
    @SerializedName("total_record")
    var totalRecord: Int?
) : Serializable

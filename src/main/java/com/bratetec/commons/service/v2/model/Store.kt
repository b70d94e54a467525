package com.bratetec.commons.service.v2.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 门店
 */
data class Store(
    @SerializedName("store_id") val storeId: Int?,
    @SerializedName("store_name") val storeName: String?,
    @SerializedName("scene_code") val sceneCode: String?,
    @SerializedName("category_ids") val categoryIds: String?,
    @SerializedName("province_id") val provinceId: Int?,
    @SerializedName("city_id") val cityId: Int?,
    @SerializedName("district_id") val districtId: Int?,
    @SerializedName("region_name") val regionName: String?,
    @SerializedName("region_address") val regionAddress: String?,
    @SerializedName("status") val status: Int?,
    @SerializedName("longitude") val longitude: Double?,
    @SerializedName("latitude") val latitude: Double?,
    @SerializedName("telephone") val telephone: String?,
    @SerializedName("update_time") val updateTime: String?,
    @SerializedName("create_time") val createTime: String?,
    @SerializedName("thumb_image") val storeThumb: String?,
    @SerializedName("status_title") val statusTitle: String?
) : Serializable

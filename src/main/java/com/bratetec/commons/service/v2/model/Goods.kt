/*
 * Holds one goods entry read from JSON through Gson key mappings.
 */
package com.bratetec.commons.service.v2.model

import com.google.gson.annotations.SerializedName

/**
 * Price and count stay separate nullable values, and no total is derived here.
 */
data class Goods(
        @SerializedName("goods_id") val goodsId : Int?,
        @SerializedName("sku_thumb") val skuThumb : String?,
        @SerializedName("goods_name") val goodsName: String?,
        @SerializedName("buy_price") val buyPrice : Double?,
        @SerializedName("buy_num") val buyNum : Int?
)

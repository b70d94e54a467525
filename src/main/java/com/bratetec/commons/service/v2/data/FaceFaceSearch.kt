package com.bratetec.commons.service.v2.data

import com.google.gson.annotations.SerializedName

/**
 * 人脸信息（返回数据源）
 */
data class FaceFaceSearch(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("real_name")
    var realName: String? = null,
    @SerializedName("mobile")
    var mobile: String? = null,
    @SerializedName("comma_id")
    var commaId: String? = null,
    @SerializedName("user_level")
    var userLevel: Int? = null,
    @SerializedName("identity_num")
    var identityNum: String? = null,
    @SerializedName("nick_name")
    var nickName: String? = null,
    @SerializedName("avatar_url")
    var avatarUrl: String? = null,
    @SerializedName("qrcode_url")
    var qrcodeUrl: String? = null,
    @SerializedName("opendoor_count")
    var opendoorCount: Int? = null,
    @SerializedName("integral")
    var integral: Int? = null
)

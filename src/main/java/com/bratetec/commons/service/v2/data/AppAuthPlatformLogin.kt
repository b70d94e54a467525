/*
 * Gson-mapped platform login result holding an optional quick-login record and user info, each
 * null when its key is absent.
 */
package com.bratetec.commons.service.v2.data

import com.bratetec.commons.service.v2.model.QuickLogin
import com.bratetec.commons.service.v2.model.UserInfo
import com.google.gson.annotations.SerializedName

class AppAuthPlatformLogin {
    @SerializedName("quick_login")
    var quickLogin: QuickLogin? = null
        /**
         * Gson writes the backing field by reflection, so this private setter only stops other
         * Kotlin code from reassigning it.
         */
        private set

    @SerializedName("user_info")
    var userInfo: UserInfo? = null
}

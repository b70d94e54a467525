package com.bratetec.commons.service.v2

import android.content.Context
import com.bratetec.commons.sdk.BratetecUtil
import java.util.HashMap

class RequestParameters {

    // csp授权
    var cspKey: String? = null
    var cspId: String? = null//应用id
    var utm_medium: String? = UtmMedium.app
    var utm_source: String? = UtmSource.android
    /**
     * The getter ignores the backing field, so whatever is set is never read back. Each read
     * returns the current Unix time in seconds, for example 1234567890 ms gives "1234567".
     */
    var client_time: String?//当前时间戳
        get() {
            return (System.currentTimeMillis() / 1000).toString()
        }
        set(value) {
            field = value
        }
    var app_version: String? = null
    var apiVer: String? = null
    var api_token: String? = null
    var device_id: String? = null
    var system_version: String? = null
    var latitude: String? = null
    var longitude: String? = null

    /**
     * Every key is always present in the map, and a null property becomes "". cspKey is never put
     * in the map.
     */
    fun toMap(): HashMap<String, String> {
        return HashMap<String, String>().apply {
            cspId?.let { put("csp_id", it) } ?: put("csp_id", "")
            utm_medium?.let { put("utm_medium", it) } ?: put("utm_medium", "")
            utm_source?.let { put("utm_source", it) } ?: put("utm_source", "")
            client_time?.let { put("client_time", it) } ?: put("client_time", "")
            app_version?.let { put("app_version", it) } ?: put("app_version", "")
            apiVer?.let { put("api_ver", it) } ?: put("api_ver", "")
            api_token?.let { put("api_token", it) } ?: put("api_token", "")
            device_id?.let { put("device_id", it) } ?: put("device_id", "")
            system_version?.let { put("system_version", it) } ?: put("system_version", "")
            latitude?.let { put("latitude", it) } ?: put("latitude", "")
            longitude?.let { put("longitude", it) } ?: put("longitude", "")
        }
    }

    companion object {

        /**
         * context is passed on as given, even when it is null. Nothing is set beyond these three
         * fields and the defaults.
         */
        fun newInstance(context: Context?): RequestParameters {
            return RequestParameters().apply {
                device_id = BratetecUtil.getDeviceId(context)
                app_version = BratetecUtil.getAppVersion(context)
                system_version = BratetecUtil.getSystemVersion()
            }
        }
    }

    object UtmMedium {
        val app = "app"
    }

    object UtmSource {
        val android = "android"
        val ios = "ios"
        val cmdoor = "cmdoor"
    }

    /**
     * device_id, app_version, system_version and client_time are left out of this string.
     */
    override fun toString(): String {
        return "RequestParameters(cspKey=$cspKey, cspId=$cspId, utm_medium=$utm_medium, utm_source=$utm_source, apiVer=$apiVer, api_token=$api_token, latitude=$latitude, longitude=$longitude)"
    }
}

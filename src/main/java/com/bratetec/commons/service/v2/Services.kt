/*
 * Builds Retrofit clients for the v2 API and exposes ApiService through the nested api class. An
 * instance takes its request parameters from its constructor, or otherwise from the shared
 * companion value. Those parameters are passed to the interceptor each time a Retrofit is built.
 */
package com.bratetec.commons.service.v2

import android.content.Context
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

open class Services(
    var context: Context?,
    var host: String?,
    var baseUrl: String? = null,
    var requestParameters: RequestParameters? = null
) {
    init {
        if (requestParameters == null) {
            // This is read once at construction, so the shared value must be assigned before an
            // instance is created for the fallback to apply.
            requestParameters = Services.requestParameters
        }
    }

    companion object {
        var requestParameters: RequestParameters? = null
    }

    fun getRetrofit(): Retrofit {
        //设置日志拦截器
        val loggingInterceptor = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC)
        val okHttpClientBuilder = OkHttpClient.Builder()
        okHttpClientBuilder.connectTimeout(10, TimeUnit.SECONDS)
        okHttpClientBuilder.readTimeout(10, TimeUnit.SECONDS)
        val interceptor = Retrofit2Interceptor().apply {
            this.requestParameters = this@Services.requestParameters
        }
        okHttpClientBuilder.addInterceptor(interceptor)
        // Network interceptors run after application ones, so the log shows the request as
        // Retrofit2Interceptor left it.
        okHttpClientBuilder.addNetworkInterceptor(loggingInterceptor)
        // Retrofit requires a non-null base URL ending in '/'.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClientBuilder.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * api
     */
    class api(
        context: Context?,
        host: String?,
        baseUrl: String?,
        requestParameters: RequestParameters? = null
    ) : Services(context, host, baseUrl, requestParameters) {

        companion object {

            var host = "https://api-v2.vendor.example/"
            var wxApiHost = "https://api.weixin.qq.com/"

            /**
             * api服务
             */
            fun getInstance(context: Context?): api {
                return api(context, host, host)
            }
        }

        /**
         * api接口
         */
        val service: ApiService get() {
            // Builds a new OkHttpClient and Retrofit on every access, so callers should keep the
            // returned ApiService rather than reading this property for each call.
            return getRetrofit().create(ApiService::class.java)
        }
    }
}

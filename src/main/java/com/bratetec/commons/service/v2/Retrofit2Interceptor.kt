/*
 * OkHttp interceptor that rebuilds each outgoing request's URL with the shared common parameters
 * appended, leaving the method, headers and body as they were.
 */
package com.bratetec.commons.service.v2

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds requestParameters.toMap() to every request as query parameters, which suits form and
 * multipart calls alike. With no requestParameters the request goes out unchanged.
 */
class Retrofit2Interceptor : Interceptor {

    var requestParameters: RequestParameters? = null

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val urlBuilder = request.url().newBuilder()
        // Read on every call, so replacing requestParameters affects the next request; an empty
        // value still goes out as key= with nothing after it.
        requestParameters?.toMap()?.forEach { (key, value) ->
            urlBuilder.addQueryParameter(key, value)
        }
        return chain.proceed(request.newBuilder().url(urlBuilder.build()).build())
    }
}

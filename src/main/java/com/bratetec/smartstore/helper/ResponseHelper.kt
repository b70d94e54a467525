package com.bratetec.smartstore.helper

import c.l
import com.bratetec.commons.service.v2.Body

class ResponseHelper {
    // l: a(): status code, b(): success flag, c(): parsed body, d(): error body
    companion object ResponseValidator {
        /**
         * Returns true unless the call succeeded, the body parsed, its code is exactly 200 and its
         * data is non-null. A null response counts as a failure.
         */
        fun isFailure(response: l<Body<Any>>?): Boolean {
            if (response == null) return true
            if (!response.b() || response.c() == null) return true
            val body = response.c()
            val httpCode = body?.code
            if (httpCode == null || httpCode != 200) return true
            val data = body?.data
            if (data == null) return true
            return false
        }

        /**
         * Checks the same conditions in the same order as isFailure, and returns null exactly when
         * isFailure is false. Keep the two in step.
         */
        fun describeError(response: l<Body<Any>>?): String? {
            if (response == null) return "response: $response"
            if (!response.b() || response.c() == null) {
                return "code: ${response.a()}, body: ${response.c()}, errorBody: ${response.d()}"
            }
            val body = response.c()
            val httpCode = body?.code
            if (httpCode == null || httpCode != 200) return "${body?.code}: ${body?.msg}"
            val data = body?.data
            if (data == null) return "data: $data"
            return null
        }
    }
}

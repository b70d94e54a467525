/*
 * Decides whether a Retrofit response wrapping a Body counts as a failure, and describes why. Both
 * methods walk the same four checks in the same order: missing response, HTTP failure or absent
 * body, body code other than 200, and null data. Because of this, describeError returns null
 * exactly when isFailure returns false.
 */
package com.bratetec.smartstore.helper

import retrofit2.Response
import com.bratetec.commons.service.v2.Body

class ResponseHelper {
    companion object ResponseValidator {
        fun isFailure(response: Response<out Body<*>>?): Boolean {
            if (response == null) return true
            if (!response.isSuccessful() || response.body() == null) return true
            val body = response.body()
            val bodyCode = body?.code
            if (bodyCode == null || bodyCode != 200) return true
            val data = body?.data
            if (data == null) return true
            return false
        }

        fun describeError(response: Response<out Body<*>>?): String? {
            if (response == null) return "response: $response"
            if (!response.isSuccessful() || response.body() == null) {
                return "code: ${response.code()}, body: ${response.body()}, errorBody: ${response.errorBody()}"
            }
            val body = response.body()
            val bodyCode = body?.code
            // Gives the body's own code and message, e.g. "401: token expired". A missing code
            // prints as "null: ...".
            if (bodyCode == null || bodyCode != 200) return "${body?.code}: ${body?.msg}"
            val data = body?.data
            // Reached only with HTTP success and body code 200, so the string is always "data:
            // null".
            if (data == null) return "data: $data"
            return null
        }
    }
}

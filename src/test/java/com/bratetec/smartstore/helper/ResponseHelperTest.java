/*
 * Walks ResponseValidator through four cases: a null response, an HTTP error, a 200 whose Body has
 * no data, and a success with data. isFailure is true for the first three and each gets a
 * description. Only the success gives false and a null description.
 */
package com.bratetec.smartstore.helper;

import com.bratetec.commons.service.v2.Body;
import com.bratetec.smartstore.AppTest;

import org.junit.Test;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** isFailure and describeError agree on each branch (the server's non-200 code is seen in OrderConfirmActivityTest). */
public class ResponseHelperTest extends AppTest {
    @Test
    public void failuresAreDescribedAndSuccessIsNot() {
        ResponseHelper.ResponseValidator v = ResponseHelper.ResponseValidator;
        assertTrue(v.isFailure(null));
        assertEquals("response: null", v.describeError(null));

        // Only the prefix is checked, so the text after errorBody: is not fixed by this test.
        Response<Body<String>> http = Response.error(502, ResponseBody.create(MediaType.parse("text/plain"), "bad"));
        assertTrue(v.isFailure(http));
        assertTrue(v.describeError(http).startsWith("code: 502, body: null, errorBody: "));

        // Only the last Body argument differs from the success case below, so a null there alone
        // makes a 200 count as a failure.
        Response<Body<String>> noData = Response.success(new Body<>(200, "ok", 1L, null));
        assertTrue(v.isFailure(noData));
        assertEquals("data: null", v.describeError(noData));

        Response<Body<String>> ok = Response.success(new Body<>(200, "ok", 1L, "x"));
        assertFalse(v.isFailure(ok));
        assertNull(v.describeError(ok));
    }
}

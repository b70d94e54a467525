/*
 * Checks that RequestParameters.toMap yields the full set of common parameters, that services
 * share the app's parameters unless given their own, and that a real call carries exactly those
 * parameters in its query.
 */
package com.bratetec.commons.service.v2;

import com.bratetec.smartstore.AppTest;

import org.junit.Test;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

import okhttp3.HttpUrl;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ServicesTest extends AppTest {
    @Test
    public void requestParametersGoOutAsQueryParameters() throws Exception {
        RequestParameters p = new RequestParameters();
        p.setApi_token("tok");
        p.setLatitude("22.5");
        Map<String, String> m = p.toMap();
        // Exactly these eleven keys; a missing or extra key fails the test.
        assertEquals(new TreeSet<>(Arrays.asList("csp_id", "utm_medium", "utm_source", "client_time", "app_version",
                "api_ver", "api_token", "device_id", "system_version", "latitude", "longitude")), m.keySet());
        assertEquals("tok", m.get("api_token"));
        assertEquals("22.5", m.get("latitude"));
        // An unset longitude maps to an empty string rather than being left out.
        assertEquals("", m.get("longitude"));
        assertEquals("app", m.get("utm_medium"));
        assertEquals("android", m.get("utm_source"));
        // client_time is in seconds, so it is compared with the clock divided by 1000, allowing 5
        // seconds of drift.
        assertTrue(Math.abs(Long.parseLong(m.get("client_time")) - System.currentTimeMillis() / 1000) < 5);

        // the app's own parameters (SSApplication) unless a service is given others
        RequestParameters shared = Services.Companion.getRequestParameters();
        assertEquals(android.os.Build.VERSION.RELEASE, shared.getSystem_version());
        assertSame(shared, Services.api.Companion.getInstance(app()).getRequestParameters());
        // Both URL arguments point at the test server, and the service gets its own parameters p.
        Services.api own = new Services.api(app(), server.url(), server.url(), p);
        assertSame(p, own.getRequestParameters());

        Response<Body<com.bratetec.commons.service.v2.model.UserInfo>> r =
                own.getService().appUserUserInfo(1001, null, null).execute();
        assertEquals(1001, (int) r.body().getData().getUserId());
        HttpUrl sent = r.raw().request().url();
        // The sent URL carries every key of the map as a query parameter, and no others.
        assertEquals(m.keySet(), new TreeSet<>(sent.queryParameterNames()));
        assertEquals("tok", sent.queryParameter("api_token"));
        assertEquals("", sent.queryParameter("longitude"));
    }
}

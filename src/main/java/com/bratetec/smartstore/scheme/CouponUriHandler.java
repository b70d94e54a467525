/*
 * Recognises coupon scan codes, whose path begins with the segment "scenekey", followed by text of
 * the form "type@value" where the type is "4". canHandle and getParams repeat the same parsing, so
 * changes to one must be made to the other. For example, "/scenekey/4@xyz" is accepted and yields
 * scenekey "4" and scenevalue "xyz".
 */
package com.bratetec.smartstore.scheme;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponUriHandler extends UriHandler {

    private static final String TAG = CouponUriHandler.class.getCanonicalName();

    public CouponUriHandler(Context context, String uri) {
        super(context, uri);
    }

    @Override
    public boolean canHandle() {
        Uri uri = Uri.parse(this.uri);
        List<String> segments = uri.getPathSegments();
        if (segments != null && segments.size() > 0) {
            String scenekey = segments.get(0);
            if ("scenekey".equals(scenekey)) {
                // The segments after "scenekey" are joined back with '/', so a value that contains
                // slashes survives. For example, "/scenekey/4@a/b" becomes "4@a/b".
                StringBuilder sb = new StringBuilder();
                for (int i = 1; i < segments.size(); ++i) {
                    if (i != 1) {
                        sb.append('/');
                    }
                    sb.append(segments.get(i));
                }
                // The text must contain '@' to give at least two parts. Parts after the second,
                // from any further '@', are ignored.
                String[] sceneParts = sb.toString().split("@");
                if (sceneParts.length > 1) {
                    String sceneType = sceneParts[0];
                    if (sceneType.equals("4")) {
                        return true;
                    }
                }
            }
        }
        return super.canHandle();
    }

    @Override
    public Map<String, Object> getParams() {
        // Returns an empty map, never null, when the text does not match.
        Map<String, Object> params = new HashMap<>();
        Uri uri = Uri.parse(this.uri);
        List<String> segments = uri.getPathSegments();
        if (segments != null && segments.size() > 0) {
            String scenekey = segments.get(0);
            if ("scenekey".equals(scenekey)) {
                StringBuilder sb = new StringBuilder();
                for (int i = 1; i < segments.size(); ++i) {
                    if (i != 1) {
                        sb.append('/');
                    }
                    sb.append(segments.get(i));
                }
                String[] sceneParts = sb.toString().split("@");
                if (sceneParts.length > 1) {
                    String sceneType = sceneParts[0];
                    if (sceneType.equals("4")) {
                        params.put("scenekey", sceneParts[0]);
                        params.put("scenevalue", sceneParts[1]);
                    }
                }
            }
        }
        return params;
    }

}

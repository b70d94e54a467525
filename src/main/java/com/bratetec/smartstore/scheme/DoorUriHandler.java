/*
 * Recognises door scan codes of the form "/scenekey/1@key": the path's first segment is
 * "scenekey", and the rest, joined with '/' and split on '@', starts with type "1". getParams
 * returns the type and key under "sceneType" and "sceneKey", which is the name HomeFragment reads.
 * For example, "/scenekey/1@abc" gives sceneKey "abc". canHandle and getParams parse in the same
 * way and must stay in step.
 */
package com.bratetec.smartstore.scheme;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoorUriHandler extends UriHandler {

    private static final String TAG = DoorUriHandler.class.getCanonicalName();

    public DoorUriHandler(Context context, String uri) {
        super(context, uri);
    }

    @Override
    public boolean canHandle() {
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
                // Text without '@', or with nothing after it, gives fewer than two parts and is
                // rejected.
                String[] sceneParts = sb.toString().split("@");
                if (sceneParts.length > 1) {
                    String sceneType = sceneParts[0];
                    if (sceneType.equals("1")) {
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
                    if (sceneType.equals("1")) {
                        params.put("sceneType", sceneParts[0]);
                        params.put("sceneKey", sceneParts[1]);
                    }
                }
            }
        }
        return params;
    }

}

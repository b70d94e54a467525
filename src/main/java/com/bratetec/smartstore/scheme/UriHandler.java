package com.bratetec.smartstore.scheme;

import android.content.Context;

import java.util.Map;

/**
 * Base for the scan handlers. It rejects all input and returns null parameters unless a subclass
 * overrides these methods.
 */
public abstract class UriHandler {
    Context context;
    String uri;

    public UriHandler(Context context, String uri) {
        this.context = context;
        this.uri = uri;
    }

    public boolean canHandle() {
        return false;
    }

    public Map<String, Object> getParams() {
        return null;
    }
}

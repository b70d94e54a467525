/*
 * Holds a fixed string tag; BundMobileActivity posts "refresh_userinfo" after binding.
 */
package com.bratetec.smartstore.event;

public class TagEvent {
    private String tag;

    public TagEvent(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return this.tag;
    }
}

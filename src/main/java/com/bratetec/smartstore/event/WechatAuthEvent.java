/*
 * Immutable value posted to subscribers, who branch on getType; errcode and errmsg only carry the
 * WeChat error details given at construction.
 */
package com.bratetec.smartstore.event;

/**
 * EventBus message about the WeChat login state. Types: 1 sign in again, 2 refresh the token,
 * 3 token valid, 4 authorisation cancelled or failed.
 */
public class WechatAuthEvent {
    private int type;

    private String errcode;

    private String errmsg;

    public WechatAuthEvent(int type, String errcode, String errmsg) {
        this.type = type;
        this.errcode = errcode;
        this.errmsg = errmsg;
    }

    public int getType() {
        return type;
    }
}

// Stand-in for the WeChat OpenSDK: the message a share carries.
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    public WXMiniProgramObject mediaObject;
    public String title;
    public String description;

    /**
     * Takes only a WXMiniProgramObject; WeChat's takes any IMediaObject.
     */
    public WXMediaMessage(WXMiniProgramObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}

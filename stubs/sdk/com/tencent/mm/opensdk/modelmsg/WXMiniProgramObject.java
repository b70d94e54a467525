// Stand-in for the WeChat OpenSDK: a shared mini program page.
package com.tencent.mm.opensdk.modelmsg;

public class WXMiniProgramObject {
    public String userName;
    public String path;
}

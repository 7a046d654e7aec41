// Stand-in for the IM SDK (Alibaba OpenIM): YWEnum, the SDK's option enums.
package com.alibaba.mobileim.channel;

public class YWEnum {

    /** How an image message is sent; the stand-in sends the file as it is given. */
    public enum SendImageResolutionType {
        ORIGINAL_IMAGE
    }
}

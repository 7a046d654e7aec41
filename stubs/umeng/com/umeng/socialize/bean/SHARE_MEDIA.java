// Stand-in for the umeng SDK (share): SHARE_MEDIA, the share targets (only those referenced).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SMS
}

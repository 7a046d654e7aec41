// Stand-in for the umeng SDK (share): UMediaObject, the media attached to a share.
package com.umeng.socialize.media;

public interface UMediaObject {
}

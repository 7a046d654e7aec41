// Stand-in for the umeng SDK (share): SnsPlatform, one entry of the share board.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {

    /** The share target of this entry. */
    public SHARE_MEDIA f;
}

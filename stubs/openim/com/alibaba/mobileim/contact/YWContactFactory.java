// Stand-in for the IM SDK (Alibaba OpenIM): YWContactFactory, makes contacts from IM user ids.
package com.alibaba.mobileim.contact;

public class YWContactFactory {

    /**
     * A contact for the IM account userId of the app appKey. The stand-in serves a single app, so
     * the app key is not kept: accounts are told apart by user id alone.
     */
    public static IYWContact createAPPContactImpl(final String userId, String appKey) {
        return new IYWContact() {
            @Override
            public String getUserId() {
                return userId;
            }
        };
    }
}

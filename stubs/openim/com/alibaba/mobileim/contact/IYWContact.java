// Stand-in for the IM SDK (Alibaba OpenIM): IYWContact, an IM account seen as a contact.
package com.alibaba.mobileim.contact;

public interface IYWContact {

    String getUserId();
}

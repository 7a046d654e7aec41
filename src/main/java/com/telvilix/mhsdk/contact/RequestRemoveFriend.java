/*
 * Asks the server to remove a friend, sending the caller's id as "id" and the friend's id as
 * "contactid" to /contact/remove/friend.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

class RequestRemoveFriend extends RequestContact
{
    /* package */
    RequestRemoveFriend(String myid, String contactid, ICallback callback)
    {
        super(callback);
        this.myid = myid;
        this.contactid =contactid;
    }


    @Override
    public String getName()
    {
        return "contact.remove_friend";
    }

    @Override
    public String getUrlPath()
    {
        return "/contact/remove/friend";
    }

    @Override
    protected boolean validate()
    {
        // Only myid is checked, so a null or empty contactid still passes.
        return !StringUtil.isEmpty(myid);
    }

    private @SerializedName("id") final String myid;
    private @SerializedName("contactid") final String contactid;

}

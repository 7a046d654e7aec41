/*
 * Gives bean subclasses value equality: two beans of the same class are equal, and hash alike,
 * when their Gson JSON texts match, so keys with identical fields collapse in hash maps.
 */
package com.telvilix.mhalarm.alarm;

import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.util.StringUtil;

public class JsonBean {
    @Override
    public boolean equals(Object o) {
        return o != null && getClass() == o.getClass() && ObjectUtil.objectsEqual(MHConstants.gson.toJson(this), MHConstants.gson.toJson(o));
    }

    @Override
    public int hashCode() {
        return MHConstants.gson.toJson(this).hashCode();
    }
}

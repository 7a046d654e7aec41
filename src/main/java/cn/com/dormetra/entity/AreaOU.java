/*
 * Gson fills the three private fields from their JSON keys, and a missing key leaves its field
 * null; there are no setters, and toString prints all three fields for logging.
 */
package cn.com.dormetra.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One organizational unit of the area server (an element of data.ORGANIZATIONALUNIT), read with
 * Gson: a province, city or district with its display name, directory DN and area code.
 */
public class AreaOU implements Serializable {
    @SerializedName("name")
    private String name;
    @SerializedName("dn")
    private String dn;
    @SerializedName("code")
    private String code;

    public String getName() {
        return name;
    }

    public String getDn() {
        return dn;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Produces, for example, "AreaOU{name=..., dn=..., code=...}", printing null for any
        // missing field.
        return "AreaOU{name=" + name + ", dn=" + dn + ", code=" + code + "}";
    }
}

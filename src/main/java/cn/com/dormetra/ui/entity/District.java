/*
 * Plain holder with no setters; every field is fixed by the constructor. Without an equals
 * override, two instances built from the same name, dn and code compare unequal.
 */
package cn.com.dormetra.ui.entity;

/**
 * 地区选择中的区县: name, directory DN and area code of one area-server unit, and its row index in
 * the list it was loaded into (the id the adapter compares with its selection).
 */
public class District {
    private String name;
    private String dn;
    private String code;
    private int id;

    public District(String name, String dn, String code, int id) {
        this.name = name;
        this.dn = dn;
        this.code = code;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getDn() {
        return dn;
    }

    public String getCode() {
        return code;
    }

    public int getId() {
        return id;
    }
}

/*
 * Describes a country by name and dialing code and keeps a class-wide registry keyed by code.
 * Setting the name recomputes a pinyin spelling, which drives both ordering through compareTo and
 * the index letter from getSortLetter. Setting the code adds the instance to the static map that
 * the find, name and load helpers read.
 */
package cn.com.dormetra.entity;

import cn.com.dormetra.pinyin.PinyinUtils;

import java.util.HashMap;
import java.util.List;

public class Country implements Comparable {
    /**
     * Shared by every instance and filled only by setCountryNum. A second country set to the same
     * code replaces the first one in the map.
     */
    private static HashMap<Integer, Country> countriesByCode = new HashMap<>();
    /**
     * 国家
     */
    private String country;
    /**
     * 国家区号
     */
    private int countryCode;
    /**
     * 国家拼音
     */
    private String pinyin;

    @Override
    public int compareTo(Object ano) {
        return this.comparePinyin((Country) ano);
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
        this.updatePinyin();
    }

    public int getCountryCode() {
        return countryCode;
    }

    public void setCountryNum(int countryCode) {
        this.countryCode = countryCode;
        Country.countriesByCode.put(countryCode, this);
    }

    private void updatePinyin() {
        pinyin = PinyinUtils.toPinyin(country);
    }

    /**
     * 获取分组标题
     *
     * @return 大写英文字母或"#"
     */
    public Character getSortLetter(Character defaultLetter) {
        // Example: pinyin "faguo" gives 'F'. Empty pinyin, or pinyin that starts with a digit,
        // keeps the given default, or '#' when that default is null.
        char ch = defaultLetter == null ? '#' : defaultLetter;
        if (pinyin != null && pinyin.length() != 0) {
            char c = Character.toUpperCase(pinyin.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                ch = c;
            }
        }
        return ch;
    }

    @Override
    public String toString() {
        return country + " " + countryCode;
    }

    public int comparePinyin(Country ano) {
        // A null argument returns -1, so this country sorts before it.
        return ano == null ? -1 : pinyin.compareTo(ano.pinyin);
    }

    public static Country findByCode(int code) {
        return countriesByCode.get(code);
    }

    public static Country findByCodeString(String codeStr) {
        // An unparseable string falls back to code 86 here, while getNameByCodeString falls back
        // to 0.
        int code = 86;
        try {
            code = Integer.valueOf(codeStr);
        } catch (Exception ignored) {
        }
        return Country.findByCode(code);
    }

    public static String getNameByCode(int code) {
        Country ct = countriesByCode.get(code);
        return ct == null ? "" : ct.getCountry();
    }

    public static String getNameByCodeString(String codeStr) {
        int code = 0;
        try {
            code = Integer.valueOf(codeStr);
        } catch (Exception ignored) {
        }
        return Country.getNameByCode(code);
    }

    public static void loadAllCountries(List<Country> out) {
        // Clears the caller's list first, so it ends up holding only the registered countries, in
        // the map's unspecified order.
        out.clear();
        out.addAll(countriesByCode.values());
    }
}

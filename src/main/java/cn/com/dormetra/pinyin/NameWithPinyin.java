/*
 * Pairs a display text with its upper-case pinyin and orders such pairs by pinyin first, then by
 * the raw text, so names sort by pronunciation; both fields are set only in the constructor and
 * start as empty strings.
 */
package cn.com.dormetra.pinyin;

public class NameWithPinyin implements Comparable {
    private String name = "";
    private String pinyin = "";

    public NameWithPinyin() {
    }

    /**
     * Keeps the text and its pinyin from PinyinUtils.toPinyin; a null text stays "".
     */
    public NameWithPinyin(String text) {
        if (text != null) {
            this.name = text;
            this.pinyin = PinyinUtils.toPinyin(text);
        }
    }

    public String getText() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    @Override
    public int compareTo(Object another) {
        // The cast means comparing against anything other than a NameWithPinyin throws
        // ClassCastException.
        return compareByPinyin((NameWithPinyin) another);
    }
    public int compareByPinyin( NameWithPinyin another) {
        int result;
        if(another == this){
            result = 0;
        }
        else {
            // 先按拼音比较，拼音相同再按名字比较
            result = pinyin.compareTo(another.pinyin);
            if (result == 0) {
                result = name.compareTo(another.name);
            }
        }
        return result;
    }
}

/*
 * Turns Chinese text into upper-case pinyin strings, either whole or reduced to one initial per
 * character, using the HanziToPinyin tokenizer.
 */
package cn.com.dormetra.pinyin;

import java.util.ArrayList;
import java.util.Locale;

public class PinyinUtils {
  public static String toPinyin(String name) {
    ArrayList<HanziToPinyin.Token> tokenArrayList = HanziToPinyin.getInstance().get(name);
    StringBuilder stringBuilder = new StringBuilder();
    if (tokenArrayList != null && tokenArrayList.size() > 0) {

      for (HanziToPinyin.Token token : tokenArrayList) {
        // 类型为2的标记使用转换后的拼音，其余使用原文
        if (2 == token.type) {
          stringBuilder.append(token.target);
        } else {
          stringBuilder.append(token.source);
        }
      }
    }
    // A null or empty token list yields an empty string, and upper-casing uses the device's
    // default locale.
    return stringBuilder.toString().toUpperCase(Locale.getDefault());
  }

  public static String toPinyinInitials(String name) {
    String pinyinInitials = "";
    String temp;
    // Converts one UTF-16 char at a time: a character whose pinyin is ZHANG adds Z, and one
    // converting to an empty string adds nothing; name must not be null.
    for (int i = 0; i < name.length(); i++) {
      temp = name.substring(i, i + 1);
      String pinyin = toPinyin(temp);
      if (pinyin != null) {
        if (pinyin.length() > 0) {
          pinyinInitials += pinyin.charAt(0);
        }
      } else {
        pinyinInitials += temp;
      }
    }
    return pinyinInitials.toUpperCase(Locale.getDefault());
  }
}

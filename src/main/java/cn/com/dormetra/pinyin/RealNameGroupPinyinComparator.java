/*
 * Orders groups by their name pinyin, with null groups sorting before non-null ones and the
 * identity check treating two nulls as equal; non-null pairs go to NameWithPinyin.compareByPinyin.
 */
package cn.com.dormetra.pinyin;

import com.telvilix.mhsdk.group.MHIGroup;

import java.util.Comparator;

public class RealNameGroupPinyinComparator implements Comparator {
  @Override
  public int compare(Object lhs, Object rhs) {
    return compareGroups((MHIGroup)lhs, (MHIGroup)rhs);
  }

  public int compareGroups(MHIGroup lhs, MHIGroup rhs) {
    int result;
    if (lhs == rhs) {
      result = 0;
    } else if (lhs == null) {
      result = -1;
    } else if (rhs == null) {
      result = 1;
    } else {
      NameWithPinyin leftPinyin = lhs.getNamePinyin();
      NameWithPinyin rightPinyin = rhs.getNamePinyin();
      result = leftPinyin.compareByPinyin(rightPinyin);
    }

    return result;
  }
}

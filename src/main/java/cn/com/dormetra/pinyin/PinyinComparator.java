/*
 * Sorts contacts by the pinyin objects they expose, placing null contacts before non-null ones and
 * handing every other pair to NameWithPinyin.compareByPinyin.
 */
package cn.com.dormetra.pinyin;

import com.telvilix.mhsdk.contact.MHIContact;

import java.util.Comparator;

public class PinyinComparator implements Comparator {
    @Override
    public  int compare(Object lhs, Object rhs) {
       return compareContacts( (MHIContact)lhs,(MHIContact)rhs);
    }
    public int compareContacts( MHIContact lhs, MHIContact rhs) {
        int result;
        // The identity check also covers two nulls, which compare equal; a single null sorts
        // first.
        if(lhs == rhs){
            result = 0;
        }else if(lhs == null){
            result = -1;
        }else if(rhs == null){
            result = 1;
        } else {
            NameWithPinyin leftPinyin = lhs.getPinyin();
            NameWithPinyin rightPinyin = rhs.getPinyin();
            result = leftPinyin.compareByPinyin(rightPinyin);
        }
        return result;
    }
}

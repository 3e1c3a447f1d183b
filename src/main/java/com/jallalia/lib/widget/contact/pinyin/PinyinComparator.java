/*
 * Orders contacts by their sort letter, putting "@" first, "#" last and every other letter in
 * plain String order, so a contact list can be sorted by initial.
 */
package com.jallalia.lib.widget.contact.pinyin;

import com.jallalia.lib.bean.ContactEntity;

import java.util.Comparator;

/**
 * 用来对联系人数据按首字母进行排序
 */
public class PinyinComparator implements Comparator<ContactEntity> {

    @Override
    public int compare(ContactEntity o1, ContactEntity o2) {
        /**
         * 根据ABCDEFG...来排序，"@"排在最前，"#"排在最后
         */
        if (o1.getSortLetters().equals(o2.getSortLetters())) {
            return 0;
        } else if (o1.getSortLetters().equals("@") || o2.getSortLetters().equals("#")) {
            return -1;
        } else if (o1.getSortLetters().equals("#") || o2.getSortLetters().equals("@")) {
            return 1;
        } else {
            // Plain String order puts "A" before "B"; both getSortLetters values must be non-null,
            // since the branches above call equals on each.
            return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
    }
}

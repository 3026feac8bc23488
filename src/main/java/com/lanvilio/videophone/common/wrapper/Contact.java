package com.lanvilio.videophone.common.wrapper;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Contact {

    protected long mId;
    public String name;
    public String pinyin;
    public boolean isChinese;
    public int group;
    public List<NumberItem> numbers;

    public static class NumberItem {
        public NumberItem(String number, int type) {
            this.number = number;
            this.type = type;
        }

        public String number;
        public int type;

        @Override
        public String toString() {
            return " type:" + type + " number:" + number;
        };
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    /**
     * Returns the first pinyin character if it is A to Z, otherwise "#". For example, "ZHANG"
     * gives "Z", while "" or "3ABC" gives "#". Lowercase letters also give "#", so pinyin is
     * expected in uppercase.
     */
    public String getFirstLetter() {
        String alpha = "#";
        if (TextUtils.isEmpty(pinyin)) {
            return alpha;
        }
        char firstLetter = pinyin.charAt(0);
        if (firstLetter >= 'A' && firstLetter <= 'Z') {
            return String.valueOf(firstLetter);
        } else {
            return alpha;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The id is printed in hex; for example, 255 appears as 0xff.
        sb.append(" mId:" + "0x" + Long.toHexString(mId));
        sb.append(" name:" + name);
        sb.append(" pinyin:" + pinyin);
        sb.append(" group:" + group);
        sb.append(" numbers[");
        if (numbers == null) {
            sb.append("null");
        } else {
            for (NumberItem item : numbers) {
                sb.append(item);
                sb.append(",");
            }
        }
        sb.append("]");
        return sb.toString();
    }
    
    /**
     * Creates the list on first use, so numbers stays null until an item is added.
     */
    public void addNumberItem(NumberItem item) {
        if (numbers == null) {
            numbers = new ArrayList<Contact.NumberItem>();
        }
        numbers.add(item);
    }
}

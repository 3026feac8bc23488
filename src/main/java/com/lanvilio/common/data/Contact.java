/*
 * Holds one phone-book entry: its display fields, a list of dialable numbers, and the selection
 * flags it inherits for pick lists. Two values are derived from these fields: the serial number
 * comes from the first number, and the index letter comes from the pinyin. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them, so the entry can pass between
 * screens. Reordering, adding or removing a field on one side without the other shifts every later
 * read.
 */
package com.lanvilio.common.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A phone-book entry. type: 0 local contact, 1 cloud, 2 YMS, 3 meeting room (VMR), 4 VCS,
 * 8 third party, 10 an org department (OrgNode). The id is the store's id of the entry (the
 * native id for local contacts).
 */
public class Contact extends SelectableModel implements Parcelable {

    public static final int TYPE_LOCAL = 0;

    public long mId;
    public String name;
    /**
     * Only its first character is used, by getFirstLetter, to file the entry under an index
     * letter.
     */
    public String pinyin;
    public boolean isChinese;
    public int group;
    /**
     * May be null. addNumberItem creates it on first use, and getSerialNumber, toString and
     * writeToParcel each check for null before touching it.
     */
    public List<NumberItem> numbers;
    /**
     * Entries start as local contacts unless a caller or subclass sets another type.
     */
    protected int type = TYPE_LOCAL;
    protected String i18nKey;

    public Contact() {
    }

    /**
     * A number with its own type code, separate from the entry's type. Its toString starts with a
     * space so the items read apart inside the numbers list of Contact.toString.
     */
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<NumberItem> getNumbers() {
        return numbers;
    }

    public void setNumbers(List<NumberItem> numbers) {
        this.numbers = numbers;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public boolean isChinese() {
        return isChinese;
    }

    public void setChinese(boolean chinese) {
        isChinese = chinese;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    /**
     * Key of the translated name of a built-in entry (e.g. a department); null or "" for a plain
     * name.
     */
    public String getI18nKey() {
        return i18nKey;
    }

    public void setI18nKey(String i18nKey) {
        this.i18nKey = i18nKey;
    }

    /**
     * The number that identifies the entry: its first number, "" when it has none. The selection
     * lists compare entries by it.
     */
    public String getSerialNumber() {
        // A null list, an empty list, and a first item with a null number all give "". For
        // example, numbers [null, "1002"] yields "" and not "1002", because only index 0 is looked
        // at.
        if (numbers == null || numbers.isEmpty() || numbers.get(0).number == null) {
            return "";
        }
        return numbers.get(0).number;
    }

    public String getFirstLetter() {
        // "#" collects every entry whose pinyin does not start with an uppercase ASCII letter.
        String alpha = "#";
        if (TextUtils.isEmpty(pinyin)) {
            return alpha;
        }
        char firstLetter = pinyin.charAt(0);
        // The match is case sensitive. Pinyin "ZHANG" files under "Z", but "zhang" and "1abc" both
        // fall to "#".
        if (firstLetter >= 'A' && firstLetter <= 'Z') {
            return String.valueOf(firstLetter);
        } else {
            return alpha;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" mId:" + "0x" + Long.toHexString(mId));
        sb.append(" name:" + name);
        sb.append(" pinyin:" + pinyin);
        sb.append(" group:" + group);
        sb.append(" type:" + type);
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
    
    public void addNumberItem(NumberItem item) {
        // A null list is replaced by a new one here, so adding works on an entry built without
        // numbers.
        if (numbers == null) {
            numbers = new ArrayList<Contact.NumberItem>();
        }
        numbers.add(item);
    }

    protected Contact(Parcel in) {
        mId = in.readLong();
        name = in.readString();
        pinyin = in.readString();
        isChinese = in.readByte() != 0;
        group = in.readInt();
        type = in.readInt();
        i18nKey = in.readString();
        // The selected and enabled flags from SelectableModel travel with the entry, so a ticked
        // or locked row keeps that state after the trip.
        mSelected = in.readByte() != 0;
        mEnabled = in.readByte() != 0;
        int count = in.readInt();
        // A count of -1, written for a null list, skips this block, so numbers stays null rather
        // than becoming empty.
        if (count >= 0) {
            numbers = new ArrayList<NumberItem>(count);
            for (int i = 0; i < count; i++) {
                String number = in.readString();
                int numberType = in.readInt();
                numbers.add(new NumberItem(number, numberType));
            }
        }
    }

    /**
     * Subclasses that add fields write them after calling this and read them after
     * {@link #Contact(Parcel)}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(name);
        dest.writeString(pinyin);
        dest.writeByte((byte) (isChinese ? 1 : 0));
        dest.writeInt(group);
        dest.writeInt(type);
        dest.writeString(i18nKey);
        dest.writeByte((byte) (mSelected ? 1 : 0));
        dest.writeByte((byte) (mEnabled ? 1 : 0));
        // -1 keeps a null list null on the other side.
        if (numbers == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(numbers.size());
            for (NumberItem item : numbers) {
                dest.writeString(item.number);
                dest.writeInt(item.type);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            // Always builds a plain Contact from the parcel.
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}

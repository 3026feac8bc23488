/*
 * Holds one column's name, Java type and current value, and converts that value to and from
 * SQLite. BasePO asks each column for its SQL type when it creates a table, has it write into
 * ContentValues on insert, and has it read the cursor's current row on query.
 */
package com.lanvilio.base.db.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

/**
 * One column of a persistent object: its name in the table, its Java type, and the value of the
 * current row. Supported types: String, Integer, Long, Boolean (stored 0/1) and int[] (stored as
 * comma-separated text). An unset Integer, Long or Boolean reads as 0 or false.
 */
public class Column<T> {
    private final String mName;
    private final Class<T> mType;
    /**
     * Null means unset or SQL NULL; getValue then substitutes the type's default.
     */
    private T mValue;

    public Column(String name, Class<T> type) {
        mName = name;
        mType = type;
    }

    public String getName() {
        return mName;
    }

    public T getValue() {
        if (mValue != null) {
            return mValue;
        }
        return defaultValue();
    }

    public void setValue(T value) {
        mValue = value;
    }

    /**
     * int[] and String both map to TEXT, and so does any other type.
     */
    String sqlType() {
        if (mType == Integer.class || mType == Long.class || mType == Boolean.class) {
            return "INTEGER";
        }
        return "TEXT";
    }

    void putInto(ContentValues values) {
        if (mValue == null) {
            values.putNull(mName);
        } else if (mType == Integer.class) {
            values.put(mName, (Integer) mValue);
        } else if (mType == Long.class) {
            values.put(mName, (Long) mValue);
        } else if (mType == Boolean.class) {
            values.put(mName, ((Boolean) mValue) ? 1 : 0);
        } else if (mType == int[].class) {
            values.put(mName, joinInts((int[]) mValue));
        } else {
            values.put(mName, mValue.toString());
        }
    }

    void readFrom(Cursor cursor) {
        int index = cursor.getColumnIndex(mName);
        // A column absent from the query's result reads as unset rather than failing.
        if (index < 0 || cursor.isNull(index)) {
            mValue = null;
            return;
        }
        Object value;
        if (mType == Integer.class) {
            value = cursor.getInt(index);
        } else if (mType == Long.class) {
            value = cursor.getLong(index);
        } else if (mType == Boolean.class) {
            // Any non-zero integer reads as true, matching the 0/1 written by putInto.
            value = cursor.getInt(index) != 0;
        } else if (mType == int[].class) {
            value = splitInts(cursor.getString(index));
        } else {
            value = cursor.getString(index);
        }
        mValue = mType.cast(value);
    }

    private T defaultValue() {
        Object value = null;
        if (mType == Integer.class) {
            value = 0;
        } else if (mType == Long.class) {
            value = 0L;
        } else if (mType == Boolean.class) {
            value = Boolean.FALSE;
        }
        // For String and int[] the value stays null, so getValue returns null for them when unset.
        return mType.cast(value);
    }

    private static String joinInts(int[] array) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(array[i]);
        }
        return sb.toString();
    }

    private static int[] splitInts(String text) {
        if (TextUtils.isEmpty(text)) {
            return new int[0];
        }
        // split drops trailing empty parts, so "1,3," gives {1, 3}. An empty middle part, as in
        // "1,,3", makes parseInt throw NumberFormatException.
        String[] parts = text.split(",");
        int[] array = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            array[i] = Integer.parseInt(parts[i].trim());
        }
        return array;
    }
}

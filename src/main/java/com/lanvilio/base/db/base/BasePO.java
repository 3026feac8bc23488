package com.lanvilio.base.db.base;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A persistent object: one row of the table getTableName(). Its columns are its public
 * {@link Column} fields. Subclasses need a public no-argument constructor, which query uses to
 * build one object per row.
 */
public abstract class BasePO {

    public abstract String getTableName();

    public List<Column<?>> getColumns() {
        List<Column<?>> columns = new ArrayList<>();
        for (Field field : getClass().getFields()) {
            if (Column.class.isAssignableFrom(field.getType()) && !Modifier.isStatic(field.getModifiers())) {
                try {
                    Column<?> column = (Column<?>) field.get(this);
                    if (column != null) {
                        columns.add(column);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("column field " + field.getName() + " not readable", e);
                }
            }
        }
        return columns;
    }

    /**
     * CREATE TABLE IF NOT EXISTS statement with an INTEGER _id key before the columns.
     */
    public String createTableSql() {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        sb.append(getTableName()).append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Column<?> column : getColumns()) {
            sb.append(", ").append(column.getName()).append(' ').append(column.sqlType());
        }
        sb.append(')');
        return sb.toString();
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        for (Column<?> column : getColumns()) {
            column.putInto(values);
        }
        return values;
    }

    /**
     * A new object of the same class filled from the cursor's current row.
     */
    public BasePO fromCursor(Cursor cursor) {
        BasePO po;
        try {
            po = getClass().newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(getClass().getName() + " needs a public no-arg constructor", e);
        }
        for (Column<?> column : po.getColumns()) {
            column.readFrom(cursor);
        }
        return po;
    }
}

/*
 * Serves content URIs from an in-memory SQLite database. The first path segment of each URI is
 * used as the table name, and query, insert, update and delete go straight to SQLite with the
 * caller's selection and arguments. onCreate must run before any call, since it creates the
 * database with one calendar row (id 1) and empty events and reminders tables.
 */
package com.lanvilio.videophone.meeting;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The system calendar ("com.android.calendar"), which Robolectric lacks, for the tests only:
 * one calendar, and the events and reminders tables the app writes.
 */
public class CalendarProvider extends ContentProvider {
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        // A null path makes SQLite create an in-memory database, so each provider instance starts
        // with only the calendar row and keeps nothing on disk.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY)");
        mDb.execSQL("INSERT INTO calendars (_id) VALUES (1)");
        mDb.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, description TEXT,"
                + " calendar_id INTEGER, dtstart INTEGER, dtend INTEGER, hasAlarm INTEGER, eventTimezone TEXT,"
                + " eventLocation TEXT, allDay INTEGER, customAppPackage TEXT, customAppUri TEXT, deleted INTEGER DEFAULT 0)");
        // The events columns, including the soft-delete flag defaulting to 0, are the ones the app
        // writes; a column not listed here would make an insert fail.
        mDb.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER, method INTEGER)");
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return mDb.query(table(uri), projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the given URI, so the first insert into .../events returns
        // .../events/1.
        return ContentUris.withAppendedId(uri, mDb.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return mDb.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return mDb.update(table(uri), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

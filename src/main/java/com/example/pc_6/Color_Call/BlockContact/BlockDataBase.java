/*
 * Keeps blocked numbers in one SQLite table, with an auto-increment id that gives insertion order.
 * InsertData appends a row, RetiveData reads every row in that order, and deleteNumber removes
 * rows by number; each call gets the database through the helper.
 */
package com.example.pc_6.Color_Call.BlockContact;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The block list: one row per blocked number, with a display name.
 */
public class BlockDataBase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "BlockList.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "block_list";
    private static final String COL_NUMBER = "number";
    private static final String COL_NAME = "name";

    public BlockDataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The number has no unique constraint, so inserting the same number twice keeps two rows.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_NUMBER + " TEXT, " + COL_NAME + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version bump drops the table, so every blocked entry is lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public void InsertData(String number, String name) {
        // Number and name are bound as arguments, so quotes in them are stored as given.
        getWritableDatabase().execSQL("INSERT INTO " + TABLE_NAME + " (" + COL_NUMBER + ", " + COL_NAME + ") VALUES (?, ?)",
                new Object[]{number, name});
    }

    /** Every blocked entry in insertion order: column 0 is the number, column 1 the name. */
    public Cursor RetiveData() {
        // The caller owns the returned cursor and closes it.
        return getReadableDatabase().rawQuery("SELECT " + COL_NUMBER + ", " + COL_NAME + " FROM " + TABLE_NAME + " ORDER BY id", null);
    }

    /** Removes every entry for the number. */
    public void deleteNumber(String number) {
        getWritableDatabase().execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + COL_NUMBER + " = ?", new Object[]{number});
    }
}

package com.selsafen.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The call log, the phone book's statuses and the opcodes used, in SQLite. The constructor only
 * keeps the context, so SipEngine can build one before the service has its base context.
 */
public class CallLogHelper extends SQLiteOpenHelper {

    public CallLogHelper(Context context) {
        super(context, "calllog.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE calllog (number TEXT, type TEXT, count TEXT, name TEXT, host TEXT, duration TEXT)");
        db.execSQL("CREATE TABLE phonebook (number TEXT PRIMARY KEY, status TEXT)");
        db.execSQL("CREATE TABLE opcode (opcode TEXT, user TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The call count stored for number, type and host, or -1 when there is no entry. */
    public int checkContact(String number, String type, String host) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT count FROM calllog WHERE number = ? AND type = ? AND host = ?",
                new String[] {number, type, host})) {
            return c.moveToFirst() ? Integer.parseInt(c.getString(0)) : -1;
        }
    }

    public void insertContact(String number, String type, String count, String name, String host, String duration) {
        getWritableDatabase().execSQL("INSERT INTO calllog VALUES (?, ?, ?, ?, ?, ?)",
                new Object[] {number, type, count, name, host, duration});
    }

    public void updateContact(String number, String type, String count, String host, String duration) {
        getWritableDatabase().execSQL("UPDATE calllog SET count = ?, duration = ? WHERE number = ? AND type = ? AND host = ?",
                new Object[] {count, duration, number, type, host});
    }

    public void insertOpcode(String opcode, String user) {
        getWritableDatabase().execSQL("INSERT INTO opcode VALUES (?, ?)", new Object[] {opcode, user});
    }

    /** Stores the status of a phone-book number, adding the number when it is not there yet. */
    public void updatePhoneBookContact(String number, String status) {
        getWritableDatabase().execSQL("INSERT OR REPLACE INTO phonebook VALUES (?, ?)", new Object[] {number, status});
    }
}

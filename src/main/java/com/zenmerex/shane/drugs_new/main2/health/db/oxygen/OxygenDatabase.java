package com.zenmerex.shane.drugs_new.main2.health.db.oxygen;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenmerex.shane.drugs_new.main2.health.db.HealthDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for interacting with SQLite database for Bio Device
 * <br />
 * NOTE: on database schema changes, the database version should be increased to trigger db upgrade
 */
public class OxygenDatabase extends HealthDbHelper {
    // NOTE: same database file is used for different tables (one per device)
    private static final String FP = "POSQLite.db"; //File path

    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * This is the constructor
     * @param context current context
     * @param tableName same as device Name, set as table name
     */
    public OxygenDatabase(Context context, String tableName){
        // The "_" prefix is added here, so a device named PO1 uses the table _PO1 in the shared
        // file POSQLite.db.
        super(context, FP, "_"+tableName, 1); //parent constructor

        // this will init a database *.db file
        SQLiteDatabase db = this.getWritableDatabase();
        // An existing file skips onCreate inside getWritableDatabase. Calling it here with IF NOT
        // EXISTS makes sure this device's table exists.
        onCreate(db);
    }

    @Override
    protected String createTableSql() {
        if (!tableName.equals("")) {
            Log.d("POSQLite", "CREATE TABLE IF NOT EXISTS " + tableName);

            // Columns are read back by index in this order, so any new column goes last or the
            // readers must be updated.
            return "CREATE TABLE IF NOT EXISTS " + quoteIdentifier(tableName) + "( " +
                    "TIME   TEXT    PRIMARY KEY, " +
                    "SPO2   NUMERIC, " +
                    "PUL    NUMERIC, " +
                    "UNIT   INT " +
                    "); ";
        }
        else
            return null;
    }

    /**
     * Read data from SQLite (at most 1000 records)
     * @return records ordered by time
     */
    public List<OxygenReading> queryAll() {
        // array list of ALL the data
        List<OxygenReading> entity = new ArrayList<>();

        // get the query in the table
        SQLiteDatabase db = getReadableDatabase();
        // Sorting ascending before the 1000-row limit means the earliest readings are kept and the
        // newest beyond 1000 are dropped.
        Cursor cursor = db.query(quoteIdentifier(tableName), null, null, null, null, null, "TIME ASC", "1000");
        // Call cursor only if the current table is not empty, otherwise, error ...
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            // repeat until cursor finish reading ALL the data
            do {
                // Indexes follow table order: 0 TIME, 1 SPO2, 2 PUL, 3 UNIT.
                OxygenReading data = new OxygenReading(cursor.getString(0), cursor.getFloat(1),
                                        cursor.getFloat(2), cursor.getInt(3));
                // add data to entity, then data sets
                entity.add(data);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return entity;
    }

    /**
     * Read records from SQLite on a specified time period
     * @param time1 Start Time
     * @param time2 End Time
     * @return data between Time1 and Time2
     */
    public List<OxygenReading> queryRange(String time1, String time2) {
        // array list of ALL the data within the time range
        List<OxygenReading> entity = new ArrayList<>();

        // get the query in the table
        SQLiteDatabase db = getReadableDatabase();
        // set the conditions of query
        String condition = "TIME >= ? AND TIME <= ?";
        // Both bounds are inclusive string comparisons, so times need a fixed-width,
        // most-significant-first format. A null bound becomes "null".
        String[] args = {String.valueOf(time1), String.valueOf(time2)};
        Cursor cursor = db.query(quoteIdentifier(tableName), null, condition, args, null, null, "TIME ASC", null);
        // Call cursor only if the current table is not empty, otherwise, error ...
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            // repeat until cursor finish reading ALL the data
            do {
                OxygenReading data = new OxygenReading(cursor.getString(0), cursor.getFloat(1),
                                        cursor.getFloat(2), cursor.getInt(3));
                // add data to entity, then data sets
                entity.add(data);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return entity;
    }
    //-----------------------------------------------------------------------------------------------
    /** Insert a new row into the table
     * @param time Time field
     * @param spo2 SpO2 value, stored into SPO2 field
     * @param pulse pulse value, stored into PUL field
     * @param unit unit code, stored into UNIT field
     * @return true for successful added
     */
    public boolean insertRecord(String time, float spo2, float pulse, int unit){
        // This text is only logged; the values are bound through ContentValues.
        Log.d("POSQLite", " INSERT INTO " + tableName + " VALUES("+ time +","+spo2+","+pulse+","+unit+" )");

        ContentValues data = new ContentValues(4);
        data.put("TIME", time);
        data.put("SPO2", spo2);
        data.put("PUL", pulse);
        data.put("UNIT", unit);
        // Inserting a second reading with the same TIME fails on the primary key and returns
        // false.
        return insertRow(tableName, data);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        if (newVersion > oldVersion) {
            // Commits only for an upgrade from version 1, which makes no schema change. Other old
            // versions end the transaction without committing.
            db.beginTransaction();
            boolean success = false;
            switch (oldVersion) {
                case 1:
                    success = true;
            }

            if (success) {
                db.setTransactionSuccessful();
            }
            db.endTransaction();
        } else {
            onCreate(db);
        }
    }

}

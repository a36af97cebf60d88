package com.zenmerex.shane.drugs_new.main2.health.db.glucose;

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

public class GlucoseDatabase extends HealthDbHelper {
    // NOTE: same database file is used for different tables (one per device)
    private static final String FP = "GLSSQLite.db"; //File path

    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * This is the constructor
     * @param context current context
     * @param tableName same as device Name, set as table name
     */
    public GlucoseDatabase(Context context, String tableName){
        // The "_" prefix is added here, so a device named GL1 uses the table _GL1 inside the
        // shared file GLSSQLite.db.
        super(context, FP, "_"+tableName, 1); //parent constructor

        // this will init a database *.db file
        SQLiteDatabase database = this.getWritableDatabase();
        // onCreate runs from getWritableDatabase only for a new file. This explicit call adds this
        // device's table to a file that other devices already created.
        onCreate(database);
    }

    /**
     * Creates the blood glucose table for bio device
     * @return the CREATE TABLE statement, or null when there is no table name
     */
    @Override
    protected String createTableSql() {
        if (!tableName.equals("")) {
            Log.d("GLSSQLite", "CREATE TABLE IF NOT EXISTS " + tableName);
            // queryAll and queryRange read columns by position in this order, so new columns
            // belong at the end unless the readers change too.
            return "CREATE TABLE IF NOT EXISTS " + quoteIdentifier(tableName) + "( " +
                    "TIME   TEXT    PRIMARY KEY, " +
                    "BG     NUMERIC, " +
                    "UNIT   INT " +
                    "); ";
        }
        else
            return null;
    }

    /**
     * Used to query data entries in the DB (at most 1000)
     * <br />
     * The <b>Data operation</b> for reading the data from the table
     * @return list of records in the db
     */
    public List<GlucoseReading> queryAll() {
        // array list of ALL the data
        List<GlucoseReading> entity = new ArrayList<>();

        // get the query in the table
        SQLiteDatabase db = getReadableDatabase();
        // The limit of 1000 applies after ascending TIME order, so the oldest 1000 rows are
        // returned.
        Cursor cursor = db.query(quoteIdentifier(tableName), null, null, null, null, null, "TIME ASC", "1000");
        // Call cursor only if the current table is not empty, otherwise, error ...
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            // repeat until cursor finish reading ALL the data
            do {
                // Index 0 is TIME, 1 is BG and 2 is UNIT, matching the CREATE TABLE order.
                GlucoseReading data = new GlucoseReading(cursor.getString(0), cursor.getFloat(1), cursor.getInt(2));
                // add data to entity, then data sets
                entity.add(data);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return entity;
    }

    /**
     * Read records from SQLite on a specified time period
     * <br />
     * The <b>Data operation</b> for reading some of the data from the table
     * @param time1 Start Time
     * @param time2 End Time
     * @return data between Time1 and Time2
     */
    public List<GlucoseReading> queryRange(String time1, String time2) {
        // array list of ALL the data within the time range
        List<GlucoseReading> entity = new ArrayList<>();

        // get the query in the table
        SQLiteDatabase db = getReadableDatabase();
        // set the conditions of query
        String condition = "TIME >= ? AND TIME <= ?";
        // Bounds are inclusive text comparisons, so time strings must be fixed-width and
        // most-significant-first for the range to be chronological. A null bound is compared as
        // "null".
        String[] args = {String.valueOf(time1), String.valueOf(time2)};
        Cursor cursor = db.query(quoteIdentifier(tableName), null, condition, args, null, null, "TIME ASC", null);
        // Call cursor only if the current table is not empty, otherwise, error ...
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            // repeat until cursor finish reading ALL the data
            do {
                GlucoseReading data = new GlucoseReading(cursor.getString(0), cursor.getFloat(1), cursor.getInt(2));
                // add data to entity, then data sets
                entity.add(data);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return entity;
    }

    //--- Write/Insert to the DB  -------------------------------------------------------------------------------------
    /**
     * Try to insert data into the DB (Insert a new row into the table)
     * <br/>
     * The <b>Data operation</b>
     * @param time Time field
     * @param time_bg current blood glucose concentration, stored into BG field
     * @param time_unit current unit code, stored into UNIT field
     * @return true on success
     */
    public boolean insertRecord(String time, float time_bg, int time_unit){
        // Logging only; the insert itself binds values through ContentValues.
        Log.d("GLSSQLite", " INSERT INTO " + tableName + " VALUES("+ time+","+time_bg+","+time_unit+" )");

        ContentValues data = new ContentValues(3);
        data.put("TIME", time);
        data.put("BG", time_bg);
        data.put("UNIT", time_unit);
        // A duplicate TIME violates the primary key and yields false.
        return insertRow(tableName, data);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        if (newVersion > oldVersion) {
            // The transaction commits only when upgrading from version 1. That path currently
            // changes nothing in the schema.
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

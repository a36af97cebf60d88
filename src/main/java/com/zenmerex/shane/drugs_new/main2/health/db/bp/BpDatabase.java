package com.zenmerex.shane.drugs_new.main2.health.db.bp;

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

public class BpDatabase extends HealthDbHelper {
    // NOTE: same database file is used for different tables (one per device)
    private static final String FP = "BPMSQLite.db"; //File path

    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * This is the constructor
     * @param context current context
     * @param tableName same as device Name, set as table name
     */
    public BpDatabase(Context context, String tableName){
        // The "_" prefix is added here, so a device named BP1 uses the table _BP1 inside the
        // shared file BPMSQLite.db.
        super(context, FP, "_"+tableName, 1); //parent constructor

        // this will init a database *.db file
        SQLiteDatabase database = this.getWritableDatabase();
        // getWritableDatabase runs onCreate only when the file is new. Calling it again lets the
        // IF NOT EXISTS statement add this device's table to a file that already holds other
        // devices' tables.
        onCreate(database);
    }

    /**
     * Creates the blood pressure table for bio device
     * @return the CREATE TABLE statement, or null when there is no table name
     */
    @Override
    protected String createTableSql() {
        if (!tableName.equals("")) {
            Log.d("BPMSQLite", "CREATE TABLE IF NOT EXISTS " + tableName);
            // The readers use this column order by index, so a new column must go at the end or
            // queryAll and queryRange must change with it.
            return "CREATE TABLE IF NOT EXISTS " + quoteIdentifier(tableName) + "( " +
                    "TIME   TEXT    PRIMARY KEY, " +
                    "SYS    NUMERIC, " +
                    "DIA    NUMERIC, " +
                    "BPM    NUMERIC, " +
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
    public List<BpReading> queryAll() {
        // array list of ALL the data
        List<BpReading> entity = new ArrayList<>();

        // get the query in the table
        SQLiteDatabase db = getReadableDatabase();
        // Ascending order with a limit of 1000 returns the earliest 1000 rows by TIME; any later
        // rows are left out.
        Cursor cursor = db.query(quoteIdentifier(tableName), null, null, null, null, null, "TIME ASC", "1000");
        // Call cursor only if the current table is not empty, otherwise, error ...
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            // repeat until cursor finish reading ALL the data
            do {
                // With a null column list the cursor follows table order: TIME, SYS, DIA, BPM,
                // UNIT.
                BpReading data = new BpReading(cursor.getString(0), cursor.getFloat(1), cursor.getFloat(2),
                        cursor.getFloat(3), cursor.getInt(4));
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
    public List<BpReading> queryRange(String time1, String time2) {
        // array list of ALL the data within the time range
        List<BpReading> entity = new ArrayList<>();

        // get the query in the table
        SQLiteDatabase db = getReadableDatabase();
        // set the conditions of query
        String condition = "TIME >= ? AND TIME <= ?";
        // Both bounds are inclusive and compared as text, so times must be fixed-width and
        // most-significant-first; "9:30" sorts after "10:00". A null bound becomes the string
        // "null".
        String[] args = {String.valueOf(time1), String.valueOf(time2)};
        Cursor cursor = db.query(quoteIdentifier(tableName), null, condition, args, null, null, "TIME ASC", null);
        // Call cursor only if the current table is not empty, otherwise, error ...
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            // repeat until cursor finish reading ALL the data
            do {
                BpReading data = new BpReading(cursor.getString(0), cursor.getFloat(1), cursor.getFloat(2),
                        cursor.getFloat(3), cursor.getInt(4));
                // add data to entity, then data sets
                entity.add(data);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return entity;
    }

    //-----------------------------------------------------------------------------------------------
    /**
     * Try to insert data into the DB (Insert a new row into the table)
     * <br/>
     * The <b>Data operation</b>
     * @param time Time field
     * @param time_sys current SYS pressure value, stored into SYS field
     * @param time_dia current DIA pressure value, stored into DIA field
     * @param time_bpm current BPM pulse rate value, stored into BPM field
     * @param time_unit current unit code, stored into UNIT field
     * @return true on success
     */
    public boolean insertRecord(String time, float time_sys, float time_dia, float time_bpm, int time_unit){
        // This is a log line only; the values reach the database as bound ContentValues below.
        Log.d("BPMSQLite", " INSERT INTO " + tableName + " VALUES("+ time+","+time_sys+","+time_dia+","+time_bpm+","+time_unit+" )");

        ContentValues data = new ContentValues(5);
        data.put("TIME", time);
        data.put("SYS", time_sys);
        data.put("DIA", time_dia);
        data.put("BPM", time_bpm);
        data.put("UNIT", time_unit);
        // Returns false when a row with the same TIME already exists or the insert fails for
        // another reason.
        return insertRow(tableName, data);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        if (newVersion > oldVersion) {
            // Only an upgrade from version 1 marks the transaction successful. From any other old
            // version it ends without committing, and no schema change is made for version 1.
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

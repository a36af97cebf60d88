package com.zenmerex.shane.drugs_new.main2.health.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**************************************************************************
 *	SQLite DB Table and Data Operations (interactions) for Health Device Data
 *
 * Subclasses provide the CREATE TABLE statement for their own data table.
 ***************************************************************************/
abstract public class HealthDbHelper extends SQLiteOpenHelper {
    //--------------------------------------------------------------------------
    /**
     * The name of the table which subclass can access for db operations
     */
    protected String tableName = null;

    /**
     * This is the constructor for HealthDbHelper and it can be easily called by subclasses
     * Most importantly, this HealthDbHelper can have different tableName for different use
     * @param context Context
     * @param dbName Name of database
     * @param tName Table name
     * @param version The database version number
     */
    public HealthDbHelper(Context context, String dbName, String tName, int version){
        // Passing null as the cursor factory uses the default cursors. The version number decides
        // whether onUpgrade runs when the file is opened.
        super(context, dbName, null, version); //parent constructor, essential call
        // Every table and data operation in this class targets this name, so subclasses must set
        // it through this constructor.
        this.tableName = tName; //different measurement data has their own table
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
    }

    /**
     * Wraps the name in double quotes and doubles any quote inside, so a name with spaces or
     * keywords stays one identifier; my"dev becomes "my""dev".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Creates the table given by the subclass, if any
     * @param db where the table is created
     */
    @Override
    public void onCreate(SQLiteDatabase db){
        // Failures are logged and not rethrown, so opening still succeeds and a missing table only
        // shows up when a later query on it throws.
        try {
            String sql = createTableSql();
            // A null statement means there is nothing to create for this helper.
            if (sql != null) {
                db.execSQL(sql);
            }
        }catch (Exception e){
            Log.e("HealthSQLite", "Oops, exception caught in "+e.getStackTrace()[0].getMethodName()+": "+e.getMessage());
        }
    }

    /**
     * Subclass can overwrite the method to create specific table
     * @return the CREATE TABLE statement, or null when there is no table name
     */
    abstract protected String createTableSql();

    //---------------------------------------------------------------------------------------------

    /**
     * Execute SQL to drop the current Table
     * <br />
     * The <b>Table operation</b>
     */
    public final void dropTable() {
        // get a writable instance from database
        SQLiteDatabase database = getWritableDatabase();
        // drop table statement
        String dropTable = "DROP TABLE IF EXISTS " + quoteIdentifier(tableName);
        // execute statement
        database.execSQL(dropTable);
        // close the database
        database.close();
    }

    /**
     * The <b>Table operation</b>
     * @param newName new table name (prefixed with "_") replacing the existing table name
     * @return true on success
     */
    public final boolean renameTable(String newName)
    {
        try{
            SQLiteDatabase db = getWritableDatabase();
            String oldName = tableName;
            // The new name gets the same "_" prefix the subclass constructors add, so
            // renameTable("Dev2") yields the table _Dev2. tableName changes only once the rename
            // has succeeded.
            String renameTable = "ALTER TABLE "+quoteIdentifier(oldName)+" RENAME TO "+quoteIdentifier("_"+newName);
            db.execSQL(renameTable);
            tableName = "_"+newName;

            return true;
        }catch (Exception e){
            Log.e("HealthSQLite","Oops, exception caught in "+e.getStackTrace()[0].getClassName()+": "+e.getMessage());
            // Any SQL error, such as the target name already being in use, is reported as false
            // after logging.
            return false;
        }
    }

    /**
     * Try to insert data into the DB (Insert a new row into the table)
     * This method is called in subclasses for their different tables
     * <br/>
     * The <b>Data operation</b>
     * @param table Name of the table to insert the row.
     * @param values Map containing initial column values for the row. The keys should be the column names and the values the column values
     * @return true on success
     */
    protected boolean insertRow(String table, ContentValues values){
        try{
            // Get the database in writable mode
            SQLiteDatabase database = this.getWritableDatabase();
            // insertOrThrow throws on a constraint violation, such as a second row with the same
            // TIME primary key, and that comes back here as false.
            database.insertOrThrow(quoteIdentifier(table), null, values);
            return true;
        }catch (Exception e) {
            Log.e("HealthSQLite", "Oops, exception caught in "+e.getStackTrace()[0].getClassName()+": "+e.getMessage());
            return false;
        }
    }

    /**
     * Deletes the rows whose TIME field matches the given time
     * <br/>
     * The <b>Data operation</b>
     * @param time Time field
     */
    public final void deleteByTime(String time) {
        Log.d("HealthSQLite", "delete from " + tableName + " where TIME=" + time);

        SQLiteDatabase db = this.getWritableDatabase();
        // TIME is bound as an argument rather than spliced into the SQL. No matching row simply
        // deletes nothing.
        db.delete(quoteIdentifier(tableName), "TIME=?", new String[]{time});
    }

}

package obmemex.androidR.conversion;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import obmemex.androidR.DatabaseTools;
import obmemex.androidR.ObmemexData;
import obmemex.androidR.ObmemexTable;
import obmemex.androidR.content.DatabaseContent;

public class TableConversion extends ObmemexTable {

    /* Table name */
    private static final String TABLE_NAME = "UStoSIFactors";

    /* Table fields description */
	/* These fields are used to make the Db queries and cursor indexes easier to read and modify */
    private static final String FIELD_ID = "TestID";
    private static final String FIELD_NAME = "TestName";

    private static final String FIELD_US = "US_Units";
    private static final String FIELD_FACTOR = "Factor";
    private static final String FIELD_SI = "SI_UNITS";


    /**
     * Table creation statement
     */
    public static final String CREATE_TABLE = "CREATE TABLE if not exists UStoSIFactors ( "
        + "TestID INTEGER PRIMARY KEY autoincrement,"
        + "TestName TEXT NOT NULL ,"
        + "US_Units TEXT ,"
        + "Factor FLOAT ,"
        + "SI_UNITS TEXT )";

    /**
     * Statement to insert into the UStoSIFactors table
     */
    public static final String INSERT = "insert into UStoSIFactors ( "
        + "TestName,"
        + "US_Units,"
        + "Factor,"
        + "SI_UNITS) values ( ?,?,?,? )";

    /**
     * Constructor
     *
     * @param db           Database to work with
     * @param table_name   Table's name to work with
     * @param createString Table's create string
     * @param insertString Table's insert string
     * @param deleteString Table's delete string
     */
    public TableConversion(SQLiteDatabase db, String table_name, String createString, String insertString, String deleteString) {
        super(db, table_name, createString, insertString, deleteString);
    }


    @Override
    public boolean importInsert(SQLiteStatement s, ObmemexData data) {
        return false;
    }

    @Override
    public String getImportInsertString() {
        return null;
    }

    @Override
    public ObmemexData getBlankRecord() {
        return null;
    }


    /**
     * Retrieves an ordered list of tests whose name starts with the query.
     * The list is ordered by test name. The number of tests is limited if provided with a "limit" > 0
     * A prepared query is used to prevent SQL injection
     *
     * @param searchKey Not used
     * @param query     Search term
     * @param limit     Maximum number of results to return (0 for no limit)
     * @return Cursor pointing to the beginning of the result list, or null on error
     */
    public Cursor searchQuery(String searchKey, String query, int limit) {
        // The returned cursor stays open and the caller must close it. Any error yields null.
        Cursor c = null;
        try {
            String[] args = null;
            String whereClause = null;
            String[] columns = {FIELD_ID, FIELD_NAME, FIELD_US, FIELD_FACTOR, FIELD_SI};

            // A null or empty query has no WHERE clause and returns every row. Otherwise the name
            // must start with the query. SQLite's LIKE ignores ASCII case, and a % or _ in the
            // query still acts as a wildcard.
            if (query != null && query.length() > 0) {

                String qry_ex = query + "%"; // not necessary to specify a '%' in the sql statement
                whereClause = FIELD_NAME + " like ?";
                args = new String[]{qry_ex};

            }

            String lim = null;
            // A limit of zero or less leaves the result unbounded.
            if (limit > 0) {
                lim = Integer.toString(limit);
            }

            // query the database
            c = DatabaseContent.getDB().query(TABLE_NAME, columns, whereClause, args, null, null, FIELD_NAME, lim);

        } catch (Exception e) {

        }

        return c;
    }// end search query

    /**
     * Select function
     * This is to enable a single file query method
     *
     * @param tName - test name string
     * @return - the matching conversion factor, or null if none is found or an error occurs
     */
    public ConversionFactor select(String tName) {

        final ConversionFactor tf = new ConversionFactor();

        Cursor c = null;
        try {
            // A null tName is refused as a bind argument and, like any other error, returns null.
            String[] args = new String[]{tName};

            // targeted sql statement
            String sql = "select " + FIELD_NAME + ", " + FIELD_US + ", " + FIELD_FACTOR + ", " + FIELD_SI + " from " + TABLE_NAME + " WHERE " + FIELD_NAME + " = ? limit 1";
            c = DatabaseTools.getDB().rawQuery(sql, args);                    // run the raw query

            // move to the first position
            c.moveToFirst();

            // if the cursor is not empty set the conversionFactor
            if (!c.isAfterLast()) {
                tf.name = c.getString(0);                                        // set the name
                tf.usUnits = c.getString(1);                                    // set us units
                tf.factor = c.getDouble(2);                                    // set the factor
                tf.siUnits = c.getString(3);                                // set si units
            } else {
                // The finally block still closes the cursor on this early return.
                return null;                                                    // return null
            }
        } catch (Exception e) {
            return null;
        } finally {
            // Make sure to close the cursor
            try {
                if (c != null) {
                    c.close();
                }
            } finally {
                c = null;
            }
        }

        return tf; // return the factor

    }// end set factor

}

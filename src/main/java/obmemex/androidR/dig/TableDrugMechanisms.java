/*
 * Describes the DI_MECHANISMS table of mechanism id, type, code and script, which it both loads
 * and reads. During import, importInsert binds a DataDrugMechanisms record to a statement compiled
 * from getImportInsertString. selectMechanism fetches one mechanism by id into a new record.
 */
package obmemex.androidR.dig;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import obmemex.androidR.DatabaseTools;
import obmemex.androidR.ObmemexData;
import obmemex.androidR.ObmemexTable;

public class TableDrugMechanisms extends ObmemexTable {

    private static final String TABLE_NAME = "DI_MECHANISMS";

    private static final String FIELD_MECH_ID = "MECHID";
    private static final String FIELD_TYPE  = "MECHTYPE";
    private static final String FIELD_CODE  = "MECHCODE";
    private static final String FIELD_SCRIPT  = "MECHSCRIPT";
    		
    private static final String INSERT = "insert into " + TABLE_NAME + " ( " +
    	FIELD_MECH_ID +
        "," +
        FIELD_TYPE +
        "," +
        FIELD_CODE +
        "," +
        FIELD_SCRIPT +
        ") values (?,?,?,?)";

    public static final String CREATE_TABLE = "CREATE TABLE if not exists " +
        TABLE_NAME +
        " ( " +
        FIELD_MECH_ID + " INTEGER NOT NULL " + 
         "," +
        FIELD_TYPE + " INTEGER NOT NULL" +
        "," +
        FIELD_CODE + " TEXT NOT NULL" +
        "," +
        FIELD_SCRIPT + " TEXT "
        + ")";

    public TableDrugMechanisms() {
        // The last argument is null here, and this table has no POS column.
        super(DatabaseTools.getDB(), "TableIndex", TABLE_NAME, null, null);
    }

    public ObmemexData getBlankRecord() { return new DataDrugMechanisms (); }

    public DataDrugMechanisms selectMechanism(int mechId) {

        DataDrugMechanisms mech = new DataDrugMechanisms();

        Cursor mechCursor = null;

        try {

            // mechId is an int, so concatenating it adds only digits to the SQL; limit 1 keeps the
            // first match when ids repeat, since MECHID has no unique constraint.
            String selectQuery = "select MECHID, MECHTYPE, MECHCODE, MECHSCRIPT from " + TABLE_NAME + 
            		" WHERE " + FIELD_MECH_ID + " = " + mechId + " limit 1";
            SQLiteDatabase database = DatabaseTools.getDB();

            mechCursor = database.rawQuery(selectQuery, null);
            mechCursor.moveToFirst();

            // An empty result leaves the cursor after the last row, so isAfterLast tells a missing
            // id apart from a found one.
            if(!mechCursor.isAfterLast()){

            	mech.intMechId = mechCursor.getInt(0);
            	mech.intType = mechCursor.getInt(1);
            	mech.strCode = mechCursor.getString(2);
            	mech.strScript = mechCursor.getString(3);
            } else {
            	mech = null;
            }

        } catch(Exception e) {

            // A query or read failure yields null just as a missing id does, so callers cannot
            // tell the two apart.
            mech = null;

        } finally {

            // The cursor is closed on every path, including after an exception.
            if(mechCursor!=null) {
            	mechCursor.close();
            }
        }

        return mech;
    } 
    
    public boolean importInsert(SQLiteStatement handle, ObmemexData base) {
        boolean ret = true;

        DataDrugMechanisms rec = (DataDrugMechanisms)base;

        // A non-positive mechanism id is refused before anything is bound, and the method returns
        // false.
        if(rec.intMechId <= 0)
            return false;

        try {
            DatabaseUtils.bindObjectToProgram(handle, 1, rec.intMechId);
            DatabaseUtils.bindObjectToProgram(handle, 2, rec.intType);
            DatabaseUtils.bindObjectToProgram(handle, 3, rec.strCode);
            DatabaseUtils.bindObjectToProgram(handle, 4, rec.strScript);

            handle.execute();

        } catch (Exception e) {
            ret = false;
            Log.e("TableDrugMechanisms", e.getLocalizedMessage());
        }

        return ret;
    }

    public String getImportInsertString() { return INSERT; }

}

/*
 * Describes the DI_COMPONENTS table, which links a compound drug id to each component drug id with
 * a position, and loads its rows during import. getImportInsertString supplies the
 * three-placeholder insert, and getBlankRecord supplies an empty DataDrugComponents to fill.
 * importInsert binds one such record to a statement compiled from that insert and runs it.
 */
package obmemex.androidR.dig;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import obmemex.androidR.DatabaseTools;
import obmemex.androidR.ObmemexData;
import obmemex.androidR.ObmemexTable;

public class TableDrugComponents extends ObmemexTable {

    private static final String TABLE_NAME = "DI_COMPONENTS";
    private static final String FIELD_COMPOUND_ID  = "DRUGID_COMPOUND";
    private static final String FIELD_COMPONENT_ID = "DRUGID_COMPONENT";
    private static final String FIELD_POS          = "POS";

    private static final String INSERT = "insert into " + TABLE_NAME + " ( " +
        FIELD_COMPOUND_ID +
        "," +
        FIELD_COMPONENT_ID +
        "," +
        FIELD_POS +
        ") values (?,?,?)";

    public static final String CREATE_TABLE = "CREATE TABLE if not exists " +
        TABLE_NAME +
        " ( " +
        FIELD_COMPOUND_ID + " INTEGER NOT NULL " + 
         "," +
        FIELD_COMPONENT_ID + " INTEGER NOT NULL " +
        "," +
        FIELD_POS + " INTEGER NOT NULL)" ;

    public TableDrugComponents() {
        super(DatabaseTools.getDB(), "TableIndex", TABLE_NAME, null, FIELD_POS);
    }

    public ObmemexData getBlankRecord() { return new DataDrugComponents(); }

    public boolean importInsert(SQLiteStatement handle, ObmemexData base) {
        boolean ret = true;

        DataDrugComponents rec = (DataDrugComponents)base;

        // Rows without a positive position are refused before binding: a record with intPos 0
        // returns false and leaves the statement untouched.
        if(rec.intPos <= 0)
            return false;

        try {
            // Bind indexes start at 1 and follow the column order of INSERT: compound, component,
            // position.
            DatabaseUtils.bindObjectToProgram(handle, 1, rec.intCompoundId);
            DatabaseUtils.bindObjectToProgram(handle, 2, rec.intComponentId);
            DatabaseUtils.bindObjectToProgram(handle, 3, rec.intPos);

            handle.execute();

        } catch (Exception e) {
            ret = false;
            Log.e("TableDrugComponents", e.getLocalizedMessage());
        }

        return ret;
    }

    public String getImportInsertString() { return INSERT; }

}

/*
 * Describes the DI_INTERACTIONS table, where each row records an interaction between a subject
 * drug and an optional object drug, with its type, mechanism id, direction, effect, strength,
 * comment and position. Import binds one DataDrugInteractions record, supplied empty by
 * getBlankRecord, to a statement compiled from getImportInsertString and executes it.
 */
package obmemex.androidR.dig;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import obmemex.androidR.DatabaseTools;
import obmemex.androidR.ObmemexData;
import obmemex.androidR.ObmemexTable;

public class TableDrugInteractions extends ObmemexTable {

    private static final String TABLE_NAME = "DI_INTERACTIONS";

    private static final String FIELD_INTERACTION_ID   = "INTERACTION_ID";
    private static final String FIELD_SUBJECT_DRUG_ID = "DRUGID_SUBJECT";
    private static final String FIELD_OBJECT_DRUG_ID = "DRUGID_OBJECT";
    private static final String FIELD_MECH_ID = "MECHID";
    private static final String FIELD_TYPE   = "INTERACTIONTYPE"; 
    private static final String FIELD_DIRECTION   = "DIRECTION";
    private static final String FIELD_EFFECT   = "EFFECT";
    private static final String FIELD_STRENGTH  = "STRENGTH";
    private static final String FIELD_COMMENT   = "COMMENT";
    private static final String FIELD_POS = "POS";

    /**
     * The insert lists INTERACTIONTYPE before MECHID, the reverse of the field declarations above,
     * and importInsert's bind indexes follow this order.
     */
    private static final String INSERT =
        "insert into " + TABLE_NAME + " (" + FIELD_INTERACTION_ID + "," + FIELD_SUBJECT_DRUG_ID + "," + FIELD_OBJECT_DRUG_ID + ","
            + FIELD_TYPE + "," + FIELD_MECH_ID + "," + FIELD_DIRECTION + "," + FIELD_EFFECT + ","
            + FIELD_STRENGTH + "," + FIELD_COMMENT + "," + FIELD_POS + ")  VALUES (?,?,?,?,?,?,?,?,?,?)";

    /**
     * The object drug id, effect and comment are the only nullable columns; a null in any other
     * column makes the insert fail.
     */
    public static final String CREATE_TABLE = 
        "CREATE TABLE if not exists " +
        TABLE_NAME +
        " ( " +
            FIELD_INTERACTION_ID + " INTEGER NOT NULL" +
            "," +
            FIELD_SUBJECT_DRUG_ID + " INTEGER NOT NULL" +
            "," +
            FIELD_OBJECT_DRUG_ID + " INTEGER " +
            "," +
            FIELD_TYPE + " INTEGER NOT NULL" +
            "," +
            FIELD_MECH_ID + " INTEGER NOT NULL" +
            "," +
            FIELD_DIRECTION + " TEXT NOT NULL" +
            "," +
            FIELD_EFFECT + " TEXT " +
            "," +
            FIELD_STRENGTH + " INTEGER NOT NULL" +
            "," +
            FIELD_COMMENT + " TEXT" +
            "," +
            FIELD_POS + " INTEGER NOT NULL)";

    public TableDrugInteractions() {
        super(DatabaseTools.getDB(), "TableIndex", TABLE_NAME, null, FIELD_POS);
    }	

    public ObmemexData getBlankRecord() { return new DataDrugInteractions(); }

    @Override
    public boolean importInsert(SQLiteStatement handle, ObmemexData base) {
        // No field is checked before binding, so every record reaches the database and only SQLite
        // constraints can reject it.
        boolean ret = true;

        DataDrugInteractions rec = (DataDrugInteractions)base;

        try {
            DatabaseUtils.bindObjectToProgram(handle, 1, rec.intInteractionId);
            DatabaseUtils.bindObjectToProgram(handle, 2, rec.intSubjectDrugId);
            DatabaseUtils.bindObjectToProgram(handle, 3, rec.intObjectDrugId);
            // Index 4 is the type and index 5 the mechanism id, which matches INSERT rather than
            // the declaration order.
            DatabaseUtils.bindObjectToProgram(handle, 4, rec.intType);
            DatabaseUtils.bindObjectToProgram(handle, 5, rec.intMechId);
            // A null strEffect or strComment is bound as SQL NULL, which the table accepts; a null
            // strDirection breaks NOT NULL and ends in the catch with false.
            DatabaseUtils.bindObjectToProgram(handle, 6, rec.strDirection);
            DatabaseUtils.bindObjectToProgram(handle, 7, rec.strEffect);
            DatabaseUtils.bindObjectToProgram(handle, 8, rec.intStrength);
            DatabaseUtils.bindObjectToProgram(handle, 9, rec.strComment);
            DatabaseUtils.bindObjectToProgram(handle, 10, rec.intPos);
            
            handle.execute();

        }catch (Exception e) {
            // Any bind or execute failure, including a constraint violation, is logged and
            // reported as false instead of being thrown.
            ret = false;
            Log.e("TableDrugInteractions", e.getLocalizedMessage());
        }

        return ret;
    }

    public String getImportInsertString() { return INSERT; }
}

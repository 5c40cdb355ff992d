/*
 * Stores institutional notes in the INSTITUTIONAL_NOTES SQLite table of the notes database. Each
 * row is keyed by an autoincrement _id and scoped by product code. selectNote reads one row into a
 * DataInstitutionalNote, and importInsert binds a record's seven fields to a prepared insert.
 * insertOrReplace runs delete first and then importInsert on a newly compiled statement. Reads
 * filter on whichever product is current in ObmemexAndroid at call time, and database errors
 * become a null or false result.
 */
package obmemex.androidR.notes;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.ObmemexData;
import obmemex.androidR.ObmemexTable;

public class TableInstitutionalNotes extends ObmemexTable
{
    private static final String TABLE_NAME = "INSTITUTIONAL_NOTES";
    private static final String FIELD_ID = "_id";
    private static final String FIELD_NOTE_ID = "NOTE_ID";
    private static final String FIELD_PRODUCT_CODE = "PRODUCT_CODE";
    private static final String FIELD_URL = "URL";
    private static final String FIELD_TITLE = "TITLE";
    private static final String FIELD_BODY = "BODY";
    private static final String FIELD_CARD_NAME = "CARD_NAME";
    private static final String FIELD_NOTE_DATE = "NOTE_DATE";

    /**
     * INSERT_OR_REPLACE and INSERT list the same seven columns in the same order, so
     * importInsert's bind positions 1 to 7 fit either statement.
     */
    private static final String INSERT_OR_REPLACE  = "insert or replace into " + TABLE_NAME + " ( " + FIELD_NOTE_ID + "," + FIELD_PRODUCT_CODE + "," + FIELD_URL + "," + FIELD_TITLE + "," + FIELD_BODY + "," + FIELD_CARD_NAME + "," + FIELD_NOTE_DATE + " ) values ( ?,?,?,?,?,?,? )";
    private static final String INSERT            = "insert into "        + TABLE_NAME + " ( " + FIELD_NOTE_ID + "," + FIELD_PRODUCT_CODE + "," + FIELD_URL + "," + FIELD_TITLE + "," + FIELD_BODY + "," + FIELD_CARD_NAME + "," + FIELD_NOTE_DATE + " ) values ( ?,?,?,?,?,?,? )";

    /**
     * NOTE_ID, PRODUCT_CODE and URL are NOT NULL, so an insert that binds null to any of them
     * fails in execute, and importInsert then returns false.
     */
    public static final String CREATE_TABLE = "CREATE TABLE if not exists " + TABLE_NAME + " ( _id INTEGER PRIMARY KEY autoincrement," + FIELD_NOTE_ID + " TEXT NOT NULL, " + FIELD_PRODUCT_CODE + " TEXT NOT NULL ," + FIELD_URL + " TEXT NOT NULL ," + FIELD_TITLE + " TEXT ," + FIELD_BODY + " TEXT, " + FIELD_CARD_NAME + " TEXT, " + FIELD_NOTE_DATE + " TEXT)";

    public TableInstitutionalNotes()
    {
        super(DatabaseNotes.getDB(),"TableInstitutionNotes",TABLE_NAME,FIELD_PRODUCT_CODE,null);
    }
    public TableInstitutionalNotes(String productCode)
    {
        super(DatabaseNotes.getDB(),"TableIndex",TABLE_NAME,FIELD_PRODUCT_CODE,null);
    }

    public DataInstitutionalNote selectNote(String productCode, String url)
    {
        DataInstitutionalNote data = new DataInstitutionalNote();
        Cursor cursor = null;
        if (url == null)
            return null;
        try
        {
            // The select list skips NOTE_ID, so cursor index 2 is URL and strNoteID is not filled
            // from the row.
            String selectString = "select _id, "+FIELD_PRODUCT_CODE+","+FIELD_URL+","+FIELD_TITLE+","+FIELD_BODY+","+FIELD_CARD_NAME+","+FIELD_NOTE_DATE+" from " + TABLE_NAME + " WHERE "+FIELD_URL+" like ? AND "+FIELD_PRODUCT_CODE+"=? limit 1";
            // The leading % makes LIKE match stored URLs that end with url: "b.htm" matches
            // "docs/b.htm". SQLite's LIKE ignores ASCII case, and any % or _ inside url acts as a
            // wildcard.
            cursor = DatabaseNotes.getDB().rawQuery(selectString, new String[] { "%" + url, String.valueOf(ObmemexAndroid.currentProductCode) });
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and null is returned. Otherwise the body returns on its first pass.
            cursor.moveToFirst();
            while(!cursor.isAfterLast())
            {
                data.int_id = cursor.getInt(0);
                data.strProductCode = cursor.getString(1);
                data.strFileName = cursor.getString(2);
                data.strTitle = cursor.getString(3);
                data.strBody = cursor.getString(4);
                data.strCardTitle = cursor.getString(5);
                data.strLastUpdated = cursor.getString(6);
                return data;
            }
            return null;
        }
        catch (Exception selectException)
        {
            //Data is just not there
        }
        finally
        {
            // This also runs after return data, but the fields are already copied out, so the
            // returned record does not depend on the open cursor.
            if(cursor != null)
                cursor.close();
        }
        return null;
    }

    @Override
    public ObmemexData getBlankRecord()
    {
        return new DataInstitutionalNote();
    }

    /**
     * Returns false on any failure, including a failure to compile the statement. No column but
     * _id is unique, so the note's stored row is deleted first, as TableNotes does.
     */
    public boolean insertOrReplace(DataInstitutionalNote data)
    {
        // delete only acts when data.int_id is positive, as on a record read by selectNote. The
        // inserted row then gets a new autoincrement _id, so data.int_id no longer names a stored
        // row.
        delete(data);
        try(SQLiteStatement statement = DatabaseNotes.getDB().compileStatement(INSERT_OR_REPLACE))
        {
            return importInsert(statement,data);
        }
        catch(Exception ex)
        {
            //Nothing to do here!
            return false;
        }
    }

    @Override
    public boolean importInsert(SQLiteStatement insertStatement, ObmemexData pData)
    {
        DataInstitutionalNote data = (DataInstitutionalNote) pData;
        // An empty file name or product code skips the insert and returns false. A null one throws
        // here, outside the try, so the exception reaches the caller, and insertOrReplace turns it
        // into false.
        if ((data.strFileName.length() > 0) && (data.strProductCode.length() > 0))
        {
            try
            {
                // bindObjectToProgram binds null fields as SQL NULL and strings as text, at
                // positions that follow the shared column list.
                DatabaseUtils.bindObjectToProgram(insertStatement, 1, data.strNoteID);
                DatabaseUtils.bindObjectToProgram(insertStatement, 2, data.strProductCode);
                DatabaseUtils.bindObjectToProgram(insertStatement, 3, data.strFileName);
                DatabaseUtils.bindObjectToProgram(insertStatement, 4, data.strTitle);
                DatabaseUtils.bindObjectToProgram(insertStatement, 5, data.strBody);
                DatabaseUtils.bindObjectToProgram(insertStatement, 6, data.strCardTitle);
                DatabaseUtils.bindObjectToProgram(insertStatement, 7, data.strLastUpdated);
                insertStatement.execute();
                return true;
            }
            catch(Exception ex)
            {
                Log.e("TableInstitutionNotes",ex.getLocalizedMessage());
            }
        }
        return false;
    }

    public Cursor selectAllNotesCursor()
    {
        Cursor cursor = null;
        try
        {
            // Columns come back as _id, NOTE_ID, PRODUCT_CODE, URL, TITLE, BODY, CARD_NAME,
            // NOTE_DATE. The cursor is null after a query error, and the caller closes a non-null
            // one.
            cursor =  DatabaseNotes.getDB().rawQuery("select _id, "+FIELD_NOTE_ID+","+FIELD_PRODUCT_CODE+", "+FIELD_URL+", "+FIELD_TITLE+", "+FIELD_BODY+", "+FIELD_CARD_NAME+","+FIELD_NOTE_DATE+"  from " + TABLE_NAME + " WHERE "+FIELD_PRODUCT_CODE+"='"+ObmemexAndroid.currentProductCode+"'",null);
            return cursor;
        }
        catch (Exception selectException)
        {
            //Data is just not there
        }
        return cursor;
    }

    /**
     * Reads the NOTES table and this one. Columns are TYPE, URL, TITLE, BODY. The caller closes
     * the cursor, which is null on failure.
     */
    public Cursor selectAllNotesForListCursor()
    {
        Cursor cursor = null;
        try
        {
            //get all notes of correct product code, doesn't matter what type
            cursor =  DatabaseNotes.getDB().rawQuery("select 0 as TYPE, URL, TITLE, BODY from NOTES WHERE PRODUCT_CODE= '" + ObmemexAndroid.currentProductCode + "' UNION " +
                    "select 1 as TYPE, URL, TITLE, BODY from " + TABLE_NAME + " WHERE PRODUCT_CODE= '" + ObmemexAndroid.currentProductCode + "';",null);
            return cursor;
        }
        catch (Exception selectException)
        {
            //Data is just not there
        }
        return cursor;
    }

    public void delete(DataInstitutionalNote data)
    {
        try
        {
            // Rows are matched by _id alone, so a record whose int_id is zero or negative deletes
            // nothing. Errors are ignored.
            if ((data.int_id > 0) )
            {
                DatabaseNotes.getDB().delete(TABLE_NAME,FIELD_ID+"=?",new String[] {Integer.valueOf(data.int_id).toString()});
            }
        }
        catch (Exception insertException)
        {
            //Not in the table
        }

    }

    /**
     * The plain insert shares importInsert's bind order, so the same binding code serves it.
     */
    @Override
    public String getImportInsertString()
    {
        return INSERT;
    }
}

/*
 * Stores user notes in the NOTES SQLite table, where a note is identified by product code plus
 * URL. selectNote fetches one note by URL suffix for the current product, and getNotesList turns
 * selectAllNotesCursor's rows into Note objects. insertOrReplace removes any row with the same URL
 * and product before inserting through importInsert. The schema strings also add a unique index on
 * that pair and the DATE and NAME columns. Reads filter on ObmemexAndroid.currentProductCode at
 * call time.
 */
package obmemex.androidR.notes;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.ObmemexData;
import obmemex.androidR.ObmemexTable;

public class TableNotes extends ObmemexTable
{
    private static final String TABLE_NAME = "NOTES";
    private static final String FIELD_ID = "_id";
    private static final String FIELD_PRODUCT_CODE = "PRODUCT_CODE";
    private static final String FIELD_URL = "URL";
    private static final String FIELD_TITLE = "TITLE";
    private static final String FIELD_BODY = "BODY";
    private static final String FIELD_DATE = "DATE";
    private static final String FIELD_NAME = "NAME";

    private static final String INSERT_OR_REPLACE  = "insert or replace into " + TABLE_NAME + " ( " + FIELD_PRODUCT_CODE + "," + FIELD_URL + "," + FIELD_TITLE + "," + FIELD_BODY + "," + FIELD_DATE + "," + FIELD_NAME + ") values ( ?,?,?,?,?,? )";
    private static final String INSERT            = "insert into "        + TABLE_NAME + " ( " + FIELD_PRODUCT_CODE + "," + FIELD_URL + "," + FIELD_TITLE + "," + FIELD_BODY + "," + FIELD_DATE + "," + FIELD_NAME + " ) values ( ?,?,?,?,?,? )";
    /**
     * _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite picks the next rowid itself and
     * may reuse the largest one after it is deleted.
     */
    public static final String CREATE_TABLE = "CREATE TABLE if not exists " + TABLE_NAME + " ( _id INTEGER PRIMARY KEY," + FIELD_PRODUCT_CODE + " TEXT NOT NULL ," + FIELD_URL + " TEXT NOT NULL ," + FIELD_TITLE + " TEXT ," + FIELD_BODY + " TEXT ," + FIELD_DATE + " TEXT ," + FIELD_NAME + " TEXT)";

    /**
     * Without IF NOT EXISTS this fails if idxnote already exists or the table already holds two
     * rows with the same PRODUCT_CODE and URL. Once the index exists, the plain INSERT rejects
     * such a duplicate and INSERT_OR_REPLACE replaces it.
     */
    public static final String ADD_INDEX = "CREATE UNIQUE INDEX idxnote ON NOTES (" + FIELD_PRODUCT_CODE + ", " + FIELD_URL + ")";
    /**
     * CREATE_TABLE already has DATE and NAME, so these ALTERs are for a NOTES table made without
     * them. SQLite rejects adding a column that already exists.
     */
    public static final String ALTER_TABLE1 = "ALTER TABLE NOTES ADD COLUMN DATE TEXT";
    public static final String ALTER_TABLE2 = "ALTER TABLE NOTES ADD COLUMN NAME TEXT";

    public TableNotes()
    {
        super(DatabaseNotes.getDB(),"TableNotes",TABLE_NAME,FIELD_PRODUCT_CODE,null);
    }
    public TableNotes(String productCode)
    {
        super(DatabaseNotes.getDB(),"TableIndex",TABLE_NAME,FIELD_PRODUCT_CODE,null);
    }

    public Note selectNote(String productCode, String url)
    {
        Note data = new Note();
        Cursor cursor = null;
        if (url == null)
            return null;

        //Drop a leading slash from the url before matching.
        if(url.startsWith("/"))
            url = url.substring(1);

        try
        {
            // Example: "/a/b.htm" becomes "a/b.htm", and the pattern "%a/b.htm" matches a stored
            // "a/b.htm" or "docs/a/b.htm". limit 1 returns a single row when several fit.
            String selectString = "select _id, "+FIELD_PRODUCT_CODE+", "+FIELD_URL+", "+FIELD_TITLE+", "+FIELD_BODY+", "+FIELD_DATE+", "+FIELD_NAME+" from " + TABLE_NAME + " WHERE "+FIELD_URL+" like ? AND "+FIELD_PRODUCT_CODE+"=? limit 1";
            cursor = DatabaseNotes.getDB().rawQuery(selectString, new String[] { "%" + url, String.valueOf(ObmemexAndroid.currentProductCode) });
            cursor.moveToFirst();
            // An empty result leaves the cursor after the last row, so null is returned. Otherwise
            // the first row fills data, which is returned before finally closes the cursor.
            while (!cursor.isAfterLast())
            {
                data.int_id = cursor.getInt(0);
                data.prod = cursor.getString(1);
                data.url = cursor.getString(2);
                data.title = cursor.getString(3);
                data.body = cursor.getString(4);
                data.date = cursor.getString(5);
                data.name = cursor.getString(6);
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
            if(cursor != null)
                cursor.close();
        }
        return null;
    }

    @Override
    public ObmemexData getBlankRecord()
    {
        return new Note();
    }

    public boolean insertOrReplace(Note data)
    {
        try
        {
            // delete matches the exact URL and product, so the insert that follows does not clash
            // on the unique pair. Both calls sit inside the try, so a null url or prod yields
            // false.
            delete(data);
            try(SQLiteStatement statement = DatabaseNotes.getDB().compileStatement(INSERT_OR_REPLACE))
            {
                return importInsert(statement,data);
            }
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
        Note data = (Note)pData;
        // An empty URL or product skips the insert and returns false. A null one throws here to
        // the caller.
        if ((data.url.length() > 0) && (data.prod.length() > 0))
        {
            try
            {
                // Bind positions follow the column order shared by both insert strings, which
                // leave out _id. With the plain INSERT, a duplicate product and URL fails in
                // execute once the unique index exists, and it is logged here.
                DatabaseUtils.bindObjectToProgram(insertStatement, 1, data.prod);
                DatabaseUtils.bindObjectToProgram(insertStatement, 2, data.url);
                DatabaseUtils.bindObjectToProgram(insertStatement, 3, data.title);
                DatabaseUtils.bindObjectToProgram(insertStatement, 4, data.body);
                DatabaseUtils.bindObjectToProgram(insertStatement, 5, data.date);
                DatabaseUtils.bindObjectToProgram(insertStatement, 6, data.name);
                insertStatement.execute();
                return true;
            }
            catch(Exception ex)
            {
                Log.e("TableNotes.importInsert",ex.getLocalizedMessage());
            }
        }
        return false;
    }

    public Cursor selectAllNotesCursor()
    {
        Cursor cursor = null;
        try
        {
            // getNotesList reads this column order by index: _id, PRODUCT_CODE, URL, TITLE, BODY,
            // DATE, NAME. The cursor is null after a query error.
            cursor =  DatabaseNotes.getDB().rawQuery("select _id, "+FIELD_PRODUCT_CODE+", "+FIELD_URL+", "+FIELD_TITLE+", "+FIELD_BODY+", "+FIELD_DATE+", "+FIELD_NAME+"  from " + TABLE_NAME + " WHERE "+FIELD_PRODUCT_CODE+"='"+ObmemexAndroid.currentProductCode+"'",null);
            return cursor;
        }
        catch (Exception selectException)
        {
            //Data is just not there
        }
        return cursor;
    }

    public ArrayList<Note> getNotesList()
    {
        ArrayList<Note> list = new ArrayList<Note>();
        // A null cursor makes moveToFirst throw, and try-with-resources skips closing a null
        // resource. Any error is caught, so the list holds the rows read so far, possibly none.
        try(Cursor cursor = selectAllNotesCursor())
        {
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                String prod = cursor.getString(1);
                String url = cursor.getString(2);
                String title = cursor.getString(3);
                String body = cursor.getString(4);
                String date = cursor.getString(5);
                String name = cursor.getString(6);

                // The _id column is not passed to the Note constructor.
                Note oNote = new Note(prod, url, title, body, date, name);
                list.add(oNote);

                cursor.moveToNext();
            }
        }
        catch (Exception ex) {
        }
        return list;
    }

    public void delete(Note data)
    {
        try
        {
            // Errors are ignored, so a missing row and a failed delete look the same to the
            // caller.
            DatabaseNotes.getDB().delete(TABLE_NAME,FIELD_URL+"=? AND "+FIELD_PRODUCT_CODE+"=?",new String[] {data.url, data.prod});
        }
        catch (Exception insertException)
        {
            //Not in the table
        }
    }

    @Override
    public String getImportInsertString()
    {
        return INSERT;
    }
}

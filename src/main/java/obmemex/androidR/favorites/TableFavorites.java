/*
 * Stores favorites in the FAVORITES SQLite table of the notes database and reads them back.
 * Inserts run through importInsert, which checks a Favorite and binds it to a prepared statement.
 * Reads are limited to rows whose PRODUCT_CODE equals ObmemexAndroid.currentProductCode, so that
 * value must be set before listing or looking up. Database errors inside the try blocks are caught
 * and reported as false, null or an empty list rather than thrown.
 */
package obmemex.androidR.favorites;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.ObmemexData;
import obmemex.androidR.ObmemexTable;
import obmemex.androidR.notes.DatabaseNotes;

public class TableFavorites extends ObmemexTable {

    private static final String INSERT ="insert into FAVORITES ( PRODUCT_CODE,URL,TITLE,DATE ) values ( ?,?,?,? )";
    private static final String INSERT_OR_REPLACE ="insert or replace into FAVORITES ( PRODUCT_CODE,URL,TITLE,DATE ) values ( ?,?,?,? )";
    private static final String FIELD_ID = "_id";
    private static final String FIELD_PRODUCT_CODE = "PRODUCT_CODE";
    private static final String FIELD_URL = "URL";
    private static final String FIELD_TITLE = "TITLE";
    private static final String FIELD_DATE = "DATE";
    private static final String TABLE_NAME  = "FAVORITES";

    /**
     * SQLite fills _id on insert; product code and URL are required, while title and date may be
     * null.
     */
    public static final String CREATE_TABLE="CREATE TABLE if not exists "+TABLE_NAME+" ( "+
            FIELD_ID+" INTEGER PRIMARY KEY autoincrement,"+
            FIELD_PRODUCT_CODE+" TEXT NOT NULL ,"+
            FIELD_URL+" TEXT NOT NULL ,"+
            FIELD_TITLE+" TEXT ,"+
            FIELD_DATE+" TEXT)";

    public TableFavorites(String name) {
        super(DatabaseNotes.getDB(),"TableFavorites", TABLE_NAME,FIELD_PRODUCT_CODE,null );
    }

    public TableFavorites() {
        super(DatabaseNotes.getDB(),"TableFavorites", TABLE_NAME,FIELD_PRODUCT_CODE,null );
    }

    public ObmemexData getBlankRecord() {
        return new Favorite();
    }



    /**
     * Compiles the replace variant for this one call and closes it afterwards; returns false if
     * compiling or inserting fails.
     */
    public boolean insertOrReplace(Favorite fav) {
        try (SQLiteStatement statement =  DatabaseNotes.getDB().compileStatement(INSERT_OR_REPLACE)) {
            return importInsert(statement,fav);
        }
        catch(Exception ex) {
            return false;
        }
    }

    /**
     * The plain insert, for callers that build their own statement before calling importInsert;
     * its column order matches the bind order there.
     */
    @Override
    public String getImportInsertString() {
        return INSERT;
    }

    @Override
    public boolean importInsert(SQLiteStatement insertStmt, ObmemexData d) {
        Favorite note = (Favorite) d;

        // A favorite with an empty product code or URL is rejected with false before anything is
        // bound or executed.
        if(note.prod.length()<=0 || note.url.length()<=0) {
            return false;
        }

        try {
            // Indexes 1 to 4 follow the column list PRODUCT_CODE, URL, TITLE, DATE, which is the
            // same in both insert strings.
            DatabaseUtils.bindObjectToProgram(insertStmt, 1, note.prod );
            DatabaseUtils.bindObjectToProgram(insertStmt, 2, note.url );
            DatabaseUtils.bindObjectToProgram(insertStmt, 3, note.title );
            DatabaseUtils.bindObjectToProgram(insertStmt, 4, note.date );
            insertStmt.execute();
        }
        catch(Exception ex) {
            Log.e("TableFavorites",ex.getLocalizedMessage());
            return false;
        }
        return true;
    }

    /**
     * Returns null if the query fails; rows are limited to ObmemexAndroid.currentProductCode.
     */
    private Cursor selectAllFavoritesCursor() {
        Cursor cursor = null;

        try {
            cursor = DatabaseNotes.getDB().rawQuery("select "
                    + FIELD_ID + ", "
                    + FIELD_PRODUCT_CODE + ", "
                    + FIELD_URL + ", "
                    + FIELD_TITLE + ", "
                    + FIELD_DATE
                    + "  from " + TABLE_NAME
                    + " WHERE "+FIELD_PRODUCT_CODE+"=?"
                    , new String[]{String.valueOf(ObmemexAndroid.currentProductCode)});
        } catch (Exception ex) {
            cursor = null;
        }
        return cursor;
    }


    public ArrayList<Favorite> getFavoritesList() {

        ArrayList<Favorite> favoritesList = new ArrayList<Favorite>();

        // If the query failed, the cursor is null and moveToFirst throws, which the catch turns
        // into an empty list; an error midway returns the favorites read so far.
        try (Cursor cursor = selectAllFavoritesCursor()) {
            //Start at the first favorite and loop through them
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Column indexes follow the select list: 0 is _id, then product code, URL, title
                // and date.
                String prod = cursor.getString(1);
                String url = cursor.getString(2);
                String title = cursor.getString(3);
                String date = cursor.getString(4);


                Favorite newFav = new Favorite(prod, url, title, date);
                favoritesList.add(newFav);
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            //Error while getting list of favorites
        }

        return favoritesList;
    }

    public void delete(Favorite wnote) {

        try {
            // Only positive ids are deleted, so a Favorite still at its initialized id of -1 is
            // skipped.
            if(wnote.id>0)  //Delete the favorite from the database
                DatabaseNotes.getDB().delete(TABLE_NAME, "_id=?", new String[]{Integer.valueOf(wnote.id).toString()}); //delete row

        } catch (Exception ex) {
            //Error deleting row
        }
    }

    public Favorite selectFavorite(String catName,String url) {
        Favorite emptyFav = new Favorite();
        Cursor cursor = null;

        if (url == null) {
            return null;
        }

        try {
            String query = "select "
                    + FIELD_ID + ", "
                    + FIELD_PRODUCT_CODE + ", "
                    + FIELD_URL + ", "
                    + FIELD_TITLE + ", "
                    + FIELD_DATE
                    + " from " + TABLE_NAME
                    + " WHERE "+FIELD_URL+" like ?"
                    + " AND "+FIELD_PRODUCT_CODE+"=? limit 1";

            // The leading % makes LIKE match stored URLs that end with the given url; for example,
            // "card/7" matches "view/card/7". Any % or _ inside url also acts as a wildcard, and
            // limit 1 keeps only the first match.
            cursor = DatabaseNotes.getDB().rawQuery(query,
                    new String[]{"%" + url, String.valueOf(ObmemexAndroid.currentProductCode)});

            cursor.moveToFirst();
            // Returns null both when no row matches and when the query fails; the finally block
            // closes the cursor in either case.
            if (!cursor.isAfterLast()) {
                emptyFav.id = cursor.getInt(0);
                emptyFav.prod = cursor.getString(1);
                emptyFav.url = cursor.getString(2);
                emptyFav.title = cursor.getString(3);
                emptyFav.date = cursor.getString(4);
                return emptyFav;
            }
        }
        catch (Exception ex) {
            return null;
        }
        finally {
            if(cursor!=null) cursor.close();
        }
        return null;
    }
}

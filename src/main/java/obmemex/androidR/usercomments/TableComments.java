/*
 * Reads and writes user comment rows in the notes database returned by DatabaseNotes.getDB(). All
 * writes go through importInsert: ObmemexTable imports use the INSERT string, and insertOrReplace
 * compiles INSERT_OR_REPLACE. getCommentsList loads every row and puts its _id in int_id, and
 * delete removes the row with that id, so a comment must come from getCommentsList before it can
 * be deleted. Failures are caught and become false, an empty or partial list, or no change.
 */
package obmemex.androidR.usercomments;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

import obmemex.androidR.ObmemexData;
import obmemex.androidR.ObmemexTable;
import obmemex.androidR.notes.DatabaseNotes;

/**
 * User comments live in USER_COMMENTS in the notes database. PRODUCT_CODE is handed to ObmemexTable
 * as its key field.
 */
public class TableComments extends ObmemexTable
{
	private static final String TABLE_NAME = "USER_COMMENTS";

	private static final String FIELD_ID = "_id";
	private static final String FIELD_APPLICATION_TYPE = "APPLICATION_TYPE";
	private static final String FIELD_ITEM_IDS = "ITEM_IDS";
	private static final String FIELD_ITEM_NAMES = "ITEM_NAMES";
	private static final String FIELD_USER_COMMENT = "USER_COMMENT";
	private static final String FIELD_PRODUCT_CODE = "PRODUCT_CODE";

	public static final String CREATE_TABLE = "CREATE TABLE if not exists "
			+ TABLE_NAME
			+ " ( _id INTEGER PRIMARY KEY autoincrement," +
			FIELD_APPLICATION_TYPE + " TEXT NOT NULL DEFAULT '',"+
			FIELD_ITEM_IDS + " TEXT NOT NULL DEFAULT '',"+
			FIELD_ITEM_NAMES + " TEXT NOT NULL," +
			FIELD_USER_COMMENT + " TEXT NOT NULL," +
			FIELD_PRODUCT_CODE + " TEXT NOT NULL)";
	
	private static final String INSERT = "insert into " + TABLE_NAME +
			" ( " + FIELD_APPLICATION_TYPE +
			"," + FIELD_ITEM_IDS +
			"," + FIELD_ITEM_NAMES +
			"," + FIELD_USER_COMMENT +
			"," + FIELD_PRODUCT_CODE +
			" ) values ( ?,?,?,?,? )";

	/**
	 * Neither insert lists _id, so each run gets a new autoincrement id. Because _id is the only
	 * unique column, the replace clause has no key to match, and both strings add a row.
	 */
	private static final String INSERT_OR_REPLACE = "insert or replace into " + TABLE_NAME +
			" ( " + FIELD_APPLICATION_TYPE +
			"," + FIELD_ITEM_IDS +
			"," + FIELD_ITEM_NAMES +
			"," + FIELD_USER_COMMENT +
			"," + FIELD_PRODUCT_CODE +
			" ) values ( ?,?,?,?,? )";
	
	/**
	 * Uses the same table and key field as the other constructor; only the label passed second
	 * differs, and project is not read.
	 */
	public TableComments(String project)
	{
		super(DatabaseNotes.getDB(), "TableIndex", TABLE_NAME, FIELD_PRODUCT_CODE, null);
	}

	public TableComments()
	{
		super(DatabaseNotes.getDB(), "TableComments", TABLE_NAME, FIELD_PRODUCT_CODE, null);
	}
	
	@Override
	public ObmemexData getBlankRecord()
	{
		return new UserComment();
	}

	public boolean insertOrReplace(UserComment c)
	{
		// The statement is closed when the block is left; a compile failure or a null field in c
		// ends up in the catch and returns false.
		try (SQLiteStatement statement = DatabaseNotes.getDB().compileStatement(INSERT_OR_REPLACE))
		{
			return importInsert(statement, c);
		}
		catch(Exception e)
		{
		}
		return false;
	}

	@Override
	public String getImportInsertString()
	{
		return INSERT;
	}
	
	@Override
	public boolean importInsert(SQLiteStatement ins, ObmemexData dat)
   {
		UserComment c = (UserComment) dat;
		// A record without a tool, comment or product is skipped without writing; item ids and
		// names may be empty (e.g. "General"). A null field throws here, outside the try.
		if (c.app.length() > 0 && c.comment.length() > 0 && c.prod.length() > 0) {
			try {
				// Bind positions are 1-based and follow the column order of both insert strings,
				// so reordering either column list means reordering these binds.
				DatabaseUtils.bindObjectToProgram(ins, 1, c.app);
				DatabaseUtils.bindObjectToProgram(ins, 2, c.ids);
				DatabaseUtils.bindObjectToProgram(ins, 3, c.names);
				DatabaseUtils.bindObjectToProgram(ins, 4, c.comment);
				DatabaseUtils.bindObjectToProgram(ins, 5, c.prod);
				ins.execute();
				return true;
			} catch (Exception e) {
				Log.e("TableComments", e.getLocalizedMessage());
			}
		}
		return false;
	}

	public ArrayList<UserComment> getCommentsList()
	{
		ArrayList<UserComment> comments = new ArrayList<>();
		try (Cursor cursor = selectAllCommentsCursor())
		{
			// On an empty table, moveToFirst leaves the cursor after the last row, so the loop is
			// skipped and an empty list is returned. A null cursor or a failed read ends in the
			// catch, which returns the rows read so far.
			cursor.moveToFirst();
			while( !cursor.isAfterLast())
			{
				// Indexes follow the select order, with index 0 being _id, which delete matches on.
				String app = cursor.getString(1);
				String ids = cursor.getString(2);
				String names = cursor.getString(3);
				String comment = cursor.getString(4);
				String prod = cursor.getString(5);
				UserComment uc = new UserComment(app, ids, names, comment, prod);
				uc.int_id = cursor.getInt(0);
				comments.add(uc);
				cursor.moveToNext();
			}
		}
		catch(Exception e)
		{}

		return comments;
	}

	public void delete(UserComment c)
	{
		try
		{
			SQLiteDatabase db = DatabaseNotes.getDB();
			// A comment built by the no-argument UserComment constructor has int_id -1 and matches
			// no row.
			db.delete(TABLE_NAME, FIELD_ID+"=?", new String[]{Integer.valueOf(c.int_id).toString()});
		}
		catch(Exception e)
		{}
	}

	private Cursor selectAllCommentsCursor()
	{
		// Stays null when the query throws; getCommentsList then fails on the null cursor and
		// returns an empty list.
		Cursor cursor = null;
		try
		{
			SQLiteDatabase db = DatabaseNotes.getDB();

			return db.rawQuery("select " + FIELD_ID + ", " + 
									FIELD_APPLICATION_TYPE	+ ", " +
									FIELD_ITEM_IDS + ", " +
									FIELD_ITEM_NAMES + ", " +
									FIELD_USER_COMMENT + ", " +
									FIELD_PRODUCT_CODE +
									" from " + TABLE_NAME, null);
		}
		catch(Exception e)
		{}
		
		return cursor;
	}
}

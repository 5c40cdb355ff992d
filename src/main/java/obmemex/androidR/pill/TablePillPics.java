/*
 * Wraps the PillPicsUrl table, which pairs an auto-increment uid with a URL. selectPillPic looks
 * up the first row whose URL ends with a given NDC inside a transaction and returns it as a
 * DataPillPic. The import hooks supply an insert statement, but importInsert returns false without
 * writing.
 */
package obmemex.androidR.pill;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import obmemex.androidR.DatabaseTools;
import obmemex.androidR.ObmemexData;
import obmemex.androidR.ObmemexTable;

public class TablePillPics extends ObmemexTable{
	 public static final String CREATE_TABLE =
		        "CREATE TABLE if not exists PillPicsUrl ( "
		        + "uid INTEGER PRIMARY KEY autoincrement,"
		        + "URL TEXT NOT NULL "
		        + ")";
	
		private static final String TABLE_NAME     = "PillPicsUrl";

		private static final String FIELD_ID      = "uid";
		private static final String FIELD_URL = "URL";


		private static final String INSERT =
				"insert into  " + TABLE_NAME + " ( "
				+ FIELD_URL + " "
				+ ") "
				+ "values ( ? )";

	
		public TablePillPics ()
		{
			super(DatabaseTools.getDB(), "TablePillPics", TABLE_NAME, null, null);
		}

		@Override
		public ObmemexData getBlankRecord(){
			return new DataPillPic();
		}
		
		/**
		 * LIKE "%" + NDC matches URLs that end with the NDC. Only the first row is read; on no
		 * match or an exception the blank DataPillPic comes back unchanged, and the transaction
		 * ends in finally, marked successful only if the read completed.
		 */
		public DataPillPic selectPillPic(String NDC) {

			DataPillPic result = new DataPillPic();
			SQLiteDatabase database = DatabaseTools.getDB();
			Cursor cursor = null;
			

			try {
				database.beginTransaction();
				cursor = database.query(TABLE_NAME, new String[] {
						FIELD_ID, FIELD_URL},
						FIELD_URL +  " LIKE ?",
						new String[] {"%" + NDC},
						null,
						null,
						null);
				
				cursor.moveToFirst();
				if (!cursor.isAfterLast())
				{
					result.uid = cursor.getInt(0);
					result.strUrl = cursor.getString(1);
				
				}
				
				database.setTransactionSuccessful();
			} 
			catch(Exception e)
			{

			}
			finally
			{
				if (cursor != null)
					cursor.close();
				
				database.endTransaction();
		
			}
			return result;
		}
		

			@Override
		public
		String getImportInsertString(){
			return INSERT;
		}


		@Override
		public
		boolean importInsert(SQLiteStatement statement, ObmemexData data){
			return false;
		}

}

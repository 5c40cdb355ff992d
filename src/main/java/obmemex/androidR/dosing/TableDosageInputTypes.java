/*
 * Stores and looks up rows of the two-column DOSAGE_INPUT_TYPES table, which pairs an integer id
 * with a name. importInsert fills a statement compiled from INSERT, and selectNote reads one row
 * back by id.
 */
package obmemex.androidR.dosing;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import obmemex.androidR.DatabaseTools;
import obmemex.androidR.ObmemexData;
import obmemex.androidR.ObmemexTable;

public class TableDosageInputTypes extends ObmemexTable {
	
	private static final String TABLE_NAME = "DOSAGE_INPUT_TYPES";
	
	private static final String FIELD_INPUT_ID="INPUT_ID";
	private static final String FIELD_NAME= "NAME";

	private static final String INSERT = "insert into "+TABLE_NAME+" ( "
			+FIELD_INPUT_ID+","
			+FIELD_NAME+" ) values "
			+"( ?,? )";
	
	/**
	 * Both columns are NOT NULL, so binding a null name makes execute throw; importInsert then
	 * logs the error and returns false.
	 */
	public static final String CREATE_TABLE= "CREATE TABLE if not exists "+TABLE_NAME+" ( "
										   + FIELD_INPUT_ID+" INTEGER NOT NULL,"
										   + FIELD_NAME+" TEXT NOT NULL"
										   +" )";
	
	public TableDosageInputTypes(){
		super(DatabaseTools.getDB(), "TableDosageInputTypes", TABLE_NAME, null, null);
	}
	
	@Override
	public boolean importInsert(SQLiteStatement statement, ObmemexData data){
		DataDosageInputTypes dinput = (DataDosageInputTypes)data;
		try{
			if(dinput.inputId>0){ // only records with a positive id are imported
				// Bind indexes start at 1 and follow the INSERT column order: INPUT_ID at 1, NAME
				// at 2.
				DatabaseUtils.bindObjectToProgram(statement, 1, dinput.inputId);
				DatabaseUtils.bindObjectToProgram(statement, 2, dinput.name);
				statement.execute();
				return true;
			}
		} catch(Exception e){
			Log.e("TableDosageInputTypes", e.getLocalizedMessage());
		}
		return false;
	}
	
	@Override
	public String getImportInsertString(){
		return INSERT;
	}
	
	@Override
	public ObmemexData getBlankRecord(){
		return new DataDosageInputTypes();
	}

	// Select a single input type record
	public DataDosageInputTypes selectNote(String _id){
		
		String query;
		Cursor cursor = null;
		try{
			query="select "
					+FIELD_INPUT_ID+", "
					+FIELD_NAME
			+" from "+TABLE_NAME
			+" WHERE "+FIELD_INPUT_ID+" =?"
			+" limit 1";
			// The id arrives as text but is compared against an INTEGER column; SQLite applies
			// numeric affinity to the bound text, so "3" matches a stored 3.
			cursor = DatabaseTools.getDB().rawQuery(query, new String[]{_id});
			cursor.moveToFirst();
			if(!cursor.isAfterLast()){
				DataDosageInputTypes testNote = new DataDosageInputTypes();
				int i=0;
				// Column 0 is INPUT_ID and column 1 is NAME, the order of the select list.
				testNote.inputId = cursor.getInt(i++);
				testNote.name = cursor.getString(i++);
				return testNote;
			} else {
				return null;
			}
		} catch (Exception e){
			Log.e("TableDosageInputTypes", "selectNote failed", e);
		} finally {
			if(cursor!=null)
				cursor.close();
		}
		// Reached only when the query or a read threw. The exception is logged, and the caller
		// sees the same null as for no match.
		return null;
	}
}

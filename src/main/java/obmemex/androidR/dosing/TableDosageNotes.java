/*
 * Stores and reads dosage notes in the DOSAGE_NOTES table, where each row is keyed by drug id and
 * reader code and carries a year range and sixteen text line columns. INSERT, the binds in
 * importInsert and the select list all put POS eighth, right after YEAR_UL and before LINE1, so
 * all three must change together when columns change. importInsert expects a statement compiled
 * from the string returned by getImportInsertString. select narrows the drug and reader lookup to
 * a year range only when a year is given.
 */
package obmemex.androidR.dosing;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import obmemex.androidR.DatabaseTools;
import obmemex.androidR.ObmemexData;
import obmemex.androidR.ObmemexTable;

public class TableDosageNotes extends ObmemexTable {
	
	private static final String TABLE_NAME = "DOSAGE_NOTES";
	
	/**
	 * Column names shared by CREATE_TABLE, INSERT and select; all three use a POS-before-lines
	 * order, unlike TableDosageFormula, where POS comes last.
	 */
	private static final String FIELD_DRUG_ID="DRUG_ID";
	private static final String FIELD_READER_CODE="READER_CODE";
	private static final String FIELD_DRUG_NAME="DRUG_NAME";
	private static final String FIELD_COMMENT="COMMENT";
	private static final String FIELD_INPUT_TYPE="INPUT_TYPE";
	private static final String FIELD_YEAR_LL= "YEAR_LL";
	private static final String FIELD_YEAR_UL = "YEAR_UL";
	private static final String FIELD_LINE1= "LINE1";
	private static final String FIELD_LINE2= "LINE2";
	private static final String FIELD_LINE3= "LINE3";
	private static final String FIELD_LINE4= "LINE4";
	private static final String FIELD_LINE5= "LINE5";
	private static final String FIELD_LINE6= "LINE6";
	private static final String FIELD_LINE7= "LINE7";
	private static final String FIELD_LINE8= "LINE8";
	private static final String FIELD_LINE9= "LINE9";
	private static final String FIELD_LINE10= "LINE10";
	private static final String FIELD_LINE11= "LINE11";
	private static final String FIELD_LINE12= "LINE12";
	private static final String FIELD_LINE13= "LINE13";
	private static final String FIELD_LINE14= "LINE14";
	private static final String FIELD_LINE15= "LINE15";
	private static final String FIELD_LINE16= "LINE16";
	private static final String FIELD_POS= "POS";

	/**
	 * Names 24 columns and 24 placeholders; each column's placeholder position is the index
	 * importInsert binds it at, for example YEAR_UL at 7, POS at 8 and LINE16 at 24.
	 */
	private static final String INSERT = "insert into "+TABLE_NAME+" ( "
			+FIELD_DRUG_ID+" ,"
			+FIELD_READER_CODE+" ,"
			+FIELD_DRUG_NAME+" ,"
			+FIELD_COMMENT+" ,"
			+FIELD_INPUT_TYPE+" ,"
			+FIELD_YEAR_LL+" ,"
			+FIELD_YEAR_UL+" ,"
			+FIELD_POS+" ,"
			+FIELD_LINE1+" ,"
			+FIELD_LINE2+" ,"
			+FIELD_LINE3+" ,"
			+FIELD_LINE4+" ,"
			+FIELD_LINE5+" ,"
			+FIELD_LINE6+" ,"
			+FIELD_LINE7+" ,"
			+FIELD_LINE8+" ,"
			+FIELD_LINE9+" ,"
			+FIELD_LINE10+" ,"
			+FIELD_LINE11+" ,"
			+FIELD_LINE12+" ,"
			+FIELD_LINE13+" ,"
			+FIELD_LINE14+" ,"
			+FIELD_LINE15+" ,"
			+FIELD_LINE16+" )"
			+" values ( "
			+"?,"
			+"?,"
			+"?,"
			+"?,"
			+"?,"
			+"?,"
			+"?,"
			+"?,"
			+"?,"
			+"?,"
			+"?,"
			+"?,"
			+"?,"
			+"?,"
			+"?,"
			+"?,"
			+"?,"
			+"?,"
			+"?,"
			+"?,"
			+"?,"
			+"?,"
			+"?,"
			+"?"
			+" )";
	
	/**
	 * "if not exists" leaves an existing table as it is, and the DECIMAL(10,5) year bounds get
	 * numeric affinity rather than fixed precision.
	 */
	public static final String CREATE_TABLE= "CREATE TABLE if not exists "+TABLE_NAME+" ( "
										   + FIELD_DRUG_ID+" TEXT,"
										   + FIELD_READER_CODE+" TEXT,"
										   + FIELD_DRUG_NAME+" TEXT,"
										   + FIELD_COMMENT+" TEXT,"
										   + FIELD_INPUT_TYPE+" INTEGER,"
										   + FIELD_YEAR_LL+" DECIMAL(10,5),"
										   + FIELD_YEAR_UL+" DECIMAL(10,5),"
										   + FIELD_POS+" INTEGER,"
										   + FIELD_LINE1+" TEXT,"
										   + FIELD_LINE2+" TEXT,"
										   + FIELD_LINE3+" TEXT,"
										   + FIELD_LINE4+" TEXT,"
										   + FIELD_LINE5+" TEXT,"
										   + FIELD_LINE6+" TEXT,"
										   + FIELD_LINE7+" TEXT,"
										   + FIELD_LINE8+" TEXT,"
										   + FIELD_LINE9+" TEXT,"
										   + FIELD_LINE10+" TEXT,"
										   + FIELD_LINE11+" TEXT,"
										   + FIELD_LINE12+" TEXT,"
										   + FIELD_LINE13+" TEXT,"
										   + FIELD_LINE14+" TEXT,"
										   + FIELD_LINE15+" TEXT,"
										   +FIELD_LINE16+" TEXT"
										   +")";
	
	public TableDosageNotes(){
		// Passes null for the last ObmemexTable argument, where TableDosageFormula passes its POS
		// column name.
		super(DatabaseTools.getDB(), "TableDosageNotes", TABLE_NAME, null, null);
	}
	
	@Override
	public boolean importInsert(SQLiteStatement statement, ObmemexData data){
		// The cast sits outside the try, so a record of another type throws ClassCastException to
		// the caller instead of returning false.
		DataDosageNotes dnote = (DataDosageNotes)data;
		try{
			// Only notes with a positive POS are written; any other value returns false without
			// touching the statement.
			if(dnote.pos>0){
				int i=1;
				DatabaseUtils.bindObjectToProgram(statement, i++, dnote.drugID);
				DatabaseUtils.bindObjectToProgram(statement, i++, dnote.readerCode);
				DatabaseUtils.bindObjectToProgram(statement, i++, dnote.drugName);
				DatabaseUtils.bindObjectToProgram(statement, i++, dnote.comment);
				DatabaseUtils.bindObjectToProgram(statement, i++, dnote.inputType);
				DatabaseUtils.bindObjectToProgram(statement, i++, dnote.yearLL);
				DatabaseUtils.bindObjectToProgram(statement, i++, dnote.yearUL);
				// POS is bound eighth, before the lines, to match its place in INSERT; moving this
				// line without moving the column would shift every line into the wrong column.
				DatabaseUtils.bindObjectToProgram(statement, i++, dnote.pos);
				DatabaseUtils.bindObjectToProgram(statement, i++, dnote.line1);
				DatabaseUtils.bindObjectToProgram(statement, i++, dnote.line2);
				DatabaseUtils.bindObjectToProgram(statement, i++, dnote.line3);
				DatabaseUtils.bindObjectToProgram(statement, i++, dnote.line4);
				DatabaseUtils.bindObjectToProgram(statement, i++, dnote.line5);
				DatabaseUtils.bindObjectToProgram(statement, i++, dnote.line6);
				DatabaseUtils.bindObjectToProgram(statement, i++, dnote.line7);
				DatabaseUtils.bindObjectToProgram(statement, i++, dnote.line8);
				DatabaseUtils.bindObjectToProgram(statement, i++, dnote.line9);
				DatabaseUtils.bindObjectToProgram(statement, i++, dnote.line10);
				DatabaseUtils.bindObjectToProgram(statement, i++, dnote.line11);
				DatabaseUtils.bindObjectToProgram(statement, i++, dnote.line12);
				DatabaseUtils.bindObjectToProgram(statement, i++, dnote.line13);
				DatabaseUtils.bindObjectToProgram(statement, i++, dnote.line14);
				DatabaseUtils.bindObjectToProgram(statement, i++, dnote.line15);
				DatabaseUtils.bindObjectToProgram(statement, i++, dnote.line16);
				statement.execute();
				return true;
			}
		} catch(Exception e){
			Log.e("TableDosageNotes", e.getLocalizedMessage());
		}
		// Returned for a skipped note and for a failed bind or insert alike.
		return false;
	}
	
	@Override
	public String getImportInsertString(){
		return INSERT;
	}
	
	@Override
	public ObmemexData getBlankRecord(){
		return new DataDosageNotes();
	}

	// Select a single DosageNote record
	public DataDosageNotes select(String _drugID, String _readerID, String _year){
		
		// Returns the first note matching drug id and reader code and, when _year is not null,
		// whose YEAR_LL to YEAR_UL range contains that year; returns null when nothing matches.
		String query;
		String[] args;
		Cursor cursor = null;
		try{
			query="select "
					+FIELD_DRUG_ID+" ,"
					+FIELD_READER_CODE+" ,"
					+FIELD_DRUG_NAME+" ,"
					+FIELD_COMMENT+" ,"
					+FIELD_INPUT_TYPE+" ,"
					+FIELD_YEAR_LL+" ,"
					+FIELD_YEAR_UL+" ,"
					+FIELD_POS+" ,"
					+FIELD_LINE1+" ,"
					+FIELD_LINE2+" ,"
					+FIELD_LINE3+" ,"
					+FIELD_LINE4+" ,"
					+FIELD_LINE5+" ,"
					+FIELD_LINE6+" ,"
					+FIELD_LINE7+" ,"
					+FIELD_LINE8+" ,"
					+FIELD_LINE9+" ,"
					+FIELD_LINE10+" ,"
					+FIELD_LINE11+" ,"
					+FIELD_LINE12+" ,"
					+FIELD_LINE13+" ,"
					+FIELD_LINE14+" ,"
					+FIELD_LINE15+" ,"
					+FIELD_LINE16
					+" from "+TABLE_NAME
					+" WHERE "+FIELD_DRUG_ID+" =?"
					+" and "+FIELD_READER_CODE+"=?";
			// With no year, the range columns are ignored and only the two keys are bound.
			if(_year==null){
				query+=" limit 1";
				args=new String[]{_drugID, _readerID};
			} else {
				// The year is bound twice, once for each ? mark. For example, _year "7" matches a
				// row with YEAR_LL 5 and YEAR_UL 10, since 5 <= 7 and 10 >= 7; both bounds are
				// inclusive, so a year of 10 also matches. Because the columns have numeric
				// affinity, SQLite compares the bound text as a number.
				query+= " and "+FIELD_YEAR_LL+"<=? and "+FIELD_YEAR_UL+">=? limit 1";
				args=new String[]{_drugID, _readerID, _year, _year};
			}
			// With limit 1 and no ORDER BY, the query does not define which row comes back when
			// several rows match.
			cursor = DatabaseTools.getDB().rawQuery(query, args);
			// An empty result leaves the cursor past the end, and the isAfterLast check turns that
			// into a null return.
			cursor.moveToFirst();
			if(!cursor.isAfterLast()){
				DataDosageNotes testNote = new DataDosageNotes();
				// Reads follow the select list from column 0: YEAR_LL at 5, YEAR_UL at 6, POS at
				// 7, and LINE1 at 8 through LINE16 at 23.
				int i=0;
				testNote.drugID = cursor.getString(i++);
				testNote.readerCode	= cursor.getString(i++);
				testNote.drugName = cursor.getString(i++);
				testNote.comment = cursor.getString(i++);
				testNote.inputType = cursor.getInt(i++);
				testNote.yearLL = cursor.getDouble(i++);
				testNote.yearUL	= cursor.getDouble(i++);
				testNote.pos = cursor.getInt(i++);
				testNote.line1 = cursor.getString(i++);
				testNote.line2 = cursor.getString(i++);
				testNote.line3 = cursor.getString(i++);
				testNote.line4 = cursor.getString(i++);
				testNote.line5 = cursor.getString(i++);
				testNote.line6 = cursor.getString(i++);
				testNote.line7 = cursor.getString(i++);
				testNote.line8 = cursor.getString(i++);
				testNote.line9 = cursor.getString(i++);
				testNote.line10= cursor.getString(i++);
				testNote.line11= cursor.getString(i++);
				testNote.line12= cursor.getString(i++);
				testNote.line13= cursor.getString(i++);
				testNote.line14= cursor.getString(i++);
				testNote.line15= cursor.getString(i++);
				testNote.line16= cursor.getString(i++);
				return testNote;
			} else {
				return null;
			}
		} catch (Exception e){
			Log.e("TableDosageNotes", "Error reading dosage note", e);
		} finally {
			// Closes the cursor on every path, including after a logged exception.
			if(cursor!=null)
				cursor.close();
		}
		// Reached only after an exception has been logged, so the caller gets the same null as for
		// no match.
		return null;
	}
}

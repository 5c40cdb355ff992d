/*
 * Stores and reads dosage formula rows in the DOSAGE_FORMULA SQLite table, moving values between
 * its 24 columns and the fields of a DataDosageFormula record. CREATE_TABLE defines the columns,
 * and INSERT lists the same columns with one placeholder each. importInsert binds a record's
 * fields in exactly that order, so the statement passed to it must be compiled from the string
 * returned by getImportInsertString. select runs its own query keyed on drug id and reader code
 * and reads the columns back by position. Adding or moving a column therefore means changing
 * CREATE_TABLE, INSERT, the binds and the reads together.
 */
package obmemex.androidR.dosing;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import obmemex.androidR.DatabaseTools;
import obmemex.androidR.ObmemexData;
import obmemex.androidR.ObmemexTable;

public class TableDosageFormula extends ObmemexTable {
	
	private static final String TABLE_NAME = "DOSAGE_FORMULA";
	
	/**
	 * Column names shared by CREATE_TABLE, INSERT and the select query, so each name is spelled
	 * once and all three statements stay in step.
	 */
	private static final String FIELD_DRUG_ID="DRUG_ID";
	private static final String FIELD_READER_CODE	= "READER_CODE";
	private static final String FIELD_DRUG_NAME		= "DRUG_NAME";
	private static final String FIELD_COMMENT		= "COMMENT";
	private static final String FIELD_INPUT_TYPE	= "INPUT_TYPE";
	private static final String FIELD_RANGE_LL		= "RANGE_LL";
	private static final String FIELD_RANGE_UL		= "RANGE_UL";
	private static final String FIELD_RESULT_DOSE_L	= "RESULT_DOSE_L";
	private static final String FIELD_RESULT_DOSE_U	= "RESULT_DOSE_U";
	private static final String FIELD_RESULT_UNITS	= "RESULT_UNITS";
	private static final String FIELD_DOSE_OVERRIDE	= "DOSE_OVERRIDE";
	private static final String FIELD_DOSE_LL		= "DOSE_LL";
	private static final String FIELD_DOSE_UL		= "DOSE_UL";
	private static final String FIELD_CONC_COUNT	= "CONC_COUNT";
	private static final String FIELD_COMBO_CONC	= "COMBO_CONC";
	private static final String FIELD_CONC_DETAILS	= "CONC_DETAILS";
	private static final String FIELD_LABLE			= "LABLE";
	private static final String FIELD_USAGE_NOTES	= "USAGE_NOTES";
	private static final String FIELD_LINK_FORM		= "LINK_FORM";
	private static final String FIELD_DRUG_CARD		= "DRUG_CARD";
	private static final String FIELD_TRADE_NAMES_US= "TRADE_NAMES_US";
	private static final String FIELD_TRADE_NAMES_CAN = "TRADE_NAMES_CAN";
	private static final String FIELD_PRESCRIPTION	= "PRESCRIPTION";
	private static final String FIELD_POS			= "POS";

	/**
	 * Parameterised insert naming 24 columns followed by 24 placeholders; the column order here is
	 * the order importInsert binds in, with POS as the 24th and last placeholder.
	 */
	private static final String INSERT = "insert into "+TABLE_NAME+" ( "
			+FIELD_DRUG_ID+" ,"
			+FIELD_READER_CODE+" ,"
			+FIELD_DRUG_NAME+" ,"
			+FIELD_COMMENT+" ,"
			+FIELD_INPUT_TYPE+" ,"
			+FIELD_RANGE_LL+" ,"
			+FIELD_RANGE_UL+" ,"
			+FIELD_RESULT_DOSE_L+" ,"
			+FIELD_RESULT_DOSE_U+" ,"
			+FIELD_RESULT_UNITS+" ,"
			+FIELD_DOSE_OVERRIDE+" ,"
			+FIELD_DOSE_LL+" ,"
			+FIELD_DOSE_UL+" ,"
			+FIELD_CONC_COUNT+" ,"
			+FIELD_COMBO_CONC+" ,"
			+FIELD_CONC_DETAILS+" ,"
			+FIELD_LABLE+" ,"
			+FIELD_USAGE_NOTES+" ,"
			+FIELD_LINK_FORM+" ,"
			+FIELD_DRUG_CARD+" ,"
			+FIELD_TRADE_NAMES_US+" ,"
			+FIELD_TRADE_NAMES_CAN+" ,"
			+FIELD_PRESCRIPTION+" ,"
			+FIELD_POS+" )"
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
	 * Because of "if not exists", running this against a database that already has the table
	 * leaves the existing columns unchanged. SQLite does not enforce the DECIMAL(10,5) precision;
	 * the declared type only gives those columns numeric affinity.
	 */
	public static final String CREATE_TABLE= "CREATE TABLE if not exists "+TABLE_NAME+" ( "
										   + FIELD_DRUG_ID+" TEXT,"
										   + FIELD_READER_CODE+" TEXT,"
										   + FIELD_DRUG_NAME+" TEXT,"
										   + FIELD_COMMENT+" TEXT,"
										   + FIELD_INPUT_TYPE+" INTEGER,"
										   + FIELD_RANGE_LL+" DECIMAL(10,5),"
										   + FIELD_RANGE_UL+" DECIMAL(10,5),"
										   + FIELD_RESULT_DOSE_L+" DECIMAL(10,5),"
										   + FIELD_RESULT_DOSE_U+" DECIMAL(10,5),"
										   + FIELD_RESULT_UNITS+" TEXT,"
										   + FIELD_DOSE_OVERRIDE+" TEXT,"
										   + FIELD_DOSE_LL+" DECIMAL(10,5),"
										   + FIELD_DOSE_UL+" DECIMAL(10,5),"
										   + FIELD_CONC_COUNT+" INTEGER,"
										   + FIELD_COMBO_CONC+" TEXT,"
										   + FIELD_CONC_DETAILS+" TEXT,"
										   + FIELD_LABLE+" TEXT,"
										   + FIELD_USAGE_NOTES+" TEXT,"
										   + FIELD_LINK_FORM+" TEXT,"
										   + FIELD_DRUG_CARD+" TEXT,"
										   + FIELD_TRADE_NAMES_US+" TEXT,"
										   + FIELD_TRADE_NAMES_CAN+" TEXT,"
										   + FIELD_PRESCRIPTION+" INTEGER,"
										   + FIELD_POS+" INTEGER"
										   + ")";
	
	public TableDosageFormula(){
		// Hands the shared database from DatabaseTools, a log tag, the table name, null and the
		// POS column name to ObmemexTable.
		super(DatabaseTools.getDB(), "TableDosageFormula", TABLE_NAME, null, FIELD_POS);		
	}	
	
	@Override
	public boolean importInsert(SQLiteStatement statement, ObmemexData data){
		// The cast sits outside the try, so a record of any other ObmemexData type throws
		// ClassCastException to the caller instead of returning false.
		DataDosageFormula dform = (DataDosageFormula)data;
		try{
			if(dform.pos>0){   // only records with a position are imported
				// SQLite bind indexes start at 1, so i begins at 1; after the 24 binds below, pos
				// has been bound at index 24, matching the last column in INSERT.
				int i=1;
				// bindObjectToProgram chooses the bind call from each value's runtime type, so a
				// null field is stored as SQL NULL and numeric fields as integers or reals
				// according to their Java type.
				DatabaseUtils.bindObjectToProgram(statement, i++, dform.drugID);
				DatabaseUtils.bindObjectToProgram(statement, i++, dform.readerCode);
				DatabaseUtils.bindObjectToProgram(statement, i++, dform.drugName);
				DatabaseUtils.bindObjectToProgram(statement, i++, dform.comment);
				DatabaseUtils.bindObjectToProgram(statement, i++, dform.inputType);
				DatabaseUtils.bindObjectToProgram(statement, i++, dform.rangeLL);
				DatabaseUtils.bindObjectToProgram(statement, i++, dform.rangeUL);
				DatabaseUtils.bindObjectToProgram(statement, i++, dform.resultDoseL);
				DatabaseUtils.bindObjectToProgram(statement, i++, dform.resultDoseU);
				DatabaseUtils.bindObjectToProgram(statement, i++, dform.resultUnits);
				DatabaseUtils.bindObjectToProgram(statement, i++, dform.doseOverride);
				DatabaseUtils.bindObjectToProgram(statement, i++, dform.doseLL);
				DatabaseUtils.bindObjectToProgram(statement, i++, dform.doseUL);
				DatabaseUtils.bindObjectToProgram(statement, i++, dform.concCount);
				DatabaseUtils.bindObjectToProgram(statement, i++, dform.comboConc);
				DatabaseUtils.bindObjectToProgram(statement, i++, dform.concDetails);
				DatabaseUtils.bindObjectToProgram(statement, i++, dform.label);
				DatabaseUtils.bindObjectToProgram(statement, i++, dform.usageNotes);
				DatabaseUtils.bindObjectToProgram(statement, i++, dform.linkForm);
				DatabaseUtils.bindObjectToProgram(statement, i++, dform.drugCard);
				DatabaseUtils.bindObjectToProgram(statement, i++, dform.tradeNamesUS);
				DatabaseUtils.bindObjectToProgram(statement, i++, dform.tradeNamesCan);
				DatabaseUtils.bindObjectToProgram(statement, i++, dform.prescription);
				DatabaseUtils.bindObjectToProgram(statement, i++, dform.pos);
				// The statement runs only after all 24 values are bound; an exception in any bind
				// skips execution and lands in the catch.
				statement.execute();
				return true;
			}
		} catch(Exception e){
			Log.e("TableDosageFormula", e.getLocalizedMessage());
		}
		// Reached both when pos is 0 or negative and when binding or execution threw, so a false
		// result does not tell the caller which of these happened.
		return false;
	}
	
	@Override
	public String getImportInsertString(){
		return INSERT;
	}
	
	@Override
	public ObmemexData getBlankRecord(){
		return new DataDosageFormula();
	}
	
	/**
	 * Returns the first row whose DRUG_ID and READER_CODE equal the two arguments, or null when
	 * there is none.
	 */
	public DataDosageFormula select(String _drugID, String _readerID){
		String query;
		Cursor cursor = null;
		try{
			// The select list repeats the INSERT column order so that the index-based reads below
			// line up with it.
			query="select "
					+FIELD_DRUG_ID+" ,"
					+FIELD_READER_CODE+" ,"
					+FIELD_DRUG_NAME+" ,"
					+FIELD_COMMENT+" ,"
					+FIELD_INPUT_TYPE+" ,"
					+FIELD_RANGE_LL+" ,"
					+FIELD_RANGE_UL+" ,"
					+FIELD_RESULT_DOSE_L+" ,"
					+FIELD_RESULT_DOSE_U+" ,"
					+FIELD_RESULT_UNITS+" ,"
					+FIELD_DOSE_OVERRIDE+" ,"
					+FIELD_DOSE_LL+" ,"
					+FIELD_DOSE_UL+" ,"
					+FIELD_CONC_COUNT+" ,"
					+FIELD_COMBO_CONC+" ,"
					+FIELD_CONC_DETAILS+" ,"
					+FIELD_LABLE+" ,"
					+FIELD_USAGE_NOTES+" ,"
					+FIELD_LINK_FORM+" ,"
					+FIELD_DRUG_CARD+" ,"
					+FIELD_TRADE_NAMES_US+" ,"
					+FIELD_TRADE_NAMES_CAN+" ,"
					+FIELD_PRESCRIPTION+" ,"
					+FIELD_POS
					+" from "+TABLE_NAME
					+" WHERE "+FIELD_DRUG_ID+" =?"
					+" and "+FIELD_READER_CODE+"=?"
					+" limit 1";
			// The two arguments are bound as strings to the two ? marks in order: drug id first,
			// reader code second.
			cursor = DatabaseTools.getDB().rawQuery(query, new String[]{_drugID, _readerID});
			// On an empty result moveToFirst leaves the cursor past the end, so isAfterLast is
			// true and the method falls through to return null.
			cursor.moveToFirst();
			if(!cursor.isAfterLast()){
				DataDosageFormula dosageFormula = new DataDosageFormula();
				// Cursor columns are numbered from 0, unlike bind indexes, so DRUG_ID is read at 0
				// and POS at 23.
				int i=0;
				dosageFormula.drugID 	= cursor.getString(i++);
				dosageFormula.readerCode = cursor.getString(i++);
				dosageFormula.drugName 	= cursor.getString(i++);
				dosageFormula.comment	= cursor.getString(i++);
				dosageFormula.inputType	= cursor.getInt(i++);
				dosageFormula.rangeLL		= cursor.getDouble(i++);
				dosageFormula.rangeUL		= cursor.getDouble(i++);
				dosageFormula.resultDoseL	= cursor.getDouble(i++);
				dosageFormula.resultDoseU	= cursor.getDouble(i++);
				dosageFormula.resultUnits	= cursor.getString(i++);
				dosageFormula.doseOverride= cursor.getString(i++);
				dosageFormula.doseLL = cursor.getDouble(i++);
				dosageFormula.doseUL = cursor.getDouble(i++);
				dosageFormula.concCount	= cursor.getInt(i++);
				dosageFormula.comboConc= cursor.getString(i++);
				dosageFormula.concDetails = cursor.getString(i++);
				dosageFormula.label = cursor.getString(i++);
				dosageFormula.usageNotes = cursor.getString(i++);
				dosageFormula.linkForm = cursor.getString(i++);
				dosageFormula.drugCard = cursor.getString(i++);
				dosageFormula.tradeNamesUS = cursor.getString(i++);
				dosageFormula.tradeNamesCan = cursor.getString(i++);
				dosageFormula.prescription = cursor.getInt(i++);
				dosageFormula.pos		= cursor.getInt(i++);
				return dosageFormula;
			}
		} catch (Exception e){

		} finally {
			if(cursor!=null)
				cursor.close();
		}
		// Returned both for no matching row and after any exception, since the catch above is
		// empty and logs nothing.
		return null;		
	}

}

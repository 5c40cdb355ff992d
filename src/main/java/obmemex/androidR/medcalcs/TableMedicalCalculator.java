/*
 * Maps the MEDICAL_CALCULATOR table of calculator ids and XML text to DataMedicalCalculator
 * records. selectContent reads one row by id. importInsert binds a record's id and then its XML to
 * a statement built from getImportInsertString's SQL, matching the placeholder order. The
 * superclass is built on DatabaseTools' database, while selectContent queries DatabaseProducts'
 * database.
 */
package obmemex.androidR.medcalcs;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;

import obmemex.androidR.DatabaseTools;
import obmemex.androidR.ObmemexData;
import obmemex.androidR.ObmemexTable;
import obmemex.androidR.download.DatabaseProducts;

public class TableMedicalCalculator extends ObmemexTable
{
	private static final String TABLE_NAME = "MEDICAL_CALCULATOR";
	private static final String FIELD_MEDICAL_CALCULATOR_ID	= "MEDICAL_CALCULATOR_ID";	// key field
	private static final String FIELD_XML	= "XML";
	
	private static final String INSERT = "insert into " + TABLE_NAME + " ( " +
	    FIELD_MEDICAL_CALCULATOR_ID + "," +
        FIELD_XML + " ) values ( ?,? )";

	public static final String CREATE_TABLE = 
		"CREATE TABLE if not exists " + TABLE_NAME + " ( " +
		    FIELD_MEDICAL_CALCULATOR_ID + " TEXT NOT NULL ," +
		    FIELD_XML + " TEXT NOT NULL " +
		  ")";

	public TableMedicalCalculator()
	{
		super( DatabaseTools.getDB(), "TableMedicalCalculator", TABLE_NAME, null, null );
	}

	public DataMedicalCalculator selectContent( String strMedicalCalculatorId )
	{
		DataMedicalCalculator dmc = new DataMedicalCalculator();
		String strSQL;
		Cursor	c = null;

		try
		{
			strSQL = "select " + FIELD_MEDICAL_CALCULATOR_ID + ", " + FIELD_XML + " from " + TABLE_NAME + " ";
			strSQL += "WHERE " + FIELD_MEDICAL_CALCULATOR_ID + " = ? ";
            strSQL += "limit 1";

			// Returns null both when no row matches and when the query throws, so callers cannot
			// tell the two apart; the cursor is closed either way.
			c = DatabaseProducts.getDB().rawQuery( strSQL, new String[] { strMedicalCalculatorId } );
			c.moveToFirst();
			if ( ! c.isAfterLast() )
			{
				dmc.strMedicalCalculatorId = c.getString( 0 );
				dmc.strXml = c.getString( 1 );
			}
			else
			{
				dmc = null;
			}
		}
		catch ( Exception e )
		{
			dmc = null;
		}
		finally
		{
			if ( c != null )
			{
				c.close();
			}
		}
		return dmc;
	}

	public ObmemexData getBlankRecord()
	{
		return new DataMedicalCalculator();
	}
	
	/**
	 * The cast runs outside the try, so a record of another type throws. A failed bind or execute,
	 * such as a null field against the NOT NULL columns, returns false instead of throwing.
	 */
	public boolean importInsert( SQLiteStatement m_stmtInsert, ObmemexData pd )
	{
		boolean bReturnValue = true;
		DataMedicalCalculator dmc = (DataMedicalCalculator)pd;

		try
		{
			DatabaseUtils.bindObjectToProgram( m_stmtInsert, 1, dmc.strMedicalCalculatorId );
			DatabaseUtils.bindObjectToProgram( m_stmtInsert, 2, dmc.strXml );

			m_stmtInsert.execute();
		}
		catch ( Exception e )
		{
			bReturnValue = false;
		}
		return bReturnValue;
	}
	
	@Override
	public String getImportInsertString()
	{
		return INSERT;
	}
}

/*
 * Describes the DI_DRUGS table of drug id, name, type and position, and answers lookups made
 * around drug content. Import fills the table through getImportInsertString, getBlankRecord and
 * importInsert. searchQuery and select read drugs by name, and getVersion reads the data version
 * from VERSION_DATA. checkHazmat reads a value from the hazmat table, and
 * injectMedicareIntoContent reads Medicare coverage text from medcared_map and splices a line into
 * HTML content.
 */
package obmemex.androidR.dig;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import obmemex.androidR.DatabaseTools;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.ObmemexData;
import obmemex.androidR.ObmemexTable;
import obmemex.androidR.content.MedicareData;

public class TableDrugs extends ObmemexTable {

    private static final String TABLE_NAME = "DI_DRUGS";
    private static final String FIELD_ID   = "_id";
    private static final String FIELD_DRUG_ID = "DRUGID";
    private static final String FIELD_NAME  = "DRUGNAME";
    private static final String FIELD_TYPE   = "DRUGTYPE";
    private static final String FIELD_POS   = "POS";
    /* The location of the DATA VERSION  */
    private static final String   VERSION_NAME  = "VERSION_DATA";
    private static final String   FIELD_VERSION  = "VERSION"; 


    private static final String INSERT =
        "insert into  " + TABLE_NAME +
        " ( " +
        FIELD_DRUG_ID +
        "," +
        FIELD_NAME +
        "," +
        FIELD_TYPE +
        "," +
        FIELD_POS +
        ") " +
        "values ( ?,?,?,? )";


    /**
     * _id is left out of INSERT, so SQLite assigns it, while DRUGID carries the imported id.
     */
    public static final String CREATE_TABLE = "CREATE TABLE if not exists " +
        TABLE_NAME +
        " ( " +
        FIELD_ID + " INTEGER PRIMARY KEY autoincrement" +
        "," +
        FIELD_DRUG_ID + " INTEGER NOT NULL "+
        "," +
        FIELD_NAME + " TEXT NOT NULL " +
        "," +
        FIELD_TYPE + " SMALLINT " +
        "," +
        FIELD_POS +
        " INTEGER " +
        ")";

    public TableDrugs() {
        super(DatabaseTools.getDB(), "TableIndex", TABLE_NAME, null, FIELD_POS);
    }	

    /**
     * Reads the data version string; empty if it cannot be read.
     */
    
    public String getVersion(){
    	String version = "";
    	try {    
    		// Only the first row is read; on an empty table moveToFirst fails, getString throws,
    		// and version keeps its initial value.
    		Cursor tempCursor = DatabaseTools.getDB().rawQuery("select " +  FIELD_VERSION +" from " + VERSION_NAME, null);
    		try {
    			tempCursor.moveToFirst();
    			version = tempCursor.getString(0);
    		} finally {
    			tempCursor.close();
    		}
    	} catch (Exception e){
    		Log.d("Tool", "tool message");
    	}
    	return version;
    }

    public String checkHazmat(String url){
    	String atv = "";
    	try{
    		String query = "select atv from hazmat where url = ?";
			// The url is bound as a parameter; a missing row or any failure returns "ERROR", while
			// a NULL atv value returns null.
			Cursor hazmatCursor = DatabaseTools.getDB().rawQuery(query, new String[] { url });
			try {
				hazmatCursor.moveToFirst();
				atv = hazmatCursor.getString(0);
			} finally {
				hazmatCursor.close();
			}
    	} catch (Exception e){
    		Log.d("Hazmat", "Hazmat message");
    		atv = "ERROR";
    	}
    	return atv;
    }
    
    public MedicareData injectMedicareIntoContent(String content, String url)
	{
		MedicareData retVal = new MedicareData();
		// The list holds every rxnormdesc row for the url: rows "A" and "B" give the ul with
		// <li>A</li><li>B</li>, and no rows give an empty ul.
		StringBuilder medicareList = new StringBuilder("<ul class=\"alternating-rows\">");

		try{
			
			String query = "select rxnormdesc from medcared_map where url = ?";
			Cursor medicareCursor = DatabaseTools.getDB().rawQuery(query, new String[] { url });

			while (medicareCursor.moveToNext())
			{
				medicareList.append("<li>").append(medicareCursor.getString(0)).append("</li>");
			}

			medicareCursor.close();

		} catch (Exception e){
			Log.d("Medicare", "Medicare message");
		}

		// The list is closed even when the query fails, so the second MedicareData value is always
		// a complete ul.
		medicareList.append("</ul>");

		// Matches the first link to the cost section of dot810.htm up to the nearest </li>;
		// because . excludes line breaks, the link and its </li> must be on the same line.
		Pattern p = Pattern.compile("<a href=\"/content/content\\.aspx\\?url=dot/dot810.htm#cost\">.*?</li>");
		Matcher m = p.matcher(content);
		// $0 puts the whole match back, so the Medicare item is added right after the cost item
		// instead of replacing it.
		String replaceText = "$0<li>Medicare Part D: <a href=\"Medicare.OBMEMEX.PleaseDoNotReadThisText\">Coverage</a></li>";
		if(m.find()) {
			// Any <li> in the list means at least one row was found, which chooses the Coverage
			// link; otherwise the item reads N/A.
			if (medicareList.toString().contains("<li>")){
				retVal = new MedicareData(m.replaceFirst(replaceText), medicareList.toString());
			} else {
				replaceText = "$0<li>Medicare Part D: N/A</li>";
				retVal = new MedicareData(m.replaceFirst(replaceText), medicareList.toString());
			}
		} else {
			// Without the cost link the content is returned unchanged, but the list is still
			// passed along.
			retVal = new MedicareData(content, medicareList.toString());
		}

		return retVal;
	}


    public Cursor searchQuery(String partialDrug, int rows) {

        Cursor cursor = null;

        try {

            String[] columns = { FIELD_DRUG_ID, FIELD_NAME, FIELD_TYPE };
            String selection = null;
            String [] selectionArgs = null;

            // A null or empty name applies no filter, so all drugs come back; otherwise "par"
            // becomes the prefix pattern "par%", which SQLite's LIKE matches without regard to
            // ASCII case.
            if((partialDrug != null) && (partialDrug.length() > 0)) {
                selectionArgs = new String[] { partialDrug + "%" };
                selection = FIELD_NAME + " like ?";
            }

            String rowLimit = null;
            // A zero or negative row count means no limit.
            if(rows > 0)
                rowLimit = Integer.toString(rows);

            cursor = DatabaseTools.getDB().query( TABLE_NAME,
                columns,
                selection,
                selectionArgs,
                null,
                null,
                FIELD_POS,
                rowLimit);

        }catch(Exception e) {
            // A failed query yields null; a returned cursor is ordered by POS, and the caller must
            // close it.
            cursor = null;
        }

        return cursor;
    }

    public ObmemexData getBlankRecord() { return new DataDrugs(); }

    public boolean importInsert(SQLiteStatement handle, ObmemexData base) {
        boolean ret = true;

        DataDrugs rec = (DataDrugs)base;

        // Records without a positive position are refused before binding and return false.
        if(rec.intPos <= 0)
            return false;

        try {
            DatabaseUtils.bindObjectToProgram(handle, 1, rec.intDrugId);
            DatabaseUtils.bindObjectToProgram(handle, 2, rec.strName);
            DatabaseUtils.bindObjectToProgram(handle, 3, rec.intType);
            DatabaseUtils.bindObjectToProgram(handle, 4, rec.intPos);

            handle.execute();

        } catch (Exception e) {
            ret = false;
        	ObmemexAndroid.logManager.add("TableDrugs.importInsert", "exception during insert");
        }

        return ret;
    }

    public DataDrugs select(String drugName) {

        DataDrugs drug = new DataDrugs();

        Cursor drugCursor = null;

        try {

            // drugName is the whole LIKE pattern with no wildcard added, so it matches a full name
            // regardless of ASCII case, and with no ORDER BY nothing decides which of several
            // matches comes first.
            String selectQuery = "select DRUGID, DRUGNAME, DRUGTYPE, POS from " + TABLE_NAME + 
            		" WHERE " + FIELD_NAME + " like ? limit 1";
            SQLiteDatabase database = DatabaseTools.getDB();

            drugCursor = database.rawQuery(selectQuery, new String[] { drugName });
            drugCursor.moveToFirst();

            if(!drugCursor.isAfterLast()){

            	drug.intDrugId = drugCursor.getInt(0);
            	drug.strName = drugCursor.getString(1);
            	drug.intType = drugCursor.getInt(2);
            	drug.intPos = drugCursor.getInt(3);
            } else {
            	// No match and any failure both return null, and the cursor is closed in finally
            	// either way.
            	drug = null;
            }

        } catch(Exception e) {

            drug = null;

        } finally {

            if(drugCursor!=null) {
            	drugCursor.close();
            }
        }

        return drug;
    } 

    public String getImportInsertString() { return INSERT; }

}

package obmemex.androidR.cme;

import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;

import obmemex.androidR.ObmemexData;
import obmemex.androidR.ObmemexTable;
import obmemex.androidR.notes.DatabaseNotes;

/**
 * The USAGE table of the notes database: the pages read while usage sync is on.
 */
public class TableUsage extends ObmemexTable {

	public TableUsage() {
		super(DatabaseNotes.getDB(), "TableUsage", "USAGE", "PRODUCT", null);
	}

	@Override
	public ObmemexData getBlankRecord() {
		return new DataUsage();
	}

	@Override
	public String getImportInsertString() {
		return "";
	}

	@Override
	public boolean importInsert(SQLiteStatement statement, ObmemexData data) {
		return false;
	}

	public boolean insertUsage(DataUsage usage) {
		ContentValues cv = new ContentValues();
		cv.put("PRODUCT", usage.strProductCode);
		cv.put("KEYWORD", usage.strKeyword);
		cv.put("URL", usage.strUrl);
		cv.put("STIME", usage.strTime);
		return getDB().insert("USAGE", null, cv) != -1;
	}
}

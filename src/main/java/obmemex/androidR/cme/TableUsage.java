/*
 * Gives access to the USAGE table of the notes database. insertUsage adds a row for each page
 * read, getUsageList returns all rows in _ID order, and delete removes one row after CMEFragment
 * has sent it. The import hooks do nothing here: the insert string is empty and importInsert
 * reports no row written.
 */
package obmemex.androidR.cme;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import obmemex.androidR.ObmemexData;
import obmemex.androidR.ObmemexTable;
import obmemex.androidR.notes.DatabaseNotes;

/**
 * The USAGE table of the notes database: the pages read while usage sync is on.
 */
public class TableUsage extends ObmemexTable {

	public TableUsage() {
		// PRODUCT is the product field, so the inherited delete(String) removes every usage row of
		// a product.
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
		// SQLiteDatabase.insert returns -1 on failure, which becomes false.
		return getDB().insert("USAGE", null, cv) != -1;
	}

	/**
	 * The recorded rows, oldest first, for the CME screen to send.
	 */
	public ArrayList<DataUsage> getUsageList() {
		ArrayList<DataUsage> list = new ArrayList<DataUsage>();
		try (Cursor c = getDB().rawQuery("select PRODUCT, KEYWORD, URL, STIME from USAGE order by _ID", null)) {
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				DataUsage usage = new DataUsage();
				usage.strProductCode = c.getString(0);
				// A null KEYWORD becomes "" so the URL encoding in CMEFragment never receives
				// null.
				usage.strKeyword = c.isNull(1) ? "" : c.getString(1);
				usage.strUrl = c.getString(2);
				usage.strTime = c.getString(3);
				list.add(usage);
			}
		}
		return list;
	}

	/**
	 * Removes a row once it has been sent.
	 */
	public void delete(DataUsage usage) {
		// KEYWORD is not matched, so rows that share product, URL and time are all removed
		// together.
		getDB().delete("USAGE", "PRODUCT=? AND URL=? AND STIME=?",
				new String[] { usage.strProductCode, usage.strUrl, usage.strTime });
	}
}

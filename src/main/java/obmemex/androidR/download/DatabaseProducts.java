/*
 * Opens, creates and closes the one SQLite connection that is kept in static fields for the
 * products database. The constructor keeps the first Context, recomputes the file path and opens
 * the database only when no connection is held yet. init runs the PRODUCTS create statement on
 * that connection, so a DatabaseProducts must be constructed first. Errors in open and init are
 * only logged, and init returns true either way.
 */
package obmemex.androidR.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.ObmemexDatabase;
import obmemex.androidR.products.TableProducts;

/**
 * The products database (table PRODUCTS). Like the tools and notes databases, all instances share
 * one static connection per process.
 */
public class DatabaseProducts extends ObmemexDatabase {

	private static Context context;
	private static String strFilename;
	private static SQLiteDatabase sqlDBase;

	private static final String PRODUCTS_DATABASE_FILE = "ObmemexProducts.db";

	public DatabaseProducts(Context in_context) {
		// Only the first Context passed in is kept; later ones are ignored.
		if (context == null)
			context = in_context;
		strFilename = getDatabaseFilename();

		if (sqlDBase == null)
			open();
	}

	public static boolean init() {
		try {
			sqlDBase.execSQL(TableProducts.CREATE_TABLE);
		} catch (Exception e) {
			ObmemexAndroid.logManager.add("DatabaseProducts", e.toString());
		}
		return true;
	}

	public static SQLiteDatabase getDB() {
		return sqlDBase;
	}

	private static void open() {
		try {
			if (sqlDBase != null)
				close();
			// When external storage isn't mounted, the app is set to device memory and the path is
			// recomputed before the file is opened.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				ObmemexAndroid.logManager.add("DatabaseProducts", "SD card not available so use device memory");
				ObmemexAndroid.setSD(false);
				strFilename = getDatabaseFilename();
			}
			moveFile(getDefaultDatabaseDirectory(), PRODUCTS_DATABASE_FILE, "data/data/obmemex.android/databases/Products/");
			sqlDBase = SQLiteDatabase.openOrCreateDatabase(new File(strFilename), null);
		} catch (Exception e) {
			ObmemexAndroid.logManager.add("DatabaseProducts", e.toString());
		}
	}

	public static void close() {
		if (sqlDBase != null) {
			sqlDBase.close();
			// Setting the field to null lets the next constructor call open a new connection.
			sqlDBase = null;
		}
	}

	private static String getDatabaseFilename() {
		String string = "data/data/obmemex.android/databases/Products/";
		new File(string).mkdirs();
		return string + PRODUCTS_DATABASE_FILE;
	}
}

/*
 * Keeps one process-wide SQLite connection in static fields, covering the NOTES, USAGE,
 * INSTITUTIONAL_NOTES, FAVORITES and comments tables. The constructor keeps the first context it
 * gets, sets the file path under the Notes folder, and opens the database only when no connection
 * exists. init then creates any missing tables and the unique indexes. open calls moveFile with
 * the default directory before opening, and falls back to getDefaultDatabaseFilename's path when
 * two attempts fail. init, reset and the index methods use sqlDBase directly, so a constructor or
 * reconnect call must run first.
 */
package obmemex.androidR.notes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.ObmemexDatabase;
import obmemex.androidR.usercomments.TableComments;

public class DatabaseNotes extends ObmemexDatabase {
	
	/**
	 * Static and set only once, so later constructors with another context leave it unchanged.
	 */
	private static Context context;
	private static String strFilename;
    private static SQLiteDatabase sqlDBase;

    
    private static final String PRODUCTS_DATABASE_FILE = "ObmemexNotes.db";


    public DatabaseNotes(Context in_context) {
    	if (context == null)
    		context = in_context;
    	strFilename = getDatabaseFilename();
    	
    	if (sqlDBase == null)
    		open();    
    }
    
    /**
     * Catches every exception and returns true, so a null connection or a failed statement still
     * reports success with the tables possibly missing.
     */
    public static boolean init() {
    	try {
	    	sqlDBase.execSQL("CREATE TABLE if not exists NOTES ( "
					+ "_id INTEGER PRIMARY KEY," + "PRODUCT_CODE TEXT NOT NULL ," + "URL TEXT NOT NULL ,"
					+ "TITLE TEXT ," + "BODY TEXT ," + "DATE TEXT ," + "NAME TEXT)");
			sqlDBase.execSQL("CREATE TABLE if not exists USAGE ( " 
					+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," 
					+ " PRODUCT TEXT NOT NULL,"
					+ " KEYWORD TEXT NULL," 
					+ " URL TEXT NOT NULL," 
					+ " STIME TEXT NOT NULL);"
					);
			
			sqlDBase.execSQL("CREATE TABLE if not exists INSTITUTIONAL_NOTES ( "
					+ "_id INTEGER PRIMARY KEY autoincrement,"
					+ "NOTE_ID TEXT NOT NULL, "
					+ "PRODUCT_CODE TEXT NOT NULL ," 
					+ "URL TEXT NOT NULL ,"
					+ "TITLE TEXT ," 
					+ "BODY TEXT, "
					+ "CARD_NAME TEXT, "
					+ "NOTE_DATE TEXT)");
			sqlDBase.execSQL("CREATE TABLE if not exists FAVORITES ( "
					+ "_id INTEGER PRIMARY KEY autoincrement,"
					+ "PRODUCT_CODE TEXT NOT NULL ,"
					+ "URL TEXT NOT NULL ,"
					+ "TITLE TEXT ,"
					+ "DATE TEXT)");
			sqlDBase.execSQL(TableComments.CREATE_TABLE);
			
			// Columns already present on newer tables make these fail
			try {
				sqlDBase.execSQL("ALTER TABLE NOTES ADD COLUMN DATE TEXT");
			} catch (Exception e) {}
			try {
				sqlDBase.execSQL("ALTER TABLE NOTES ADD COLUMN NAME TEXT");
			} catch (Exception e) {}
    	
	
			// Both indexes are unique on (PRODUCT_CODE, URL), so each table can hold only one row
			// per product and URL.
			createIndexes();
    	} catch (Exception e) {}
 
		return true;
    }

    private static void createIndexes() {
    	sqlDBase.execSQL("CREATE unique INDEX if not exists NOTES_INDEX on NOTES (PRODUCT_CODE,URL)");
    	sqlDBase.execSQL("CREATE unique INDEX if not exists INSTITUTIONAL_NOTES_INDEX on INSTITUTIONAL_NOTES (PRODUCT_CODE,URL)");
    }
    
    public static void dropIndexes() {
        sqlDBase.execSQL("drop index if exists NOTES_INDEX");
        sqlDBase.execSQL("drop index if exists INSTITUTIONAL_NOTES_INDEX");
    }
    
    /**
     * Existing tables and their rows stay, because init only creates what is missing.
     */
    public static void reset() {
    	// Drop the indexes, then recreate tables and indexes
        sqlDBase.execSQL("drop index if exists NOTES_INDEX");
        sqlDBase.execSQL("drop index if exists INSTITUTIONAL_NOTES_INDEX");
        init();
    }
 
    /**
     * The order matters: the old handle closes, the path is recomputed, and init runs against the
     * newly opened handle.
     */
    public static void reconnect() {
	    close();
	    strFilename = getDatabaseFilename();
	    open();
	    init();
    }

    public static SQLiteDatabase getDB() {
        return sqlDBase;
    }

    // Open the database, so we can query it
    private static void open() {
    	try {
            if (sqlDBase != null)
    	    	close();

    		// getDatabaseFilename ignores the SD flag, so the path stays the same here. The flag
    		// only changes the path in getDefaultDatabaseFilename, which the last fallback uses.
    		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
    			ObmemexAndroid.logManager.add("DatabaseNotes", "SD card not available so use device memory");
    			ObmemexAndroid.setSD(false);
    			strFilename = getDatabaseFilename();
    		}
    		
			moveFile(getDefaultDatabaseDirectory(),PRODUCTS_DATABASE_FILE, "data/data/obmemex.android/databases/Notes/");
			ObmemexAndroid.logManager.add("DatabaseNotes", strFilename);
   			sqlDBase = SQLiteDatabase.openOrCreateDatabase(new File(strFilename), null);
    	} catch (Exception ex) {
    		try {
        		moveFile(getDefaultDatabaseDirectory(),PRODUCTS_DATABASE_FILE, "data/data/obmemex.android/databases/Notes/");
       			sqlDBase = SQLiteDatabase.openOrCreateDatabase(new File(strFilename), null);
    		} catch (Exception ex1) {
    			try {
    				strFilename = getDefaultDatabaseFilename();
	    			sqlDBase = SQLiteDatabase.openOrCreateDatabase(new File(strFilename), null);
	    		} catch (Exception ex2) {
    			}
    		}
    	}
    }
    
    // Close the database
    public static void close() {
    	if (sqlDBase != null) {
    		sqlDBase.close();
    		// Clearing the field lets the next constructor or open create a new connection.
    		sqlDBase = null;
    	}
    }
    
    private static String getDefaultDatabaseFilename() {
        String string;
        // This local variable shadows the static path. For example, "/storage/emulated/0" gives
        // "/storage/emulated/0/ObmemexNotes.db".
        String strFilename = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (strFilename != null && strFilename.length() > 0)
        	string = strFilename + "/";
        else
        	string = "/sdcard/";
        // Uses the external-storage root when the SD flag is set and the app data path otherwise,
        // creating the folder first in both cases. An empty root falls back to "/sdcard/".
        if (ObmemexAndroid.useSD()) {
            new File(string).mkdirs();
        	strFilename = string + PRODUCTS_DATABASE_FILE;
        }
        else {
            new File("data/data/obmemex.android/databases/").mkdirs();
        	strFilename = "data/data/obmemex.android/databases/ObmemexNotes.db";        	
        }
        return strFilename;
    }

    private static String getDatabaseFilename() {
        String string = "data/data/obmemex.android/databases/Notes/";
        // Creates the Notes folder before returning the path, so opening the file does not fail on
        // a missing directory.
        new File(string).mkdirs();
        return string + PRODUCTS_DATABASE_FILE;
    }
}

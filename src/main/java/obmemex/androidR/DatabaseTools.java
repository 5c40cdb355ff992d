/*
 * Manages one process-wide SQLite connection to the tools database, kept in static fields shared
 * by every instance. Constructing an instance records the first Context, computes the internal
 * file path and opens the database if none is open. open tries that path, retries it, and then
 * tries an alternate path from getDefaultDatabaseFilename. init creates the schema tables with if
 * not exists, so it can run again after open, reset or reconnect, and then adds indexes. Other
 * code reaches the connection through getDB, which returns null until an open has succeeded.
 */
package obmemex.androidR;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DatabaseTools extends ObmemexDatabase {
	private static final String PRODUCTS_DATABASE_FILE = "ObmemexTools.db";
    /**
     * Stored only by the first constructor call; later contexts are ignored.
     */
    private static Context context = null;
    private static SQLiteDatabase sqlDBase = null;
    /**
     * Path of the current database file; reset deletes the file it names, and getDatabaseFileSize
     * measures it.
     */
    private static String strFilename = null;

    public DatabaseTools(Context _context) {
        if (context == null) {
            context = _context;
        }

        // The path is recomputed on each construction, even when an already open connection is
        // kept.
        strFilename = getDatabaseFilename();

        if (sqlDBase == null) {
            open();
        }
    }
    
    /**
     * Each statement uses if not exists, so repeated calls leave existing tables and data alone.
     * The first statement that throws skips every later one, including createIndexes; the error is
     * logged and the method still returns true.
     */
    public static boolean init() {
        try {
        sqlDBase.execSQL(
                "CREATE TABLE if not exists DI_DRUGS ( " +
                        "_id INTEGER PRIMARY KEY autoincrement," +
                        "DRUGID INTEGER NOT NULL ," +
                        "DRUGNAME TEXT NOT NULL ," +
                        "DRUGTYPE SMALLINT ," +
                        "POS INTEGER " +
                        ")");

        sqlDBase.execSQL(
                "CREATE TABLE if not exists DI_MECHANISMS ( " +
                        "MECHID INTEGER NOT NULL ," +
                        "MECHTYPE INTEGER NOT NULL," +
                        "MECHCODE TEXT NOT NULL," +
                        "MECHSCRIPT TEXT " +
                        ")");

        sqlDBase.execSQL(
                "CREATE TABLE if not exists DI_INTERACTIONS ( " +
                        "INTERACTION_ID INTEGER NOT NULL," +
                        "DRUGID_SUBJECT INTEGER NOT NULL," +
                        "DRUGID_OBJECT INTEGER ," +
                        "INTERACTIONTYPE INTEGER NOT NULL," +
                        "MECHID INTEGER NOT NULL," +
                        "DIRECTION TEXT NOT NULL," +
                        "EFFECT TEXT ," +
                        "STRENGTH INTEGER NOT NULL," +
                        "COMMENT TEXT," +
                        "POS INTEGER NOT NULL" +
                        ")");

        sqlDBase.execSQL(
                "CREATE TABLE if not exists DI_INTERACTION_RESULTS ( " +
                        "_id INTEGER PRIMARY KEY autoincrement," +
                        "Interaction_ID INTEGER NOT NULL," +
                        "SubjDrugID INTEGER NOT NULL," +
                        "SubjDrugName TEXT NOT NULL," +
                        "SubjCompDrugID INTEGER NOT NULL," +
                        "SubjCompDrugName TEXT NOT NULL," +
                        "ObjDrugID INTEGER ," +
                        "ObjDrugName TEXT ," +
                        "ObjCompDrugID INTEGER ," +
                        "ObjCompDrugName TEXT ," +
                        "InteractionType INTEGER NOT NULL," +
                        "MechID INTEGER NOT NULL," +
                        "Direction TEXT NOT NULL," +
                        "Effect TEXT ," +
                        "Strength INTEGER NOT NULL," +
                        "Comment TEXT," +
                        "Sort1 INTEGER NOT NULL," +
                        "Sort2 INTEGER NOT NULL" +
                        ")");

        sqlDBase.execSQL(
                "CREATE TABLE if not exists DI_COMPONENTS ( " +
                        "DRUGID_COMPOUND INTEGER NOT NULL ," +
                        "DRUGID_COMPONENT INTEGER NOT NULL ," +
                        "POS INTEGER NOT NULL" +
                        ")");

        sqlDBase.execSQL("create table if not exists t_DI_Components (_id INTEGER PRIMARY KEY autoincrement, DRUGID_COMPOUND int, DRUGNAME_COMPOUND text, DRUGID_COMPONENT int, DRUGNAME_COMPONENT text)");

        sqlDBase.execSQL(
                "CREATE TABLE if not exists DOSAGE_FORMULA ( " +
                        "DRUG_ID TEXT," +
                        "READER_CODE TEXT," +
                        "DRUG_NAME TEXT," +
                        "COMMENT TEXT," +
                        "INPUT_TYPE INTEGER," +
                        "RANGE_LL DECIMAL(10,5)," +
                        "RANGE_UL DECIMAL(10,5)," +
                        "RESULT_DOSE_L DECIMAL(10,5)," +
                        "RESULT_DOSE_U DECIMAL(10,5)," +
                        "RESULT_UNITS TEXT," +
                        "DOSE_OVERRIDE TEXT," +
                        "DOSE_LL DECIMAL(10,5)," +
                        "DOSE_UL DECIMAL(10,5)," +
                        "CONC_COUNT INTEGER," +
                        "COMBO_CONC TEXT," +
                        "CONC_DETAILS TEXT," +
                        "LABLE TEXT," +
                        "USAGE_NOTES TEXT," +
                        "LINK_FORM TEXT," +
                        "DRUG_CARD TEXT," +
                        "TRADE_NAMES_US TEXT," +
                        "TRADE_NAMES_CAN TEXT," +
                        "PRESCRIPTION INTEGER," +
                        "POS INTEGER" +
                        ")");

        sqlDBase.execSQL(
                "CREATE TABLE if not exists DOSAGE_NOTES ( " +
                        "DRUG_ID TEXT,READER_CODE TEXT,DRUG_NAME TEXT," +
                        "COMMENT TEXT,INPUT_TYPE INTEGER,YEAR_LL DECIMAL(10,5),YEAR_UL DECIMAL(10,5)," +
                        "POS INTEGER,LINE1 TEXT,LINE2 TEXT,LINE3 TEXT,LINE4 TEXT,LINE5 TEXT,LINE6 TEXT," +
                        "LINE7 TEXT,LINE8 TEXT,LINE9 TEXT,LINE10 TEXT,LINE11 TEXT,LINE12 TEXT," +
                        "LINE13 TEXT,LINE14 TEXT,LINE15 TEXT,LINE16 TEXT" +
                        ")");

        sqlDBase.execSQL(
                "CREATE TABLE if not exists DOSAGE_INPUT_TYPES ( " +
                        "INPUT_ID INTEGER NOT NULL," +
                        "NAME TEXT NOT NULL " +
                        ")");

        sqlDBase.execSQL(
                "CREATE TABLE if not exists MEDICAL_CALCULATOR ( " +
                        "MEDICAL_CALCULATOR_ID TEXT NOT NULL ," +
                        "XML TEXT NOT NULL " +

                        ")");

        sqlDBase.execSQL(
                "CREATE TABLE if not exists VERSION_DATA ( " +
                        "VERSION TEXT NOT NULL " +
                        ")");

        createIndexes();
        } catch (Exception e) {
            try {
                ObmemexAndroid.logManager.add("Database.init", e.getMessage());
            } catch (Exception e1) {
                ObmemexAndroid.logManager.add("Null exception", "Null exception");
            }
        }
        return true;
    }

    /**
     * Also indexes DDX_ tables that init does not create. If one of them is absent, its statement
     * throws and the indexes after it are not made; init catches the error.
     */
    private static void createIndexes() {
    	sqlDBase.execSQL("create index if not exists DRUGS_DRUG_ID_INDEX on DI_DRUGS(DRUGID)");
    	sqlDBase.execSQL("create index if not exists DRUG_INTERACTIONS_OBJ_SUBJ_INDEX on DI_INTERACTIONS(DRUGID_SUBJECT,DRUGID_OBJECT)");
	    sqlDBase.execSQL("create index if not exists etyIndex on DDX_Etiology2(etyID)");
	    sqlDBase.execSQL("create index if not exists ageDetailIndex on DDX_Age_Details(dxID)");
	    sqlDBase.execSQL("create index if not exists diagIndex on DDX_Diagnosis(dxID)");
	    sqlDBase.execSQL("create index if not exists subIndex on DDX_Subsymptoms(subID)");
	    sqlDBase.execSQL("create index if not exists symIndex on DDX_Symptoms(symID)");
	    sqlDBase.execSQL("create index if not exists cardinalIndex on DDX_CardinalSymptoms(dxID)");
	    sqlDBase.execSQL("create index if not exists symptomizerIndex on DDX_Symptomizer(subID)");
    }

    /**
     * Drops only the DI_INTERACTIONS index; a later init recreates it.
     */
    public static void dropIndexes() {
    	sqlDBase.execSQL("drop index if exists DRUG_INTERACTIONS_OBJ_SUBJ_INDEX");
    }
    
    public static void reset()
    {
        // The connection is closed before the file is deleted, and init afterwards rebuilds the
        // empty tables in the new file.
        close();

        File f = new File(strFilename);

        // Delete current Database file when resetting
        if (f.exists()) {
            f.delete();
        }

        strFilename = getDatabaseFilename();

        open();
    	init();
    }

    /**
     * Like reset but keeps the file: closes, recomputes the internal path, reopens and reruns
     * init.
     */
    public static void reconnect()
    {
        close();
        strFilename = getDatabaseFilename();
        open();
    	init();    	
    }
    
    public static SQLiteDatabase getDB() {
        return sqlDBase;
    }

    public static void open() {
    	try {
            // Reopening replaces any existing connection. close also nulls sqlDBase, so if every
            // attempt below fails, getDB returns null.
            if (sqlDBase != null) {
                close();
            }
            // Check if SD Card is available
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            	ObmemexAndroid.logManager.add("DatabaseTools", "SD card not available so use device memory");
                // setSD(false) is recorded before the path is recomputed; getDatabaseFilename
                // itself does not consult this flag.
                ObmemexAndroid.setSD(false); // device memory
                strFilename = getDatabaseFilename();
            }
            // moveFile is called with the default database directory, the tools file name and the
            // internal Tools folder before each of the first two open attempts.
            moveFile(getDefaultDatabaseDirectory(), PRODUCTS_DATABASE_FILE, "data/data/obmemex.android/databases/Tools/");
            ObmemexAndroid.logManager.add("DatabaseTools", strFilename);
            sqlDBase = SQLiteDatabase.openOrCreateDatabase(new File(strFilename), null);
        } catch (Exception e) {
        	// The first fallback repeats the same steps once. The second switches strFilename to
        	// getDefaultDatabaseFilename, and a failure there is swallowed.
        	try {
        		moveFile(getDefaultDatabaseDirectory(), PRODUCTS_DATABASE_FILE, "data/data/obmemex.android/databases/Tools/");
        		sqlDBase = SQLiteDatabase.openOrCreateDatabase(new File(strFilename), null);
        	} catch(Exception e3) {
	        	try {
		            strFilename = getDefaultDatabaseFilename();
		            sqlDBase = SQLiteDatabase.openOrCreateDatabase(new File(strFilename), null);
	        	} catch(Exception e2) {        		
	        	}
        	}
    	}
    }
    
    /**
     * Opens only when no connection exists, unlike open, which always replaces the connection.
     */
    public static void openIfNotOpen() {
	    if (sqlDBase == null) {
	       open();
	    }
    }
    
    /**
     * Nulling sqlDBase lets openIfNotOpen and the constructor detect that a new connection is
     * needed.
     */
    public static void close() {
        if (sqlDBase != null) {
            sqlDBase.close();
            sqlDBase = null;
        }
    }

    /**
     * File.length gives 0 for a missing file. strFilename must already be set, since new
     * File(null) throws.
     */
    public static double getDatabaseFileSize() {
        File databaseFilePath = new File(strFilename);
        double size = databaseFilePath.length();
        return size;
    }

    /**
     * With useSD true, the file goes in the external storage root, for example
     * /storage/x/ObmemexTools.db, falling back to /sdcard/ when the root path is empty; otherwise
     * it goes in the internal Tools folder. The chosen folder is created first.
     */
    private static String getDefaultDatabaseFilename() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        String strPath;

        if (path != null && path.length() > 0) {
        	strPath = path + "/";
        } else {
        	strPath = "/sdcard/";
        }

        String file = "";

        // Check if SD Card is available
        if (ObmemexAndroid.useSD()) {
			// SD card is available so create the directories on SD card
			File folder = new File(strPath);
			folder.mkdirs();
	        file = strPath + PRODUCTS_DATABASE_FILE;

		} else {
			// SD card is not available so create the directories on device memory
			File folder = new File("data/data/obmemex.android/databases/Tools/");
			folder.mkdirs();
	        file = "data/data/obmemex.android/databases/Tools/" + PRODUCTS_DATABASE_FILE;
		}

        return file;
    }

    /**
     * Always the internal Tools path, whatever useSD reports; the folder is created on each call.
     */
    public static String getDatabaseFilename() {
    	File folder = new File("data/data/obmemex.android/databases/Tools/");
		folder.mkdirs();
		String file = "data/data/obmemex.android/databases/Tools/" + PRODUCTS_DATABASE_FILE;
		return file;
    }
    
    /**
     * Any row whose tbl_name equals the name counts, including a table's index rows. The database
     * must already be open, since sqlDBase is used directly.
     */
    public static boolean isTableExists(String tableName, boolean openDb) {
        Cursor cursor;
            cursor = sqlDBase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{String.valueOf(tableName)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.close();
                    return true;
                }
                cursor.close();
            }
            return false;
    }

    /**
     * Check if a particular table exists
     * @param tablename table to check for.
     * @return true if the table was found
     */
    public static boolean checkIfTableExistsAndHasContent(String tablename)
    {
        // Running init first creates the schema tables, so this reports true for any of them. Only
        // the table's presence is checked, not its row count.
        init();

        Cursor cursor = null;
        boolean exists = false;

        try{
            // Unlike isTableExists, this requires a row of type table whose name matches.
            String query = "select * from sqlite_master where type = 'table' and name = ?;";
            SQLiteDatabase sql = getDB();
            cursor = sql.rawQuery(query, new String[]{String.valueOf(tablename)});
            cursor.moveToFirst();
            // throws when no row was found
            cursor.getString(0);
            exists = true;
        }catch (Exception e){
            Log.d("DB", tablename + " not found");
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exists;
    }

    /**
     * A fixed figure, not measured from any file.
     */
    public static double getEstimatedDatabaseFileSize() {
        return 13000000;
    }
}

/*
 * Manages four SQLite databases held in static fields: the current product's content database, one
 * shared dictionary database, one video database, and a version database that can be opened for
 * any product code. Callers run an init method first. It picks the product code, derives the file
 * path, reopens the product handle and creates the PRODUCT_INDEX and CONTENT tables and their
 * indexes if absent, then does the same for the dictionary. initVideo and initVersion set up the
 * other two. strProductCode and PRODUCTS_DATABASE_FILE must stay in step, because the path getters
 * join them; delete and exists swap them briefly and restore them.
 */
package obmemex.androidR.content;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.ObmemexDatabase;
import obmemex.androidR.Properties;
import obmemex.androidR.download.LogDownload;
import obmemex.androidR.products.Suite;
import obmemex.androidR.products.TableProducts;

@SuppressWarnings("ALL")
public class DatabaseContent extends ObmemexDatabase {

    /**
     * Static, so every instance and static method shares it; the constructor stores only the first
     * context it is given, while init(Context) always replaces it.
     */
    private static Context context;

    /**
     * Full path of the product database that open() opens; set by init, init(String), open(String)
     * and the fallback branches of open().
     */
    private static String strFilename;
    /**
     * Directory, ending in "/", that reset() scans; only the two default-path helpers set it,
     * which is why reset calls one of them first.
     */
    private static String strDirectoryName;
    private static ProgressDialog pleaseWaitProgressDialog;
    private static AlertDialog alertDialog;

    /**
     * Code of the product whose database sqlDBase holds; it keeps this placeholder until an init
     * or open(String) call replaces it.
     */
    private static String strProductCode = "NOT_YET_SPECIFIED";
    /**
     * Built by concatenation, so it must be rebuilt whenever strProductCode changes. For example,
     * code "XYZ" gives "ObmemexContentXYZ.db". The getters below join this name to the product
     * folder.
     */
    private static String PRODUCTS_DATABASE_FILE = "ObmemexContent" + strProductCode + ".db"; //database filenames (one for each product)
    /**
     * Fixed name, so one dictionary database serves every product.
     */
    private static String DICTIONARY_DATABASE_FILE = "ObmemexContentDICP.db"; //dictionary database file
    /**
     * The dictionary, video and version handles are each paired with the path they were opened
     * from; a handle is null until its init or open method runs, and again after its close method.
     */
    private static String dictFilename = null;
    private static SQLiteDatabase dictDBase = null;
    private static String videoFilename = null;
    private static SQLiteDatabase videoDBase = null;
    /**
     * Product code the version database belongs to; getVersionFilename builds its path from this
     * field, so it must be set first.
     */
    private static String versionProdCode = null;
    private static String versionFilename = null;
    private static SQLiteDatabase versionDBase = null;
    /**
     * Handle to the current product's database, returned by getDB; null before init and after
     * close or reconnect.
     */
    private static SQLiteDatabase sqlDBase; //sqlite

    /**
     * Keeps only the first context; later instances leave the shared field unchanged.
     */
    public DatabaseContent(Context context1) {
        if (context == null) context = context1; //first instantiation, save context for all other searches
    }


    /**
     * Unlike the constructor, always overwrites the saved context before running the full setup.
     */
    public static boolean init(Context context1) {
        //this is called in case the actual context hasn't been instantiated (just in case);
        context = context1;
        return init();
    }


    /**
     * Takes the product code from ObmemexAndroid. If reading it throws (a null code fails on
     * length()), the stored properties are used instead. An empty code returns false before any
     * database is touched.
     */
    public static boolean init() {

        try {//first try the current product code
            strProductCode = ObmemexAndroid.currentProductCode;
            if (strProductCode.length() <= 0) {
                return false;
            }
        }
        catch (Exception e){
            Properties props = new Properties();

            props.get("USER_NAME");
            strProductCode = props.get("CURRENT_PRODUCT", "no product");
            if (strProductCode.equals("no product")) {//not set yet?
                TableProducts tableProducts = new TableProducts();
                ArrayList<Suite> suites = tableProducts.getAvailableProductsArray();

                //Let's see if we can use the stored suite.
                String strSuite = props.get("LAST_SUITE", "blank");
                // The stored LAST_SUITE is selected only when there are more than two suites;
                // otherwise the code stays "no product", which is non-empty and so passes the
                // length check below.
                if (suites.size() > 2) {
                    strProductCode = tableProducts.selectProduct(strSuite).strProductCode;

                }

            }
            // Reached only after the fallback ran; an empty stored or selected code ends setup
            // here with false.
            if (strProductCode.length() <= 0) {
                return false;//we couldn't find one.
            }
        }
        // Rebuilt only once the code is final, so getDatabaseFilename below joins the code with
        // its matching name; code "XYZ" gives
        // "data/data/obmemex.android/databases/XYZ/ObmemexContentXYZ.db".
        PRODUCTS_DATABASE_FILE = "ObmemexContent" + strProductCode + ".db";

        // open() reads strFilename, so it has to be set before that call.
        strFilename = getDatabaseFilename();
        try {
            if (sqlDBase != null) close();
            open();
            // IF NOT EXISTS keeps the tables and rows from an earlier run; only a new file gets
            // empty tables.
            sqlDBase.execSQL("CREATE TABLE if not exists PRODUCT_INDEX ( _id INTEGER PRIMARY KEY autoincrement,PRODUCT_CODE TEXT NOT NULL ,TITLE TEXT ,LINK TEXT ,TYPE TEXT ,POS INTEGER )");
            sqlDBase.execSQL("CREATE TABLE if not exists CONTENT ( PRODUCT_CODE TEXT NOT NULL ,URL TEXT NOT NULL ,TITLE TEXT ,HEAD_HTML TEXT ,QUICK_LINKS TEXT ,BODY_HTML BLOB ,POS INTEGER )");
            // Also recreates CONTENT_URL_INDEX if dropIndexes removed it.
            createIndexes();
        } catch (Exception e) {
        }
        // Runs even when the product database failed to open, because any failure above, including
        // execSQL on a null handle, is caught and dropped; the method still returns true.
        initDict();
        return true;
    }


    /**
     * Opens the version database for any product code without touching strProductCode or the
     * current product's handle; open failures are dropped and true is always returned.
     */
    public static boolean initVersion(String strProdCode) {

        String strVersionFile = "ObmemexContent" + strProdCode + ".db";
        // Set before getVersionFilename, which builds the path from this field.
        versionProdCode = strProdCode;
        versionFilename = getVersionFilename();


        try {
            if (versionDBase != null) closeVersion();
            openVersion();
        } catch (Exception e) {
        }
        return true;

    }

    /**
     * Records a failure to find the product suite under the given title through LogDownload; an
     * exception from begin() is printed and not passed on.
     */
    public static void productLog(String strTitle) {
        LogDownload log = new LogDownload(strTitle, "Error", "", "Failure to Find Product Suite", -1);
        try {
            log.begin();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same setup as init(), but the caller's code is tried first; a null code throws in length()
     * and drops into the stored-properties fallback, while an empty code returns false.
     */
    public static boolean init(String strProdCode) {

        strProductCode = strProdCode;//requested

        try {//If passed in, use it.
            if (strProductCode.length() <= 0) {
                return false;
            }
        } catch (Exception e) {
            Properties props = new Properties();

            props.get("USER_NAME");
            strProductCode = props.get("CURRENT_PRODUCT", "no product");

            if (strProductCode.equals("no product")) {//not set yet?
                TableProducts tableProducts = new TableProducts();
                ArrayList<Suite> suites = tableProducts.getAvailableProductsArray();

                //Let's see if we can use the stored suite.
                String strSuite = props.get("LAST_SUITE");
                if (suites.size() > 2) {
                    strProductCode = tableProducts.selectProduct(strSuite).strProductCode;

                }

            }
            if (strProductCode.length() <= 0) {
                return false;//we couldn't find one.
            }
        }
        // Same rebuild as in init(): file name first, then the path that depends on it.
        PRODUCTS_DATABASE_FILE = "ObmemexContent" + strProductCode + ".db";



        strFilename = getDatabaseFilename();
        try {
            if (sqlDBase != null) close();
            open();
            sqlDBase.execSQL("CREATE TABLE if not exists PRODUCT_INDEX ( _id INTEGER PRIMARY KEY autoincrement,PRODUCT_CODE TEXT NOT NULL ,TITLE TEXT ,LINK TEXT ,TYPE TEXT ,POS INTEGER )");
            sqlDBase.execSQL("CREATE TABLE if not exists CONTENT ( PRODUCT_CODE TEXT NOT NULL ,URL TEXT NOT NULL ,TITLE TEXT ,HEAD_HTML TEXT ,QUICK_LINKS TEXT ,BODY_HTML BLOB ,POS INTEGER )");
            createIndexes();
        } catch (Exception e) {
        }

        // Dictionary setup always follows, whatever happened to the product database.
        initDict();
        return true;
    }


    /**
     * Resolves the fixed dictionary path, reopens the handle and gives it the same two tables and
     * indexes as a product database; errors are dropped and true is returned every time.
     */
    private static boolean initDict() {

        dictFilename = getDictionaryFilename();
        try {
            if (dictDBase != null) closeDict();
            openDict();
            dictDBase.execSQL("CREATE TABLE if not exists PRODUCT_INDEX ( _id INTEGER PRIMARY KEY autoincrement,PRODUCT_CODE TEXT NOT NULL ,TITLE TEXT ,LINK TEXT ,TYPE TEXT ,POS INTEGER )");
            dictDBase.execSQL("CREATE TABLE if not exists CONTENT ( PRODUCT_CODE TEXT NOT NULL ,URL TEXT NOT NULL ,TITLE TEXT ,HEAD_HTML TEXT ,QUICK_LINKS TEXT ,BODY_HTML BLOB ,POS INTEGER )");

            createDictIndexes();

        } catch (Exception e) {
        }

        return true;

    }


    /**
     * Same pattern for the single video database at the PVID path; init does not call it, so
     * callers that need video content run it themselves.
     */
    public static boolean initVideo() {

        videoFilename = getVideoFilename();
        try {
            if (videoDBase != null) closeVideo();
            openVideo();
            videoDBase.execSQL("CREATE TABLE if not exists PRODUCT_INDEX ( _id INTEGER PRIMARY KEY autoincrement,PRODUCT_CODE TEXT NOT NULL ,TITLE TEXT ,LINK TEXT ,TYPE TEXT ,POS INTEGER )");
            videoDBase.execSQL("CREATE TABLE if not exists CONTENT ( PRODUCT_CODE TEXT NOT NULL ,URL TEXT NOT NULL ,TITLE TEXT ,HEAD_HTML TEXT ,QUICK_LINKS TEXT ,BODY_HTML BLOB ,POS INTEGER )");

            createVideoIndexes();

        } catch (Exception e) {
        }

        return true;
    }


    //Two indexes:
    //unique on PRODUCT_CODE, TITLE (PRODUCT_INDEX) and one on URL (CONTENT)
    private static void createIndexes() {
        // The unique index makes SQLite reject a second PRODUCT_INDEX row with the same
        // PRODUCT_CODE and TITLE.
        sqlDBase.execSQL("CREATE unique INDEX if not exists INDEX_UNIQUE on PRODUCT_INDEX (PRODUCT_CODE,TITLE)");
        // Not unique, so many CONTENT rows may share one URL.
        sqlDBase.execSQL("CREATE index if not exists CONTENT_URL_INDEX on CONTENT(URL)");
    }

    /**
     * Same two indexes on the dictionary database; createVideoIndexes repeats them for video.
     */
    private static void createDictIndexes() {
        dictDBase.execSQL("CREATE unique INDEX if not exists INDEX_UNIQUE on PRODUCT_INDEX (PRODUCT_CODE,TITLE)");
        dictDBase.execSQL("CREATE index if not exists CONTENT_URL_INDEX on CONTENT(URL)");
    }

    private static void createVideoIndexes() {
        videoDBase.execSQL("CREATE unique INDEX if not exists INDEX_UNIQUE on PRODUCT_INDEX (PRODUCT_CODE,TITLE)");
        videoDBase.execSQL("CREATE index if not exists CONTENT_URL_INDEX on CONTENT(URL)");
    }

    /**
     * Drops only the URL index; INDEX_UNIQUE stays, so duplicate (PRODUCT_CODE, TITLE) rows are
     * still rejected meanwhile, and init recreates the dropped one. Needs an open product
     * database.
     */
    public static void dropIndexes() {
        sqlDBase.execSQL("drop index if exists CONTENT_URL_INDEX");
    }

    /**
     * Same on the dictionary handle; initDict recreates it.
     */
    public static void dropDictIndexes() {
        dictDBase.execSQL("drop index if exists CONTENT_URL_INDEX");
    }

    /**
     * Same on the video handle; initVideo recreates it.
     */
    public static void dropVideoIndexes() {
        videoDBase.execSQL("drop index if exists CONTENT_URL_INDEX");
    }

    /**
     * Deletes the database file of any product; the handle is closed first only when that product
     * is the current one, and it stays null afterwards.
     */
    public static void delete(String strProdCode) {
        //Make sure it's been closed

        if (strProductCode.equals(strProdCode)){
            close();
        }
        // The current code and file name are swapped only so getDatabaseFilename() builds the
        // target's path, then both are restored; with current "ABC" and target "XYZ",
        // ".../XYZ/ObmemexContentXYZ.db" is deleted and the fields end at "ABC" again.
        String strSave_productcode=strProductCode;
        strProductCode=strProdCode;
        PRODUCTS_DATABASE_FILE = "ObmemexContent" + strProductCode + ".db";
        // getDatabaseFilename also creates the target's folder, which remains after the file is
        // removed.
        File file=new File(getDatabaseFilename());
        if (file.exists()){
            file.delete();
        }
        strProductCode=strSave_productcode;
        PRODUCTS_DATABASE_FILE = "ObmemexContent" + strProductCode + ".db";
    }


    /**
     * Deletes every file in strDirectoryName whose name starts with "ObmemexContent". Only the
     * product database is closed first. If the directory cannot be listed, list() returns null and
     * nothing is deleted.
     */
    public static void reset() {

        close();
        // Called only to set strDirectoryName; the returned path is discarded.
        getDefaultDatabaseFilename();
        String strFileNames[];
        File file;

        File subdir = new File(strDirectoryName);

        strFileNames = subdir.list();
        if (strFileNames != null) {
            for (int v = 0; v < strFileNames.length; v++) {
                if (strFileNames[v].startsWith("ObmemexContent")) {
                    // strDirectoryName already ends in "/", so plain concatenation forms the path.
                    file = new File(strDirectoryName + strFileNames[v]);
                    if (file.exists()) file.delete();
                }
            }
        }
    }

    /**
     * Only closes; the handle stays null until open or openIfNotOpen runs again.
     */
    public static void reconnect() {
        close();
    }

    /**
     * Each getter returns its handle as is, which is null when that database is closed or its open
     * failed.
     */
    public static SQLiteDatabase getDB() {
        return sqlDBase;
    }

    public static SQLiteDatabase getDictDB() {
        return dictDBase;
    }

    public static SQLiteDatabase getVersionDB() {
        return versionDBase;
    }

    public static SQLiteDatabase getVideoDB() {
        return videoDBase;
    }

    /**
     * Opens strFilename, which must already be set by an init or open(String) call. A failed open
     * is retried once on the same path, then tried at getDefaultDatabaseFilename(), which also
     * replaces strFilename; if all three fail, sqlDBase stays null and no error is raised.
     */
    public static void open() {
        try {
            if (sqlDBase != null) close();
            // External storage is usable when the state is "mounted"; any other state calls
            // setSD(false) and recomputes strFilename from the current code.
            if (!Environment.getExternalStorageState().equals("mounted")) {//SD card not exists?
                ObmemexAndroid.logManager.add("DatabaseContent", "SD card not available so use device memory");
                ObmemexAndroid.setSD(false);//assume memory card doesn't exist
                strFilename = getDatabaseFilename();
            }
            ObmemexAndroid.logManager.add("DatabaseContent", strFilename);
            sqlDBase = SQLiteDatabase.openOrCreateDatabase(new File(strFilename), null);

        } catch (Exception e) {
            try {
                sqlDBase = SQLiteDatabase.openOrCreateDatabase(new File(strFilename), null);

            } catch (Exception e3) {
                try {
                    strFilename = getDefaultDatabaseFilename();
                    sqlDBase = SQLiteDatabase.openOrCreateDatabase(new File(strFilename), null);

                } catch (Exception e2) {
                }
            }
        }
    }


    /**
     * Does not check which product is open, so a handle already open for another product is kept.
     */
    public static void openIfNotOpen() {//use only if database closed and no other resource pending.
        if (sqlDBase == null) open();
    }

    /**
     * The given code is applied only when nothing is open; otherwise the existing handle, for
     * whatever product, is kept.
     */
    public static void openIfNotOpen(String strProduct1) {//use only if database closed and no other resource pending.
        if (sqlDBase == null) open(strProduct1);
    }

    /**
     * Sets strProductCode and resolves strFilename for it before opening.
     */
    private static void open(String strProdCode) {

        // Unlike init(String) there is no empty check or fallback, and no tables or indexes are
        // created.
        strProductCode = strProdCode;
        PRODUCTS_DATABASE_FILE = "ObmemexContent" + strProductCode + ".db";
        strFilename = getDatabaseFilename();
        try {
            if (sqlDBase != null) close();
            if (!Environment.getExternalStorageState().equals("mounted")) {//SD card not exists?
                ObmemexAndroid.logManager.add("DatabaseContent", "SD card not available so use device memory");
                ObmemexAndroid.setSD(false);//assume memory card doesn't exist


                strFilename = getDatabaseFilename();
            }
            ObmemexAndroid.logManager.add("DatabaseContent", strFilename);
            sqlDBase = SQLiteDatabase.openOrCreateDatabase(new File(strFilename), null);

        } catch (Exception e) {
            try {
                sqlDBase = SQLiteDatabase.openOrCreateDatabase(new File(strFilename), null);

            } catch (Exception e2) {
                try {
                    strFilename = getDefaultDatabaseFilename();
                    sqlDBase = SQLiteDatabase.openOrCreateDatabase(new File(strFilename), null);

                } catch (Exception e3) {
                }
            }
        }
    }


    /**
     * Same three attempts as open(), on dictFilename; the last attempt uses
     * getDefaultDictionaryFilename(), which also sets strDirectoryName.
     */
    public static void openDict() {
        try {
            if (dictDBase != null) closeDict();
            if (!Environment.getExternalStorageState().equals("mounted")) {//SD card not exists?
                ObmemexAndroid.logManager.add("DatabaseContent", "SD card not available so use device memory");
                ObmemexAndroid.setSD(false);//assume memory card doesn't exist
                dictFilename = getDictionaryFilename();
            }

            ObmemexAndroid.logManager.add("DatabaseContent", dictFilename);
            dictDBase = SQLiteDatabase.openOrCreateDatabase(new File(dictFilename), null);

        } catch (Exception e) {
            try {
                dictDBase = SQLiteDatabase.openOrCreateDatabase(new File(dictFilename), null);
            } catch (Exception e3) {
                try {
                    dictFilename = getDefaultDictionaryFilename();
                    dictDBase = SQLiteDatabase.openOrCreateDatabase(new File(dictFilename), null);

                } catch (Exception e2) {
                }
            }
        }
    }


    /**
     * Same pattern for the video database; its last attempt is the default directory plus
     * "ObmemexContentPVID.db".
     */
    public static void openVideo() {
        try {
            if (videoDBase != null) closeVideo();
            if (!Environment.getExternalStorageState().equals("mounted")) {//SD card not exists?
                ObmemexAndroid.logManager.add("DatabaseContent", "SD card not available so use device memory");
                ObmemexAndroid.setSD(false);//assume memory card doesn't exist
                videoFilename = getVideoFilename();
            }

            ObmemexAndroid.logManager.add("DatabaseContent", videoFilename);
            videoDBase = SQLiteDatabase.openOrCreateDatabase(new File(videoFilename), null);

        } catch (Exception e) {
            try {
                videoDBase = SQLiteDatabase.openOrCreateDatabase(new File(videoFilename), null);
            } catch (Exception e3) {
                try {
                    videoFilename = getDefaultFilename("ObmemexContentPVID.db");
                    videoDBase = SQLiteDatabase.openOrCreateDatabase(new File(videoFilename), null);

                } catch (Exception e2) {
                }
            }
        }
    }


    /**
     * Same pattern for the version database; its last attempt is the default directory plus the
     * versionProdCode file name, e.g. "ObmemexContentXYZ.db" for code "XYZ".
     */
    private static void openVersion() {
        try {
            if (versionDBase != null) closeVersion();
            if (!Environment.getExternalStorageState().equals("mounted")) {//SD card not exists?
                ObmemexAndroid.logManager.add("DatabaseContent", "SD card not available so use device memory");
                ObmemexAndroid.setSD(false);//assume memory card doesn't exist
                versionFilename = getVersionFilename();
            }

            ObmemexAndroid.logManager.add("DatabaseContent", versionFilename);


            versionDBase = SQLiteDatabase.openOrCreateDatabase(new File(versionFilename), null);

        } catch (Exception e) {
            try {
                versionDBase = SQLiteDatabase.openOrCreateDatabase(new File(versionFilename), null);
            } catch (Exception e3) {
                try {
                    versionFilename = getDefaultFilename("ObmemexContent" + versionProdCode + ".db");
                    versionDBase = SQLiteDatabase.openOrCreateDatabase(new File(versionFilename), null);

                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * Nulling the field is what lets openIfNotOpen and the != null checks in the open methods tell
     * a closed database from an open one.
     */
    public static void close() {
        if (sqlDBase != null) {
            sqlDBase.close();
            sqlDBase = null;
        }

    }

    public static void closeDict() {
        if (dictDBase != null) {
            dictDBase.close();
            dictDBase = null;
        }
    }

    public static void closeVideo() {
        if (videoDBase != null) {
            videoDBase.close();
            videoDBase = null;
        }
    }

    private static void closeVersion() {
        if (versionDBase != null) {
            versionDBase.close();
            versionDBase = null;
        }
    }


    /**
     * Side effect: sets strDirectoryName to the external-storage root with a trailing "/", even
     * when the internal branch picks the file. Example: root "/mnt/x" gives
     * "/mnt/x/ObmemexContentXYZ.db".
     */
    private static String getDefaultDatabaseFilename() {
        String strDef_PDB = Environment.getExternalStorageDirectory().getAbsolutePath();

        // An empty root falls back to "/sdcard/"; the else branch adds the slash, so both cases
        // end in "/".
        if (strDef_PDB == null || strDef_PDB.length() <= 0) {
            strDef_PDB = "/sdcard/";//what else can you do?
        } else {
            strDef_PDB += "/";
        }
        String strDir = strDef_PDB;

        if (ObmemexAndroid.useSD()) {
            File f = new File(strDir);
            f.mkdirs();
            strDef_PDB += PRODUCTS_DATABASE_FILE;
        } else {

            // The internal branch returns a relative path placed directly in databases/, not in a
            // product folder.
            File f = new File("data/data/obmemex.android/databases/" + "PVID" + "/");
            f.mkdirs();
            strDef_PDB = "data/data/obmemex.android/databases/" + PRODUCTS_DATABASE_FILE;
        }
        strDirectoryName = strDir;
        return (strDef_PDB);
    }

    /**
     * Cuts the current product file name off the end of the default path and appends strFile,
     * which works in both branches because each ends with PRODUCTS_DATABASE_FILE. With root
     * "/mnt/x" and code "XYZ", the 20 characters of "ObmemexContentXYZ.db" are cut and
     * "ObmemexContentPVID.db" appended, giving "/mnt/x/ObmemexContentPVID.db".
     */
    private static String getDefaultFilename(String strFile) {
        String strDef = getDefaultDatabaseFilename();
        return strDef.substring(0, strDef.length() - PRODUCTS_DATABASE_FILE.length()) + strFile;
    }

    /**
     * Mirrors getDefaultDatabaseFilename for the fixed dictionary file, but the internal path
     * keeps the DICP folder; it also sets strDirectoryName.
     */
    private static String getDefaultDictionaryFilename() {
        String strDef_PDB = Environment.getExternalStorageDirectory().getAbsolutePath();

        if (strDef_PDB == null || strDef_PDB.length() <= 0) {
            strDef_PDB = "/sdcard/";//what else can you do?
        } else {
            strDef_PDB += "/";
        }
        String strDir = strDef_PDB;

        if (ObmemexAndroid.useSD()) {
            File f = new File(strDir);
            f.mkdirs();
            strDef_PDB += DICTIONARY_DATABASE_FILE;
        } else {
            File f = new File("data/data/obmemex.android/databases/" + "DICP" + "/");
            f.mkdirs();
            strDef_PDB = "data/data/obmemex.android/databases/" + "DICP" + "/" + DICTIONARY_DATABASE_FILE;
        }
        strDirectoryName = strDir;
        return (strDef_PDB);
    }


    //Always check if it has at least one product
    public static int exists(String strProdCode) {


        // Returns 1 or 0, not a boolean. An empty code gives 0 at once; a null code throws here,
        // outside the try below.
        if (strProdCode.length() <= 0) return (0);//no exist if product empty

        // The file name is switched to the requested code only while the path is built and is
        // restored before the check, so the open product's name is unchanged afterwards.
        String strSaveFile = PRODUCTS_DATABASE_FILE;
        PRODUCTS_DATABASE_FILE = "ObmemexContent" + strProdCode + ".db";

        int iExists = 0;
        //get the product specified.
        String strFilename = getDatabaseFilename(strProdCode);
        PRODUCTS_DATABASE_FILE = strSaveFile;
        try {
            File file = new File(strFilename);
            if (file.exists()) iExists = 1;

            // A file below the size floor counts as absent: 1,000,000 bytes for products and
            // 40,000 for PVID. A missing file has length 0 and so also gives 0. A 500,000-byte XYZ
            // file gives 0; a 50,000-byte PVID file gives 1.
            if (file.length() < 1000000L && !strProdCode.equals("PVID")) iExists = 0;
            if (file.length() < 40000L && strProdCode.equals("PVID")) iExists = 0;
        } catch (Exception e) {
        }


        return (iExists);


    }


    /**
     * Creates the product folder as a side effect. "XYZ" gives
     * "data/data/obmemex.android/databases/XYZ/ObmemexContentXYZ.db" only if PRODUCTS_DATABASE_FILE
     * was built for the same code. The path has no leading slash.
     */
    private static String getDatabaseFilename(String strProductCode1) {

        File f = new File("data/data/obmemex.android/databases/" + strProductCode1 + "/");
        f.mkdirs();

        String strDef_PDB = "data/data/obmemex.android/databases/" + strProductCode1 + "/" + PRODUCTS_DATABASE_FILE;

        return (strDef_PDB);
    }

    /**
     * Builds the current product's path from strProductCode and PRODUCTS_DATABASE_FILE, which must
     * match; the folder is created on every call.
     */
    public static String getDatabaseFilename() {

        File f = new File("data/data/obmemex.android/databases/" + strProductCode + "/");
        f.mkdirs();

        String strDef_PDB = "data/data/obmemex.android/databases/" + strProductCode + "/" + PRODUCTS_DATABASE_FILE;

        return (strDef_PDB);
    }

    public static String getDictionaryFilename() {

        File f = new File("data/data/obmemex.android/databases/" + "DICP" + "/");
        f.mkdirs();

        String strDef_PDB = "data/data/obmemex.android/databases/" + "DICP" + "/" + DICTIONARY_DATABASE_FILE;

        return (strDef_PDB);
    }

    /**
     * One fixed path, whatever the current product.
     */
    public static String getVideoFilename() {

        File f = new File("data/data/obmemex.android/databases/" + "PVID" + "/");
        f.mkdirs();
        String strDef_PDB = "data/data/obmemex.android/databases/" + "PVID" + "/" + "ObmemexContentPVID" + ".db";

        return (strDef_PDB);//just one database for videos.
    }


    /**
     * Builds its own file name from versionProdCode, so it does not depend on
     * PRODUCTS_DATABASE_FILE; initVersion sets the code first.
     */
    private static String getVersionFilename() {


        File f = new File("data/data/obmemex.android/databases/" + versionProdCode + "/");
        f.mkdirs();

        String strDef_PDB = "data/data/obmemex.android/databases/" + versionProdCode + "/" + "ObmemexContent" + versionProdCode + ".db";

        return (strDef_PDB);
    }


    /**
     * Size in bytes of the file at strFilename, or 0 if it does not exist; strFilename must have
     * been set by an init or open call.
     */
    public static double getDatabaseFileSize() {
        return (new File(strFilename).length());
    }


    /**
     * A fixed 50,000,000 for any product; no file is examined.
     */
    public static double getEstimatedDatabaseFileSize() {
        return (50000000D);
    }


    /**
     * Moves the file with ObmemexDatabase.moveFile (directories end with a separator; the source
     * and its "-journal" file are deleted only after a complete copy). The dialogs are dismissed
     * either way.
     */
    protected static void moveContent(String strOldDir, String strFilename, String strNuDir) {
        try {
            moveFile(strOldDir, strFilename, strNuDir);
        } finally {
            if (pleaseWaitProgressDialog != null) pleaseWaitProgressDialog.dismiss();
            if (alertDialog != null) alertDialog.dismiss();
        }
    }

}

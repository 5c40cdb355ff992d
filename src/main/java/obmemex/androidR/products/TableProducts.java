/*
 * Keeps one SQLite row per product in the PRODUCTS table, holding its code, title, encoded
 * expiration, content counts and download status, and turns those rows into value objects, counts,
 * cursors and menu lists. Rows arrive through importInsert, which either inserts a new code or,
 * when the shared isUpdate flag is set, patches the row named by strDefaultProductCode through
 * update or update2. A prepare method or notUpdate must therefore run before importInsert to
 * choose the path. Readers decode EXPIRATION_DATE with the inherited decodeString and fall back to
 * 0 or -1 when that fails, and most methods swallow database errors and return an empty or default
 * result.
 */
package obmemex.androidR.products;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.ObmemexData;
import obmemex.androidR.ObmemexTable;
import obmemex.androidR.content.DatabaseContent;
import obmemex.androidR.content.TableContent;
import obmemex.androidR.download.DataProducts;
import obmemex.androidR.download.DatabaseProducts;

public class TableProducts extends ObmemexTable {

    /**
     * These names key ContentValues and selections, while the SQL strings below spell the same
     * column names out literally, so renaming a column means changing both.
     */
    private static final String TABLE_NAME = "PRODUCTS";
    private static final String FIELD_ID = "_id";
    private static final String FIELD_PRODUCT_CODE = "PRODUCT_CODE";
    private static final String FIELD_TITLE = "TITLE";
    private static final String FIELD_POS = "POS";
    private static final String FIELD_EXPIRATION_DATE = "EXPIRATION_DATE";
    private static final String FIELD_INDEX_COUNT = "INDEX_COUNT";
    private static final String FIELD_CONTENT_COUNT = "CONTENT_COUNT";
    private static final String FIELD_DRUG_COUNT = "DRUG_COUNT";
    private static final String FIELD_DRUG_COMPONENTS_COUNT = "DRUG_COMPONENTS_COUNT";
    private static final String FIELD_DRUG_INTERACTIONS_COUNT = "DRUG_INTERACTIONS_COUNT";
    private static final String FIELD_DRUG_MECHANISMS_COUNT = "DRUG_MECHANISMS_COUNT";
    private static final String FIELD_DOWNLOAD_STATUS = "DOWNLOAD_STATUS";
    private static final String FIELD_DOWNLOAD_COUNT = "DOWNLOAD_COUNT";

    /**
     * "if not exists" lets this run on every start without failing. EXPIRATION_DATE is a BLOB
     * because it holds encodeString output, which every reader fetches with getBlob and passes to
     * decodeString.
     */
    public static final String CREATE_TABLE = "CREATE TABLE if not exists PRODUCTS ( " +
            "_id INTEGER PRIMARY KEY autoincrement," +
            "PRODUCT_CODE TEXT NOT NULL ," +
            "TITLE TEXT ," +
            "POS INTEGER ," +
            "EXPIRATION_DATE BLOB ," +
            "INDEX_COUNT INTEGER ," +
            "CONTENT_COUNT INTEGER ," +
            "DRUG_COUNT INTEGER ," +
            "DRUG_COMPONENTS_COUNT INTEGER ," +
            "DRUG_INTERACTIONS_COUNT INTEGER ," +
            "DRUG_MECHANISMS_COUNT INTEGER ," +
            "DOWNLOAD_STATUS INTEGER ," +
            "DOWNLOAD_COUNT INTEGER " +
            ")";

    /**
     * The numeric order matters: pendingDownloadCount and resetDownloadCount treat every status
     * strictly between INIT (0) and COMPLETE (4), that is 1, 2 and 3, as pending, so a new value
     * inside that range would change both queries.
     */
    public static final int DOWNLOAD_STATUS_INIT = 0;
    public static final int DOWNLOAD_STATUS_IMPORTING = 1;
    public static final int DOWNLOAD_STATUS_PAUSED = 2;
    public static final int DOWNLOAD_STATUS_CANCEL = 3;
    public static final int DOWNLOAD_STATUS_COMPLETE = 4;
    public static final int DOWNLOAD_STATUS_DELETE = 5;
    public static final int DOWNLOAD_STATUS_ERROR = 6;

    /**
     * Code of the row that update and update2 patch, unless update2 reads another code from
     * strList. It stays null until a prepare method runs, and update then throws on it, catches
     * the exception and returns false.
     */
    private String strDefaultProductCode;
    /**
     * When true, importInsert patches instead of inserting; the flag persists across calls until
     * notUpdate clears it.
     */
    private boolean isUpdate = false;

    public TableProducts() {
        // Passes the products database, a tag, the table name and the code and position columns to
        // the base class, which defines how they are used.
        super(DatabaseProducts.getDB(), "TableProducts", TABLE_NAME, FIELD_PRODUCT_CODE, FIELD_POS);
    }

    @Override
    public ObmemexData getBlankRecord() {
        return new DataProducts();
    }

    @Override
    public String getImportInsertString() {
        // Returns empty SQL; importInsert here writes through ContentValues and does not run the
        // statement it is handed.
        return "";
    }

    /**
     * Arms the update path for one product code; in effect it does the same as
     * prepareProductSizeUpdate.
     */
    public void prepareRegigistrationUpdate(String strProductCode) {
        isUpdate = true;
        strDefaultProductCode = strProductCode;
    }

    /**
     * Clears only the flag; strDefaultProductCode keeps its last value.
     */
    public void notUpdate() {
        isUpdate = false;
    }

    /**
     * Sets the flag without touching the code, so a later update works on whatever code an earlier
     * prepare call left, or fails if none did.
     */
    public void isUpdate() {
        isUpdate = true;
    }

    public void prepareProductSizeUpdate(String strProductCode) {
        isUpdate = true;
        strDefaultProductCode = strProductCode;
    }

    /**
     * Builds ContentValues from the set fields of a DataProducts and applies them to the row for
     * strDefaultProductCode, returning true only when at least one row changed. It never inserts,
     * so an unknown code yields false.
     */
    private boolean update(ObmemexData newValues) {

        String strProductCode;
        DataProducts dataProducts;
        ContentValues cv;
        String strSelection;

        try {
            boolean bReturn = false;
            boolean bUpdated = false;

            dataProducts = (DataProducts) newValues;

            // The PTXP code takes update2 instead. A null strDefaultProductCode throws here and
            // ends in the outer catch with false.
            if (strDefaultProductCode.equalsIgnoreCase("PTXP")) {
                return update2(newValues);
            }

            strProductCode = strDefaultProductCode;

            // Here strList holds an MM/dd/yyyy date. For example "03/15/2030" becomes the
            // milliseconds of local midnight on that day. A parse failure sets 0, which still
            // passes the >= 0 test below and is written.
            if (dataProducts.strList != null) {

                try {

                    Log.d("Date", dataProducts.strList);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                    java.util.Date d = dateFormat.parse(dataProducts.strList);
                    dataProducts.longExpirationDate = d.getTime();
                    Log.d("Long Date", Long.toString(dataProducts.longExpirationDate));

                } catch (ParseException pe) {
                    dataProducts.longExpirationDate = 0;
                    Log.d("Error 1", pe.getMessage());
                } catch (NumberFormatException nfe) {
                    dataProducts.longExpirationDate = 0;
                    Log.d("Error 2", nfe.getMessage());
                }

            }

            if (strProductCode == null)
                return false;

            // A non-blank strError aborts before any write; a null strError throws and so also
            // returns false through the outer catch.
            if (dataProducts.strError.trim().length() > 0)
                return false;

            cv = new ContentValues();

            // Any value of 0 or more is stored as decimal text passed through encodeString, the
            // form readers undo with Long.valueOf(decodeString(...)); a negative value leaves the
            // column unchanged.
            if (dataProducts.longExpirationDate >= 0) {
                cv.put(FIELD_EXPIRATION_DATE, encodeString(Long.valueOf(dataProducts.longExpirationDate).toString()));
                bUpdated = true;
            }

            // The title is written whenever it is non-null, including an empty string.
            if (dataProducts.strTitle != null) {
                cv.put(FIELD_TITLE, dataProducts.strTitle);
                Log.d("Title Is In", dataProducts.strTitle);
                bUpdated = true;
            }

            // Each count is written only when positive, so a zero never overwrites a stored count.
            if (dataProducts.intIndexCount > 0) {
                cv.put(FIELD_INDEX_COUNT, dataProducts.intIndexCount);
                bUpdated = true;
            }

            if (dataProducts.intContentCount > 0) {
                cv.put(FIELD_CONTENT_COUNT, dataProducts.intContentCount);
                bUpdated = true;
            }

            if (dataProducts.intDrugCount > 0) {
                cv.put(FIELD_DRUG_COUNT, dataProducts.intDrugCount);
                bUpdated = true;
            }

            if (dataProducts.intDrugComponentsCount > 0) {
                cv.put(FIELD_DRUG_COMPONENTS_COUNT, dataProducts.intDrugComponentsCount);
                bUpdated = true;
            }

            if (dataProducts.intDrugInteractionsCount > 0) {
                cv.put(FIELD_DRUG_INTERACTIONS_COUNT, dataProducts.intDrugInteractionsCount);
                bUpdated = true;
            }

            if (dataProducts.intDrugMechanismsCount > 0) {
                cv.put(FIELD_DRUG_MECHANISMS_COUNT, dataProducts.intDrugMechanismsCount);
                bUpdated = true;
            }

            // With no column set, no UPDATE is issued and the method returns false.
            if (bUpdated) {
                Log.d("Update", "Starting");
                strSelection = FIELD_PRODUCT_CODE + "=?";
                try {
                    SQLiteDatabase db = DatabaseProducts.getDB();
                    // db.update returns the number of rows changed; this is 0 when no row carries
                    // this code. Errors from the call are swallowed and leave bReturn false.
                    int nCount = db.update(TABLE_NAME, cv, strSelection, new String[]{strProductCode});

                    if (nCount > 0) {
                        Log.d("Update", "Worked");
                        bReturn = true;
                    } else {
                        Log.d("Why", "Did the update fail");
                    }
                } catch (Exception e) {

                }

            } else {
                Log.d("No update", "needed");
            }

            if (bReturn) {
                Log.d("Return", "True");
            } else {
                Log.d("Return", "False");
            }
            return bReturn;
        } catch (Exception e) {
            // Reached by a null strDefaultProductCode or strError, a non-DataProducts argument, or
            // anything update2 throws, such as an index error on a short strList.
            Log.d("Why", "Why");
            return false;
        }
    }

    /**
     * Patches a row like update, but reads strList as a '#' record rather than a date and never
     * writes the title. It has no catch of its own around the parsing and relies on update's outer
     * catch.
     */
    private boolean update2(ObmemexData newValues) {
        String strProductCode;
        boolean bReturn = false;
        DataProducts dataProducts;
        ContentValues cv;
        boolean bUpdated = false;
        String strSelection;
        Calendar calendar1;

        dataProducts = (DataProducts) newValues;
        strProductCode = strDefaultProductCode;

        // strList is '#'-separated: status, product code, expiration in milliseconds
        if (dataProducts.strList != null) {
            // For example "0#ABCD#5000000" patches row ABCD instead of the default code. A record
            // with too few parts, such as "0#ABCD", throws here and ends as false in update.
            String strParts[] = dataProducts.strList.split("#");
            switch (strParts[0]) {
                case "0":
                    strProductCode = strParts[1];
                    try {
                        dataProducts.longExpirationDate = Long.parseLong(strParts[2].trim());
                        // shift the expiration by the local time zone and DST offset
                        calendar1 = Calendar.getInstance();
                        // Worked example: in a zone one hour ahead with DST active, 3,600,000 +
                        // 3,600,000 = 7,200,000 ms is subtracted, so 5,000,000 becomes -2,200,000.
                        // A negative result then fails the >= 0 test and the expiration is not
                        // written. Zones behind UTC make the sum negative and push the value up.
                        int mseconds = calendar1.get(Calendar.ZONE_OFFSET) + calendar1.get(Calendar.DST_OFFSET);
                        dataProducts.longExpirationDate -= mseconds;
                    } catch (NumberFormatException nfe) {
                        dataProducts.longExpirationDate = 0;
                        // An unparseable number becomes 0, which is still written as the
                        // expiration.
                        ObmemexAndroid.logManager.add("TableProducts", "Invalid expiration:" + strParts[2]);
                    }
                    break;

                case "2":
                case "3":
                    // Statuses "2" and "3" keep the default code and force expiration 0, which is
                    // then written.
                    dataProducts.longExpirationDate = 0;
                    break;

                default:
                    // Any other status, "1" included, writes nothing and returns false.
                    return false;
            }

        }

        if (strProductCode == null)
            return false;

        if (dataProducts.strError.trim().length() > 0)
            return false;

        cv = new ContentValues();

        // Same write rules as update: expiration when 0 or more, each count only when positive.
        if (dataProducts.longExpirationDate >= 0) {
            cv.put(FIELD_EXPIRATION_DATE, encodeString(Long.valueOf(dataProducts.longExpirationDate).toString()));
            bUpdated = true;
        }


        if (dataProducts.intIndexCount > 0) {
            cv.put(FIELD_INDEX_COUNT, dataProducts.intIndexCount);
            bUpdated = true;
        }

        if (dataProducts.intContentCount > 0) {
            cv.put(FIELD_CONTENT_COUNT, dataProducts.intContentCount);
            bUpdated = true;
        }

        if (dataProducts.intDrugCount > 0) {
            cv.put(FIELD_DRUG_COUNT, dataProducts.intDrugCount);
            bUpdated = true;
        }

        if (dataProducts.intDrugComponentsCount > 0) {
            cv.put(FIELD_DRUG_COMPONENTS_COUNT, dataProducts.intDrugComponentsCount);
            bUpdated = true;
        }

        if (dataProducts.intDrugInteractionsCount > 0) {
            cv.put(FIELD_DRUG_INTERACTIONS_COUNT, dataProducts.intDrugInteractionsCount);
            bUpdated = true;
        }

        if (dataProducts.intDrugMechanismsCount > 0) {
            cv.put(FIELD_DRUG_MECHANISMS_COUNT, dataProducts.intDrugMechanismsCount);
            bUpdated = true;
        }

        if (bUpdated) {
            strSelection = FIELD_PRODUCT_CODE + "=?";
            try {
                SQLiteDatabase db = DatabaseProducts.getDB();
                // Zero rows changed, for example when strList named a code with no row, leaves the
                // result false.
                int nCount = db.update(TABLE_NAME, cv, strSelection, new String[]{strProductCode});
                if (nCount > 0)
                    bReturn = true;
            } catch (Exception e) {

            }
        }

        return bReturn;
    }

    /**
     * With isUpdate set this only patches through update. Otherwise it inserts a row with just
     * code and title when none exists for that code. It returns true after that step even if the
     * insert failed or the row already existed. It returns false only for a missing code or an
     * exception.
     */
    @Override
    public boolean importInsert(SQLiteStatement stmt, ObmemexData newValues) {

        long lId;
        DataProducts dataProducts;
        ContentValues valuesInsert;

        Log.d("Import", "Insert");

        if (isUpdate) {
            return update(newValues);
        }

        Log.d("Not", "Update");

        dataProducts = (DataProducts) newValues;

        try {
            // A null code or title throws and is caught below, returning false; an empty code is
            // rejected outright.
            if (dataProducts.strProductCode.length() <= 0) {
                Log.d("No Product Code", "");
                return false;
            }

            // An empty title falls back to the code, so code "ABCD" with title "" is stored with
            // title "ABCD".
            if (dataProducts.strTitle.length() <= 0) {
                dataProducts.strTitle = dataProducts.strProductCode;
            } else {
                Log.d("Tell", "Me");
            }
        } catch (Exception e) {
            Log.d("Ya dun goofed", e.getMessage());
            return false;
        }

        try {
            valuesInsert = new ContentValues();
            valuesInsert.put(FIELD_PRODUCT_CODE, dataProducts.strProductCode);
            valuesInsert.put(FIELD_TITLE, dataProducts.strTitle);

            // The insert runs only when the base class's getProductSize reports zero or less for
            // this code, so importing the same code again leaves the existing row as it is. The
            // other columns stay NULL until an update path fills them.
            if (getProductSize(dataProducts.strProductCode) <= 0) {
                lId = DatabaseProducts.getDB().insert(TABLE_NAME, null, valuesInsert);

                // SQLiteDatabase.insert returns -1 on failure; the failure is only logged and the
                // method still returns true.
                if (lId == -1) {
                    ObmemexAndroid.logManager.add("TableProducts.insert", "Insert failed");
                } else {
                    ObmemexAndroid.logManager.add("TableProducts.insert", "Insert succeeded");
                }
            } else {
                Log.d("Product already exists", dataProducts.strProductCode);
            }

            Log.d("Insert", "Successful");

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Returns an open cursor over COMPLETE rows that the caller must close, or null if the query
     * threw. Columns run from _id at index 0 to DOWNLOAD_COUNT at 11, with no POS.
     */
    public Cursor getActiveProductsCursor() {
        String strQuery;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseProducts.getDB();
            strQuery = "select _id, PRODUCT_CODE, TITLE, EXPIRATION_DATE, INDEX_COUNT, CONTENT_COUNT, " +
                    "DRUG_COUNT, DRUG_COMPONENTS_COUNT, DRUG_INTERACTIONS_COUNT, DRUG_MECHANISMS_COUNT, " +
                    "DOWNLOAD_STATUS, DOWNLOAD_COUNT  from PRODUCTS where DOWNLOAD_STATUS=" + DOWNLOAD_STATUS_COMPLETE;
            cursor = db.rawQuery(strQuery, null);
        } catch (Exception e) {

        }
        return cursor;
    }

    /**
     * Joins "code_version;" for every COMPLETE, unexpired product, e.g. "ABCD_3;EFGH_12;". The
     * result is empty when there are none. An exception part way keeps what was appended so far.
     * initVersion runs before the expiry test, so it is also called for expired products.
     */
    public String getActiveProductsString() {
        Vector<DataProducts> vProducts;
        TableContent tableContent;
        String strVersion;

        StringBuilder sb = new StringBuilder();

        try {
            vProducts = getInstalledCodes();
            for (DataProducts dp : vProducts) {
                DatabaseContent.initVersion(dp.strProductCode);
                if (dp.isExpired()) {
                    continue;
                }
                tableContent = new TableContent(dp.strProductCode);
                strVersion = tableContent.getVersion();
                sb.append(dp.strProductCode).append("_").append(strVersion).append(";");
            }

        } catch (Exception e) {

        }

        return sb.toString();
    }

    /**
     * Returns the title of the last matching row, since the schema does not make codes unique. The
     * result is "" when no row matches and null when TITLE is NULL, because Cursor.getString
     * returns null for a NULL column.
     */
    public String getProductName(String strProductCode) {
        Cursor c = null;
        String strReturn = "";
        DataProducts dataProducts;
        String strQuery;

        try {
            strQuery = "select TITLE  from PRODUCTS where PRODUCT_CODE=?";
            c = DatabaseProducts.getDB().rawQuery(strQuery, new String[]{strProductCode});
            c.moveToFirst();
            while (c.isAfterLast() == false) {
                dataProducts = new DataProducts();
                strReturn = c.getString(0);
                c.moveToNext();
            }

        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return strReturn;
    }

    /**
     * Reads every row but fills only code, title, expiration and download fields; the counts keep
     * DataProducts defaults. An expiration that fails to decode, such as NULL after
     * clearExpirations, becomes -1 here, unlike 0 in the other readers.
     */
    public Vector<DataProducts> getAvailableCodes() {
        Cursor c = null;
        String strQuery;
        Vector<DataProducts> vProducts = new Vector<DataProducts>();
        DataProducts dataProducts;
        try {
            SQLiteDatabase db = DatabaseProducts.getDB();
            strQuery = "select PRODUCT_CODE, TITLE, EXPIRATION_DATE, DOWNLOAD_STATUS, DOWNLOAD_COUNT  from PRODUCTS";
            c = db.rawQuery(strQuery, null);
            c.moveToFirst();
            while (c.isAfterLast() == false) {
                dataProducts = new DataProducts();
                dataProducts.strProductCode = c.getString(0);
                dataProducts.strTitle = c.getString(1);
                try {
                    dataProducts.longExpirationDate = Long.valueOf(decodeString(c.getBlob(2)));
                } catch (Exception e) {
                    dataProducts.longExpirationDate = -1;
                }
                dataProducts.intDownloadStatus = c.getInt(3);
                dataProducts.intDownloadCount = c.getInt(4);
                vProducts.add(dataProducts);
                c.moveToNext();
            }

        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return vProducts;
    }

    /**
     * Same as getAvailableCodes but limited to COMPLETE rows, with 0 as the fallback expiration.
     */
    private Vector<DataProducts> getInstalledCodes() {
        Cursor c = null;
        String strQuery;
        Vector<DataProducts> vProducts = new Vector<DataProducts>();
        DataProducts dataProducts;
        try {
            SQLiteDatabase db = DatabaseProducts.getDB();
            strQuery = "select PRODUCT_CODE, TITLE, EXPIRATION_DATE, DOWNLOAD_STATUS, DOWNLOAD_COUNT  from PRODUCTS where DOWNLOAD_STATUS=" + DOWNLOAD_STATUS_COMPLETE;
            c = db.rawQuery(strQuery, null);
            c.moveToFirst();
            while (c.isAfterLast() == false) {
                dataProducts = new DataProducts();
                dataProducts.strProductCode = c.getString(0);
                dataProducts.strTitle = c.getString(1);
                try {
                    dataProducts.longExpirationDate = Long.valueOf(decodeString(c.getBlob(2)));
                } catch (Exception e) {
                    dataProducts.longExpirationDate = 0;
                }
                dataProducts.intDownloadStatus = c.getInt(3);
                dataProducts.intDownloadCount = c.getInt(4);
                vProducts.add(dataProducts);
                c.moveToNext();
            }

        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return vProducts;
    }

    /**
     * All rows sorted by code, with the same column order as getActiveProductsCursor. Callers read
     * indexes 1, 2 and 3 and must close the cursor; it is null if the query threw.
     */
    private Cursor getAvailableProductsCursor() {
        Cursor c = null;
        String strQuery;
        try {
            SQLiteDatabase db = DatabaseProducts.getDB();

            strQuery = "select _id, PRODUCT_CODE, TITLE, EXPIRATION_DATE, INDEX_COUNT, CONTENT_COUNT, " +
                    "DRUG_COUNT, DRUG_COMPONENTS_COUNT, DRUG_INTERACTIONS_COUNT, DRUG_MECHANISMS_COUNT, " +
                    "DOWNLOAD_STATUS, DOWNLOAD_COUNT  from PRODUCTS " +
                    " order by PRODUCT_CODE";
            c = db.rawQuery(strQuery, null);
        } catch (Exception e) {

        }
        return c;
    }

    /**
     * Loads complete objects, _id and POS included, for COMPLETE rows. Because POS sits at index
     * 3, every later index is one higher than in getActiveProductsCursor.
     */
    public Vector<DataProducts> selectActiveProducts() {
        Cursor c = null;
        String strQuery;
        Vector<DataProducts> vProducts = new Vector<DataProducts>();
        DataProducts dataProducts;
        try {
            SQLiteDatabase db = DatabaseProducts.getDB();
            strQuery = "select _id, PRODUCT_CODE, TITLE, POS, EXPIRATION_DATE, INDEX_COUNT, CONTENT_COUNT, " +
                    "DRUG_COUNT, DRUG_COMPONENTS_COUNT, DRUG_INTERACTIONS_COUNT, DRUG_MECHANISMS_COUNT, " +
                    "DOWNLOAD_STATUS, DOWNLOAD_COUNT  from PRODUCTS where DOWNLOAD_STATUS=" + DOWNLOAD_STATUS_COMPLETE;
            c = db.rawQuery(strQuery, null);
            c.moveToFirst();
            while (c.isAfterLast() == false) {
                dataProducts = new DataProducts();
                dataProducts.int_id = c.getInt(0);
                dataProducts.strProductCode = c.getString(1);
                dataProducts.strTitle = c.getString(2);
                dataProducts.intPos = c.getInt(3);
                try {
                    dataProducts.longExpirationDate = Long.valueOf(decodeString(c.getBlob(4)));
                } catch (Exception e) {
                    dataProducts.longExpirationDate = 0;
                }
                dataProducts.intIndexCount = c.getInt(5);
                dataProducts.intContentCount = c.getInt(6);
                dataProducts.intDrugCount = c.getInt(7);
                dataProducts.intDrugComponentsCount = c.getInt(8);
                dataProducts.intDrugInteractionsCount = c.getInt(9);
                dataProducts.intDrugMechanismsCount = c.getInt(10);
                dataProducts.intDownloadStatus = c.getInt(11);
                dataProducts.intDownloadCount = c.getInt(12);
                vProducts.add(dataProducts);
                c.moveToNext();
            }

        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return vProducts;
    }

    /**
     * Product codes in code order. A null cursor throws on moveToFirst, is caught, and yields an
     * empty vector.
     */
    public Vector<String> getAvailableProducts() {
        Cursor c = null;
        Vector<String> vProducts = new Vector<String>();

        try {
            c = getAvailableProductsCursor();
            c.moveToFirst();
            while (c.isAfterLast() == false) {
                vProducts.add(c.getString(1));
                c.moveToNext();
            }

        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return vProducts;
    }

    /**
     * Builds the product menu in code order. Rows that expired more than 30 days ago are hidden
     * except for the exempt codes, and DICP is never listed. Expired products get status CANCEL.
     * The PVID entry always sits second to last and SETTINGS last.
     */
    public ArrayList<Suite> getAvailableProductsArray() {
        Cursor c = null;
        ArrayList<Suite> vProducts = new ArrayList<Suite>();
        // Placeholder used when no PVID row exists, with status 0; the SETTINGS entry below always
        // has status 1.
        Suite pvidEntry = new Suite("PVID", "OBMEMEX Video Gallery", 0);
        boolean hasPvidEntry = false;

        Suite todEntry = new Suite("SETTINGS", "Settings", 1);

        try {
            c = getAvailableProductsCursor();
            c.moveToFirst();
            while (c.isAfterLast() == false) {
                final String productCode = c.getString(1);
                final String productTitle = c.getString(2);
                // Only ever sets the static flag to true here; it is never reset to false in this
                // class.
                if (Arrays.asList(ObmemexAndroid.cmeEnabledProds).contains(productCode)) {
                    ObmemexAndroid.hasCmeEnabledProd = true;
                }
                // The starting status comes from DatabaseContent.exists for the code, not from the
                // DOWNLOAD_STATUS column.
                int nDownloadStatus = DatabaseContent.exists(productCode);
                boolean isExpired = false;
                try {
                    // A NULL or undecodable blob throws, which leaves isExpired false, so rows
                    // with cleared expirations stay listed.
                    String expireString = decodeString(c.getBlob(3));

                    // expiration is stored in milliseconds
                    if (productCode.equals("DICP") || productCode.equals("PVID") || productCode.equals("PTXP") || productCode.equals("PTPL")) {
                        // These four codes are never hidden for age; any other code is hidden once
                        // isExpiredAndGone reports the 30-day grace has passed.
                        isExpired = false;
                    } else {
                        isExpired = isExpiredAndGone(Long.valueOf(expireString));
                    }
                } catch (Exception e) {
                    isExpired = false;
                }

                // Re-reads the row to ask DataProducts whether it is expired. If selectProduct
                // returns null, the call below throws and the outer catch ends the loop, keeping
                // only the entries added so far. PTXP is exempt from hiding above but not from
                // being marked CANCEL here.
                final DataProducts dP = selectProduct(productCode);
                if (!productCode.equals("DICP") && !productCode.equals("PVID") && !productCode.equals("PTPL") && dP.isExpired()) {
                    nDownloadStatus = DOWNLOAD_STATUS_CANCEL;
                }

                final Suite newSuite = new Suite(productCode, productTitle, nDownloadStatus);
                if (productCode.equals("PVID")) {
                    pvidEntry = newSuite;
                    hasPvidEntry = true;
                }

                // An expired row that is still inside its grace period stays listed, shown with
                // status CANCEL.
                if (!(isExpired) && !productCode.equals("DICP")) {
                    vProducts.add(newSuite);
                }
                c.moveToNext();
            }

        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }

        // the video gallery always goes last, before the settings entry
        if (hasPvidEntry == false) {
            vProducts.add(new Suite("PVID", "OBMEMEX Video Gallery", 0));
        } else {
            // Removing and re-adding the same object moves PVID to the end. For example, rows
            // ABCD, PVID and ZZZZ give ABCD, ZZZZ, PVID and then SETTINGS.
            vProducts.remove(pvidEntry);
            vProducts.add(pvidEntry);
        }

        vProducts.add(todEntry);

        return vProducts;
    }

    /**
     * Reports whether the current time is more than 30 days past the given expiration. The 30L
     * keeps the product in long arithmetic, because 2,592,000,000 ms exceeds the int maximum of
     * 2,147,483,647. For example, an expiration of -1 gives a cutoff of 2,591,999,999 ms after the
     * epoch, so it returns true on any current clock.
     */
    private boolean isExpiredAndGone(long expirationDateMillis) {
        Date expirationDate = new Date(expirationDateMillis + 30L * 24 * 60 * 60 * 1000);
        Date currentDate = new Date();

        return currentDate.after(expirationDate);
    }


    /**
     * Builds the DICP record in memory without reading the table; int_id -1 marks it as not loaded
     * from a row.
     */
    public DataProducts selectDictionary() {
        DataProducts dataProducts = new DataProducts();
        dataProducts.int_id = -1;
        dataProducts.strProductCode = "DICP";
        dataProducts.strTitle = "OBMEMEX Medical Dictionary";
        dataProducts.intDownloadStatus = DOWNLOAD_STATUS_INIT;
        return dataProducts;
    }

    public void addDictionary() {
        try {
            DataProducts dataProducts = null;
            SQLiteStatement stmt;
            // Returns early if a row already exists; a failing query also makes selectProduct
            // return null, so an insert is then attempted.
            if (selectProduct("DICP") != null) {
                return;
            }

            dataProducts = new DataProducts();
            stmt = getDB().compileStatement(getImportInsertString());
            dataProducts.initialize();
            dataProducts.int_id = -1;
            dataProducts.strProductCode = "DICP";
            dataProducts.strTitle = "OBMEMEX Medical Dictionary";
            // The prepare call sets strDefaultProductCode and notUpdate then clears the flag, so
            // importInsert takes the insert branch. The code is left behind for any later update.
            prepareRegigistrationUpdate(dataProducts.strProductCode);
            notUpdate();
            importInsert(stmt, dataProducts);
            stmt.close();

        } catch (Exception e) {
            Log.e("Dictionary error", e.getMessage());
        }
    }

    /**
     * Same sequence as addDictionary, for the PVID row.
     */
    public void addVideos() {
        try {
            DataProducts dataProducts = null;
            SQLiteStatement stmt;
            if (selectProduct("PVID") != null) {
                return;
            }

            dataProducts = new DataProducts();
            stmt = getDB().compileStatement(getImportInsertString());
            dataProducts.initialize();
            dataProducts.int_id = -1;
            dataProducts.strProductCode = "PVID";
            dataProducts.strTitle = "OBMEMEX Video Gallery";
            prepareRegigistrationUpdate(dataProducts.strProductCode);
            notUpdate();
            importInsert(stmt, dataProducts);
            stmt.close();

        } catch (Exception e) {
            Log.e("Add Video error", e.getMessage());
        }
    }

    /**
     * Returns the first matching row as a DataProducts, or null when no row matches or the query
     * throws, including for a null code.
     */
    public DataProducts selectProduct(String strProductCode) {
        Cursor c = null;
        String strQuery;
        String[] selectionArgs = null;

        DataProducts dataProducts = new DataProducts();
        try {
            SQLiteDatabase db = DatabaseProducts.getDB();
            // "blank" is a reserved argument. It returns the first row whose code is neither
            // SETTINGS nor DICP, and with no ORDER BY the query does not fix which row that is.
            if (strProductCode.equals("blank")) {
                strQuery = "select _id, PRODUCT_CODE, TITLE, POS, EXPIRATION_DATE, INDEX_COUNT, CONTENT_COUNT, " +
                        "DRUG_COUNT, DRUG_COMPONENTS_COUNT, DRUG_INTERACTIONS_COUNT, DRUG_MECHANISMS_COUNT, " +
                        "DOWNLOAD_STATUS, DOWNLOAD_COUNT from PRODUCTS WHERE PRODUCT_CODE not in ('SETTINGS','DICP')";
            } else {
                strQuery = "select _id, PRODUCT_CODE, TITLE, POS, EXPIRATION_DATE, INDEX_COUNT, CONTENT_COUNT, " +
                        "DRUG_COUNT, DRUG_COMPONENTS_COUNT, DRUG_INTERACTIONS_COUNT, DRUG_MECHANISMS_COUNT, " +
                        "DOWNLOAD_STATUS, DOWNLOAD_COUNT from PRODUCTS WHERE PRODUCT_CODE=?";
                selectionArgs = new String[]{strProductCode};
            }
            c = db.rawQuery(strQuery, selectionArgs);
            c.moveToFirst();
            if (c.isAfterLast() == false) {
                dataProducts.int_id = c.getInt(0);
                dataProducts.strProductCode = c.getString(1);
                dataProducts.strTitle = c.getString(2);
                dataProducts.intPos = c.getInt(3);
                try {
                    dataProducts.longExpirationDate = Long.valueOf(decodeString(c.getBlob(4)));
                } catch (Exception e) {
                    dataProducts.longExpirationDate = 0;
                }
                dataProducts.intIndexCount = c.getInt(5);
                dataProducts.intContentCount = c.getInt(6);
                dataProducts.intDrugCount = c.getInt(7);
                dataProducts.intDrugComponentsCount = c.getInt(8);
                dataProducts.intDrugInteractionsCount = c.getInt(9);
                dataProducts.intDrugMechanismsCount = c.getInt(10);
                dataProducts.intDownloadStatus = c.getInt(11);
                dataProducts.intDownloadCount = c.getInt(12);
            } else {
                dataProducts = null;
            }
        } catch (Exception e) {
            dataProducts = null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return dataProducts;
    }

    /**
     * Counts every row whatever its status, and returns 0 if the query fails.
     */
    public int availableProductsSize() {
        Cursor c = null;
        String strQuery;
        int nResultCount = 0;
        try {
            SQLiteDatabase db = DatabaseProducts.getDB();
            strQuery = "select count(*) from PRODUCTS";
            c = db.rawQuery(strQuery, null);
            c.moveToFirst();
            if (c.isAfterLast() == false) {
                nResultCount = c.getInt(0);
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return nResultCount;
    }

    /**
     * Counts rows with status COMPLETE (4).
     */
    public int activeProductsSize() {
        Cursor c = null;
        String strQuery;
        int nResultCount = 0;
        try {
            SQLiteDatabase db = DatabaseProducts.getDB();
            strQuery = "select count(*) from PRODUCTS where DOWNLOAD_STATUS=" + DOWNLOAD_STATUS_COMPLETE;
            c = db.rawQuery(strQuery, null);
            c.moveToFirst();
            if (c.isAfterLast() == false) {
                nResultCount = c.getInt(0);
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return nResultCount;
    }

    public int pendingDownloadCount() {
        Cursor c = null;
        String strQuery;
        int nResultCount = 0;
        try {
            SQLiteDatabase db = DatabaseProducts.getDB();
            // Counts statuses 1, 2 and 3, that is importing, paused and cancelled.
            strQuery = "select count(*) from PRODUCTS where DOWNLOAD_STATUS>" + DOWNLOAD_STATUS_INIT + " and DOWNLOAD_STATUS<" + DOWNLOAD_STATUS_COMPLETE;
            c = db.rawQuery(strQuery, null);
            c.moveToFirst();
            if (c.isAfterLast() == false) {
                nResultCount = c.getInt(0);
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return nResultCount;
    }

    /**
     * Runs the DELETE through rawQuery; moving the cursor once is what steps the statement, since
     * rawQuery does not run it until the cursor is used.
     */
    public void clearAllProducts() {
        Cursor c = null;
        String strQuery;
        try {
            SQLiteDatabase db = DatabaseProducts.getDB();
            strQuery = "delete from PRODUCTS";
            c = db.rawQuery(strQuery, null);
            c.moveToFirst();
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Sets every expiration to NULL. Readers then fail to decode it and use 0 or -1 depending on
     * the method, and getAvailableProductsArray treats such rows as not expired.
     */
    public void clearExpirations() {
        Cursor c = null;
        String strQuery;
        try {
            SQLiteDatabase db = DatabaseProducts.getDB();
            strQuery = "update PRODUCTS set EXPIRATION_DATE = null";
            c = db.rawQuery(strQuery, null);
            c.moveToFirst();
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Moves every pending row (status 1 to 3) to ERROR (6); DOWNLOAD_COUNT itself is not changed.
     */
    public void resetDownloadCount() {
        Cursor c = null;
        String strQuery;
        try {
            SQLiteDatabase db = DatabaseProducts.getDB();
            strQuery = "update PRODUCTS set DOWNLOAD_STATUS = " + DOWNLOAD_STATUS_ERROR + " where DOWNLOAD_STATUS>" + DOWNLOAD_STATUS_INIT + " and DOWNLOAD_STATUS<" + DOWNLOAD_STATUS_COMPLETE;
            c = db.rawQuery(strQuery, null);
            c.moveToFirst();
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Stores encoded "-1" in every row. That decodes back to -1, which isExpiredAndGone reports as
     * expired on any current clock.
     */
    public void clearAllExpirationDates() {
        try {
            SQLiteDatabase db = DatabaseProducts.getDB();
            ContentValues cv = new ContentValues();
            cv.put(FIELD_EXPIRATION_DATE, encodeString("-1"));
            db.update(TABLE_NAME, cv, null, null);
        } catch (Exception e) {

        }
    }

    /**
     * A fresh DataProducts with its constructor defaults; nothing is read from the table.
     */
    public DataProducts getBlankProduct() {
        DataProducts dp = new DataProducts();
        return dp;
    }

    /**
     * Writes any integer without a range check; an unknown code changes no row and errors are
     * swallowed.
     */
    public void setDownloadStatus(String strProductCode, int intDownloadStatus) {

        String strSelection;
        try {
            ContentValues cv = new ContentValues();
            cv.put(FIELD_DOWNLOAD_STATUS, intDownloadStatus);
            strSelection = FIELD_PRODUCT_CODE + "=?";
            SQLiteDatabase db = DatabaseProducts.getDB();
            db.update(TABLE_NAME, cv, strSelection, new String[]{strProductCode});
        } catch (Exception e) {

        }
    }

    /**
     * Same rules as setDownloadStatus, for the DOWNLOAD_COUNT column.
     */
    public void setDownloadCount(String strProductCode, int intDownloadCount) {

        String strSelection;
        try {
            ContentValues cv = new ContentValues();
            cv.put(FIELD_DOWNLOAD_COUNT, intDownloadCount);
            strSelection = FIELD_PRODUCT_CODE + "=?";
            SQLiteDatabase db = DatabaseProducts.getDB();
            db.update(TABLE_NAME, cv, strSelection, new String[]{strProductCode});
        } catch (Exception e) {

        }
    }
}

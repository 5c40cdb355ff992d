/*
 * Drives the download of one product's data as a chain of steps: tools database, content database
 * and calculator list, then, depending on the product code, a dictionary, a video database and
 * illustration archives. Each step sets the shared progress fields on ObmemexAndroid and passes a
 * URL, a target file and a step number to ImportFile.getFile together with
 * downloadProgressHandler. That handler uses msg.what to pick the next step until finishDownload
 * or downloadError posts 0 or -1 to the caller's completion handler. A static vector of product
 * codes, shared by all instances, records which downloads are running; begin adds to it, and the
 * finish, error, cancel, pause and stop paths take codes out. Checksum helpers read a stored
 * checksum line and compute a byte-reversed MD5 hex string.
 */
package obmemex.androidR.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import obmemex.androidR.DatabaseTools;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.Properties;
import obmemex.androidR.content.DatabaseContent;
import obmemex.androidR.content.TableIndex;
import obmemex.androidR.ddx.DDXFragment;
import obmemex.androidR.dig.DIGFragment;
import obmemex.androidR.indications.TableIndications;
import obmemex.androidR.products.TableProducts;

/**
 * Purpose: This class runs a product download step by step:
 * 1. begin() starts with downloadTools()
 * 2. Each finished step reports to downloadProgressHandler, which starts the next one
 *    (downloadContent(), downloadCalcs(), downloadDictionary(), downloadVideo(), downloadIllustrations(), downloadHDIllustrations())
 * 3. When everything is done, finishDownload() notifies downloadCompleteHandler; on failure downloadError() does.
 */
public class ProductImportThread {

    private static Vector<String> vectorRunningThreads = new Vector<>(); // Product codes whose download is running
    
    private String strProductCode = null; // Product Code, e.g. "AHFS", "PD"...
    private ProgressDialog myDialog = null; // A popped-up dialog box on the screen showing the progress status
    private Handler downloadCompleteHandler; // Message receiver for download completion signal sent by downloadCompleteHandler.sendEmptyMessage(0); if download successfully and -1 if not
    private Context mContext = null; // Current context that this class works on
    private Activity mActivity = null; // Current activity that this class works on
    /**
     * Only the six-argument constructor sets this, otherwise it stays -2; the handler passes it as
     * the update index to every step it starts and to finishDownload.
     */
    private int updatePos=-2;

    /**
     * User name read from Properties with one substring swapped, and sent with the log entries
     * written by begin, finishDownload and downloadError.
     */
    private String email;

    /**
     * The only constructor that stores updatePos; an exception from the user name lookup
     * propagates to the caller.
     */
    public ProductImportThread(String strProductCode, ProgressDialog myDialog, Context mContext, Activity mActivity, Handler downloadCompleteHandler, int updatePos){
        this.strProductCode = strProductCode;
        this.myDialog = myDialog;
        this.mContext = mContext;
        this.mActivity = mActivity;
        this.downloadCompleteHandler = downloadCompleteHandler;
        this.updatePos = updatePos;
        Properties p = new Properties();
        email = p.get("USER_NAME").replace("pepidlocal","obmemex");
    }

    /**
     * Same as the six-argument form, except that updatePos stays -2 and a failed user name lookup
     * is swallowed, which leaves email null.
     */
    public ProductImportThread(String strProductCode, ProgressDialog myDialog, Context mContext, Activity mActivity, Handler downloadCompleteHandler){
        this.strProductCode = strProductCode;
        this.myDialog = myDialog;
        this.mContext = mContext;
        this.mActivity = mActivity;
        this.downloadCompleteHandler = downloadCompleteHandler;
        Properties p = new Properties();
        try{
            email = p.get("USER_NAME").replace("pepidlocal","obmemex");
        } catch(Exception e){}
    }
    /**
     * Leaves mContext and mActivity null, so every ImportFile the steps create receives a null
     * context and activity; updatePos stays -2.
     */
    public ProductImportThread(String strProductCode, ProgressDialog myDialog, Handler downloadCompleteHandler){
        this.strProductCode = strProductCode;
        this.myDialog = myDialog;
        this.downloadCompleteHandler = downloadCompleteHandler;
        Properties p = new Properties();
        email = p.get("USER_NAME").replace("pepidlocal","obmemex");
    }

    /**
     * Empty hook that downloadTools calls with the product code before the first request; a
     * subclass can override it to react to the start.
     */
    public void downloadStart(String strProductCode){};

    /**
     * Purpose: This method will be called at the end of the download steps
     * It logs the successful download, refreshes the search and indications flags and signals completion.
     */
    public void finishDownload(int updateFlag){
        // The log entry and the flag refresh sit in this try so that the vector removal and the
        // completion message below still run when either of them throws.
        try {

            // adjusting flag
            if (ObmemexAndroid.updateFlag > -1) {
                // Only when the global counter is 0 or above do both it and the logged index go up
                // by one; for example, a global of 0 and an updateFlag of 2 become a global of 1
                // and a logged index of 3. A global of -1 leaves both unchanged.
                ObmemexAndroid.updateFlag = ObmemexAndroid.updateFlag + 1;
                updateFlag = updateFlag+1;
            }
            String value = "Success";
            LogDownload logger = new LogDownload(email, "End", strProductCode, value, updateFlag);
            logger.begin();
            // Both feature flags are recomputed from the tables present once the steps are done.
            ObmemexAndroid.fuzzySearchEnabled = TableIndex.checkFuzzyNotVirtualTables(strProductCode);
            ObmemexAndroid.bIndiToolEnabled = new TableIndications().checkIfTablesExist();
        } catch(Exception e) {
            // skip if error
        }
        // The code is removed before the message is queued, so a receiver that checks
        // isDownloadInProgress already sees the product as stopped; 0 means success.
        vectorRunningThreads.remove(strProductCode);
        downloadCompleteHandler.sendEmptyMessage(0);
    }

    /**
     * Purpose: Removes the content of a product from the database
     * @param strProductCode: The product code that want to be delete from  database
     */
    private static void initializeProduct(String strProductCode) {
        // The current product code is set before DatabaseContent is initialised, and
        // DatabaseContent is initialised again after the delete.
        ObmemexAndroid.currentProductCode = strProductCode;
        DatabaseContent.init();
        DatabaseContent.delete(strProductCode);
        DatabaseContent.init();
    }


    /**
     * Purpose: Resets the tools database when no product is active any more
     */
    private static void deleteAllIfNotUsed() {
        // Tools are reset only when the products table reports zero active products, so they stay
        // in place while any product is active.
        TableProducts p = new TableProducts();
        if (p.activeProductsSize()==0) DatabaseTools.reset();

    }

    public static boolean isDownloadInProgress(String strProductCode)
    {
        // Looks only at the in-memory vector; a product that pauseAllThreads or stopAllThreads
        // removed reports false here.
        if (vectorRunningThreads.contains(strProductCode)) return true;
        else return false;
    }

    public static boolean isAnyDownloadInProgress()
    {
        // Also true when the products table reports pending downloads, even if no step is running
        // in this process.
        if (vectorRunningThreads.size()>0) return true;
        else if (new TableProducts().pendingDownloadCount()>0) return true;
        else return false;
    }

    public static void deleteProduct(String strProduct)
    {
        // Content is cleared first, then tools are reset if no product stays active, and finally
        // status INIT with a download count of 0 is written for the product.
        ProductImportThread.initializeProduct(strProduct);
        ProductImportThread.deleteAllIfNotUsed();
        TableProducts p = new TableProducts();
        p.setDownloadStatus(strProduct, TableProducts.DOWNLOAD_STATUS_INIT);
        p.setDownloadCount(strProduct,0);
    }

    /**
     * Purpose: This method may be called while product download thread is on going
     * @param strProductCode: The product code that wants to stop, this function directly remove the thread from vectorRunningThreads, but for some unrealistic situation that a product is in downloading stage but not its corresponding thread in vectorRunningThreads (use deleteProduct() method in that case)
     */
    public static void cancelThread(String strProductCode) {
        // A tracked product is only dropped from the vector, with no change to any table or
        // database; an untracked one goes through the full deleteProduct path.
        if (vectorRunningThreads.contains(strProductCode)) {
            vectorRunningThreads.remove(strProductCode);
        }
        else {
            deleteProduct(strProductCode);
        }
    }

    public static Vector<String> getRunningThreads()
    {
        // Returns the shared static vector itself, so a caller that changes it also changes the
        // running state every other method here sees.
        return vectorRunningThreads;
    }

    public static void pauseAllThreads() {
        int i;
        // The size is read once; each running product is marked PAUSED in the products table, then
        // the whole vector is emptied. With no running downloads nothing is written.
        int iThreads = vectorRunningThreads.size();
        if (iThreads > 0) {
            TableProducts p = new TableProducts();
            for (i = 0; i < iThreads; i++) {
                p.setDownloadStatus(vectorRunningThreads.elementAt(i), TableProducts.DOWNLOAD_STATUS_PAUSED);
            }
            vectorRunningThreads.clear();
        }
    }
    public static void stopAllThreads() {
        int i;
        // Same walk as pauseAllThreads, except that each running product is marked ERROR.
        int iThreads = vectorRunningThreads.size();
        if (iThreads > 0) {
            TableProducts p = new TableProducts();
            for (i = 0; i < iThreads; i++) {
                p.setDownloadStatus(vectorRunningThreads.elementAt(i), TableProducts.DOWNLOAD_STATUS_ERROR);
            }
            vectorRunningThreads.clear();
        }
    }

    /**
     * Purpose: Start the product download process
     */
    public void begin(int index)
    {
        // A code already in the vector is ignored, so calling begin twice for one product starts
        // only one chain; the code is added before any request, so isDownloadInProgress is true at
        // once.
        TableProducts products = new TableProducts();

        if(!vectorRunningThreads.contains(strProductCode)) {
            vectorRunningThreads.add(strProductCode);

            try
            {
                if (strProductCode != null)
                {
                    try {
                        // The start entry carries the index passed in, and a logging failure is
                        // swallowed so the download still begins.
                        LogDownload logger = new LogDownload(email,"Start",strProductCode,"In Progress",index);
                        logger.begin();
                    } catch(Exception e) {
                        // skip if error
                    }

                    // Only the tools step starts here, with the given index; the handler starts
                    // every later step with updatePos instead.
                    downloadTools(products, true, index);
                }
            } catch (Exception ie) {
                // An exception thrown while starting marks the product ERROR in the products
                // table.
                products.setDownloadStatus(strProductCode, TableProducts.DOWNLOAD_STATUS_ERROR);
            }
        }
    }


    private static String getDefaultCalcFilename() {
        // Builds on the external storage root with a trailing slash, falling back to /sdcard/ when
        // that path is null or empty; for example, a root of /storage/x gives
        // /storage/x/calculatorsAll.xml when useSD() is true.
        String strRetVal = "";
        String strTemp;
        strTemp = Environment.getExternalStorageDirectory().getAbsolutePath();
        if(strTemp==null || strTemp.length()<=0) strTemp = "/sdcard/";
        else strTemp+="/";
        if (ObmemexAndroid.useSD()) {
            new File(strTemp).mkdirs();
            strRetVal = strTemp+"calculatorsAll.xml";
        } else {
            // Without SD use, the file goes under the relative app data path, whose directories
            // are created first.
            File myFile = new File("data/data/obmemex.android/");
            myFile.mkdirs();
            strRetVal = "data/data/obmemex.android/calculatorsAll.xml";
        }
        return strRetVal;
    }

    /**
     * Target of the calculator list download; downloadCalcs deletes this file before each request.
     */
    public static String MEDCALC_DOWNLOAD_FILE = "data/data/obmemex.android/calculatorsList.json";
    public static String CHECKSUM_DOWNLOAD_FILE = "data/data/obmemex.android/";
    
    public String getChecksum (String fileLoc){ // Returns the stored checksum text value.
        // Only the first line is returned. A missing or unreadable file gives an empty string, and
        // an empty file gives null, because readLine returns null at end of stream.
        BufferedReader buffReader = null;
        String retValue = "";
        Log.d("Filename is ", fileLoc);
        try {
            buffReader = new BufferedReader(new FileReader(fileLoc));
            retValue = buffReader.readLine();
        } catch (IOException e){
            Log.d("Checksum Error 1", e.getMessage());
        } finally {
            try {
                if (buffReader != null) buffReader.close();
            } catch(IOException e){
                Log.d("Checksum Error 1", e.getMessage());
            }
        }
        return retValue;
    }

    public String generateMD5(String file){
        Log.d("Generating", "Checksum");
        String checksum = null;
        try {
            // The file is read in 8192-byte chunks into the digest; a read that returns 0 or -1
            // ends the loop.
            FileInputStream fis = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            MessageDigest complete = MessageDigest.getInstance("MD5");
            complete.reset();
            int numRead;
            do {
                numRead = fis.read(buffer);
                if (numRead <= 0) break;
                complete.update(buffer,0,numRead);
            } while (numRead != -1);
            // The 16 digest bytes are reversed before hex encoding, so the result matches only
            // checksums written in the same reversed order, not the usual MD5 hex string.
            byte[] hashby = complete.digest();
            byte[] newFile = reverseHash(hashby);
            StringBuffer sb = new StringBuffer();
            for (byte aHashby : newFile) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, which
                // keeps the zero pad: byte 0x0a gives 266, then "10a", then "0a"; byte -1 gives
                // 255+256=511, then "1ff", then "ff".
                sb.append(Integer.toString((aHashby & 0xff) + 0x100,16).substring(1));
            }
            checksum = sb.toString();
            fis.close();
        } catch (IOException e) {
        } catch(NoSuchAlgorithmException n) {}

        // Null comes back when the file can't be read or MD5 is unavailable, because both
        // exceptions are swallowed.
        return checksum;
    }

    public byte[] reverseHash(byte[] toReverse){ // Reverses the digest bytes in place before they are turned into hex.
        // Swaps from both ends toward the middle, changing the array passed in and returning that
        // same array; {1,2,3} needs one swap to become {3,2,1}, and the middle byte stays put.
        for (int i = 0; i < toReverse.length / 2; i++){
            byte buf = toReverse[i];
            toReverse[i] = toReverse[toReverse.length - 1 - i];
            toReverse[toReverse.length - 1 -i] = buf;
        }
        return toReverse;
    }


    /**
     * Purpose: This method downloads the Tools of a product
     */
    public void downloadTools(TableProducts products, boolean bFullFlag, int updateFlag)
    {
        // The current product code and DatabaseContent are set for this product before the hook
        // and the request.
        ObmemexAndroid.currentProductCode = strProductCode;
        DatabaseContent.init();
        downloadStart(this.strProductCode);

        // The global progress fields get a fixed description, the target file and a fixed size
        // estimate, not a size read from the server.
        ObmemexAndroid.currentDownloadDescription = "Downloading Tools (1 of 3)";
        ObmemexAndroid.currentDownloadFile = DatabaseTools.getDatabaseFilename();
        ObmemexAndroid.currentDownloadSize = 13000000;
        // The tools database is closed so the download can replace its file.
        DatabaseTools.close();
        ImportFile oImportFile = new ImportFile(mContext, mActivity);
        // This request carries step number 1; BACKDOOR selects the mirror address instead of the
        // CONDUIT base.
        if(ObmemexAndroid.BACKDOOR == true) oImportFile.getFile("http://www.internal-mirror.example/conduit/Main/Device/ObmemexTools.zip", DatabaseTools.getDatabaseFilename(), true, downloadProgressHandler,1,strProductCode,updateFlag);
        else oImportFile.getFile(ObmemexAndroid.CONDUIT+"/Device/ObmemexTools.zip", DatabaseTools.getDatabaseFilename(), true, downloadProgressHandler,1,strProductCode,updateFlag);

        // Both fragments are replaced with new instances and their lists cleared right after
        // getFile returns.
        ObmemexAndroid.digFrag = new DIGFragment();
        ObmemexAndroid.digFrag.ResetLists();

        ObmemexAndroid.ddxFrag = new DDXFragment();
        ObmemexAndroid.ddxFrag.ResetLists();
    }

    /**
     * Purpose: This method downloads the Content of a product
     */
    public void downloadContent(boolean bFullFlag,int updateFlag){

        // The tools database is reopened and initialised here, so the PGG and indications checks
        // below read the tools file as it now stands.
        DatabaseTools.close();
        DatabaseTools.open();
        DatabaseTools.init();
        // hasPGG stays true only when the PGG_DIGDefault table exists; a missing table or any
        // error in the check sets it false.
        ObmemexAndroid.hasPGG = true;
        try { if (!DatabaseTools.isTableExists("PGG_DIGDefault",false)) ObmemexAndroid.hasPGG = false; }
        catch (Exception e) { ObmemexAndroid.hasPGG = false; }
        TableIndications t = new TableIndications();
        ObmemexAndroid.bIndiToolEnabled = t.checkIfTablesExist();

        ObmemexAndroid.currentDownloadDescription = "Downloading Content (2 of 3)";
        ObmemexAndroid.currentDownloadFile = DatabaseContent.getDatabaseFilename();
        ObmemexAndroid.currentDownloadSize = 40000000;
        // Content is closed before its file is downloaded over.
        DatabaseContent.close();
        ImportFile oImportFile = new ImportFile(mContext, mActivity);
        String strURLCUSTOM="http://www.internal-mirror.example/conduit/Main/Device/ObmemexContent"+strProductCode+".zip";
        String strURL= ObmemexAndroid.CONDUIT + "/Device/ObmemexContent"+strProductCode+".zip";
        String strURLCUSTOMALT="http://www.internal-mirror.example/conduit/main/Device/ObmemexContent"+strProductCode+".zip";
        String strURLPROD= ObmemexAndroid.CONDUIT + "/android/ObmemexContent"+strProductCode+".zip";
        // The first address uses the Device path. If getFile returns false, the call is repeated
        // once with the alternate address (the android path, or the lower-case main mirror path)
        // and the same step number 2.
        boolean tmpRtrn = oImportFile.getFile(ObmemexAndroid.BACKDOOR ? strURLCUSTOM : strURL, DatabaseContent.getDatabaseFilename(), true, downloadProgressHandler, 2, strProductCode, updateFlag);
            // if the first location fails try the alternate one
        if(!tmpRtrn) { oImportFile.getFile(ObmemexAndroid.BACKDOOR ? strURLCUSTOMALT : strURLPROD, DatabaseContent.getDatabaseFilename(), true, downloadProgressHandler, 2, strProductCode,updateFlag); }
    }

    /**
     * Purpose: Download the Calcs of a product
     */
    public void downloadCalcs(TableProducts products, boolean bFullFlag, int updateFlag)
    {



        // The progress fields point at the calculator list with a fixed size estimate of 1000000.
        ObmemexAndroid.currentDownloadDescription = "Downloading Calcs (3 of 3)";
        ObmemexAndroid.currentDownloadFile = MEDCALC_DOWNLOAD_FILE;
        ObmemexAndroid.currentDownloadSize = 1000000;
        ImportFile oImportFile = new ImportFile(mContext, mActivity);

        File f = new File(MEDCALC_DOWNLOAD_FILE);
        // Any earlier list is deleted before the request.
        if(f.exists()) f.delete();

        Log.d("1", "1");

        // This request carries step number 3. The third argument is false here, as for the
        // illustration archives, while the database steps pass true.
        if(ObmemexAndroid.BACKDOOR == true) oImportFile.getFile("http://calc-staging.example/calculators/MedCalcs/calculatorsAll.json", MEDCALC_DOWNLOAD_FILE, false, downloadProgressHandler, 3,strProductCode,updateFlag);
        else oImportFile.getFile(ObmemexAndroid.serviceUrl("https://www.calc-service.example/calculators/calculatorsAll.json"), MEDCALC_DOWNLOAD_FILE, false, downloadProgressHandler, 3,strProductCode,updateFlag);

        // Once getFile returns, the progress fields switch to a generic importing state with size
        // -1.
        ObmemexAndroid.currentDownloadDescription = "Importing ...";
        ObmemexAndroid.currentDownloadFile = "";
        ObmemexAndroid.currentDownloadSize = -1;

        // For DICP and PVID the product is marked COMPLETE here, because the handler ends those
        // products at code 4 without the dictionary or video steps.
        if(strProductCode.equals("DICP") || strProductCode.equals("PVID")) {
            downloadDone(strProductCode);
            setCreds();
        }
    }

    /**
     * Purpose: Download the Dictionary of a product
     */
    public void downloadDictionary (boolean bFullFlag,int updateFlag)
    {
        // The target is always the DICP dictionary file, whatever product is being downloaded.
        ObmemexAndroid.currentDownloadDescription = "Downloading Dictionary";
        ObmemexAndroid.currentDownloadFile = DatabaseContent.getDictionaryFilename();
        ObmemexAndroid.currentDownloadSize = 40000000;
        ImportFile oImportFile = new ImportFile(mContext, mActivity);
        //download DICT file into SD card or data folder
        String strURLNOSUB = ObmemexAndroid.CONDUIT + "/Device/ObmemexContentDICP.zip";
        String strURLSUB = "http://www.internal-mirror.example/conduit/Main/Device/ObmemexContentDICP.zip";
        // If the first call returns false, it is tried once more with the same address that
        // BACKDOOR chose; both calls carry step number 4.
        if (!oImportFile.getFile(ObmemexAndroid.BACKDOOR ? strURLSUB : strURLNOSUB, DatabaseContent.getDictionaryFilename(), true, downloadProgressHandler, 4,strProductCode,updateFlag))
            if(ObmemexAndroid.BACKDOOR == true) oImportFile.getFile(strURLSUB, DatabaseContent.getDictionaryFilename(), true, downloadProgressHandler, 4,strProductCode,updateFlag);
            else oImportFile.getFile(strURLNOSUB, DatabaseContent.getDictionaryFilename(), true, downloadProgressHandler, 4,strProductCode,updateFlag);

        // DICP is marked COMPLETE for every product that reaches this step. EMPD and PLED are
        // marked later by downloadVideo, and all other products are marked here.
        downloadDone("DICP");
        if(!strProductCode.equals("EMPD") && !strProductCode.equals("PLED")) {
            downloadDone(strProductCode);
            setCreds();
        }
    }

    public void downloadVideo(boolean bFullFlag, int updateFlag)
    {
        // In the handler only EMPD and PLED lead here, from code 5.
        ObmemexAndroid.currentDownloadDescription = "Downloading videos";
        ObmemexAndroid.currentDownloadFile = DatabaseContent.getVideoFilename();
        ObmemexAndroid.currentDownloadSize = 40000000;
        // Content is closed before the video download.
        DatabaseContent.close();
        ImportFile oImportFile = new ImportFile(mContext, mActivity);
        //download Video.PVID file into SD card or data folder
        String strURLDEVICE = ObmemexAndroid.CONDUIT + "/Device/ObmemexContentPVID.zip";
        String strURLNOSUB = ObmemexAndroid.CONDUIT + "/android/ObmemexContentPVID.zip";
        String strURLSUB = "http://www.internal-mirror.example/conduit/Main/Device/ObmemexContentPVID.zip";
        // The Device path is tried first and the android path after a failure; with BACKDOOR both
        // tries use the mirror address. Both calls carry step number 5.
        if(!oImportFile.getFile(ObmemexAndroid.BACKDOOR ? strURLSUB : strURLDEVICE, DatabaseContent.getVideoFilename(), true, downloadProgressHandler, 5,strProductCode,updateFlag))
            if(ObmemexAndroid.BACKDOOR == true) oImportFile.getFile(strURLSUB, DatabaseContent.getVideoFilename(), true, downloadProgressHandler, 5,strProductCode,updateFlag);
            else oImportFile.getFile(strURLNOSUB, DatabaseContent.getVideoFilename(), true, downloadProgressHandler, 5,strProductCode,updateFlag);
        // PVID and the product itself are both marked COMPLETE, and then setCreds runs.
        downloadDone("PVID");
        downloadDone(strProductCode);
        setCreds();
    }



    /**
     * Target of the standard illustration archive.
     */
    public static String ILLS_DOWNLOAD_FILE = "data/data/obmemex.android/ills.zip";

    public void downloadIllustrations(int updateFlag)
    {
        // Step number 6. The progress shows the archive name rather than its path, and the fields
        // switch to the importing state once getFile returns.
        ObmemexAndroid.currentDownloadDescription = "Downloading Illustrations";
        ObmemexAndroid.currentDownloadFile = "ills.zip";
        ObmemexAndroid.currentDownloadSize = 40000000;
        ImportFile oImportFile = new ImportFile(mContext, mActivity);

        Log.d("1", "1");

        if(ObmemexAndroid.BACKDOOR == true) oImportFile.getFile("http://www.internal-mirror.example/conduit/main/ills/ills.zip", ILLS_DOWNLOAD_FILE, false, downloadProgressHandler, 6,strProductCode,updateFlag);
        else oImportFile.getFile(ObmemexAndroid.CONDUIT + "/ills/ills.zip", ILLS_DOWNLOAD_FILE, false, downloadProgressHandler, 6,strProductCode,updateFlag);

        ObmemexAndroid.currentDownloadDescription = "Importing ...";
        ObmemexAndroid.currentDownloadFile = "";
        ObmemexAndroid.currentDownloadSize = -1;
    }

    /**
     * Target of the high definition illustration archive.
     */
    public static String ILLS_HD_DOWNLOAD_FILE = "data/data/obmemex.android/ills_hd.zip";

    public void downloadHDIllustrations (int updateFlag){
        // Step number 7, following the same progress pattern as downloadIllustrations.
        ObmemexAndroid.currentDownloadDescription = "Downloading HD Illustrations";
        ObmemexAndroid.currentDownloadFile = "ills_hd.zip";
        ObmemexAndroid.currentDownloadSize = 40000000;
        ImportFile oImportFile = new ImportFile(mContext, mActivity);

        Log.d("1", "1");

        if(ObmemexAndroid.BACKDOOR == true) oImportFile.getFile("http://www.internal-mirror.example/conduit/main/ills/ills_hd.zip", ILLS_HD_DOWNLOAD_FILE, false, downloadProgressHandler, 7,strProductCode,updateFlag);
        else oImportFile.getFile(ObmemexAndroid.CONDUIT + "/ills/ills_hd.zip", ILLS_HD_DOWNLOAD_FILE, false, downloadProgressHandler, 7,strProductCode,updateFlag);

        ObmemexAndroid.currentDownloadDescription = "Importing ...";
        ObmemexAndroid.currentDownloadFile = "";
        ObmemexAndroid.currentDownloadSize = -1;

    }


    /**
     * Empty hook that runs after a product is marked COMPLETE in downloadCalcs, downloadDictionary
     * and downloadVideo; a subclass can override it.
     */
    public void setCreds(){

    }

    /**
     * Purpose: Set download status of a product to done
     * @param strProduct: The product which has finished download
     */
    public void downloadDone(String strProduct)
    {
        // Writes COMPLETE for the given code, which can differ from this instance's product, for
        // example DICP or PVID.
        TableProducts p = new TableProducts();
        p.setDownloadStatus(strProduct, TableProducts.DOWNLOAD_STATUS_COMPLETE);
    }

    /**
     * Purpose: If error occurs during product download, log the failure and send an error message
     * @param strMessage: The error text added to the log entry
     */
    public void downloadError(String strProductCode, String strMessage) {

        // The failure entry always names this instance's product and uses the global update
        // counter, not updatePos; a non-null message is appended after "Failure: ".
        try {
            LogDownload logger;
            if(strMessage != null) logger = new LogDownload(email, "End", this.strProductCode,"Failure: " + strMessage,ObmemexAndroid.updateFlag);
            else logger = new LogDownload(email, "End", this.strProductCode, "Failure",ObmemexAndroid.updateFlag);
            logger.begin();
        } catch(Exception e) {
            // skip if error
        }
        // The parameter code is what leaves the vector, and the handler always passes the field,
        // so the two match there; -1 tells the completion handler that the download failed.
        vectorRunningThreads.remove(strProductCode);
        downloadCompleteHandler.sendEmptyMessage(-1);
    }

    /**
     * Purpose: Receives the step number of each finished download in msg.what and starts the next step.
     * A downloaded database is opened here, once its file is complete: opened while its download
     * still runs, SQLite could write over the new file and cut it short.
     */
    public Handler downloadProgressHandler = new Handler(){
        // Codes 1 to 8 select the step to run. Any other code counts as a failure, with msg.obj
        // cast to String as its text; an obj of another type fails the cast, and the catch below
        // then reports that error.
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // A new products table object is handed to the steps that take one.
            TableProducts products = new TableProducts();
            try {
                if (msg.what == 1) {
                    downloadTools(products, true,updatePos);
                } else if (msg.what == 2) {
                    downloadContent(true,updatePos);
                } else if (msg.what == 3) {
                    // Code 3 reopens content before starting the calculator list.
                    DatabaseContent.close();
                    DatabaseContent.open();
                    downloadCalcs(products, true,updatePos);
                } else if (msg.what == 4) {
                    // DICP and PVID end here, since downloadCalcs already wrote their COMPLETE
                    // status.
                    if (strProductCode.equals("DICP") || strProductCode.equals("PVID")) {
                            finishDownload(updatePos);
                    }
                    else downloadDictionary(true,updatePos);

                } else if (msg.what == 5) {
                    // The dictionary is reopened before the next step is chosen.
                    DatabaseContent.closeDict();
                    DatabaseContent.openDict();

                    // EMPD and PLED go on to video. Other products go to illustrations, HD
                    // illustrations or the end, according to the two preference flags; for
                    // example, with downloadIlls false and downloadHDIlls true, code 5 starts
                    // downloadHDIllustrations.
                    if (strProductCode.equals("EMPD")
                            ||
                        (strProductCode.equals("PLED"))
                            ) {
                        downloadVideo(true,updatePos);
                    } else if (ObmemexAndroid.downloadIlls==false && ObmemexAndroid.downloadHDIlls==false) {
                        finishDownload(updatePos);
                    } else if (ObmemexAndroid.downloadIlls || ObmemexAndroid.downloadHDIlls) {
                        if (ObmemexAndroid.downloadIlls) {
                            msg.what = 6;
                            downloadIllustrations(updatePos);
                        } else if (ObmemexAndroid.downloadHDIlls) {
                            msg.what = 7;
                            downloadHDIllustrations(updatePos);
                        }

                    }
                } else if (msg.what == 6) {
                    // Code 6 reopens the video database before the choice below.
                    DatabaseContent.closeVideo();
                    DatabaseContent.openVideo();
                    //If illustrations are enabled in the preferences download them; otherwise download the
                    //high definition illustrations if those are enabled. If neither option is enabled the
                    //download is finished.
                    if (ObmemexAndroid.downloadIlls) {
                        downloadIllustrations(updatePos);
                    } else if (ObmemexAndroid.downloadIlls==false && ObmemexAndroid.downloadHDIlls==false) {
                        finishDownload(updatePos);
                    } else if (ObmemexAndroid.downloadHDIlls) {
                        msg.what = 7;
                        downloadHDIllustrations(updatePos);
                    }
                } else if (msg.what == 7) {
                    // Code 7 starts the HD archive when that flag is set, and otherwise ends the
                    // download.
                    if (ObmemexAndroid.downloadHDIlls) {
                        downloadHDIllustrations(updatePos);
                    } else {
                        finishDownload(updatePos);
                    }
                }
                else if (msg.what == 8) {
                    // Code 8 ends the download directly.
                    finishDownload(updatePos);
                } else {
                    downloadError(strProductCode, (String) msg.obj);
                }

            } catch (Exception ie) {
                // Any exception thrown by a step ends the chain through downloadError, carrying
                // the exception's message.
                downloadError(strProductCode, ie.getMessage());
            }
        }};
}

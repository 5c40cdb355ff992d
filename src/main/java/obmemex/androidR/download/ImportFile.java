/*
 * Downloads one data file per step over HTTP, shows its progress in a dialog and reports the
 * outcome to the caller through a Handler. getFile sets the dialog text, stores the step number in
 * the shared static ObmemexAndroid.myFlag and starts one of two background tasks.
 * DownloadProductTask writes the first zip entry (or, for step 3, the raw body) into a temp file,
 * then moves it over the final name. DownloadIllustrationsTask saves a whole zip, moves it and
 * unpacks it beside itself. The tasks share errorMsg, fileStepFailed, warningCounts and
 * progressBar with the outer object, and each finishes by sending myFlag + 1 on success or 0 with
 * the error text.
 */
package obmemex.androidR.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import obmemex.androidR.ObmemexAndroid;

class ImportFile {
    /**
     * Used as the buffer size of every temp-file output stream and of the byte-by-byte reader for
     * step 3.
     */
    private final int READ_BUFFER_SIZE = 50000;
    /**
     * Seconds left before the slow-connection toast. The timer takes one off each second and every
     * chunk read puts it back to 5.
     */
    private int warningCounts = 5;
    private Context context = null;
    private Activity activity = null;
    public NotificationCompat.Builder mBuilder = null;
    private Handler downloadProgressHandler = null;
    private ProgressDialog progressBar = null;
    private String errorMsg;
    /**
     * Shared by both tasks. Each doInBackground sets it to null first and then opens a new
     * connection into it.
     */
    private HttpURLConnection connection;
    private String downloadProduct;
    /**
     * Set by moveFile or unZipIt when they fail. Callers clear it just before moveFile and read it
     * afterwards to decide the result.
     */
    private boolean fileStepFailed;
    /**
     * Leaves every field at its default, so context, activity and progressBar stay null.
     */
    public ImportFile(){

    }

    /**
     * Builds the one dialog that getFile and both tasks reuse. Its title says "Update" when
     * ObmemexAndroid.updateFlag is 0 or more and "Download" otherwise, and it cannot be dismissed
     * by the user.
     */
    public ImportFile(Context context, Activity act){
        this.context = context;
        this.activity = act;
        progressBar = new ProgressDialog(this.context);
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        if(ObmemexAndroid.updateFlag >= 0)
            progressBar.setTitle("Update in progress");
        else
            progressBar.setTitle("Download in progress");
        progressBar.setCancelable(false);
        errorMsg = "";
    }

    /**
     *
     * @param downloadUrl - URL of file to download
     * @param destinationFileName - full path for saving downloaded file
     * @param update - not currently used.
     * @param handler - handler to communicate with GUI.
     * @param downloadFlag - data type being downloaded
     */
    public boolean getFile(String downloadUrl, String destinationFileName, boolean update, Handler handler, int downloadFlag, String product, int execute) {

        // Kept in a static because onPostExecute reads it later to pick the next step it reports.
        ObmemexAndroid.myFlag = downloadFlag;
        downloadProgressHandler = handler;
        // AsyncTask takes only strings, so the numbers are passed as text. Flags of zero or below
        // all become "0", which matches none of the named steps.
        String downloadFlagS = downloadFlag > 0 ? Integer.toString(downloadFlag) : "0";
        String executeFlagS = Integer.toString(execute);
        // Must be set before getCorrectNumberOfSteps runs, because that method reads
        // downloadProduct.
        this.downloadProduct = product;

        // Example: step 2 with execute -1, product "content", and illustrations wanted but not HD.
        // The dialog reads "Downloading content" and "Step 2 of 6".
        String correctNumberOfSteps = getCorrectNumberOfSteps();
        String beginning = execute >= 0 ? "Updating " : "Downloading ";
        switch(downloadFlag){
            case 1:
                progressBar.setMessage(beginning + "tools");
                progressBar.setProgressNumberFormat("Step 1 of " + correctNumberOfSteps);
                break;
            case 2:
                progressBar.setMessage(beginning + "content");
                progressBar.setProgressNumberFormat("Step 2 of " + correctNumberOfSteps);
                break;
            case 3:
                progressBar.setMessage(beginning + "calculators");
                progressBar.setProgressNumberFormat("Step 3 of " + correctNumberOfSteps);
                break;
            case 4:
                progressBar.setMessage(beginning + "dictionary");
                progressBar.setProgressNumberFormat("Step 4 of " + correctNumberOfSteps);
                break;
            case 5:
                progressBar.setMessage(beginning + "videos");
                progressBar.setProgressNumberFormat("Step 5 of " + correctNumberOfSteps);
                break;
            case 6:
                progressBar.setMessage(beginning + "illustrations");
                progressBar.setProgressNumberFormat("Step 6 of " + correctNumberOfSteps);
                break;
            case 7:
                progressBar.setMessage(beginning + "hd illustrations");
                progressBar.setProgressNumberFormat("Step 7 of " + correctNumberOfSteps);
                break;
            default:
                progressBar.setMessage(beginning);
                progressBar.setProgressNumberFormat("");
                break;
        }
        progressBar.show();

        // Steps 6 and 7 are plain zips that are unpacked after saving. Every other flag goes
        // through the product task.
        if (downloadFlag == 6 | downloadFlag == 7) {
            new DownloadIllustrationsTask().execute(downloadUrl, destinationFileName, downloadFlagS, executeFlagS);
        } else
            new DownloadProductTask().execute(downloadUrl, destinationFileName, downloadFlagS, executeFlagS);

        // Returns as soon as the task has started. The real outcome arrives later as a Handler
        // message.
        return true;
    }

    /**
     * Opens a second, separate dialog held only in a local variable, fixed at 5 out of 20, with no
     * link to the field dialog or to either task.
     */
    public void downloadNotification(long currentSize){
        ProgressDialog progressBar = new ProgressDialog(context);
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        if(ObmemexAndroid.updateFlag >= 0) {
            progressBar.setTitle("Update in progress");
            progressBar.setMessage("Updating tools");
        }
        else{
            progressBar.setTitle("Download in progress");
            progressBar.setMessage("Downloading tools");
        }
        progressBar.setProgress(5);
        progressBar.setMax(20);
        progressBar.show();
    }

    /**
     * Removes the file if it exists. Any exception is swallowed, so the caller cannot tell whether
     * the delete failed.
     */
    protected void clean(String destinationFileName) {
        try {
            File file = new File(destinationFileName);
            if (file.exists())
                file.delete();
        } catch (Exception e) {
        }
    }

    public boolean getZippedFile(String destinationFileName)  {
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(null));

        byte[] buffer = new byte[2048];
        try
        {
            ZipEntry entry = zin.getNextEntry();

            if (entry != null)
            {
                int count;

                while ((count = zin.read(buffer, 0, 2048)) != -1)
                {
                    ((OutputStream) null).write(buffer, 0, count);
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Copies srcBaseDir+srcFileName to destBaseDir+destFileName, creating the destination folder
     * first, and then deletes the source and its "-journal" companion. The base directories are
     * joined by plain concatenation, so they need a trailing separator. If anything throws, the
     * message goes into errorMsg and fileStepFailed is set. No exception reaches the caller.
     */
    private void moveFile(String srcBaseDir, String srcFileName, String destBaseDir, String destFileName) {
        try {
            File destPath = new File(destBaseDir);
            if (!destPath.exists())
                destPath.mkdirs();

            String pathname = srcBaseDir + srcFileName;

            try (InputStream in = new FileInputStream(pathname);//源文件，
                 OutputStream out = new FileOutputStream(destBaseDir + destFileName)) {//拷贝到目的文件名
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            }
            // Runs only after both streams have closed, so the copy is complete before the source
            // goes away.
            new File(srcBaseDir + srcFileName).delete();
            new File(srcBaseDir + srcFileName + "-journal").delete();
        } catch (Exception e) {
            fileStepFailed = true;
            errorMsg = e.getMessage();
            Log.e("tag", e.getMessage());
        }
    }

    /**
     * Works out the total step count shown as "Step n of N". Product codes DICP and PVID give 3.
     * Otherwise the product "tools" gives 1. Anything else starts at 5 and adds one for each
     * illustration set still flagged for download. Example: downloadIlls true and downloadHDIlls
     * false give "6".
     */
    private String getCorrectNumberOfSteps(){
        String correctNumberOfSteps = "5";

        // The product-code test runs first, so tools for DICP still reads 3. downloadProduct must
        // not be null when this branch is reached.
        if(ObmemexAndroid.currentProductCode.equals("DICP") || ObmemexAndroid.currentProductCode.equals("PVID"))
            correctNumberOfSteps = "3";
        else if(this.downloadProduct.equalsIgnoreCase("tools"))
            correctNumberOfSteps = "1";
        else {
            try {
                int n = Integer.parseInt(correctNumberOfSteps);
                if(ObmemexAndroid.downloadIlls)
                    n++;
                if(ObmemexAndroid.downloadHDIlls)
                    n++;
                correctNumberOfSteps = Integer.toString(n);
            } catch (Exception e) {
            }
        }
        return correctNumberOfSteps;
    }

    /**
     * Called from the Timer thread. Posting to the UI thread is needed because countDown shows a
     * Toast.
     */
    private void TimerMethod(){
        this.activity.runOnUiThread(this.countDown);
    }

    /**
     * The toast appears only when the count hits exactly 0, so a single stall shows it once.
     * Further ticks push the count below zero until a new chunk puts it back to 5.
     */
    private Runnable countDown = new Runnable() {
        @Override
        public void run() {
            warningCounts--;
            if(warningCounts == 0)
                Toast.makeText(context, "Slow connection detected. An alternate connection may be required. Please refer to your device settings for cellular or wi-fi connections.", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Unpacks outputFolder+zipFile into outputFolder, skipping directory entries. A parent folder
     * is made for each file and the temp zip is deleted in finally, whether or not unpacking
     * succeeded. IO errors set fileStepFailed and errorMsg.
     */
    private void unZipIt(String zipFile, String outputFolder)  {
        byte[] buffer = new byte[1024];
        ZipInputStream zin = null;
        FileOutputStream fout = null;

        try {
            File folder = new File(outputFolder);
            if (!folder.exists()) {
                folder.mkdir();
            }

            String pathName = outputFolder + zipFile;
            FileInputStream fin = new FileInputStream(pathName);


            zin = new ZipInputStream(fin);
            ZipEntry ze = zin.getNextEntry();
            while (ze != null) {

                if (ze.isDirectory()) {
                    ze = zin.getNextEntry();
                } else {
                    String fileName = ze.getName();
                    // Entries whose resolved path would fall outside the folder are skipped, not
                    // written. Example: "../x.png" under "/sd/Obmemex" resolves to "/sd/x.png" and
                    // is skipped.
                    if (!isInsideFolder(folder, fileName)) {
                        ze = zin.getNextEntry();
                        continue;
                    }
                    String newFile = outputFolder + File.separator + fileName;

                    // The whole target path is lower-cased, so entry names that differ only by
                    // case end up as the same file.
                    File ille = new File(newFile.toLowerCase());
                    System.out.println("file unzip : " + ille.getAbsoluteFile());

                    new File(ille.getParent()).mkdirs();

                    fout = new FileOutputStream(ille);

                    int len;
                    // ZipInputStream returns -1 at the end of each entry, which ends this copy
                    // loop before the next getNextEntry.
                    while ((len = zin.read(buffer)) > 0) {
                        fout.write(buffer, 0, len);
                    }

                    fout.close();
                    ze = zin.getNextEntry();
                }
            }
            zin.closeEntry();
            zin.close();
            System.out.println("Done");


        } catch (IOException e) {
            fileStepFailed = true;
            errorMsg = e.getMessage();
        } finally {
            closeQuietly(fout);
            closeQuietly(zin);
            File file = new File(outputFolder + File.separator + zipFile);
            file.delete(); //delete temp zipped file
        }
    }


    /**
     * Ignores null and swallows close errors, so finally blocks can close streams that may never
     * have been opened.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
        }
    }

    /**
     * Compares canonical paths, so ".." segments are resolved first. The separator is added to the
     * base so that "/sd/ObmemexOther" does not count as inside "/sd/Obmemex".
     */
    private static boolean isInsideFolder(File folder, String entryName) throws IOException {
        String base = folder.getCanonicalPath();
        String target = new File(folder, entryName).getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Handles steps 1 to 5. The arguments are url, final path, step text and execute text, in that
     * order.
     */
    private class DownloadProductTask extends AsyncTask<String, Integer, Boolean> {

        protected void onPreExecute (){
            super.onPreExecute();
            if(progressBar == null) {
                progressBar = new ProgressDialog(context);
            }
            progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }

        protected Boolean doInBackground(String... parameter) {
            String address = parameter[0];
            String fullFileName = parameter[1];
            String part = parameter[2];
            String execute = parameter[3];

            String correctNumberOfSteps = getCorrectNumberOfSteps();
            // In the task only execute values -1 and -2 read "Downloading". getFile uses execute <
            // 0 for the same wording.
            String beginning = (execute.equals("-1") || execute.equals("-2")) ? "Downloading " : "Updating ";
            try {
                if (part.equals("1")){
                    progressBar.setMessage(beginning + "tools");
                    progressBar.setProgressNumberFormat("Step 1 of " + correctNumberOfSteps);
                }
                if (part.equals("2")){
                    progressBar.setMessage(beginning + "content");
                    progressBar.setProgressNumberFormat("Step 2 of " + correctNumberOfSteps);
                }
                if (part.equals("3")){
                    progressBar.setMessage(beginning + "calculators");
                    progressBar.setProgressNumberFormat("Step 3 of " + correctNumberOfSteps);
                }
                if (part.equals("4")){
                    progressBar.setMessage(beginning + "dictionary");
                    progressBar.setProgressNumberFormat("Step 4 of " + correctNumberOfSteps);
                }
                if (part.equals("5")){
                    progressBar.setMessage(beginning + "videos");
                    progressBar.setProgressNumberFormat("Step 5 of " + correctNumberOfSteps);
                }
            }catch (Exception e){}

            InputStream input = null;
            OutputStream output = null;
            connection = null;
            // Example: "/sd/Obmemex/content.db" downloads into "/sd/Obmemex/contenttemp.db". fileName
            // becomes "Obmemex/content.db" and tempFileName becomes "Obmemex/contenttemp.db", so both
            // base paths worked out below reduce to "/sd/".
            String temp = fullFileName.replace(".db", "temp.db");
            temp = temp.replace(".xml", "temp.xml");

            String fileName;
            String tempFileName;

            if (fullFileName.contains("/Obmemex")) {
                fileName = fullFileName.substring(fullFileName.indexOf("/Obmemex") + 1);
                tempFileName = fileName.replace(".db", "temp.db");
            } else {
                // Paths without "/Obmemex" are treated as the calculators XML, and both names are
                // fixed.
                tempFileName = "calculatorsAll.xml".replace(".xml", "temp.xml");
                fileName = "calculatorsAll.xml";
            }

            // The timer drives the slow-connection countdown. It is cancelled in finally on every
            // path.
            Timer timer = new Timer();
            boolean status = false;
            File tempFile = null;
            try {
                tempFile = new File(temp);
                boolean flag = tempFile.exists();
                if (flag)
                    tempFile.delete();

                try {
                    // If creating the file fails, the FileOutputStream on the next line still
                    // tries to create it.
                    tempFile.createNewFile();
                } catch (IOException e) {
                    tempFile.delete();
                }

                output = new BufferedOutputStream(new FileOutputStream(tempFile), READ_BUFFER_SIZE);

                URL url = new URL(address);

                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(30 * 1000);
                connection.setReadTimeout(30*1000);
                // Step 3, the calculators XML, gets no slow-connection warning. The timer first
                // fires after 1 ms and then every 1000 ms.
                if(!part.equals("3"))
                    timer.scheduleAtFixedRate(new TimerTask() {@Override public void run() {ImportFile.this.TimerMethod();}}, 1, 1000);
                connection.connect();
                int responseCode = connection.getResponseCode();
                // Any non-200 code ends in the catch with status false.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    ObmemexAndroid.logManager.add("ImportFile", "HTTP response code: " + responseCode);

                    tempFile.delete();
                    throw new IOException("HTTP response code: " + responseCode);
                }

                // A response without a Content-Length header gives -1 here.
                ObmemexAndroid.currentDownloadSize = connection.getContentLength();

                input = connection.getInputStream();

                // percent only limits how often publishProgress runs, to once per whole-percent
                // change. Example: with a size of 1,000,000, totals of 2048 and 10240 give 0 and
                // 1, so only the second publishes.
                int total = 0, percent = 0, lastPercent = 0;

                if (!part.equals("3")) { //If not Calculators.xml(temp)
                    // Only the first entry of the downloaded zip is read, and its unpacked bytes
                    // are what the temp file holds. Later entries are ignored.
                    ZipInputStream zin = new ZipInputStream(new BufferedInputStream(input));

                    byte[] buffer = new byte[2048];

                    ZipEntry entry = zin.getNextEntry();

                    if (entry != null) {
                        int count1;

                        while ((count1 = zin.read(buffer, 0, 2048)) != -1) {
                            output.write(buffer, 0, count1);
                            total += count1;
                            warningCounts = 5; //reset
                            percent = (int) ((float) total / ObmemexAndroid.currentDownloadSize * 100);
                            if (lastPercent != percent) {
                                publishProgress(total, (int) ObmemexAndroid.currentDownloadSize);
                                lastPercent = percent;
                            }
                        }
                    }
                } else { //If calculators.xml (temp)
                    // The raw body is copied one byte at a time, with READ_BUFFER_SIZE buffering
                    // on both sides and no progress updates.
                    final BufferedInputStream reader = new BufferedInputStream(input, READ_BUFFER_SIZE);

                    int readLen = reader.read();
                    while (readLen != -1) {
                        output.write(readLen);
                        readLen = reader.read();
                    }
                }
                // status reflects the transfer here. A failure inside moveFile is logged there and
                // turns it back to false after the move.
                status = true;
            } catch (Exception e) {
                status = false;
                errorMsg = e.getMessage();
                if(tempFile != null) tempFile.delete();
            } finally {
                timer.cancel();
                try {
                    if (input != null)
                        input.close();
                } catch (Exception e1) {
                }

                try {
                    output.close();
                } catch (Exception e2) {
                }
            }
            if (status == true && output != null) {
                // Both paths reduce to their directory with a trailing slash, the form moveFile
                // expects for its base directories.
                String srcPath = temp.replace("/" + tempFileName, "/");
                String desPath = fullFileName.replace("/" + fileName, "/");

                // Cleared here so that only a failure inside this move can make the step fail.
                fileStepFailed = false;
                moveFile(srcPath, tempFileName, desPath, fileName);
                // The calculators file is downloaded under its own name, so nothing is moved
                status = !fileStepFailed || temp.equals(fullFileName);
            }
            return status;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // The two values are the bytes written so far and the reported content length. The
            // length also becomes the bar maximum on every update.
            int i = progress[0];
            int j = progress[1];
            progressBar.setProgress(i);
            progressBar.setSecondaryProgress(i);
            progressBar.setMax(j);
        }

        /**
         * Runs on the UI thread. It closes the dialog and then tells the handler to go on or to
         * stop.
         */
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                progressBar.dismiss();
            }catch (Exception e){}

            if(result){
                // A tools-only download always reports step 6. Any other product reports the step
                // after the one stored in myFlag.
                if (downloadProduct.equalsIgnoreCase("tools"))
                    downloadProgressHandler.sendEmptyMessage(6);
                else
                    downloadProgressHandler.sendEmptyMessage(ObmemexAndroid.myFlag + 1);
            }else{
                // what 0 signals failure and obj carries the last exception message, which may be
                // empty or null.
                Message msg = new Message();
                msg.what = 0;
                msg.obj = errorMsg;
                downloadProgressHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Handles steps 6 and 7. The zip is saved as it is and unpacked after it is moved into place.
     */
    private class DownloadIllustrationsTask extends AsyncTask<String, Integer, Boolean> {

        protected void onPreExecute (){
            super.onPreExecute();
            if(progressBar == null) {
                progressBar = new ProgressDialog(context);
            }
            progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }

        protected Boolean doInBackground(String... parameter) {
            String address = parameter[0];
            String fullFileName = parameter[1];
            String part = parameter[2];

            String correctNumberOfSteps = getCorrectNumberOfSteps();
            String execute = parameter[3];
            String beginning = (execute.equals("-1") || execute.equals("-2")) ? "Downloading " : "Updating ";
            try {
                if (part.equals("6")) {
                    progressBar.setMessage(beginning + "illustrations");
                    progressBar.setProgressNumberFormat("Step 6 of " + correctNumberOfSteps);
                }
                if (part.equals("7")){
                    progressBar.setMessage(beginning + "HD illustrations");
                    // Step 7 shows a total of at least 7. Example: a count of "6" from
                    // getCorrectNumberOfSteps is shown as "Step 7 of 7".
                    correctNumberOfSteps = Integer.parseInt(correctNumberOfSteps) < 7 ? "7" : correctNumberOfSteps;
                    progressBar.setProgressNumberFormat("Step 7 of " + correctNumberOfSteps);
                }
            }catch (Exception e){}

            InputStream input = null;
            OutputStream output = null;
            connection = null;
            // Example: "/sd/Obmemex/ills.zip" downloads to "/sd/Obmemex/illstemp.zip". ill becomes
            // "ills.zip" and tempIll becomes "illstemp.zip", and both directories reduce to
            // "/sd/Obmemex/".
            String temp = fullFileName.replace(".zip", "temp.zip");

            String ill = "";
            String tempIll = "";

            if (fullFileName.contains("ills")) {
                // "ills_hd" is tested inside the "ills" check because every HD name also contains
                // "ills".
                ill = fullFileName.contains("ills_hd") ? "ills_hd.zip" : "ills.zip";
                tempIll = ill.replace(".zip", "temp.zip");
            }

            Timer timer = new Timer();

            boolean status = false;
            File tempFile = null;
            try {
                tempFile = new File(temp);
                boolean flag = tempFile.exists();
                if (flag)
                    tempFile.delete();

                try {
                    tempFile.createNewFile();
                } catch (IOException e) {
                    tempFile.delete();
                }

                output = new BufferedOutputStream(new FileOutputStream(tempFile), READ_BUFFER_SIZE);

                URL url = new URL(address);

                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(30 * 1000);
                connection.setReadTimeout(30*1000);

                if(!part.equals("3"))
                    timer.scheduleAtFixedRate(new TimerTask() {@Override public void run() {ImportFile.this.TimerMethod();}}, 1, 1000);

                connection.connect();
                int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    ObmemexAndroid.logManager.add("ImportFile", "HTTP response code: " + responseCode);
                    tempFile.delete();
                    throw new IOException("HTTP response code: " + responseCode);
                }

                ObmemexAndroid.currentDownloadSize = connection.getContentLength();

                input = connection.getInputStream();

                int total = 0, percent = 0, lastPercent = 0, count = 0;

                if (part.equals("6") || part.equals("7")) {
                    byte[] buffer = new byte[2048];
                    // With a known length the loop stops once that many bytes are written. With
                    // -1, meaning no length header, it reads until end of stream.
                    while (ObmemexAndroid.currentDownloadSize < 0 || total < ObmemexAndroid.currentDownloadSize) {
                        // a failed read ends the download through the catch below
                        try {
                            count = input.read(buffer);
                            if (count == -1)
                                break;
                            output.write(buffer, 0, count);
                            total += count;
                            warningCounts = 5; //reset
                            percent = (int) ((float) total / ObmemexAndroid.currentDownloadSize * 100);
                            if (percent != lastPercent) {
                                try {
                                    publishProgress(total, (int) ObmemexAndroid.currentDownloadSize);
                                } catch (Exception e) {
                                }
                                lastPercent = percent;
                            }
                        } catch (Exception e) {
                            throw e;
                        }
                    }
                    // A stream that ends before the announced length fails the step, so a partial
                    // zip is never moved or unpacked.
                    if (ObmemexAndroid.currentDownloadSize >= 0 && total < ObmemexAndroid.currentDownloadSize)
                        throw new IOException("Download ended early");
                }
                status = true;
            } catch (Exception e) {
                status = false;
                errorMsg = e.getMessage();
                if(tempFile != null) tempFile.delete();
            } finally {
                timer.cancel();
                try {
                    if (input != null)
                        input.close();
                } catch (Exception e1) {

                }
                try {
                    output.close();
                } catch (Exception e2) {
                }
            }
            if (status == true && output != null) {
                String srcPath = temp.replace("/" + tempIll, "/");
                String desPath = fullFileName.replace("/" + ill, "/");

                fileStepFailed = false;
                moveFile(srcPath, tempIll, desPath, ill);

                // Unpacks from the final location. unZipIt also deletes the zip it was given.
                if (part.equals("6") || part.equals("7"))
                    unZipIt(ill, desPath);
                // A failed move or unzip makes the whole step fail and skips the bookkeeping
                // below.
                status = !fileStepFailed;
                if (status && (part.equals("6") || part.equals("7"))) {
                    // Records the downloaded size under index 0 for standard or 1 for HD and
                    // clears the matching flag, so later step counts no longer include this set.
                    if(part.equals("6")){
                        ObmemexAndroid.setIllustrationFileSize(0, ObmemexAndroid.currentDownloadSize);
                        ObmemexAndroid.downloadIlls = false;
                    } else if(part.equals("7")) {
                        ObmemexAndroid.setIllustrationFileSize(1, ObmemexAndroid.currentDownloadSize);
                        ObmemexAndroid.downloadHDIlls = false;
                    }
                }
            }
            return status;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            int i = progress[0];
            int j = progress[1];
            progressBar.setProgress(i);
            progressBar.setSecondaryProgress(i);
            progressBar.setMax(j);
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Unlike the product task, this dismiss call is not wrapped in a try.
            progressBar.dismiss();

            // Both successful steps report myFlag + 1, the step after the one just finished.
            if(result)
                downloadProgressHandler.sendEmptyMessage(ObmemexAndroid.myFlag + 1);
            else{
                Message msg = new Message();
                msg.what = 0;
                msg.obj = errorMsg;
                downloadProgressHandler.sendMessage(msg);
            }
        }
    }
}

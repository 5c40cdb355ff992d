/*
 * Downloads the image for one product code in two chained background tasks. begin starts
 * ProductImageTask, which POSTs the code to the notifier getProductImage service and takes the
 * image URL from the reply's "string" element. Its onPostExecute starts DownloadImageTask with
 * that URL and the path from getFilename, and the bytes are copied into that file. When the
 * download task ends it sends empty message 0 to the Handler passed to the constructor, which is
 * how the caller learns the work has finished. The spinner dialog is configured in the
 * constructor, and its message and dismissal are driven by the tasks.
 */
package obmemex.androidR.products;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.download.DataProducts;

class ImportProductImage {
    protected DataProducts obmemexData;
    protected TableProducts inputTable;
    protected String product;
    protected String strNodeName;
    protected String platform;
    private final int READ_BUFFER_SIZE = 50000;
    private final String strProdCode;
    /**
     * Spinner dialog; each task's onPreExecute sets its message, and ProductImageTask dismisses it
     * after the reply has been parsed successfully.
     */
    private ProgressDialog test = null;
    protected SQLiteStatement statement = null;
    /**
     * Receives message 0 from DownloadImageTask.onPostExecute whether or not a file was actually
     * written, because doInBackground returns true on every path.
     */
    private Handler iHand = null;

    public ImportProductImage(Context context, String prodCode, Handler iHand) {
        this.test = new ProgressDialog(context);
        this.test.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.test.setTitle("Loading products");
        // Not cancelable, so the user cannot dismiss the dialog with the back key while the tasks
        // run.
        this.test.setCancelable(false);
        this.strProdCode = prodCode;
        this.iHand = iHand;
    }

    /**
     * Returns at once. The download cannot start until the first task has produced the image URL,
     * so it is launched from that task's onPostExecute instead of here.
     */
    public void begin() throws Exception {
        (new ProductImageTask()).execute(new String[]{this.strProdCode});
    }

    /**
     * Creates the folder on every call; mkdirs does nothing when it already exists. For the code
     * "ABC" this returns "data/data/obmemex.android/ProdImages/ABC.png", a relative path.
     */
    private String getFilename() {
        String filename = this.strProdCode + ".png";
        File mkfolder = new File("data/data/obmemex.android/ProdImages/");
        mkfolder.mkdirs();
        return "data/data/obmemex.android/ProdImages/" + filename;
    }

    /**
     * Expects two parameters in order, the image URL and then the destination path, as built in
     * ProductImageTask.onPostExecute.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Boolean> {
        protected void onPreExecute() {
            ImportProductImage.this.test.setMessage("Loading products...");
        }

        protected Boolean doInBackground(String... urlString) {
            String imageUrl = urlString[0];
            String location = urlString[1];
            Timer tmrDownload = new Timer();
            File urlfile = null;

            InputStream iStream = null;
            OutputStream oStream = null;

            try {
                urlfile = new File(location);

                // createNewFile only returns false when the file already exists, which does no
                // harm because the FileOutputStream below truncates it. An IOException here leads
                // to a delete before the open is attempted anyway.
                try {
                    urlfile.createNewFile();
                } catch (IOException ex) {
                    urlfile.delete();
                }

                FileOutputStream fos = new FileOutputStream(urlfile);
                oStream = new BufferedOutputStream(fos, 50000);
                URL url = new URL(imageUrl);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                // Both connect and read are limited to 30 seconds. A stall past that throws, the
                // catch deletes the partial file, and the finally still closes the streams.
                con.setConnectTimeout(30000);
                con.setReadTimeout(30000);
                con.connect();
                int response = con.getResponseCode();
                // A status other than 200 is logged and the file removed, but execution carries on
                // to the read below.
                if (response != 200) {
                    ObmemexAndroid.logManager.add("DownloadImageTask", "HTTP response code: " + response);
                    urlfile.delete();
                }

                // getContentLength gives -1 when the length is unknown.
                ObmemexAndroid.currentDownloadSize = con.getContentLength();
                iStream = con.getInputStream();
                BufferedInputStream b = new BufferedInputStream(iStream, 50000);
                // Copies one byte at a time. Both streams are buffered with 50000 bytes, so most
                // read and write calls touch only memory, not the socket or the disk.
                int i = b.read();

                while (i != -1) {
                    oStream.write(i);
                    i = b.read();
                }
            } catch (Exception ex) {
                // a partial download is not kept
                if (urlfile != null) {
                    try {
                        urlfile.delete();
                    } catch (Exception ex1) {
                    }
                }
            } finally {
                // The timer schedules nothing; it is only cancelled here.
                tmrDownload.cancel();

                if (iStream != null) {
                    try {
                        iStream.close();
                    } catch (Exception ex) {
                    }
                }

                // Closing the buffered output stream flushes it. Without this close, up to the
                // last 50000 bytes would never reach the file.
                if (oStream != null) {
                    try {
                        oStream.close();
                    } catch (Exception ex) {
                    }
                }
            }

            return true;
        }

        /**
         * Runs on the UI thread after doInBackground, so the handler is notified from the main
         * looper.
         */
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            ImportProductImage.this.iHand.sendEmptyMessage(0);
        }
    }

    /**
     * Keeps only the text of "string" elements. If the reply holds several, the last one wins, and
     * with none imageURL stays empty.
     */
    class ObmemexXmlHandler extends DefaultHandler {
        private StringBuilder builder = new StringBuilder();
        private String imageURL = "";

        public void startElement(String uri, String localName, String name, Attributes attributes) {
        }

        public void characters(char[] ch, int start, int length) throws SAXException {
            this.builder.append(ch, start, length);
        }

        public void endElement(String uri, String localName, String name) throws SAXException {
            String strCData = this.builder.toString().trim();
            if (localName.equalsIgnoreCase("string")) {
                this.imageURL = strCData;
            }

            this.builder.setLength(0);
        }

        /**
         * Valid only after sp.parse has returned.
         */
        String iURL() {
            return this.imageURL;
        }
    }

    private class ProductImageTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Stays null if the parse fails, and is then passed as-is to DownloadImageTask.
         */
        String imageURL;

        protected void onPreExecute() {
            ImportProductImage.this.test.setMessage("Loading products...");
        }

        protected Boolean doInBackground(String... params) {
            String prodCode = params[0];
            String url = ObmemexAndroid.NOTIFIER + "/iPhoneNews.asmx/getProductImage";
            // Sent as a form-encoded body. The platform is always "iPhone" here, whatever device
            // the app runs on.
            String post = "Product=" + prodCode + "&Platform=iPhone";
            // Sentinel value. It becomes 0 once the request and stream setup finish without
            // throwing; a parse failure inside the inner try still leaves it at 0.
            int result = -1;

            try {
                URL obj = new URL(url);
                URLConnection conn = null;

                try {
                    conn = obj.openConnection();
                } catch (IOException ex) {
                }

                if (post != null) {
                    // Turning on output makes the HTTP connection send the body as a POST instead
                    // of a GET.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    try {
                        wr.write(post);
                        wr.flush();
                    } finally {
                        wr.close();
                    }
                }

                BufferedInputStream iStream = new BufferedInputStream(conn.getInputStream(), 50000);
                SAXParserFactory spf = SAXParserFactory.newInstance();

                try {
                    SAXParser sp = spf.newSAXParser();
                    ImportProductImage.ObmemexXmlHandler xmlHandler = ImportProductImage.this.new ObmemexXmlHandler();
                    sp.parse(iStream, xmlHandler);
                    this.imageURL = xmlHandler.iURL();
                    // Dismissed only when parsing completes; after a parse error the dialog stays
                    // up.
                    ImportProductImage.this.test.dismiss();
                } catch (Exception ex) {
                } finally {
                    try {
                        iStream.close();
                    } catch (IOException ex) {
                    }
                }

                result = 0;
            } catch (Exception ex) {
            }

            if (result == -1) {
                ObmemexAndroid.logManager.add("ImportProductImage.writeData", "throw");
                return false;
            }

            return true;
        }

        /**
         * Starts the download even when result is false. If imageURL is then null, new URL throws
         * inside DownloadImageTask, its catch deletes the file, and the handler is still notified.
         */
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // getFilename runs here on the UI thread and creates the image folder before the
            // download task opens the file.
            String[] strings = new String[]{this.imageURL, ImportProductImage.this.getFilename()};
            (new DownloadImageTask()).execute(strings);
        }
    }
}

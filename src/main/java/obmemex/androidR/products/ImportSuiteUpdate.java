/*
 * Requests update details from the notifier getUpdatesInfo service and turns each UpdateInfo
 * element of the reply into an entry in a global list. begin sends nothing for an empty email.
 * Otherwise it posts the UTF-8 encoded email (with one substring swapped), the platform name and
 * the code string unchanged to writeData. writeData swaps in a fresh empty list just before
 * parsing, and the handler fills one UpdateInfo per element and appends it when the element
 * closes. The returned count is discarded, and all errors are swallowed.
 */
package obmemex.androidR.products;

import android.database.sqlite.SQLiteStatement;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import obmemex.androidR.ObmemexAndroid;

/**
 * Fetches update details for the given product codes into ObmemexAndroid.updateList.
 */
public class ImportSuiteUpdate {
    protected String product;
    protected SQLiteStatement statement = null;
    private String strCodes;
    private String strUserEmail;

    public ImportSuiteUpdate(String strEmail, String strCodes) {
        this.strCodes = strCodes;
        this.strUserEmail = strEmail;
    }

    public void begin() throws Exception {
        // With an empty email, updateList keeps whatever it held before.
        if (this.strUserEmail.length() > 0) {
            TableProducts product = new TableProducts();
            String strUser = this.strUserEmail.replace("pepidlocal", "obmemex");
            String strPlatform = ObmemexAndroid.isTablet ? "Andtab" : "Android";

            try {
                this.writeData("none", ObmemexAndroid.NOTIFIER + "/iPhoneNews.asmx/getUpdatesInfo", "userEmail=" + URLEncoder.encode(strUser, "UTF-8") +
                        "&platform=" + strPlatform + "&productCodes=" + this.strCodes, product);
            } catch (Exception ex) {
            }

        }
    }

    private int writeData(String Obmemex, String strURL, String post, TableProducts editProduct) throws Exception {
        // Returns -1 on any exception. On a completed parse it returns the handler's count, which
        // is 0 unless an error element appeared.
        int intCount = -1;
        BufferedInputStream iStream = null;

        try {
            URL obj = new URL(strURL);
            URLConnection conn = null;

            try {
                conn = obj.openConnection();
            } catch (IOException ex) {
            }

            if (post != null) {
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                try {
                    wr.write(post);
                    wr.flush();
                } finally {
                    wr.close();
                }
            }

            iStream = new BufferedInputStream(conn.getInputStream(), 50000);
            SAXParserFactory spf = SAXParserFactory.newInstance();
            intCount = 0;
            // Replaced only once the response stream is open. A connection failure keeps the old
            // list, while a parse failure midway keeps the entries added so far.
            ObmemexAndroid.updateList = new ArrayList<>();

            SAXParser sp = spf.newSAXParser();
            ImportSuiteUpdate.ObmemexXmlHandler xmlHandler = this.new ObmemexXmlHandler();
            sp.parse(iStream, xmlHandler);
            intCount = xmlHandler.numRecordsWritten();
        } catch (Exception ex) {
            intCount = -1;
        } finally {
            if (iStream != null) {
                try {
                    iStream.close();
                } catch (IOException ex) {
                }
            }
        }

        if (intCount == -1) {
            ObmemexAndroid.logManager.add("ImportProductInfo.writeData", "throw");
        }

        return intCount;
    }

    public class NoUpdatesException extends Exception {
        private static final long serialVersionUID = 1L;
    }

    class ObmemexXmlHandler extends DefaultHandler {
        private StringBuilder builder = new StringBuilder();
        TableProducts tableProducts = new TableProducts();
        private int intWrittenCount = 0;
        private UpdateInfo info;

        /**
         * Never incremented, so this reports 0 or -1, not the number of updates.
         */
        int numRecordsWritten() {
            return this.intWrittenCount;
        }

        /**
         * Each UpdateInfo start tag begins a new object; the child elements that follow assign
         * into the most recent one.
         */
        public void startElement(String uri, String localName, String name, Attributes attributes) {
            if (localName.equalsIgnoreCase("UpdateInfo")) {
                this.info = new UpdateInfo();
            }

        }

        public void characters(char[] ch, int start, int length) throws SAXException {
            this.builder.append(ch, start, length);
        }

        public void endElement(String uri, String localName, String name) throws SAXException {
            String strCData = this.builder.toString().trim();
            if (localName.equalsIgnoreCase("UpdateInfo")) {
                // Added on the closing tag, after all its child fields have been set.
                ObmemexAndroid.updateList.add(this.info);
            } else if (localName.equalsIgnoreCase("productCode")) {
                this.info.code = strCData;
            } else if (localName.equalsIgnoreCase("productVersion")) {
                this.info.version = strCData;
            } else if (localName.equalsIgnoreCase("productDate")) {
                // Keeps only the text before the first space, so a value shaped like "MM/dd/yyyy
                // hh:mm:ss" is cut to its date part. Without a space, indexOf gives -1, substring
                // throws, and the date stays unset.
                int strI = strCData.indexOf(" ");

                try {
                    strCData = strCData.substring(0, strI);
                    SimpleDateFormat e = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                    this.info.date = e.parse(strCData);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (localName.equalsIgnoreCase("productMessage")) {
                this.info.message = strCData;
            } else if (localName.equalsIgnoreCase("error")) {
                // Marks the whole reply as failed; writeData then logs it.
                this.intWrittenCount = -1;
            }

            this.builder.setLength(0);
        }
    }
}

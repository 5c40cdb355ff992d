/*
 * Rebuilds the local product registrations from the server's list for one user. begin builds a
 * form POST carrying the user email (with one substring swapped), the password, the platform
 * tagged with the app version, and the registration code. writeData sends that request and parses
 * the XML reply with the inner handler inside one database transaction, prunes expired products,
 * and returns a count. begin turns any count of zero or less into NoProductsException. The handler
 * writes through the shared obmemexData record and the compiled statement, so writeData must set
 * inputTable, obmemexData and statement before parsing and releases the statement afterward.
 * Parsing also reads and updates global user state in ObmemexAndroid.
 */
package obmemex.androidR.products;

import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.content.DatabaseContent;
import obmemex.androidR.download.DataProducts;

public class ImportProductInfo {
    private DataProducts obmemexData;
    private TableProducts inputTable;
    private SQLiteStatement statement = null;
    protected String product;
    private final String strUserEmail, strUserPassword;

    public ImportProductInfo(String strEmail, String strPass) {
        strUserEmail = strEmail;
        strUserPassword = strPass;
    }

    public void begin() throws Exception {
        String strURLBase = ObmemexAndroid.OB;
        TableProducts product = new TableProducts();
        String strUser = this.strUserEmail.replace("pepidlocal", "obmemex");
        String strPlatform = ObmemexAndroid.isTablet ? "Andtab" : "Android";
        // Stays 0 if writeData throws, so any failure ends in NoProductsException below, as does a
        // returned -1.
        int intCount = 0;

        try {
            // The single-argument URLEncoder.encode uses the platform default charset. The
            // Platform value becomes, for example, "Android_" followed by versionApp.
            intCount = this.writeData("none", strURLBase + "/IFSUserData.asmx/getActiveProductsByUserEmailWithPassword", "UserEmail="
                    + URLEncoder.encode(strUser) + "&Password=" + URLEncoder.encode(this.strUserPassword) + "&Platform=" + strPlatform + "_"
                    + ObmemexAndroid.versionApp + "&RegCode=" + ObmemexAndroid.RegistrationCode, product);
        } catch (Exception ex) {
        }

        if (intCount <= 0) {
            throw new NoProductsException();
        }
    }

    private int writeData(String Obmemex, String strURL, String post, TableProducts editProduct) throws Exception {
        this.inputTable = editProduct;
        this.obmemexData = editProduct.getBlankProduct();
        // With an empty insert string the statement remains null and is handed to importInsert as
        // null.
        if (this.inputTable.getImportInsertString().length() > 0) {
            this.statement = this.inputTable.getDB().compileStatement(this.inputTable.getImportInsertString());
        }

        int intCount;
        HttpURLConnection conn = null;
        try {
            intCount = 0;
            URL obj = new URL(strURL);

            try {
                conn = (HttpURLConnection) obj.openConnection();
            } catch (IOException ex) {
            }

            if (post != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(post);
                wr.flush();
                wr.close();
            }

            BufferedInputStream iStream = new BufferedInputStream(conn.getInputStream(), 50000);
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Everything the handler writes, plus the pruning and additions below, happens in this
            // one transaction. It commits at endTransaction only if setTransactionSuccessful was
            // reached; otherwise it rolls back.
            this.inputTable.getDB().beginTransaction();

            try {
                SAXParser sp = spf.newSAXParser();
                ObmemexXmlHandler pxh = new ObmemexXmlHandler();
                sp.parse(iStream, pxh);
                // numRecordsWritten is not a plain getter: it may wipe all local products, so it
                // must run inside this transaction and only once per parse.
                intCount = pxh.numRecordsWritten();
                // Products whose expiration is still -1 after parsing are deleted, except DICP,
                // PVID and PTPL. For example, an entry "ABCD" at -1 is removed while "PVID" at -1
                // is kept.
                Iterator element = this.inputTable.getAvailableCodes().iterator();

                while (element.hasNext()) {
                    DataProducts product = (DataProducts) element.next();
                    if (product.longExpirationDate == -1L && !product.strProductCode.equals("DICP")
                            && !product.strProductCode.equals("PVID") && !product.strProductCode.equals("PTPL")) {
                        this.inputTable.delete(product.strProductCode);
                    }
                }

                // Runs after the pruning loop, inside the same transaction.
                this.inputTable.addDictionary();
                this.inputTable.addVideos();
                this.inputTable.getDB().setTransactionSuccessful();
            } catch (Exception e) {
            }

            // Reached even after a swallowed parse error, in which case intCount is still 0 and
            // the work is rolled back.
            this.inputTable.getDB().endTransaction();
            try {
                iStream.close();
            } catch (IOException e) {
            }
        } catch (Exception ex) {
            // Only failures outside the transaction block, such as connecting or opening the
            // stream, produce -1.
            intCount = -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // Closed and nulled so that the next call compiles a fresh statement.
            if (this.statement != null) {
                this.statement.close();
                this.statement = null;
            }
        }

        if (intCount == -1) {
            ObmemexAndroid.logManager.add("ImportProductInfo.writeData", "throw");
        }

        Log.d("Hey", Integer.toString(intCount));
        return intCount;
    }

    /**
     * inPlatform is true from a PlatformName whose text is Android or Andtab until the next
     * PlatformName ends. cleared makes expiration dates reset only once per parse. hasData records
     * that a ContactID was seen.
     */
    class ObmemexXmlHandler extends DefaultHandler {
        private StringBuilder builder = new StringBuilder();
        TableProducts tableProducts = new TableProducts();
        private int intWrittenCount = 0;
        private boolean inPlatform = false;
        private boolean cleared = false;
        private boolean hasData = false;

        /**
         * Has a side effect. If the reply held a ContactID but no PlatformName at all, every local
         * product and its content is deleted. Then the count is 0, or -1 if an Error element
         * appeared.
         */
        int numRecordsWritten() {
            TableProducts product = new TableProducts();
            if (this.hasData && !this.cleared) {
                product.clearAllExpirationDates();
                Vector<String> toDelete = product.getAvailableProducts();
                product.clearAllProducts();
                Iterator it = toDelete.iterator();

                while (it.hasNext()) {
                    String delete = (String) it.next();
                    DatabaseContent.delete(delete);
                }
            }

            return this.intWrittenCount;
        }

        public void characters(char[] ch, int start, int length) throws SAXException {
            this.builder.append(ch, start, length);
        }

        public void endElement(String uri, String localName, String name) throws SAXException {
            if (localName.equalsIgnoreCase("ContactID")) {
                this.hasData = true;
            }

            // PlatformName elements toggle. The one that ends while inPlatform is set closes the
            // section, even if its own text is Android. A non-matching name such as "iOS" leaves
            // inPlatform false, so the products that follow are skipped.
            if (localName.equalsIgnoreCase("PlatformName")) {
                if (this.inPlatform) {
                    this.inPlatform = false;
                } else {
                    TableProducts el = new TableProducts();
                    // The first PlatformName of a parse clears all expiration dates, so products
                    // the reply omits stay at -1 and are pruned in writeData.
                    if (!this.cleared) {
                        el.clearAllExpirationDates();
                        this.cleared = true;
                    }

                    if (this.builder.toString().trim().equalsIgnoreCase("Android") || this.builder.toString().trim().equalsIgnoreCase
                            ("Andtab")) {
                        // On a change of user, every local product and its content is removed
                        // before this user's list is imported. oldUser is then updated so the wipe
                        // happens once per change.
                        if (!ObmemexAndroid.newUser.equals(ObmemexAndroid.oldUser)) {
                            Vector<String> product = el.getAvailableProducts();
                            el.clearAllProducts();
                            Iterator it = product.iterator();

                            while (it.hasNext()) {
                                String delete = (String) it.next();
                                DatabaseContent.delete(delete);
                            }

                            ObmemexAndroid.oldUser = ObmemexAndroid.newUser;
                        }

                        this.inPlatform = true;
                    }
                }
            } else if (localName.equalsIgnoreCase("ProductCode") && this.inPlatform) {
                ImportProductInfo.this.obmemexData.initialize();
                ImportProductInfo.this.obmemexData.strProductCode = this.builder.toString().trim();
                ImportProductInfo.this.inputTable.prepareRegigistrationUpdate(ImportProductInfo.this.obmemexData.strProductCode);
                ImportProductInfo.this.inputTable.notUpdate();
                if (ImportProductInfo.this.inputTable.importInsert(ImportProductInfo.this.statement, ImportProductInfo.this.obmemexData)) {
                    ++this.intWrittenCount;
                } else {
                    ObmemexAndroid.logManager.add("endElement", "Insert failed 1");
                }
            } else if (localName.equalsIgnoreCase("ProductCode") && !this.inPlatform) {
                // PTPL is registered even when it is listed outside a matching platform
                if (this.builder.toString().trim().equalsIgnoreCase("PTPL")) {
                    ImportProductInfo.this.obmemexData.initialize();
                    ImportProductInfo.this.obmemexData.strProductCode = "PTPL";
                    ImportProductInfo.this.obmemexData.strTitle = "Bedside Education";
                    ImportProductInfo.this.inputTable.prepareRegigistrationUpdate(ImportProductInfo.this.obmemexData.strProductCode);
                    ImportProductInfo.this.inputTable.notUpdate();
                    if (ImportProductInfo.this.inputTable.importInsert(ImportProductInfo.this.statement, ImportProductInfo.this.obmemexData)) {
                        ++this.intWrittenCount;
                    } else {
                        ObmemexAndroid.logManager.add("endElement", "Insert failed 1");
                    }
                }
            } else if (localName.equalsIgnoreCase("ExpirationDate") && this.inPlatform) {
                Log.d("Case", "3");
                // The trimmed text is stored unparsed in strList.
                ImportProductInfo.this.obmemexData.strList = this.builder.toString().trim();
                ImportProductInfo.this.inputTable.isUpdate();
                if (ImportProductInfo.this.inputTable.importInsert(ImportProductInfo.this.statement, ImportProductInfo.this.obmemexData)) {
                    ++this.intWrittenCount;
                } else {
                    ObmemexAndroid.logManager.add("endElement", "Insert failed 2");
                }
            } else if (localName.equalsIgnoreCase("ProductName") && this.inPlatform) {
                Log.d("Case", "Title Time");
                ImportProductInfo.this.obmemexData.strTitle = this.builder.toString().trim();
                ImportProductInfo.this.inputTable.isUpdate();
                if (ImportProductInfo.this.inputTable.importInsert(ImportProductInfo.this.statement, ImportProductInfo.this.obmemexData)) {
                    ++this.intWrittenCount;
                } else {
                    ObmemexAndroid.logManager.add("endElement", "Insert failed 3");
                }
            } else {
                // Marks failure, but later successful inserts still add to the count. For example,
                // Error followed by one insert gives 0.
                if (localName.equalsIgnoreCase("Error")) {
                    this.intWrittenCount = -1;
                } else if (localName.equalsIgnoreCase("string")) {
                    // Inserts with whatever code the shared record currently holds, and neither
                    // isUpdate nor notUpdate is called first, so the previous element's mode
                    // carries over.
                    ImportProductInfo.this.obmemexData.strTitle = this.builder.toString().trim();
                    Log.d("Inserting this title", ImportProductInfo.this.obmemexData.strTitle);
                    if (ImportProductInfo.this.inputTable.importInsert(ImportProductInfo.this.statement, ImportProductInfo.this.obmemexData)) {
                        ++this.intWrittenCount;
                    } else {
                        ObmemexAndroid.logManager.add("endElement", "Insert dun goofed");
                    }
                }

            }
            // Cleared after every end tag so each element sees only the text since the previous
            // end tag.
            this.builder.setLength(0);
        }
    }

    /**
     * Thrown by begin when writeData reports no records.
     */
    public class NoProductsException extends Exception {
        private static final long serialVersionUID = 1L;
    }
}

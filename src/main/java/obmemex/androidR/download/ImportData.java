package obmemex.androidR.download;

import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.ObmemexData;
import obmemex.androidR.ObmemexTable;

/*
  Methods and Callbacks provided to parse a product list retrieved from a web site call in XML format
 */

class ImportData
{
    private String strNodeName;
    private final int READ_BUFFER_SIZE = 50000;
    private ObmemexTable inputTable;
    private ObmemexData obmemexData;
    private SQLiteStatement statement = null;
    protected String[] params;
    
    /**
     * The params array holds up to 30 values.
     */
    public ImportData() {
        params = new String[30];
    }
    
    /**
     * @param strNodeName - the XML element that closes one record
     * @param url - the address the XML is read from
     * @param params - data posted to the URL, or null for none
     * @param data - the table the records are written to
     * @return number of items successfully written to the database.
     *         Throws exception if the retrieval fails
     */
    protected int writeData(String strNodeName, String url, String params, ObmemexTable data) throws Exception {
    	
    	inputTable = data;
    	obmemexData = data.getBlankRecord();
        this.strNodeName = strNodeName;
        int intRecord = 0;
        if (inputTable.getImportInsertString().length() > 0)
            statement = inputTable.getDB().compileStatement(inputTable.getImportInsertString());
        try {
            URLConnection connection = null;
            URL urlImport = new URL(url);
            try {
                connection = urlImport.openConnection();
            }
            catch (IOException e) {
                // A missing connection fails when it is used below
            }
            OutputStreamWriter writer;
            if (params != null) {
                connection.setDoOutput(true);
                writer = new OutputStreamWriter(connection.getOutputStream());
                writer.write(params);
                writer.flush();
                writer.close();
            }
            
            BufferedInputStream input = new BufferedInputStream(connection.getInputStream(), READ_BUFFER_SIZE);

            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            data.getDB().beginTransaction();
            try {
                SAXParser parser = parserFactory.newSAXParser();
                ObmemexXmlHandler handler = new ObmemexXmlHandler();
                parser.parse(input, handler);
                intRecord = handler.numRecordsWritten(); //Return total records to caller
                inputTable.getDB().setTransactionSuccessful();
        	}
        	catch(Exception e) {
        		// Parse errors leave the transaction unsuccessful
        	}
            inputTable.getDB().endTransaction();
            input.close();
        }
        catch (Exception e) {
            intRecord = -1;
        }
        finally {
            if (statement != null) {
                statement.close();
                statement = null;
            }
        }
        if (intRecord == -1) {
            ObmemexAndroid.logManager.add("ImportData.writeData", "throw");
            throw (new Exception());
        }
        else
            return (intRecord);
    }

    protected int writeDataNoTransaction(String strNodeName, String url, String params, ObmemexTable data) throws Exception {

        inputTable = data;
        obmemexData = data.getBlankRecord();
        this.strNodeName = strNodeName;
        int intRecord = 0;
        if (inputTable.getImportInsertString().length() > 0)
            statement = inputTable.getDB().compileStatement(inputTable.getImportInsertString());
        try {
            URL urlImport = new URL(url);
            URLConnection connection = urlImport.openConnection();
            OutputStreamWriter writer;
            if (params != null) {
                connection.setDoOutput(true);
                writer = new OutputStreamWriter(connection.getOutputStream());
                writer.write(params);
                writer.flush();
                writer.close();
            }

            BufferedInputStream input = new BufferedInputStream(connection.getInputStream(), READ_BUFFER_SIZE);
            Log.d("We connected to", url);

            SAXParserFactory parserFactory = SAXParserFactory.newInstance();

            try {
                SAXParser parser = parserFactory.newSAXParser();
                ObmemexXmlHandler handler = new ObmemexXmlHandler();
                parser.parse(input, handler);
                intRecord = handler.numRecordsWritten(); //Return total records to caller
            }
            catch(Exception e) {
                // Parse errors keep the records written so far
            }
            input.close();
        }
        catch (Exception e) {
            intRecord = -1;
        }
        finally {
            if (statement != null) {
                statement.close();
                statement = null;
            }
        }
        if (intRecord == -1) {
            throw (new Exception());
        }
        return (intRecord);
    }

    //Callback methods for Xml Parser
    class ObmemexXmlHandler extends DefaultHandler {
        private StringBuilder builder = new StringBuilder();
        private int intWrittenCount = 0;

        int numRecordsWritten() { return intWrittenCount; }

        /**
         * Calls this method to pass the characters from the xml value.
         */
        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            builder.append(ch, start, length);
        }

        /**
         * write the node to the database table
         */
        @Override
        public void endElement(String uri, String localName, String name) throws SAXException {
            if (localName.equalsIgnoreCase("string")) {   //List format - no <products> or <record> tabs
                obmemexData.initialize();
                obmemexData.updateField(localName, builder.toString().trim());
                if (inputTable.importInsert(statement, obmemexData))
                    intWrittenCount++;
                else
                    ObmemexAndroid.logManager.add("endElement", "Insert failed");
            }
            else if (localName.equalsIgnoreCase(strNodeName)) {
                if (inputTable.importInsert(statement, obmemexData))
                    intWrittenCount++;
                else
                    ObmemexAndroid.logManager.add("endElement", "Insert failed");
                obmemexData.initialize();
            }
            else
                obmemexData.updateField(localName, builder.toString().trim());
            builder.setLength(0);
        }
    }
}

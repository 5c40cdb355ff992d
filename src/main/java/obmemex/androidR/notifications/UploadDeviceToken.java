/*
 * Registers the device's push token with the server and reads an integer back from the XML reply.
 * uploadToken posts "Token=<id>&Type=6" as the request body, then runs a SAX parse with the inner
 * ObmemexXmlHandler. That handler collects element text and keeps the number found in an "int"
 * element. The method returns that number, 0 when the reply has no such element, or -1 when the
 * request or the parse fails.
 */
package obmemex.androidR.notifications;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import obmemex.androidR.ObmemexAndroid;

public class UploadDeviceToken
{
    protected String strNodeName;
    private final String regid;

    public UploadDeviceToken(String regid)
    {
        this.regid = regid;
    }

    public int uploadToken()
    {
        String strReturn = ObmemexAndroid.OB + "/Notifier.asmx/InsertDeviceToken" ;
        String postParameters = "Token=" + regid + "&Type=6";
        // The result stays -1 unless the parse completes; for example, a reply containing
        // <int>5</int> yields 5.
        int intReturn = -1;

        try
        {
            URL url = new URL(strReturn);
            URLConnection urlConnection = null;
            BufferedInputStream bufferedInput;
            try
            {
                urlConnection = url.openConnection();
            }
            catch(IOException e)
            {
            }

            if (postParameters != null)
            {
                urlConnection.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter( urlConnection.getOutputStream() );
                try
                {
                    wr.write(postParameters);
                    wr.flush();
                }
                finally
                {
                    wr.close();
                }
            }

            bufferedInput = new BufferedInputStream( urlConnection.getInputStream(), 50000);
            SAXParserFactory factory = SAXParserFactory.newInstance();

            try
            {
                SAXParser parser = factory.newSAXParser();
                ObmemexXmlHandler obmemexXmlHandler = new ObmemexXmlHandler();
                parser.parse(bufferedInput, obmemexXmlHandler);
                // A parser error, including non-numeric text inside the int element, skips this
                // assignment and leaves -1.
                intReturn = obmemexXmlHandler.fileSize();
            }
            catch (Exception e)
            {
            }
            finally
            {
                // Runs whether or not parsing succeeded, so the stream is closed and the HTTP
                // connection is released.
                bufferedInput.close();
                if (urlConnection instanceof HttpURLConnection)
                {
                    ((HttpURLConnection) urlConnection).disconnect();
                }
            }
        }
        catch(Exception e)
        {
            // Failures in opening, writing or reading the connection end here, and the method
            // returns -1.
            e.printStackTrace();
        }

        return intReturn;
    }

    // Nested inner class that reads the integer result from the XML response
    class ObmemexXmlHandler extends DefaultHandler
    {
        private StringBuilder tmpString = new StringBuilder();
        private int intSize = 0;

        int fileSize()
        {
            return intSize;
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // characters may deliver one element's text in several chunks, so the text is appended
            // until the end tag.
            tmpString.append(ch, start, length);
        }

        @Override
        public void endElement(String uri,String localName,String name) throws SAXException
        {
            if(localName.equalsIgnoreCase("int"))
            {
                // Only the last matching element counts, and each end tag clears the buffer; for
                // example, " 7 " is trimmed to "7" and gives 7.
                intSize = Integer.parseInt(tmpString.toString().trim());
            }

            //clears stringbuilder at end of element
            tmpString.setLength(0);
        }
    }
}

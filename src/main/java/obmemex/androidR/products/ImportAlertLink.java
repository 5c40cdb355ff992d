/*
 * Fetches a small XML document from a fixed web-service address and copies the text of its "alert"
 * and "link" elements into the public message and url fields. begin opens the connection and
 * streams the reply through the inner SAX handler. The handler writes straight into the enclosing
 * instance. Failures are swallowed, so both fields keep their previous values, which start out
 * empty.
 */
package obmemex.androidR.products;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ImportAlertLink {
    public String message = "";
    public String url = "";

    /**
     * Blocks the calling thread for the whole request and parse. Every exception inside is caught
     * here, so nothing reaches the caller.
     */
    public void begin() throws Exception {
        try {
            String url = "https://www.notifier.example/notifierapp/iphonenews.asmx/getAlertLinkInfo";
            URL obj = new URL(url);
            URLConnection conn = null;

            try {
                conn = obj.openConnection();
            } catch (IOException ex) {
            }

            // try-with-resources closes the buffered stream, and with it the connection's input
            // stream, even when parsing throws.
            try (BufferedInputStream iStream = new BufferedInputStream(conn.getInputStream(), 50000)) {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                ObmemexXmlHandler xmlHandler = new ObmemexXmlHandler();
                sp.parse(iStream, xmlHandler);
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Text is collected across characters callbacks because SAX may split one element's text into
     * several chunks.
     */
    class ObmemexXmlHandler extends DefaultHandler {
        private StringBuilder builder = new StringBuilder();

        public void characters(char[] ch, int start, int length) throws SAXException {
            this.builder.append(ch, start, length);
        }

        public void endElement(String uri, String localName, String name) throws SAXException {
            String strCData = this.builder.toString().trim();
            if (localName.equalsIgnoreCase("alert")) {
                ImportAlertLink.this.message = strCData;
            } else if (localName.equalsIgnoreCase("link")) {
                ImportAlertLink.this.url = strCData;
            }

            // Resetting after each end tag keeps an element's text from leaking into the next one.
            this.builder.setLength(0);
        }
    }
}

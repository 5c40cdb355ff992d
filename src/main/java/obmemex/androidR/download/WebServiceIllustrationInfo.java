/*
 * Posts a key parameter to the notifier's getIllustrationsInfo service and turns the XML reply
 * into IllustrationInfo records, each with a file path and size. begin runs the request and a
 * pull-parse loop. The record being built is held in the illustrationInfo field from the start of
 * its element to its end, when it joins illsInfos. Records gathered before any failure are still
 * published to ObmemexAndroid.tempIllsFileSizes. The nested SAX handler writes to the same two
 * fields.
 */
package obmemex.androidR.download;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import obmemex.androidR.ObmemexAndroid;

public class WebServiceIllustrationInfo {
	/**
	 * Replaced by each begin call, so results never build up across calls.
	 */
	private ArrayList<IllustrationInfo> illsInfos;
	  
	/**
	 * Record now being filled; null outside an IllustrationInfo element.
	 */
	private IllustrationInfo illustrationInfo;

	private String getIllustrationsInfoURL() {
		return ObmemexAndroid.NOTIFIER + "/iphonenews.asmx/getIllustrationsInfo";
	}
	  
	/**
	 * Blocks the calling thread and reports failures only through the log manager.
	 */
	public void begin() {
		String apiKey = "YOUR_API_KEY";
	    String data = "";
	    data += "key=" + apiKey;

	    illsInfos = new ArrayList<IllustrationInfo>();
	    
	    URL url = null;
	    int responseCode = 0;
	    InputStream is = null;
	    
        HttpURLConnection c = null;
        OutputStreamWriter wr = null;
        
    	try {
            try {
                url = new URL(getIllustrationsInfoURL());
                c = (HttpURLConnection) url.openConnection();
                c.setDoOutput(true);
                c.setRequestMethod("POST");
                
                // write parameters
                wr = new OutputStreamWriter(c
                        .getOutputStream());
                wr.write(data);
                wr.flush();
                // The body is flushed and the writer closed before the response code is asked for.
                wr.close();

                responseCode = c.getResponseCode();
            } catch (Exception e) {
            	String msg = e.getMessage();
            	ObmemexAndroid.logManager.add("WebServiceIllustrationInfo", "Couldn't open connection: " + msg);
            }
            
            if (responseCode != 200)
            	ObmemexAndroid.logManager.add("WebServiceIllustrationInfo", "HTTP response code: " + responseCode);
            is = c.getInputStream();
            
        	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput( is, null );
            
            String TagName = null;
            int eventType = xpp.getEventType();
            
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    TagName = xpp.getName();
                    // Names are lowercased with Locale.ROOT, so IllustrationInfo and
                    // ILLUSTRATIONINFO both start a new record.
                    if (TagName != null && TagName.toLowerCase(Locale.ROOT).equals("illustrationinfo")) {
                        illustrationInfo = new IllustrationInfo();
                    }
                }
                 else if (eventType == XmlPullParser.END_TAG) {
                    String endName = xpp.getName();
                    if (endName != null && endName.toLowerCase(Locale.ROOT).equals("illustrationinfo")) {
                    	// The record is added whether or not filePath and fileSize appeared inside
                    	// it.
                    	illsInfos.add(illustrationInfo);
                    	illustrationInfo = null;
                    }
                    // Text between elements is ignored until the next start tag
                    TagName = null;
                }
                else if (eventType == XmlPullParser.TEXT) {
                	// filePath and fileSize must sit inside an IllustrationInfo element; elsewhere
                	// illustrationInfo is null and the assignment throws, ending the parse in the
                	// outer catch.
                	if (TagName != null) {
                        String data1 = xpp.getText();
                        if (TagName.toLowerCase(Locale.ROOT).equals("filepath")) {
                        	illustrationInfo.filePath = data1;
                        }
                        else if (TagName.toLowerCase(Locale.ROOT).equals("filesize")){
                        	// The raw text is parsed, so "2048" gives 2048, but padding or a
                        	// non-number throws and stops the parse with the records gathered so
                        	// far.
                        	illustrationInfo.fileSize = Long.parseLong(data1);
                        }
                   }
                }
                eventType = xpp.next();
            }

           	
    	} catch (Exception e) {
    		ObmemexAndroid.logManager.add("WebServiceHtml", "Not an HTTP URL");
    	} finally {
    	    try {
		            if (is != null)
		            	is.close();
		            } catch (Exception ignore) {}
		            if (c != null)
		            	c.disconnect();
	    
		    // Only a non-empty list replaces the shared value, so an empty or failed reply keeps
		    // the previous one. toArray gives Object[], so readers cast each element.
		    if (illsInfos.size() > 0)
		    	ObmemexAndroid.tempIllsFileSizes = illsInfos.toArray();
    	    }
	}
	  
	  
	/**
	 * SAX counterpart of the loop in begin, using the enclosing instance's illsInfos and
	 * illustrationInfo.
	 */
	class ObmemexXmlHandler extends DefaultHandler {
		private StringBuilder builder;
		private boolean inIllustrationInfo;
	    
	    public ObmemexXmlHandler() {
	    	builder = new StringBuilder();
	    	inIllustrationInfo = false;
	    }
		
		@Override
		public void characters(char ch[], int start, int length) throws SAXException {
			// characters can be called several times for one element, so text is appended and read
			// only at the element's end.
			builder.append(ch, start, length);
		}
	    
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// The flag flips at every closing IllustrationInfo tag.
			if (localName.equalsIgnoreCase("IllustrationInfo")) {
				if (inIllustrationInfo)
					inIllustrationInfo = false;
				else
					inIllustrationInfo = true;
			}
			else if (localName.equalsIgnoreCase("filePath") && inIllustrationInfo) {
				illustrationInfo.initialize();
				illustrationInfo.filePath = builder.toString().trim();
			}
			else if (localName.equalsIgnoreCase("fileSize") && inIllustrationInfo) {
				// A record is added only when fileSize ends, so fileSize must follow filePath in
				// each record.
				illustrationInfo.fileSize = Long.parseLong(builder.toString().trim());
				illsInfos.add(illustrationInfo);
	    		illustrationInfo = null;
			}
	    	// Clearing after every end tag keeps one element's text out of the next.
	    	builder.setLength(0);
		}
	}
	
}

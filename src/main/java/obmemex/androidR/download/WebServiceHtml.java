/*
 * Sends a GET request to a URL and reads the reply with an XML pull parser, keeping the text of
 * the last element named by title and of the last named by body. The constructor does all the
 * work, and getTitle and getBody are read afterwards, while run does nothing. Errors are logged,
 * not thrown, and leave either value null.
 */
package obmemex.androidR.download;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import obmemex.androidR.ObmemexAndroid;

public class WebServiceHtml implements Runnable {
	/**
	 * Text of the last closed element whose name equals title; null if none matched.
	 */
	private String strTitleNodeValue;
	private String strBodyNodeValue;
	
	public String getTitle(){
		return this.strTitleNodeValue;
	}
	
	public String getBody(){
		return this.strBodyNodeValue;
	}
	
	@Override
	public void run() {
		// do nothing
	}
	
	public WebServiceHtml(String urlStr, String title, String body) {
		URL        url = null;
		int responseCode = 0;
		InputStream is = null;
		
        HttpURLConnection c = null;
        
        try {
            try {
                url = new URL(urlStr);
                c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                responseCode = c.getResponseCode();
            } catch (Exception e) {
            	String msg = e.getMessage();
            	ObmemexAndroid.logManager.add("WebServiceHtml", "Couldn't open connection: " + msg);
            }
            // A non-200 code is only logged and reading goes on; if no connection opened, c is
            // null and the next line throws into the outer catch.
            if (responseCode != 200)
            	ObmemexAndroid.logManager.add("WebServiceHtml", "HTTP response code: " + responseCode);
            is = c.getInputStream();
            
        	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput( is, null );
            
            String TheText = null;
            String TagName = null;
            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // A start tag resets TheText, so an element gets the last text before its end tag:
                // for <title><b>Hi</b></title> the title end tag stores Hi.
                if (eventType == XmlPullParser.START_TAG) {
                    TagName = xpp.getName();
                    TheText = null;
                } else if (eventType == XmlPullParser.TEXT) {
                    if (TagName != null)
                    	TheText = xpp.getText();
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Title is tested first, so if both names are equal only the title value is
                    // set.
                    if (xpp.getName().equals(title)) {
                      this.strTitleNodeValue = TheText;
                    } else if (xpp.getName().equals(body)) {
                    	this.strBodyNodeValue = TheText;
                    }
                    
                    // Text between elements is not recorded until the next start tag
                    TagName = null;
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
        }

	}

}

/*
 * Posts one UserComment as a form-encoded body to the notifier service's InsertUserComments
 * endpoint and reads the XML reply to decide success. WebServiceCommentWorker builds the
 * parameters from the stored user name, the platform, the product code and its content version,
 * and the comment's fields. It then opens the connection, writes the body and parses the response.
 * It returns true when a response body is read and parsed to its end, and no text appeared inside
 * an element or the last such text was empty.
 */
package obmemex.androidR.usercomments;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.Properties;
import obmemex.androidR.content.DatabaseContent;
import obmemex.androidR.content.TableContent;

public class WebServiceUserComments {

    String strEmail;
    /**
     * Kept between calls: once set to "AndTab" on a tablet it is not reset.
     */
    private String strPlatform = "Android";

    private String getUserCommentsURL() {
        return ObmemexAndroid.NOTIFIER + "/iPhoneNews.asmx/InsertUserComments";
    }

    /**
     * Percent-encodes a form value as UTF-8, e.g. "a b&c" gives "a+b%26c"; String.valueOf turns
     * null into "null", and the raw value is returned if the charset is unsupported.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    public boolean WebServiceCommentWorker(UserComment uc) {
        boolean isSuccess = false;
        if(ObmemexAndroid.isTablet)
            strPlatform = "AndTab";
        HttpURLConnection connection = null;

        Properties properties = new Properties();
        // Rewrites one domain of the stored user name to another before it is sent as user_email.
        String email = properties.get("USER_NAME").replace("@corplocal.example", "@corp.example");
        String suiteName = "";
        String suiteVersion;

        //post params
        String params = "user_email=" + encode(email);
        params += "&user_fullname=";
        params += "&user_platform=" + strPlatform;
        params += "&suite_name=";
        // The comment's own product code comes first; otherwise the current one is used, with the
        // CURRENT_PRODUCT property as fallback when reading it throws.
        if(uc.prod.length() > 0) {
            suiteName = uc.prod;
        } else {
            try {
                if(ObmemexAndroid.currentProductCode.length() > 0) {
                    suiteName = ObmemexAndroid.currentProductCode;
                }
            } catch(Exception e) {
                suiteName = properties.get(
                        "CURRENT_PRODUCT", "");
            }
        }
        params += encode(suiteName);
        // initVersion runs for the suite before TableContent is built for it, and the version
        // TableContent reports is sent as suite_version.
        DatabaseContent.initVersion(suiteName);
        TableContent tc = new TableContent(suiteName);
        suiteVersion = tc.getVersion();
        params += "&suite_version=" + suiteVersion;
        params += "&application_type=" + uc.app;
        params += "&item_ids=" + encode(uc.ids);
        params += "&item_names=" + encode(uc.names);
        params += "&user_comments=" + encode(uc.comment);

        InputStream is = null;
        try {
            URL url = new URL(getUserCommentsURL());
            connection = (HttpURLConnection)url.openConnection();
        } catch(Exception ex) {
            String errStr = ex.getMessage();
            ObmemexAndroid.logManager.add("WebServiceIllustrationInfo",
                    "Couldn't open connection: " + errStr);
        }
        // Stays 0 if opening or sending failed, which is then logged as a non-OK code.
        int responseCode = 0;
        if (connection != null) {
            try {
                // setDoOutput must precede getOutputStream; getResponseCode then completes the
                // request and waits for the status.
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
                wr.write(params);
                wr.flush();
                wr.close();
                responseCode = connection.getResponseCode();
            } catch(Exception ex) {
                String errStr = ex.getMessage();
                ObmemexAndroid.logManager.add("WebServiceIllustrationInfo",
                        "Couldn't open connection: " + errStr);
            }
        }
        if (responseCode != HttpURLConnection.HTTP_OK) {
            ObmemexAndroid.logManager.add("WebServiceIllustrationInfo",
                    "HTTP response code: " + responseCode);
        }
        // For a status of 400 or above, getInputStream throws, so isSuccess stays false. isSuccess
        // is set true once a body stream exists, and a later parse error sets it back to
        // false.
        try {
            is = connection.getInputStream();
            isSuccess = true;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware( true );
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(is, null);

            int eventType = parser.getEventType();
            String currentTag = null;
            // Any text inside an element counts as an error reply
            while (eventType != XmlPullParser.END_DOCUMENT){
                // Only text that follows a start tag counts. An end tag resets currentTag, so text
                // after it, such as whitespace between elements, is ignored.
                switch (eventType){
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        currentTag = parser.getName();
                        break;
                    case XmlPullParser.END_TAG:
                        currentTag = null;
                        break;
                    case XmlPullParser.TEXT:
                        if(currentTag != null) {
                            String textValue = parser.getText();
                            if(textValue.length() > 0) {
                                isSuccess = false;
                            } else {
                                isSuccess = true;
                            }
                        }

                        break;
                }
                eventType = parser.next();
            }

        } catch (Exception ex) {
            // Any failure here, including a null connection or a malformed reply, ends with false.
            isSuccess = false;
            ObmemexAndroid.logManager.add("WebServiceHtml", "Not an HTTP URL");
        } finally {
            // The stream and the connection are released on every path, including after a parse
            // error.
            try {
                if (is != null)
                    is.close();
            } catch (Exception e) {
                Log.e("WSHTML Constructor", e.getLocalizedMessage());
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return isSuccess;
    }
}

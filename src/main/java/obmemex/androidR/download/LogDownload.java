/*
 * Reports a download event to the server's logDownload endpoint as a URL-encoded form POST sent on
 * a background AsyncTask. The constructor fixes the action, device and identifying fields; begin()
 * adds app, display and OS details, encodes every value and starts the task, which posts the body
 * and logs a non-OK response code. Outcomes go only to the log manager and nothing comes back to
 * the caller.
 */
package obmemex.androidR.download;

import android.os.AsyncTask;
import android.os.Build;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import obmemex.androidR.ObmemexAndroid;

public class LogDownload {

    private final String email;
    private final String action;
    private final String prodCode;
    private final String device;
    private final String result;

    public LogDownload(String email, String action, String prodCode, String result, int availUpdate) {
        this.email = email;
        this.prodCode = prodCode;
        this.result = result;
        // A non-negative availUpdate marks the event as an update: action "Download" with
        // availUpdate 0 becomes "Download_Update", while -1 leaves it as "Download".
        if (availUpdate >= 0)   
            this.action = action + "_Update";
        else
            this.action = action;
        if (ObmemexAndroid.isTablet)
            device = "AndTab";
        else
            device = "Android";
    }
    
    public void begin() throws Exception {
        // One fixed substring of the email is replaced before sending; the stored field keeps its
        // value.
        String obmemexEmail = email.replace("pepidlocal", "obmemex");
        // Any failure while encoding or starting the task is caught here, so begin() does not pass
        // it on to its caller.
        try {
            new LogTask().execute(ObmemexAndroid.OB + "/IFSUserData.asmx/logDownload", "Email=" + enc(obmemexEmail) + "&Action=" + enc(action) + "&ProdCode=" + enc(prodCode) +
                    "&Platform=" + enc("Android_" + ObmemexAndroid.versionApp) + "&RegCode=" + enc(ObmemexAndroid.RegistrationCode) + "&Result=" + enc(result) + "&Device=" + enc(device) +
                    "&Height=" + enc(ObmemexAndroid.displayHeight) + "&Width=" + enc(ObmemexAndroid.displayWidth) + "&iOSVersion=" + enc(Build.VERSION.RELEASE));
        }
        catch (Exception e) {
        }
    }

    /**
     * String.valueOf lets numbers such as the display size be encoded, and a null value is sent as
     * the text "null".
     */
    private static String enc(Object value) throws Exception {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }
    
    private class LogTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute () {
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            boolean success = false;
            // The first argument is the endpoint URL and the second the already encoded form body.
            String url = arg0[0];
            String parameters = arg0[1];
            
            HttpURLConnection urlConnection = null;

            try {
                int responseCode;
                try {
                    URL urlOb = new URL(url);
                    urlConnection = (HttpURLConnection) urlOb.openConnection();
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestMethod("POST");
                    OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                    writer.write(parameters);
                    writer.flush();
                    writer.close();

                    responseCode = urlConnection.getResponseCode();
                }
                catch (Exception e) {
                    ObmemexAndroid.logManager.add("LogDownload", "Couldn't open connection: " + e.getMessage());
                    // A zero code stands for the failed request, so the check below logs it as a
                    // bad response.
                    responseCode = 0;
                }
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    ObmemexAndroid.logManager.add("LogDownload", "HTTP response code: " + responseCode);
                }
                // If opening the response stream throws, including when no connection was ever
                // made, the outer catch logs it and success stays false.
                InputStream responseBody = urlConnection.getInputStream();
                if (responseBody != null) {
                    try {
                        responseBody.close();
                    }
                    catch (Exception e) {
                    }
                }
                success = true;
            }
            catch (Exception e) {
                ObmemexAndroid.logManager.add("LogDownload", "Not an HTTP URL");
            }
            finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
        }
    }

}

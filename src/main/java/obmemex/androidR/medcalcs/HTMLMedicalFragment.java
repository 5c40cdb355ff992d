/*
 * Shows one medical calculator in a WebView. onCreateView takes the calculator id from the
 * fragment arguments and reads the downloaded JSON file. It finds the entry in
 * calculators.calculator whose @id matches and embeds that entry as a script variable in an HTML
 * page built on the app's assets. The card's @URL, when present, is kept in strUrl; the equation
 * button opens that content in a DictionaryFragment. A missing id, unparsable JSON or absent entry
 * shows an error instead of a page.
 */
package obmemex.androidR.medcalcs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obmemex.android.R;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.content.DictionaryFragment;
import obmemex.androidR.content.TableContent;
import obmemex.androidR.fragments.ObmemexFragment;

public class HTMLMedicalFragment extends ObmemexFragment{
    public Activity act;
    public AlertDialog alertDialog;
    ObmemexFragment pf;
    private final int READ_BUFFER_SIZE = 50000;
	private WebView webView;
    /**
     * Set from the arguments bundle; null means no calculator was requested, and the error dialog
     * is shown.
     */
    private String strCalculatorId = null;
    private String strTitle = null;
    private String strUrl = null;
    
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calc_layout, container, false);
        Context context = view.getContext();
        getActivity().setTitle("Medical Calculators");
        webView = (WebView) view.findViewById(R.id.content);
        if (webView != null) {
			webView.getSettings().setJavaScriptEnabled(true);

			WebView.setWebContentsDebuggingEnabled(true); //Chrome DevTools

            Bundle bundle = getArguments();
            if (bundle != null) {
	            strCalculatorId = bundle.getString("strCalculatorId");
            }

            if (strCalculatorId != null) {
                Log.d("calc", "parse json");

                //Parse JSON
                String jsonData = "";
                // A read failure is logged and leaves jsonData empty, so the JSONObject
                // constructor below throws JSONException and the error path runs.
                try {
                    jsonData = getJsonData();
                } catch (Exception ex) {
                    Log.d("Error", ex.getMessage());
                }

                JSONArray calculators;
                try {
                    JSONObject calcs = new JSONObject(jsonData);
                    JSONObject calculatorsObj = calcs.getJSONObject("calculators");
                    calculators = calculatorsObj.getJSONArray("calculator");
                    String calcString = "";
                    // Stops at the first entry whose @id matches. An entry without @id makes
                    // getString throw, which ends the whole search in the error branch.
                    for (int i = 0; i < calculators.length(); i++) {
                        JSONObject calculator = (JSONObject) calculators.get(i);
                        String id = calculator.getString("@id");
                        if (id.equals(strCalculatorId)) {
                            // A calculator without a card or an @URL is still shown; the empty
                            // catch only leaves strUrl null.
                            try {
                                JSONObject card = calculator.getJSONObject("card");
                                strUrl = card.getString("@URL");
                            } catch (Exception ex) {}
                            calcString = calculator.toString();
                            break;
                        }
                    }


                    // calcString stays empty only when no entry matched.
                    if (!calcString.equals("")) {
                        populateWebView(calcString);
                    } else {
                        showError("This calculator is not currently available.", context);
                    }


                } catch (JSONException ex) {
                    ex.printStackTrace();

                    showError("This calculator is not currently available.", context);
                }
            } else {
                //No calculator id
                showError("This calculator is not currently available.", context);
            }

		}

        Button buttonEqu = (Button) view.findViewById(R.id.equation);

        buttonEqu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadEquPopout(strUrl);

            }
        });

        // Checked after parsing, so the button is hidden on every failure path as well as for
        // calculators with no card URL.
        if (strUrl == null) {
            buttonEqu.setVisibility(View.GONE);
        }

        return view;
    }
    
    /**
     * Appends a newline after each line read, so the result ends with a newline. Closing the
     * reader also closes the wrapped stream.
     */
    private static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }
    
    /**
     * A missing or unreadable file throws here, and onCreateView catches it.
     */
    private String getJsonData() throws Exception {
        File f = new File(ObmemexAndroid.MEDCALC_DOWNLOAD_FILE_JSON);
        FileInputStream fis = new FileInputStream(f);
        String output = convertStreamToString(fis);
        fis.close();
        return output;
    }
    
    private void populateWebView(String jsonData) {
        // The JSON text is inserted as a JavaScript literal assigned to calcJSON. The empty divs
        // are the containers that the page scripts fill.
        String calcHtml = String.format("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width, " +
                							"initial-scale=1\"><script type=\"text/javascript\" src=\"jquery-3.1.1.min.js\"></script>" + 
            								"<link rel=\"stylesheet\" href=\"bootstrap.min.css\">" + 
            								"\t<link rel=\"stylesheet\" href=\"calcStyle.css\">" + 
            								"\t<script type=\"text/javascript\" src=\"calcs.js\"></script>" + 
            								"\t<script type=\"text/javascript\" src=\"bootstrap.min.js\"></script>" + 
            								"\t<script type=\"text/javascript\">" + 
            								"\t\tvar calcJSON = %s;" + 
            								"\t</script>" + 
            								"</head><body><div class=\"alert alert-danger calc-error\" role=\"alert\" " + 
            								"style=\"display: none;\"></div>" + 
            								"<div class=\"alert alert-warning calc-error-warning\" role=\"alert\" " + 
            								"style=\"display: none;\"></div>" + 
            								"<div class=\"page-header\"></div><div class=\"calcInputs\"></div>" + 
            								"<div class=\"calcComments\"></div><div class=\"calcButtonHolder\"></div>" + 
            								"<div class=\"calcResults\"></div><div class=\"bottomDiv\"></div></body></html>",
        							jsonData);
        // The asset base URL lets the relative script and stylesheet names resolve against files
        // bundled in the app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/", calcHtml, "text/html", "UTF-8", null);
        
    }
    /**
     * Looks up the equation HTML for the card URL through TableContent and hands it to a
     * DictionaryFragment under the strHtml argument. The button that calls this is hidden whenever
     * strUrl is null.
     */
    private void loadEquPopout(String url)
    {
        TableContent tc = new TableContent();
        String strHtml = tc.selectEquContent(url).strBodyHtml;

		ObmemexFragment pf1 = new DictionaryFragment();
        Bundle arguments = new Bundle();
        arguments.putString("strHtml", strHtml);
        pf1.setArguments(arguments);
		showFrag(pf1);
    }
}

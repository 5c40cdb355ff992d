/*
 * Shows an ICD lookup screen. An autocomplete box suggests codes, and picking one builds a full
 * HTML page for that code and loads it into a WebView. Item clicks and in-page link taps both set
 * selectedICDCode and call populateResult, which loads the diagnosis, its child status and any
 * monograph from TableICD. populateDiagnosisWebView then assembles the page from the shared css
 * string and the builder helpers. Page links are relative names that LinkAction intercepts, so
 * navigation rebuilds this page or opens a dashboard card. If ObmemexAndroid.currentURLICD10Codes
 * is set on creation, a list of those codes is shown instead and the static array is then cleared.
 */
package obmemex.androidR.icd;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import obmemex.android.R;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.dashboard.DashboardMain;
import obmemex.androidR.fragments.ObmemexDialogFragment;

/**
 * tableICD, selectedICDCode, diagnosis and associatedMonographURL are shared state, written by
 * populateResult and read by the single-code page builders, so those builders must only run after
 * populateResult has filled them.
 */
public class ICDFragment extends ObmemexDialogFragment {
    private TableICD tableICD;
    private WebView webView;
    private View icdView;
    private AutoCompleteTextView actv;

    /**
     * Code of the page on show; it may be a range such as "A00-A09", in which case only the part
     * before the dash is looked up.
     */
    private String selectedICDCode;
    private DataICD diagnosis;

    /**
     * Stylesheet inlined into the style element of both pages this fragment builds, the
     * single-code page and the passed-codes list; its class and id names match those the builders
     * emit.
     */
    private static String css = "body { font-family: '-apple-system','HelveticaNeue' }" +

            "section { display: table; width: 100%; margin-top: 5px; margin-bottom: 5px; }" +

            "#resultInfo { display: table; }" +
            "#codeInfo { display: table-row; }" +
            "#actualCode { display: table-cell; }" +
            "#codeBillable { display: table-cell; }" +
            ".icd10CodeLbl { display: table-cell; font-size: 175%; margin-bottom: 5px; margin-right: 5px; }" +
            ".noteItem { margin-left: -15px; list-style-type: none; font-size: 100%; color: rgb(122, 127, 135); }" +
            ".noteItemChildren { margin-left: -30px; list-style-type: none; font-size: 100%; color: rgb(61, 172, 236); }"+
            ".icd10DescLbl { display: table-row; font-size: 105%; width: 200px; color: rgb(157, 157, 157); margin-left: 10px; " +
            "/*display: inline-block;*/ /*margin-top: 40px;*/ }" +

            "#icd10Inclusion { display: table-row; margin-left: 20px; margin-right: 20px; }" +
            "#icd10Includes { display: table-row; margin-left: 20px; margin-right: 20px; }" +
            "#icd10Exclusions { display: table-row; margin-left: 20px; margin-right: 20px; }" +
            "#icd10CodeFirst { display: table-row; margin-left: 20px; margin-right: 20px; }" +
            "#icd10CodeAlso { display: table-row; margin-left: 20px; margin-right: 20px; }" +
            "#icd10UseAdditionalCodes { display: table-row; margin-left: 20px; margin-right: 20px; }" +
            "#icd10Notes { display: table-row; margin-left: 20px; margin-right: 20px; }" +

            ".sectionRow " +  "{ display: table-row; }" +

            ".sectionTitle " + "{ color: rgb(132, 178, 204); font-size: 110%; }" +
            ".sectionTitleNoData " + "{ color: rgb(188, 199, 206); font-size: 110%; }" +

            ".icd10CodeChildLbl " + "{ font-weight: bold; text-decoration: none; font-size: 100%; color: rgb(61, 172, 236); }" +
            ".icd10CodeParentLbl " + "{ text-decoration: none; font-size: 110%; color: rgb(61, 172, 236); }" +

            ".icd10EmptyDiv " + "{ display: block; margin-top: 10px; margin-bottom: 10px; }" +

            ".icdChildrenLabel { " +
            "width: 90%; " +
            "color: rgb(125, 125, 125); " +
            "margin-left: 7px; " +
            "margin-top: 5px; " +
            "margin-bottom: -5px; " +
            "border-bottom-style: solid; " +
            "border-bottom-color: rgb(188, 199, 206); " +
            "border-bottom-width: 1px; " +
            "}" +

            ".liChild { " +
            "margin-top: 3px; " +
            "margin-bottom: 7px; " +
            "}" +

            ".ulSubChild { " +
            "margin-left: 20px; " +
            "padding-left: 5px; " +
            "font-size: 0.98em; " +
            "font-weight: normal; " +
            "margin-bottom: -3px; " +
            "}" +

            ".divBilling { " +
                "height: 1.5em; width: 4em; " +
                "border: 1px #eaeaea solid; " +
                "margin-top: 10px; " +
                "margin-bottom: 20px; " +
                "margin-right: 5px; margin-left:0px; " +
                "text-align: center; line-height: 25px; " +
                "color: #686868; " +
                "font-family: Arial, Helvetica; " +
                "font-size: 0.95em; " +
                "border-radius: 5px; " +
            "}" +

            "#divBillable { background: #a0d8a6; }" +

        ".divNoBilling { " +
                "height: 1.5em; width: 6em; " +
                "border: 1px #eaeaea solid; " +
                "margin-top: 10px; " +
                "margin-bottom: 20px; " +
                "margin-right: 5px; margin-left:0px; " +
                "text-align: center; line-height: 25px; " +
                "color: #686868; " +
                "font-family: Arial, Helvetica; " +
                "font-size: 0.95em; " +
                "border-radius: 5px; " +
                "}" +

                "#divNotBillable { background: #d8a0a0; }" +

            ".clMonograph { " +
            "height: 1.5em; width: 4em; " +
            "border: 1px #eaeaea solid; " +
            "margin-top: 10px; " +
            "margin-bottom: 20px; " +
            "margin-right: 5px; margin-left: 0px; " +
            "text-align: center; line-height: 25px; " +
            "color: rgb(98, 160, 217); " +
            "background: #BABFC3; " +
            "font-family: Arial, Helvetica; " +
            "font-size: 0.95em; " +
            "border-radius: 5px; " +
            "} ";

    /**
     * Monograph target for the current code; an empty string hides the Content button, otherwise
     * it becomes the href suffix after icd10_.
     */
    private String associatedMonographURL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        icdView = inflater.inflate(R.layout.icd_layout, container, false);
        getActivity().setTitle("ICD Lookup Tool");
        tableICD = new TableICD();
        webView = (WebView) icdView.findViewById(R.id.icdWebView);
        if(webView != null){
            // LinkAction intercepts every link tap, so taps rebuild this page rather than
            // navigating the WebView away.
            webView.setWebViewClient(new ICDFragment.LinkAction());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setUseWideViewPort(false);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setAllowContentAccess(true);

            // This static switch enables remote debugging for every WebView in the app process,
            // not only this one.
            WebView.setWebContentsDebuggingEnabled(true);

            Log.i("device density",""+getResources().getDisplayMetrics().density);
        }

        // The adapter runs its own TableICD queries as the user types; each suggestion is a
        // DataICD.
        ICDSearchAdapter adapter = new ICDSearchAdapter(getActivity());
        actv = (AutoCompleteTextView) icdView.findViewById(R.id.search_icd);
        actv.setAdapter(adapter);
        actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id){
                // Close keyboard
                InputMethodManager imm  = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(icdView.getWindowToken(), 0);

                // Fix keyboard preventing webview usage
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                // Adapter items are DataICD objects, so the cast holds; only the code is kept, and
                // populateResult reloads the full data for it.
                DataICD icdCodeIndex = (DataICD) parent.getItemAtPosition(position);

                selectedICDCode = icdCodeIndex.diagnosisCode;

                populateResult();

                // Clear auto complete text view
                actv.setText("");
            }
        });

        // If any codes are passed, list them
        if(ObmemexAndroid.currentURLICD10Codes != null && ObmemexAndroid.currentURLICD10Codes.length > 0){
            // The page is blanked first and then replaced by the list of passed codes;
            // handlePassedCodes clears the static array afterwards, so the list is shown only
            // once.
            clearICDSelection();
            handlePassedCodes();
        }

        // The superclass result is ignored; the inflated icdView is what the fragment shows.
        super.onCreateView(inflater, container, savedInstanceState);
        return icdView;
    }

    /**
     * Does nothing when selectedICDCode is empty; otherwise it refreshes the diagnosis, the
     * billable flag and the monograph, then rebuilds the page. For example, "A00-A09" is looked up
     * as "A00".
     */
    private void populateResult(){
        if(selectedICDCode.length() > 0){
            String code;

            if(selectedICDCode.contains("-"))
                code = selectedICDCode.split("-")[0].trim();
            else
                code = selectedICDCode;

            // Order matters: diagnosis and associatedMonographURL must be set before
            // populateDiagnosisWebView reads them.
            diagnosis = tableICD.getICD10DiagnosisInfo(code);
            boolean hasChildren = tableICD.doesCodeHaveChildren(code);

            associatedMonographURL = tableICD.getMonographForICD(code);

            populateDiagnosisWebView(hasChildren);
        }
    }

    class LinkAction extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Moves focus into the WebView on a link tap, away from the search box.
            if(webView.isFocusable())
                webView.requestFocus(View.FOCUS_DOWN);

            // For the example URL this yields "E11.65.htm"; a monograph link has no .htm suffix
            // and yields its value up to any next underscore.
            String code = url.split("_")[1];

            // A value with a slash is treated as a dashboard card path. Otherwise the .htm suffix
            // is cut, so "E11.65.htm" becomes "E11.65", and the page is rebuilt for that code.
            if(code.length() > 0){
                // Check to see if the link points to a card
                if(code.contains("/"))
                    goToResultURL(code);
                else{
                    // Update URL parameter
                    selectedICDCode = url.split("_")[1].split(".htm")[0];

                    populateResult();
                }
            }
            // Returning true stops the WebView from loading the URL itself, so no asset file with
            // that name is needed.
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            // When page finished loading
        }
    }

    /**
     * Builds the page as one string in a fixed order: head with css, an optional parent
     * breadcrumb, the code and billing row, the description, seven note sections, then either the
     * children list or the closing tags. hasChildren labels the code Not Billable and selects
     * buildChildrenHTML for the tail.
     */
    private void populateDiagnosisWebView(boolean hasChildren){
        String data = "";

        data += "<html>" +
                "<head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
                "<style type=\"text/css\">";

        data += css;

        data += "</style>" +
                "</head>" +
                "<body>";

        // If not a parent code, build parent html display
        String codeToUse;
        // Range codes are reduced to their first code via splitICD10 before the breadcrumb is
        // built.
        if(selectedICDCode.contains("-"))
            codeToUse = tableICD.splitICD10(selectedICDCode)[0].trim();
        else
            codeToUse = selectedICDCode;

        // Codes of three characters or fewer get no breadcrumb; longer ones, such as "E11.65",
        // list their shorter ancestors above the code.
        if(codeToUse.length() > 3)
            data += buildParentHTML(codeToUse);

        data += "<div style=\"margin: 3px 1px\">";

        // Percent signs are doubled inside String.format; the plain concatenations below use a
        // single percent sign.
        data += String.format("<table>" +
                "<tr>" +
                "<td width=30%%>" +
                "<div id=\"billableCode\" class=\"icd10CodeLbl\">%s</div>" +
                "</td>" +
                "</tr>",diagnosis.diagnosisCode);
        // A code with children is labelled Not Billable, and a code without children is labelled
        // Billable.
        if(hasChildren)
            data += "<tr>" + "<td width=30%>" + "<div id=\"divNotBillable\" class=\"divNoBilling\" title=\"Not Billable\">Not Billable</div>" + "</td>";
        else
            data += "<tr>" + "<td width=30%>" + "<div id=\"divBillable\" class=\"divBilling\" title=\"Billable\">Billable</div>" + "</td>";
        // Check monograph
        if(associatedMonographURL.length() > 0)
            data += String.format("<td width=30%%>" +"<a href=\"icd10_%s\" style=\"text-decoration: none;\">" + "<div class=\"clMonograph\" title=\"View Monograph\">Content</div>" + "</a>" + "</td>" + "</tr>" + "</table>",associatedMonographURL);
        else
            data += "</tr></table>";

        data += String.format("" +
                "<div id=\"codeDescription\">" +
                "<div id=\"lblDescription\" class=\"sectionTitle\">Description</div>" +
                "<div style=\"display: block; width: inherit;\" class=\"icd10DescLbl\">%s</div>" +
                "</div>" +
                "<div class=\"icd10EmptyDiv\"></div>" +
                "<section>",diagnosis.description);

        // Each section either opens its div and lets buildUnorderedList emit the list and close
        // that div, or emits a closed div whose greyed sectionTitleNoData title marks it as empty.
        if(diagnosis.inclusionTerm.length > 0){
            data += "<div id=\"icd10Inclusion\">";
            data += "<div class=\"sectionTitle\">Inclusion Terms</div>";
            data += buildUnorderedList(diagnosis.inclusionTerm);
        }
        else
            data += "<div id=\"icd10Inclusion\">" +
                    "<div class=\"sectionTitleNoData\">Inclusion Terms</div>" +
                    "</div>";

        if(diagnosis.includes.length > 0){
            data += "<div id=\"icd10Includes\">";
            data += "<div class=\"sectionTitle\">Includes</div>";
            data += buildUnorderedList(diagnosis.includes);
        }
        else
            data += "<div id=\"icd10Includes\">" +
                        "<div class=\"sectionTitleNoData\">Includes</div>" +
                    "</div>";

        // Exclusions form one section when either type has entries. Each Type subsection opens a
        // div that buildUnorderedList closes, and the closing tag after both subsections ends the
        // outer Exclusions div.
        if(diagnosis.excludes1.length > 0 || diagnosis.excludes2.length > 0){
            data += "<div id=\"icd10Exclusions\">";
            data += "<div class=\"sectionTitle\">Exclusions</div>";

            if(diagnosis.excludes1.length > 0){
                data += "<div><p id=\"exclusionSubTitle1\" class=\"exclusionSubTitle\">Type 1</p>";
                data += buildUnorderedList(diagnosis.excludes1);
            }

            if(diagnosis.excludes2.length > 0){
                data += "<div><p id=\"exclusionSubTitle2\" class=\"exclusionSubTitle\">Type 2</p>";
                data += buildUnorderedList(diagnosis.excludes2);
            }

            data += "</div>";
        }
        else
            data += "<div id=\"icd10Exclusions\">" +
                    "<div class=\"sectionTitleNoData\">Exclusions</div>" +
                    "</div>";

        if(diagnosis.codeFirst.length > 0){
            data += "<div id=\"icd10CodeFirst\">";
            data += "<div class=\"sectionTitle\">Code First</div>";
            data += buildUnorderedList(diagnosis.codeFirst);
        }
        else
            data += "<div id=\"icd10CodeFirst\">" +
                    "<div class=\"sectionTitleNoData\">Code First</div>" +
                    "</div>";

        if(diagnosis.codeAlso.length > 0){
            data += "<div id=\"icd10CodeAlso\">";
            data += "<div class=\"sectionTitle\">Code Also</div>";
            data += buildUnorderedList(diagnosis.codeAlso);
        }
        else
            data += "<div id=\"icd10CodeAlso\">" +
                    "<div class=\"sectionTitleNoData\">Code Also</div>" +
                    "</div>";

        if(diagnosis.useAdditionalCode.length > 0){
            data += "<div id=\"icd10UseAdditionalCodes\">";
            data += "<div class=\"sectionTitle\">Additional Code</div>";
            data += buildUnorderedList(diagnosis.useAdditionalCode);
        }
        else
            data += "<div id=\"icd10UseAdditionalCodes\">" +
                    "<div class=\"sectionTitleNoData\">Additional Code</div>" +
                    "</div>";

        if(diagnosis.notes.length > 0){
            data += "<div id=\"icd10Notes\">";
            data += "<div class=\"sectionTitle\">Notes</div>";
            data += buildUnorderedList(diagnosis.notes);
        }
        else
            data += "<div id=\"icd10Notes\">" +
                    "<div class=\"sectionTitleNoData\">Notes</div>" +
                    "</div>";

        // With children, buildChildrenHTML closes the open section and div, then appends the child
        // list and the page end; otherwise both are closed here, followed by a 400px blank block.
        if(hasChildren)
            data+= buildChildrenHTML();
        else
            data += "</section>" +
                    "</div>" +
                    "<div style=\"margin-bottom: 400px; margin-top: 10px;\">" +
                    "</div>" +
                    "</body>" +
                    "</html>";

        webView.loadDataWithBaseURL("file:///android_asset", data, "text/html", "UTF-8", null);
    }

    /**
     * Handle the passed icd 10 codes
     */
    private void handlePassedCodes(){
        // Uses the same head and css as the single-code page, followed by the passed-codes list.
        String data = "";

        data += "<html>" +
                "<head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
                "<style type=\"text/css\">";

        data += css;

        data += "</style>" +
                "</head>" +
                "<body>" +
                "<section>";

        data += buildPassedCodesHTML();

        // Must run after buildPassedCodesHTML, which reads this array; clearing it keeps the list
        // from being rebuilt on the next onCreateView.
        ObmemexAndroid.currentURLICD10Codes = null;

        webView.loadDataWithBaseURL("file:///android_asset", data, "text/html", "UTF-8", null);
    }

    /**
     * Builds parent
     * @param icdCode ICD Code to use for query
     * @return HTML with children (if present)
     */
    private String buildParentHTML(String icdCode){
        // Walks the code from right to left, one character per step, and collects each shorter
        // prefix as a parent. For "E11.65", the step from "E11.65" gives "E11.6", and the step
        // from "E11.6" gives "E11." trimmed to "E11". Two-character prefixes are dropped.
        String lblCodeParent = "";
        String parent = icdCode;
        ArrayList<String> parentICDCodes = new ArrayList<>();

        // Build the label
        while(parent.length() >= 3){
            // Drops the last character; a trailing period is then trimmed, so "E11." becomes
            // "E11".
            String newVal = parent.substring(0, parent.length() - 1);

            // If the returned parent ends in a period, exclude it
            if(newVal.indexOf('.') == (newVal.length() - 1))
                newVal = newVal.substring(0, newVal.length() - 1);

            // Only include parent if it does not contain an "X" within the code
            if(!newVal.contains("X")){
                // A prefix without X is added only if it has at least three characters and is not
                // already listed. The duplicate check compares the raw prefix, while the list
                // stores the updateCodeAddPeriod form.
                if(!parentICDCodes.contains(newVal) && newVal.length() >= 3)
                    parentICDCodes.add(tableICD.updateCodeAddPeriod(newVal));
            }
            else if(newVal.indexOf('X') == 0){
                // A prefix that starts with X keeps that leading X and drops every later X, so
                // "XAX1" becomes "XA1"; a prefix with an X elsewhere is skipped entirely.
                StringBuilder sb = new StringBuilder();

                for(int i=0; i<newVal.length(); i++){
                    Character chr = newVal.charAt(i);

                    if(i == 0)
                        sb.append(chr);
                    else if(chr != 'X')
                        sb.append(chr);
                }

                String code = sb.toString();

                if(!parentICDCodes.contains(code) && code.length() >= 3)
                    parentICDCodes.add(code);
            }

            parent = parent.substring(0, parent.length() - 1);
        }

        // Prefixes are collected from longest to shortest, so reversing the list puts the broadest
        // parent first.
        Collections.reverse(parentICDCodes);

        lblCodeParent += "<div style=\"margin: 0px 10px\">";

        StringBuilder sbICD = new StringBuilder(lblCodeParent);
        for(int i=0; i < parentICDCodes.size(); i++){
            String codeFinal;

            // The first entry gets a trailing space and later entries a leading " > ", so the
            // parents read as a chain separated by >.
            if(i > 0)
                codeFinal = String.format(" > %s", parentICDCodes.get(i));
            else
                codeFinal = String.format("%s ", parentICDCodes.get(i).trim());

            // Parent links use the icd_ prefix; LinkAction reads only the text after the
            // underscore, so they behave like icd10_ links.
            sbICD.append(String.format("<strong><a href=\"icd_%s.htm\" class=\"icd10CodeParentLbl\">%s</a></strong>",parentICDCodes.get(i), codeFinal));
        }

        lblCodeParent = sbICD.toString();
        lblCodeParent += "</div>";

        return lblCodeParent;
    }

    /**
     * Builds HTML for many passed ICD codes
     * @return Code relatives to passed codes
     */
    private String buildPassedCodesHTML(){
        // Requires ObmemexAndroid.currentURLICD10Codes to still be set. Each link targets the part
        // of the entry before any range separator, while the full entry is shown as text.
        String html = "";

        // Each returned entry is shown in full as the link text.
        String[] childrenICD = tableICD.getICDInfoForManyCodes(ObmemexAndroid.currentURLICD10Codes);
        html += "<div class=\"sectionTitle\">Associated Codes</div>";
        html += "<div style=\"margin: 0px 5px;\">" +
                "<section>" +
                "<ul class=\"noteItemChildren\">";

        for(String child:childrenICD){
            html += String.format("<li class=\"liChild\"><a href=\"icd10_%s.htm\" class=\"icd10CodeChildLbl\">%s</a></li>", tableICD.splitICD10(child)[0].trim(), child);
        }
        html += "</div>";

        return html;
    }

    /**
     * Builds children
     * @return HTML with children (if present)
     */
    private String buildChildrenHTML(){
        // Starts by closing the section and div opened for the description, so the associated
        // codes sit outside them.
        String html = "";

        html += "</section>" +
                "</div>" +
                "<div class=\"sectionTitle\">Associated Codes</div>" +
                "<div style=\"margin: 0px 5px;\">" +
                "<section>" +
                "<ul class=\"noteItemChildren\">";

        // Children are looked up with selectedICDCode as stored, which may still be a range.
        String[] childrenICD = tableICD.getICD10CodeChildren(selectedICDCode);
        if(childrenICD.length > 0){
            StringBuilder sbChildren = new StringBuilder(html);

            for(String child:childrenICD){
                String codeToExtractChildren;

                // For a range child, the link targets its first code, formatted by
                // updateCodeAddPeriod, while the full child text stays as the label.
                if(child.contains("-"))
                    codeToExtractChildren = tableICD.splitICD10(child)[0].trim();
                else
                    codeToExtractChildren = child;

                String liTag = String.format("<li class=\"liChild\"><a href=\"icd10_%s.htm\" class=\"icd10CodeChildLbl\">%s</a></li>", tableICD.updateCodeAddPeriod(codeToExtractChildren), child);

                String codeFinal;

                // Leading plus signs encode nesting depth. "++E11.65" splits into "", "" and
                // "E11.65", so two ulSubChild lists wrap the item; then every plus sign is removed
                // from the markup, including the href.
                if(child.contains("+")){
                    String[] splitCodeFinal = child.split("\\+");
                    int plusSymbols = splitCodeFinal.length - 1;
                    StringBuilder sbOL = new StringBuilder();
                    StringBuilder sbULClose = new StringBuilder();
                    for(int i=plusSymbols; i>0; i--){
                        sbOL.append("<ul class=\"ulSubChild\">");
                        sbULClose.append("</ul>");
                    }

                    liTag = sbOL.toString() + liTag + sbULClose.toString();

                    // Remove + sign
                    codeFinal = "" + liTag;
                    codeFinal = codeFinal.replace("+","");
                }
                else
                    codeFinal = "" + liTag;

                sbChildren.append(codeFinal);
            }

            html = sbChildren.toString();
        }
        // Closes the children list and ends the page with a 400px blank block.
        html += "</section>" +
                "</ul>" +
                "</div>" +
                "<div style=\"margin-bottom: 400px; margin-top: 10px;\">" +
                "</div>" +
                "</body>" +
                "</html>";

        return html;
    }

    /**
     * Builds an html unordered list out of the array provided
     * @param itemsToBuild List to use for build list
     * @return HTML with the formatted unordered list
     */
    private String buildUnorderedList(String[] itemsToBuild){
        // Each item becomes a list entry with code-like text turned into links. The trailing
        // closing div ends the section div the caller opened, so callers must open one first.
        String html = "";

        html += "<ul class=\"noteItem\">";

        StringBuilder sbIncludeTerms = new StringBuilder(html);
        for(String item:itemsToBuild){
            sbIncludeTerms.append(String.format("<li><span class=\"noteItem\">%s</span></li>",checkAddExtraInformationLin(item)));
        }
        html = sbIncludeTerms.toString();

        html += "</ul>" +
                "</div>";

        return html;
    }

    /**
     * Clears the user ICD selection
     */
    private void clearICDSelection(){
        // Loads an empty document so the previous page disappears before new content is loaded.
        webView.loadDataWithBaseURL("file:///android_asset", "", "text/html", "UTF-8", null);
    }

    /**
     * Adds extra information links
     * @param content Content to use in the method
     * @return HTML content with links added
     */
    private String checkAddExtraInformationLin(String content){
        // Matches code-shaped text: a letter other than U, a digit, then a letter or digit,
        // optionally followed by a period and one to four letters or digits, such as "I10" or
        // "E11.65".
        Pattern pattern = Pattern.compile("[A-TV-Z][0-9][A-Z0-9](\\.[A-Z0-9]{1,4})?");
        Matcher matcher = pattern.matcher(content);
        StringBuffer linked = new StringBuffer();

        // For example, "see E11.65" becomes "see " followed by a bold icd10_E11.65.htm link
        // labelled E11.65; quoteReplacement keeps any dollar sign or backslash in the markup from
        // being read as a group reference.
        while(matcher.find()){
            String newContent = matcher.group();

            // Replace only this occurrence, so links already added stay untouched
            matcher.appendReplacement(linked, Matcher.quoteReplacement(String.format("<strong><a href=\"icd10_%s.htm\" class=\"icd10CodeParentLbl\">%s</a></strong>", newContent, newContent)));
        }
        matcher.appendTail(linked);

        return linked.toString();
    }

    /**
     * Go to a card in the app
     * @param resultCard Card to go to
     */
    private void goToResultURL(String resultCard) {
        // Precondition: the hosting activity must be a DashboardMain, or the cast throws
        // ClassCastException.
        Log.d("Going to", resultCard);
        ((DashboardMain)getActivity()).goToCard(resultCard);
    }
}

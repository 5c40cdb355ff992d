/*
 * A list fragment that lets the user pick a drug, an indication or both from an autocomplete box,
 * then shows the matching results as HTML in a WebView. The current choice lives in the adapter's
 * selectedItems, with one slot for a drug and one for an indication; handleSelected fills a slot
 * and buildHTMLStrings picks the page to render from which slots are set. Each generated page
 * carries links that encode a type marker, a name and an id; the WebViewClient parses a clicked
 * link back into a record and passes it to handleSelected, so results can be followed from one to
 * the next. Clicking a list row clears the slot at that position. onCreateView must run before
 * anything else, because it sets every lateinit field.
 */
package obmemex.androidR.indications

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.ListView

import obmemex.android.R
import obmemex.androidR.DatabaseTools
import obmemex.androidR.ObmemexAndroid
import obmemex.androidR.fragments.ObmemexListFragment

class IndicationsFragment : ObmemexListFragment() {
    private lateinit var actv:AutoCompleteTextView

    private lateinit var ada: IndicationAdapter
    private lateinit var indiTable: TableIndications
    private val disclaimer: String
    private val initialHTML: String
    private lateinit var web: WebView
    private lateinit var cfView:View
    companion object{
        /**
         * Holds every indication and drug from the table and feeds the autocomplete; it lives in
         * the companion, so all instances share it and each onCreateView replaces it.
         */
        private lateinit var idList: ArrayList<IndicationDrug>
        private lateinit var myDB: SQLiteDatabase
    }

    init {
        // Appended to the end of every generated page; its source link matches the host that the
        // WebViewClient sends to an external viewer.
        this.disclaimer = "<span class=\"disclaim\"><a href=\"https://www.nlm.nih.gov/research/umls/sourcereleasedocs/current/MED-RT/index.html\" target=\"_blank\">Source</a> courtesy of The Veterans Health Administration (VHA), a division of the U.S. Department of Veteran Affairs. Refer to OBMEMEX’s drug monographs for additional information.</span>"
        this.initialHTML = "<!DOCTYPE html><html><head><title>OBMEMEX Applet - Indications Tool Intro</title><style type=\"text/css\">"+
        "body{font-family:\"-apple-system\",\"HelveticaNeue\",\"Arial\"}span.drug{color:rgba(20,114,117,255);font-weight:bold}span.indication{color:rgba(19,175,77,255);font-weight:bold}"+
        "</style> </head> <body><h1>Welcome to the Indications tool.</h1> "+
        "<h4>The information below will explain how the tool can be utilized.</h4> <ol> <li>Search for a <span class=\"drug\">drug</span>:"+
        "find indications and contraindications for the selected drug.</li> <li>Search for an <span class=\"indication\">indication</span>:"+
        "find drugs for the selected indication.</li><li>Search for both:find out if the selected <span class=\"drug\">drug</span> is indicated "+
        "for the selected <span class=\"indication\">indication</span>.</li></ol><div style=\"margin: 50px 0px 100px 0px;\"></div>"+
        disclaimer+"</body></html>"
    }

    override fun onCreateView(inflater:LayoutInflater, container:ViewGroup?, savedInstanceState:Bundle?): View? {
        cfView = inflater!!.inflate(R.layout.indications_layout, container, false)
        activity.title = "Indications"
        if (ObmemexAndroid.commentsEnabled) {
            ObmemexAndroid.commentLastUsed = "Indications"
        }
        // The database handle is fetched before the table is built and read, and each new view
        // fetches it again.
        myDB = DatabaseTools.getDB()
        indiTable = TableIndications()
        idList = indiTable.getAllIndicationsAndDrugs()
        // Row positions in this adapter are matched against the IndicationType constants in
        // onListItemClick, so each row index stands for one selection slot.
        ada = IndicationAdapter(activity, R.layout.splitscreen_list_row)
        listAdapter = ada
        var adapter = IndicationSearchAdapter(activity, idList.toTypedArray())
        actv = cfView .findViewById(R.id.indiACTV) as AutoCompleteTextView
        actv .setAdapter(adapter)
        // A picked suggestion goes into its slot, and the text box is cleared so the next search
        // starts empty.
        actv .setOnItemClickListener(object:AdapterView.OnItemClickListener {
            override fun onItemClick(parent:AdapterView<*>, view:View, position:Int, id:Long) {
                val item = parent.getItemAtPosition(position) as IndicationDrug
                handleSelected(item)
                actv .text.clear()
            }

        })

        web = cfView .findViewById(R.id.indications_view) as WebView
        web.setWebViewClient(object:WebViewClient() {
            // Returns true on every path, so the WebView never loads a URL itself; each link is
            // either opened externally or handled as an in-app selection.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?):Boolean {
                if (url != null) {
                    if (url.contains("www.nlm.nih.gov")) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                    } else {
                        //links are "d__" or "_" for drugs, "i__" or "-" for indications, then name_id.htm
                        var obj: IndicationDrug
                        var tempString = url.replace("http://", "")
                        if (tempString.contains(".htm")) {
                            if (tempString.endsWith("/")) {
                                tempString = tempString.substring(0, tempString.length - 1)
                            }
                            // A link with no type marker keeps the error type; findSelected then
                            // returns a placeholder, and handleSelected fills neither slot but
                            // still rebuilds the page.
                            var type = IndicationType.error
                            var tempInfoSplit: List<String>
                            if (tempString.contains("d__") || tempString.startsWith("_")) {
                                type = IndicationType.drug
                            } else if (tempString.contains("i__") || tempString.startsWith("-")) {
                                type = IndicationType.indication
                            }
                            var tempName = tempString.replace("d__", "").replace("i__", "").replace(".htm", "")
                            if (tempName.startsWith("_") || tempName.startsWith("-")) {
                                tempName = tempName.substring(1)
                            }
                            // Index 0 is the name and index 1 is the id, split at the last "_" so
                            // the name itself may contain "_".
                            tempInfoSplit = listOf(tempName.substringBeforeLast("_"), tempName.substringAfterLast("_"))
                            // Integer.parseInt throws NumberFormatException if the text after the
                            // last "_" is not a whole number.
                            obj = IndicationDrug(Integer.parseInt(tempInfoSplit.get(1)), tempInfoSplit.get(0), type)
                            findSelected(obj)
                            // The table lookup is by id alone, so the name parsed from the link
                            // does not decide which record gets selected.
                            handleSelected(findSelected(obj))
                        }
                    }
                }
                return true
            }
        })
        createInitialPageLoadHTML()

        ObmemexAndroid.dashboardAdapter.notifyDataSetChanged()
        return cfView
    }

    override fun onListItemClick(l:ListView, v:View, position:Int, id:Long) {
        // Clicking a row empties the slot for that position; the page then falls back to whatever
        // is still selected, or to the intro page.
        if (position == IndicationType.drug) {
            ada.selectedItems.drug = null
        } else if (position == IndicationType.indication) {
            ada.selectedItems.indication = null
        }
        ada.notifyDataSetChanged()
        buildHTMLStrings()
    }

    //Helper functions
    private fun buildHTMLStrings() {
        // The page depends on which slots are set. With both set, a yes/no "Indicated" page is
        // shown. With only a drug, its indications and contraindications are listed. With only an
        // indication, its drugs are listed. With neither, the intro page is shown.
        val drug = ada.selectedItems.drug
        val indi = ada.selectedItems.indication
        if (drug != null && indi != null) {
            createIndicatedHTML(drug, indi, indiTable.isIndicated(indi.id, drug .id))
        } else if (drug != null) {
            createHTMLForIndication(indiTable.getIndicationsForDrug(drug .id), indiTable.getContraindicationsForDrug(drug .id))
        } else if (indi != null) {
            createHTMLForDrug(indiTable.getDrugsForIndication(indi .id))
        } else {
            createInitialPageLoadHTML()
        }
    }

    /**
     * Resolves a parsed link into the table's record for its id. For an error type it returns a
     * placeholder with id -1 and an empty name, which matches neither slot.
     */
    private fun findSelected(item:IndicationDrug):IndicationDrug
    {
        if (item.type == IndicationType.drug) {
            return indiTable.selectDrugForID(item.id)
        } else if (item.type == IndicationType.indication) {
            return indiTable.selectIndicationForID(item.id)
        } else {
            return IndicationDrug(-1, "", IndicationType.error)
        }

    }

    private fun handleSelected(item:IndicationDrug) {
        // Picking a name that already fills the same slot does nothing, so the page is not rebuilt
        // for a repeated pick.
        if ((ada.selectedItems.drug != null && (item.type == IndicationType.drug) && (ada.selectedItems.drug!!.name == item.name)) || (ada.selectedItems.indication != null && (item.type == IndicationType.indication) && (ada.selectedItems.indication!!.name == item.name))) {
            return
        }
        //set vals
        if (item.type == IndicationType.drug) {
            ada.selectedItems.drug = item
        } else if (item.type == IndicationType.indication) {
            ada.selectedItems.indication = item
        }
        buildHTMLStrings()
        ada.notifyDataSetChanged()
    }

    private fun createInitialPageLoadHTML() {
        // Passing a null MIME type to loadData makes the WebView treat the string as HTML.
        web.loadData(initialHTML, null, null)
    }

    private fun createIndicatedHTML(drug:IndicationDrug, indi:IndicationDrug, isIndicated:Boolean) {
        var html = "<!DOCTYPE html><html> <head> <title>OBMEMEX Applet - Indications Tool - Indicated Result</title> <style type=\"text/css\"> body { font-family: \"-apple-system\", \"HelveticaNeue\"; } a.drug { color: rgba(20, 114, 117, 255); } a.indication { color: rgba(19, 175, 77, 255); } h2.indicated { color: rgba(28, 151, 86, 255); font-size: 16pt; } h2.notIndicated { color: rgba(208, 60, 60, 255); font-size: 16pt; } </style> </head><body>"
        if (isIndicated) {
            // Colons are removed only from the name inside the href; the visible text keeps the
            // full name. The "d__" and "i__" prefixes are the markers the WebViewClient parses.
            html += "<p><h2 class=\"indicated\">Indicated</h2></p><p><a class=\"drug\" href=\"http://d__" + drug.name.replace(":","") + "_" + drug.id + ".htm\">" + drug.name + "</a> is indicated for <a class=\"indication\" href=\"http://i__" + indi.name.replace(":","") + "_" + indi.id + ".htm\">" + indi.name + "</a>.</p>"
        } else if (!isIndicated) {
            html += "<p><h2 class=\"notIndicated\">Not Indicated</h2></p><p><a class=\"drug\" href=\"http://d__" + drug.name.replace(":","") + "_" + drug.id + ".htm\">" + drug.name + "</a> is not indicated for <a class=\"indication\" href=\"http://i__" + indi.name.replace(":","") + "_" + indi.id + ".htm\">" + indi.name + "</a>.</p>"
        }
        html += disclaimer
        html += "</body></html>"

        web.loadData(html, null, null)
    }

    private fun createHTMLForDrug(drugs:ArrayList<IndicationDrug>) {
        //create html listing the drugs for an indication
        var html = "<!DOCTYPE html><html><head><title>Indications Results</title><style type=\"text/css\">%@</style><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=no\" /><style type=\"text/css\"> body { font-family: \"-apple-system\", \"HelveticaNeue\"; } a { color: rgba(20, 114, 117, 255); } h2 { color: rgba(139, 127, 139, 255); font-size: 16pt; }</style></head><body><p><h2>Drugs for indication:</h2></p><ul>"

        // Each drug becomes a clickable list item; an empty list leaves an empty list under the
        // heading.
        for (d in drugs) {
            val drug = d
            html += createAnchor(drug.name, drug.id, drug.type)
        }
        html += "</ul>"
        html += disclaimer
        html += "</body></html>"

        web.loadData(html, null, null)
    }

    private fun createHTMLForIndication(indis:ArrayList<IndicationDrug>, contras:ArrayList<String>) {
        //create html listing the indications and contraindications for a drug
        var html = "<!DOCTYPE html><html><head><title>Indications Results</title><style type=\"text/css\">%@</style><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=no\" /><style type=\"text/css\"> body { font-family: \"-apple-system\", \"HelveticaNeue\"; } a { color: rgba(20, 114, 117, 255); } h2 { color: rgba(139, 127, 139, 255); font-size: 16pt; }</style></head><body><p><h2>Indications for drug:</h2></p><ul>"
        for (i in indis) {
            val indi = i
            html += createAnchor(indi.name, indi.id, indi.type)
        }
        // The contraindication heading appears only when there is at least one entry; the "</ul>"
        // closes the indications list first. These entries are plain text, not links, so clicking
        // them selects nothing.
        if (contras.size > 0) {
            html += "</ul><p><h2>Contraindications for drug:</h2></p><ul>"
            for (i in contras) {
                html += "<li><span class=\"contraindications\">" + i + "</span></li>"
            }
        }
        html += "</ul>"
        html += disclaimer
        html += "</body></html>"

        web.loadData(html, null, null)
    }

    private fun createAnchor( name:String, id:Int, type:Int):String
    {
        val tempName = name.replace(":","")
        var toRet= ""
        if (type == IndicationType.drug) {
            toRet = "<li><a href=\"http://_" + tempName + "_" + id + ".htm\">" + name + "</a></li>"
        } else if (type == IndicationType.indication) {
            toRet = "<li><a href=\"http://-" + tempName + "_" + id + ".htm\">" + name + "</a></li>"
        }
        return toRet
    }
}

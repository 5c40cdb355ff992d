/*
 * Lets a user pick up to two IV drugs from an alphabetical list read from the IV_Drugs table and
 * then shows their compatibility results. Two adapters back the screen: ada over myList for all
 * drugs and sel over selected for the chosen ones. Picking a row moves it into selected with
 * sel.add and ada.addRemove, and tapping a selected row moves it back. On tablets the results are
 * rebuilt inline in iv_results_layout after list clicks. On phones the interactions button opens
 * IVCompatResultsFragment, with the selected drugs passed in a bundle under "selected".
 */
package obmemex.androidR.iv

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView.OnItemClickListener
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView

import java.util.ArrayList

import obmemex.android.R
import obmemex.androidR.DatabaseTools
import obmemex.androidR.ObmemexAndroid
import obmemex.androidR.fragments.ObmemexListFragment

class IVCompatFragment : ObmemexListFragment(), OnClickListener {
    private lateinit var cfView: View
    private lateinit var ada: IVDrugAdapter
    private lateinit var sel: IVSelectedAdapter
    private lateinit var c: Context
    internal var myList = ArrayList<IVDrug>()
    internal var selected = ArrayList<IVDrug>()
    private lateinit var sv: ListView
    private lateinit var lv: ListView
    private lateinit var et: EditText
    internal var cursor: Cursor? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        cfView = inflater.inflate(R.layout.iv_compat_layout, container, false)
        activity.title = "IV Compatibility"
        if (ObmemexAndroid.commentsEnabled) ObmemexAndroid.commentLastUsed = "IVTool"
        // The order matters here: myDB must be set before loadIV queries it, and getList runs only
        // after ada exists because it calls ada.clear(). The cursor is closed once its rows are
        // copied into myList.
        myDB=DatabaseTools.getDB()
        loadIV()
        c = activity
        ada = IVDrugAdapter(activity, R.layout.splitscreen_list_row, myList)
        ada.setNotifyOnChange(true)
        getList(cursorIV)
        cursorIV.close()
        sel = IVSelectedAdapter(activity, R.layout.splitscreen_list_row, selected)
        sel.setNotifyOnChange(true)
        sv = cfView.findViewById<View>(R.id.selected_drugs) as ListView
        sv.adapter = sel
        // Removing a selected drug only clears the tablet results and does not rebuild them,
        // unlike a click in the main list.
        sv.onItemClickListener =
            OnItemClickListener { _, _, position, _ ->
                val d = selected[position]
                sel.remove(d)
                ada.addRemove(d)
                if (ObmemexAndroid.isTablet) clearTabletResults()
            }
        lv = cfView.findViewById<View>(android.R.id.list) as ListView
        listAdapter = ada
        // Tablets show results inline, so only phones wire the interactions button to onClick.
        if (!ObmemexAndroid.isTablet) {
            val cb = cfView.findViewById<Button>(R.id.interactions_button)
            cb.setOnClickListener(this)
        }

        et = cfView.findViewById<View>(R.id.search_entry) as EditText
        et.clearFocus()
        et.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                searchIV(s.toString())
            }

            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        })
        val b = cfView.findViewById<ImageButton>(R.id.clear_button)
        b.setOnClickListener(object: OnClickListener{
            override fun onClick(v: View?) {
                reset()
            }
        })
        ObmemexAndroid.dashboardAdapter.notifyDataSetChanged()
        return cfView
    }

    /**
     * A click toggles the drug. If it is already selected it is returned to the main list.
     * Otherwise it is added only when fewer than two are selected and checkSpecialDrug finds no
     * note. For example, with two drugs chosen, size 2 > 1 shows the limit error.
     */
    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        Log.d("Item", "Clicked")
        val dr = myList[position]
        if (selected.contains(dr)) {
            sel.remove(dr)
            ada.addRemove(dr)
            if (ObmemexAndroid.isTablet) clearTabletResults()
        } else {
            if (selected.size > 1) {
                showError("You have exceeded the maximum number of selected drugs (2) and cannot add anymore.", activity)
            }else {
                val s = checkSpecialDrug(dr)
                if (s != null) {
                    showError(dr.name + ": " + s, activity)
                } else {
                    sel.add(dr)
                    ada.addRemove(dr)
                    // The search text is cleared after a successful add.
                    et.setText("")
                }
            }
        }
        // This also runs after a removal, so tablet results always reflect the current selection
        // while one or more drugs remain.
        if (selected.size >= 1 && ObmemexAndroid.isTablet) {
            clearTabletResults()
            getTabletResults()
        }

    }

    /**
     * The list is scanned in order, and the first name that case-insensitively starts with s is
     * scrolled into view. An empty string matches the first row, so clearing the box jumps to the
     * top. The setSelection call is posted so it runs after the current UI work; index holds a
     * fixed copy of i for the runnable.
     */
    fun searchIV(s: String) {
        var i = 0
        for (dr in myList) {
            if (dr.name.lowercase().startsWith(s.lowercase())) {
                lv.clearFocus()
                val index = i
                lv.post(object: Runnable {
                    override fun run() {
                        lv.setSelection(index)
                    }
                })
                break
            }
            i++
        }
    }

    /**
     * getList reads the columns by position: index 0 is the id and index 1 is the name. Rows come
     * back sorted by name, so searchIV can stop at the first prefix match.
     */
    private fun loadIV() {
        cursorIV = myDB.rawQuery("SELECT didrug_id, ivdrug_name FROM IV_Drugs ORDER BY ivdrug_name", null)
    }

    /**
     * The cursor is left past its last row, and the caller closes it.
     */
    private fun getList(c: Cursor) {
        ada.clear()
        myList.clear()
        if (c.moveToFirst()) {
            do {
                myList.add(IVDrug(c.getInt(0), c.getString(1)))
            } while (c.moveToNext())
        }
    }

    // Returns the note stored for the drug paired with itself, if there is one.
    private fun checkSpecialDrug(dr: IVDrug): String? {
        // Matches only the row pairing the drug with itself whose IV_Code contains a 0. The id is
        // an Int, so concatenating it gives a numeric literal. The use block closes the cursor on
        // both return paths.
        val c = myDB.rawQuery("SELECT Notes FROM IV_Compatibility  WHERE Drug1_ID = " + dr.id + " and Drug2_ID = " + dr.id + " AND IV_Code LIKE '%0%'", null)

        return c.use {
            if (c.moveToFirst()) {
                c.getString(0)
            } else
                null
        }
    }

    /**
     * The fragment is never attached. Only the view from setResultsView is added, so callers clear
     * the layout first to avoid stacking result views.
     */
    private fun getTabletResults() {
        val resultsFragment = IVCompatResultsFragment()
        val b = Bundle()
        b.putParcelableArrayList("selected", selected)
        resultsFragment.arguments = b
        val frag = resultsFragment.setResultsView(activity, true)
        val layout = cfView.findViewById<LinearLayout>(R.id.iv_results_layout)
        layout.addView(frag)
    }

    private fun clearTabletResults() {
        val layout = cfView.findViewById<LinearLayout>(R.id.iv_results_layout)
        layout.removeAllViews()
    }

    /**
     * The keyboard is hidden before checking the selection. When comments are enabled, ids and
     * names are stored as single comma-joined strings; ids 3 and 7 become "3,7".
     */
    override fun onClick(v: View) {
        val inputManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(cfView.windowToken, 0)
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        if (selected.size == 0) {
            showError("At least one drug must be selected in order to calculate compatibility", activity)
            return
        }
        if (ObmemexAndroid.commentsEnabled) {
            val pl : MutableList<Int> = ArrayList()
            val nl : MutableList<String> = ArrayList()
            for(d in selected){
                pl.add(d.id)
                nl.add(d.name)
            }
            ObmemexAndroid.commentIDs.clear()
            ObmemexAndroid.commentNames.clear()
            ObmemexAndroid.commentIDs.add(TextUtils.join(",", pl))
            ObmemexAndroid.commentNames.add(TextUtils.join(",", nl))
        }
        val iRF = IVCompatResultsFragment()
        val b = Bundle()
        b.putParcelableArrayList("selected", selected)
        iRF.arguments = b
        showListFrag(iRF)
    }

    /**
     * Empties both lists and the search box, returning the screen to its initial state.
     */
    fun reset() {
        selected.clear()
        ada.clearList()
        ada.notifyDataSetChanged()
        sel.clearAll()
        et.setText("")
        if (ObmemexAndroid.isTablet) clearTabletResults()
    }

    /**
     * These fields are shared by every instance. Reading them before onCreateView assigns them
     * throws UninitializedPropertyAccessException.
     */
    companion object {
        private lateinit var myDB: SQLiteDatabase
        private lateinit var cursorIV: Cursor
    }

}

/*
 * Shows IV compatibility results for the drugs passed in the "selected" argument, inside a modal
 * dialog rather than in the fragment's own view. The caller invokes frag, which stores the
 * activity and source fragment and calls setResultsView to inflate and fill subView. It then wraps
 * subView in an AlertDialog that only the Close button can dismiss. setResultsView builds a
 * GetIVInfo from the selected drugs and fills the drug names, additive, syringe, Y-site and
 * comments text from it. setIVCompatibility adds one solution card per drug that has any solution
 * data.
 */
package obmemex.androidR.iv

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.database.Cursor
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import obmemex.android.R
import obmemex.androidR.DisplayController
import obmemex.androidR.fragments.ObmemexListFragment

class IVCompatResultsFragment : ObmemexListFragment() {
    internal var cursor: Cursor? = null
    /**
     * Parcelable drug list read from the fragment arguments each time setResultsView runs.
     */
    private var selected: ArrayList<IVDrug>? = null
    /**
     * Root of the inflated result layout; it is assigned only in setResultsView, so it must run
     * before frag builds the dialog or before setIVCompatibility reads it.
     */
    lateinit var subView: View
    /**
     * Assigned only in frag, so dismissPopout must not run before frag.
     */
    lateinit var alertDialog: AlertDialog
    lateinit var act: Activity
    lateinit var plf: ObmemexListFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * Returns no view, so the fragment has no on-screen layout of its own; all output appears in
     * the dialog built by frag.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return null
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {

        menu.findItem(R.id.menu_logout).isVisible = false

        inflater.inflate(R.menu.frag, menu)
    }

    /**
     * Always builds the non-tablet variant, so both drug name rows stay visible.
     * setCancelable(false) stops Back and outside taps from closing the dialog, leaving Close as
     * the only way out.
     */
    override fun frag(context: Context, activity: Activity, source: ObmemexListFragment) {
        act = activity
        plf = source
        setResultsView(context, false)
        val alertDialogBuilder = AlertDialog.Builder(context)
        alertDialogBuilder.setView(subView).setCancelable(false).setPositiveButton("Close") { _: DialogInterface, _: Int -> dismissPopout() }.setCancelable(false)
        alertDialog = alertDialogBuilder.create()
        alertDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        alertDialog.window!!.setGravity(Gravity.CENTER)
        // Buttons are only available after show(), which is why the Close button is styled after
        // this call.
        alertDialog.show()
        // Sets the Close button background to an opaque ARGB colour, with white text on the next
        // line.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(0xFF2AA4CD.toInt())
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE)
    }

    /**
     * Requires the arguments to hold a "selected" list, or the non-null assertions below throw.
     * subView is assigned first because setIVCompatibility adds the solution cards into it.
     */
    fun setResultsView(context: Context, isTablet: Boolean): View {
        subView = LayoutInflater.from(context).inflate(R.layout.iv_result_layout, null)

        selected = arguments!!.getParcelableArrayList("selected")
        val hasDataList: Boolean
        val comments = subView.findViewById<TextView>(R.id.iv_comments)
        val ivInfo = GetIVInfo(selected!!)
        setIVCompatibility(ivInfo)

        val drug1 = ivInfo.drug1Name
        val drug2 = ivInfo.drug2Name

        val drug1tv = subView.findViewById<TextView>(R.id.iv_drug1)
        val drug2tv = subView.findViewById<TextView>(R.id.iv_drug2)

        // On tablets both name rows are hidden. On other devices they show drug1Name and
        // drug2Name.
        if (isTablet) {
            drug1tv.visibility = View.GONE
            drug2tv.visibility = View.GONE
        } else {
            drug1tv.text = drug1
            drug2tv.text = drug2
        }

        val additive = subView.findViewById<TextView>(R.id.iv_additive)
        DisplayController.setupTextItem(additive)

        val syringe = subView.findViewById<TextView>(R.id.iv_syringe)
        DisplayController.setupTextItem(syringe)

        val ysite = subView.findViewById<TextView>(R.id.iv_ysite)
        DisplayController.setupTextItem(ysite)

        additive.text = ivInfo.additiveText
        syringe.text = ivInfo.syringeText
        ysite.text = ivInfo.ySiteText
        hasDataList = ivInfo.hasData

        // Hides the whole comments section when the text is empty or only whitespace, for example
        // "  ".
        if (ivInfo.commentsText.isEmpty() || ivInfo.commentsText.isBlank()) {

            (subView.findViewById<View>(R.id.iv_comments_layout) as LinearLayout).visibility = View.GONE
        } else {
            comments.text = ivInfo.commentsText
        }

        // Two drugs with no compatibility data: both names are joined into the first row, for
        // example "A, B". The second row is forced visible and reused as a notice, and the
        // additive, Y-site and syringe sections are hidden.
        if (!hasDataList && ivInfo.drug2Name.isNotEmpty()) {
            drug1tv.text = drug1 + ", " + drug2
            drug2tv.visibility = View.VISIBLE
            drug2tv.gravity = Gravity.CENTER
            drug2tv.text = "IV Drug Compatibility information will be available soon"
            (subView.findViewById<View>(R.id.iv_additive_layout) as LinearLayout).visibility = View.GONE
            (subView.findViewById<View>(R.id.iv_ysite_layout) as LinearLayout).visibility = View.GONE
            (subView.findViewById<View>(R.id.iv_syringe_layout) as LinearLayout).visibility = View.GONE
        } else if (ivInfo.drug2Name.isEmpty()) {
            drug2tv.gravity = Gravity.CENTER
            drug2tv.text = "Add another drug for IV Drug Compatibility"
            (subView.findViewById<View>(R.id.iv_additive_layout) as LinearLayout).visibility = View.GONE
            (subView.findViewById<View>(R.id.iv_ysite_layout) as LinearLayout).visibility = View.GONE
            (subView.findViewById<View>(R.id.iv_syringe_layout) as LinearLayout).visibility = View.GONE
        }
        return subView
    }

    /**
     * A drug's card is added only when its solution compatibility object is non-null and at least
     * one of its compatible, incompatible or variable lists has entries. Drug 1's card is added
     * before drug 2's, so it appears first in iv_sol_layout.
     */
    private fun setIVCompatibility(ivInfo: GetIVInfo) {

        var showDrug1 = false
        if (ivInfo.drug1SolutionCompatibility != null) {
            showDrug1 = !(ivInfo.drug1SolutionCompatibility?.compatible!!.isEmpty()
                    && ivInfo.drug1SolutionCompatibility?.incompatible!!.isEmpty()
                    && ivInfo.drug1SolutionCompatibility?.variable!!.isEmpty())
        }

        var showDrug2 = false
        if (ivInfo.drug2SolutionCompatibility != null) {
            showDrug2 = !(ivInfo.drug2SolutionCompatibility?.compatible!!.isEmpty()
                    && ivInfo.drug2SolutionCompatibility?.incompatible!!.isEmpty()
                    && ivInfo.drug2SolutionCompatibility?.variable!!.isEmpty())
        }

        if (showDrug1) {
            val compatibilityLayout = android.widget.LinearLayout.inflate(subView.context, R.layout.iv_solution_comaptibility_layout, null) as LinearLayout
            val drugName = ivInfo.drug1Name
            val drugSolCompatibility = ivInfo.drug1SolutionCompatibility!!
            setIVCompatibilityForDrug(drugName, drugSolCompatibility, compatibilityLayout)
            subView.findViewById<LinearLayout>(R.id.iv_sol_layout).addView(compatibilityLayout)
        }
        if (showDrug2) {
            val compatibilityLayout = android.widget.LinearLayout.inflate(subView.context, R.layout.iv_solution_comaptibility_layout, null) as LinearLayout
            val drugName = ivInfo.drug2Name
            val drugSolCompatibility = ivInfo.drug2SolutionCompatibility!!
            setIVCompatibilityForDrug(drugName, drugSolCompatibility, compatibilityLayout)
            subView.findViewById<LinearLayout>(R.id.iv_sol_layout).addView(compatibilityLayout)
        }
    }

    /**
     * Fills one card. Each non-empty list gets one inflated row per entry, and each empty list
     * hides its section. For example, compatible ["A","B"], variable [] and incompatible ["C"]
     * give two compatible rows, a hidden variable section and one incompatible row.
     */
    private fun setIVCompatibilityForDrug(drugName: String, drugCompatibility: DrugCompatibility, compatibilityLayout: LinearLayout) {
        val drug1View = compatibilityLayout.findViewById<TextView>(R.id.drugName)
        drug1View.text = drugName

        val compatibleLayout = compatibilityLayout.findViewById<LinearLayout>(R.id.compatible_layout)
        val variableLayout = compatibilityLayout.findViewById<LinearLayout>(R.id.variable_layout)
        val incompatibleLayout = compatibilityLayout.findViewById<LinearLayout>(R.id.incompatible_layout)

        if (!drugCompatibility.compatible.isEmpty()) {
            for (item in drugCompatibility.compatible) {
                val compatibleView = android.widget.TextView.inflate(compatibleLayout.context, R.layout.iv_compat_list, null) as TextView
                compatibleView.text = item
                compatibleLayout.addView(compatibleView)
            }
        } else {
            compatibleLayout.visibility = View.GONE
        }

        if (!drugCompatibility.variable.isEmpty()) {
            for (item in drugCompatibility.variable) {
                val variableView = android.widget.TextView.inflate(compatibleLayout.context, R.layout.iv_compat_list, null) as TextView
                variableView.text = item
                variableLayout.addView(variableView)
            }
        } else {
            variableLayout.visibility = View.GONE
        }

        if (!drugCompatibility.incompatible.isEmpty()) {
            for (item in drugCompatibility.incompatible) {
                val incompatibleView = android.widget.TextView.inflate(compatibleLayout.context, R.layout.iv_compat_list, null) as TextView
                incompatibleView.text = item
                incompatibleLayout.addView(incompatibleView)
            }
        } else {
            incompatibleLayout.visibility = View.GONE
        }
    }

    fun dismissPopout() {
        alertDialog.dismiss()
    }
}

/*
 * Shows a fixed two-row list of the current drug and indication selection. Callers set
 * selectedItems; getItem maps row 0 to the drug and row 1 to the indication, and getView colours
 * each row by its position.
 */
package obmemex.androidR.indications

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import obmemex.android.R

public class IndicationAdapter(context: Context, textViewResourceId: Int) : BaseAdapter() {

    public var selectedItems = IndicationSelected(null,null)
    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun getItem(position: Int): IndicationDrug {
        // Positions are compared with the IndicationType constants. A missing selection or any
        // other position yields a placeholder with id -1, an empty name and the error type, so
        // getItem never returns null.
        if(position == IndicationType.drug)
            return selectedItems.drug?: IndicationDrug(-1,"", IndicationType.error)
        else if(position == IndicationType.indication)
            return selectedItems.indication?: IndicationDrug(-1,"", IndicationType.error)
        else
            return IndicationDrug(-1,"", IndicationType.error)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return 2
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses the recycled row when one is passed, otherwise inflates a new one.
        val rowView = convertView ?: mInflater.inflate(R.layout.splitscreen_list_row, null)
        val textView: TextView = rowView.findViewById(R.id.list_text)
        textView.text = this.getItem(position).name
        if(position == IndicationType.drug)
            textView.setTextColor(IndicationType.DrugColor)
        else if(position == IndicationType.indication)
            textView.setTextColor(IndicationType.IndicationColor)
        return rowView
    }

}

/*
 * Supplies autocomplete suggestions from a fixed list of drugs and indications. allItems keeps the
 * full list, and each filter pass rebuilds suggested from it. getCount, getItem and getView read
 * only suggested, so no rows appear until a filter pass publishes results. Each row is coloured by
 * its item's type.
 */
package obmemex.androidR.indications

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView

import java.util.Locale

import obmemex.android.R

public class IndicationSearchAdapter(context:Context,myList: Array<IndicationDrug>)
    :ArrayAdapter<IndicationDrug>(context,R.layout.indications_layout,myList)
{

    /**
     * Starts empty and is replaced by each published filter result.
     */
    var suggested = ArrayList<IndicationDrug>()
    /**
     * Full source list, copied once at construction; filtering never changes it.
     */
    var allItems = ArrayList<IndicationDrug>(myList.toList())

    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getItem(position: Int): IndicationDrug? {
        return suggested[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val rowView = if(convertView!=null) convertView else
            inflater.inflate(R.layout.splitscreen_list_row, null)
        val textView = rowView.findViewById<TextView>(R.id.list_text)
        val item = getItem(position)!!
        textView.text = item.name

        val t = item.type
        if(t == IndicationType.drug) {
            textView.setTextColor(IndicationType.DrugColor)
        }
        else if(t == IndicationType.indication) {
            textView.setTextColor(IndicationType.IndicationColor)
        }
        return rowView
    }

    override fun getCount(): Int {
        return suggested.size
    }

    private var nameFilter = object : Filter() {

        override fun convertResultToString(resultValue: Any?): CharSequence {
            // Puts the chosen item's name into the text field instead of the object's toString
            // output.
            return (resultValue as IndicationDrug).name.toString()
        }

        protected override fun performFiltering(constraint: CharSequence?): FilterResults {
            if (constraint != null) {
                val suggestions = ArrayList<IndicationDrug>()
                val suggestionsIncl = ArrayList<IndicationDrug>()
                // Matching ignores case: the query and the names are lowercased with Locale.ROOT,
                // and only the names are trimmed.
                val filterPattern = constraint!!.toString().toLowerCase(Locale.ROOT)
                for (item in allItems) {
                    // Prefix matches and other substring matches go to separate lists; for the
                    // query "as", "Aspirin" is a prefix match and "Gastritis" a substring match.
                    if (item.name.toLowerCase(Locale.ROOT).trim().startsWith(filterPattern))
                        suggestions.add(item)
                    else if (item.name.toLowerCase(Locale.ROOT).trim().contains(filterPattern))
                        suggestionsIncl.add(item)
                }
                val results = FilterResults()
                // Appends substring matches after prefix matches, so prefix hits come first and
                // each group keeps allItems order.
                suggestions.addAll(suggestionsIncl)
                results.values = suggestions
                results.count = (suggestions.size + suggestionsIncl.size)
                return results
            } else {
                return FilterResults()
            }
        }

        protected override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // A null or empty result resets suggested to an empty list and invalidates the data
            // set.
            if (results != null && results.count > 0) {
                suggested.clear()
                suggested = results.values as ArrayList<IndicationDrug>
                notifyDataSetChanged()
            } else {
                suggested = ArrayList()
                notifyDataSetInvalidated()
            }

        }
    }

    override fun getFilter(): Filter {
        return nameFilter
    }
}

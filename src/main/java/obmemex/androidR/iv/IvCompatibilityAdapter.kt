/*
 * Array adapter that shows each string in its list as one row from the iv_compat_list layout.
 */
package obmemex.androidR.iv

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import obmemex.android.R

class IvCompatibilityAdapter (context: Context, textViewResourceId: Int, items: ArrayList<String>) : ArrayAdapter<String>(context, textViewResourceId, items) {

    protected var myList: ArrayList<String> = items
    protected var selected = ArrayList<String>()
    private val mInflater: LayoutInflater = getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        // Reuses the recycled row when the list offers one, and otherwise inflates a new row.
        val retval = convertView ?: mInflater.inflate(R.layout.iv_compat_list, null)
        (retval.findViewById(R.id.iv_compat_list) as TextView).text = myList[position]
        // A colour of 0 gives every row a transparent background.
        retval.setBackgroundColor(0)
        return retval
    }

}

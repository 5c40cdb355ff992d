/*
 * Adapts an array of any element type for list widgets, rendering each row with the
 * indications_layout resource.
 */
package obmemex.androidR

import android.content.Context
import android.widget.ArrayAdapter

import obmemex.android.R

public class AutoCompleteAdapter<T> : ArrayAdapter<T> {
    constructor(context:Context,textViewResourceId: Int,myList: Array<T>)
        :super(context,R.layout.indications_layout,myList)
    {

    }
}

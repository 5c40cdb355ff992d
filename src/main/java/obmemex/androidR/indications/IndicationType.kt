/*
 * Defines row type codes, which IndicationAdapter also uses as row positions, and the text colour
 * for each.
 */
package obmemex.androidR.indications

import android.graphics.Color

//indication type for ListView
public class IndicationType{
    companion object {
        val drug: Int = 0
        val indication: Int = 1
        val error: Int = -1
        val DrugColor = Color.parseColor("#1472B1")
        val IndicationColor = Color.parseColor("#13AF4D")
    }
}

/*
 * Holds the table name and column names of the AHFS_Compat table as constants, so that queries can
 * refer to them by name instead of repeating string literals.
 */
package obmemex.androidR.iv

import android.provider.BaseColumns

object DBObmemexTools {

    class AHFSCompat : BaseColumns {
        companion object {
            val TABLE_NAME = "AHFS_Compat"

            val COLUMN_ID = "id"

            val COLUMN_AHFSDRUGID = "ahfsDrugID"
            val COLUMN_COMPATTYPE = "compatType"
            val COLUMN_COMPATITEM = "compatItem"
            val COLUMN_DESCRIPTION = "description"

            val COLUMN_PEPIDDRUGID = "obmemexDrugID"
        }
    }
}

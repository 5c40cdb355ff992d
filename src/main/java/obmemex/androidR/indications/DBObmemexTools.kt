/*
 * Holds table and column names for the indications database: lookup tables for indications and
 * contraindications, each paired with a junction table that links its ids to drug ids.
 */
package obmemex.androidR.indications

import android.provider.BaseColumns

//data structures for indications DB
public object DBObmemexTools{

    public class Indications : BaseColumns  {
        companion object {
            public val TABLE_NAME = "INDICATIONS"
            public val COLUMN_ID: String = "Indication_ID"
            public val COLUMN_NAME: String = "Indication"
        }

    }

    /**
     * Junction table whose COLUMN_ID has the same name as Indications.COLUMN_ID, Indication_ID, so
     * rows join on identically named columns.
     */
    public class IndicationsDrugs : BaseColumns  {
        companion object {
            public val TABLE_NAME = "INDICATIONS_DRUGS"
            public val COLUMN_ID: String = "Indication_ID"
            public val COLUMN_DRUG: String = "Drug_ID"
        }
    }

    public class Contraindications : BaseColumns  {
        companion object {
            public val TABLE_NAME = "CONTRAINDICATIONS"
            public val COLUMN_ID: String = "Contraindication_ID"
            public val COLUMN_NAME: String = "Contraindication"
        }
    }

    /**
     * Same layout as IndicationsDrugs, keyed on Contraindication_ID.
     */
    public class ContraindicationsDrugs : BaseColumns  {
        companion object {
            public val TABLE_NAME = "CONTRAINDICATIONS_DRUGS"
            public val COLUMN_ID: String = "Contraindication_ID"
            public val COLUMN_DRUG: String = "Drug_ID"
        }
    }
}

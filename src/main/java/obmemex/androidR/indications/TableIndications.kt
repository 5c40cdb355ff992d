/*
 * Reads drug, indication and contraindication data from the SQLite database that
 * DatabaseTools.getDB() supplies when the class is constructed. Each lookup builds a SQL string
 * with the IDs written into it and runs it through rawQuery. It then walks the cursor row by row
 * into IndicationDrug objects or strings, and closes the cursor in a finally block. An exception
 * while reading rows is logged, and the method returns whatever it has gathered so far, so callers
 * get an empty list, false or an error entry rather than an exception. checkIfTablesExist lets a
 * caller confirm the four link and lookup tables exist before relying on the other queries.
 */
package obmemex.androidR.indications

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log

import obmemex.androidR.DatabaseTools

class TableIndications {

    /**
     * Database handle taken once per instance and shared by every query in the class; nothing here
     * closes it.
     */
    private var obmemexTools: SQLiteDatabase = DatabaseTools.getDB()

    // Return all drugs that have indications together with all indications, sorted by name
    fun getAllIndicationsAndDrugs(): ArrayList<IndicationDrug> {
        val retval = arrayListOf<IndicationDrug>()

        // Two SELECTs give one list: drugs that occur in Indications_Drugs, tagged with
        // IndicationType.drug, and every indication, tagged with IndicationType.indication. UNION
        // drops rows equal in all three columns, and ORDER BY Name sorts the merged rows, so drugs
        // and indications interleave alphabetically.
        val query =
                "SELECT DrugID as 'ID', DrugName as 'Name', ${IndicationType.drug} as 'Type' " +
                        "FROM DI_Drugs " +
                        "WHERE DrugID in (SELECT Drug_ID FROM Indications_Drugs) " +
                        "UNION " +
                        "SELECT Indication_ID as 'ID', Indication as 'Name', ${IndicationType.indication} as 'Type' " +
                        "FROM Indications " +
                        "ORDER BY Name"

        // rawQuery runs before the try block, so an exception it throws reaches the caller instead
        // of being logged.
        val cursor: Cursor = obmemexTools.rawQuery(query, null)

        try {
            // An empty result skips the loop and leaves the list empty.
            if (cursor.count > 0) {
                while (cursor.moveToNext()) {
                    val id = cursor.getInt(cursor.getColumnIndex("ID"))
                    val name: String = cursor.getString(cursor.getColumnIndex("Name"))
                    val type = cursor.getInt(cursor.getColumnIndex("Type"))

                    // The Type column is passed through as read, so each entry carries the tag set
                    // by the SELECT branch it came from.
                    retval.add(IndicationDrug(id, name, type))
                }
            }
        } catch (e: Exception) {
            // Any exception while reading rows is logged with Log.wtf, and the partly filled list
            // is still returned.
            Log.wtf(DBObmemexTools.Indications.TABLE_NAME, "getAllIndicationsAndDrugs failed: ${e.message}")
        } finally {
            cursor.close()
        }

        return retval
    }

    // Return all drugs indicated with a given indication
    fun getDrugsForIndication(indicationID: Int): ArrayList<IndicationDrug> {
        val retval = arrayListOf<IndicationDrug>()

        val query =
                "SELECT DrugID as 'DrugID', DrugName as 'DrugName' " +
                        "FROM DI_Drugs " +
                        "WHERE DrugID in (SELECT Drug_ID FROM Indications_Drugs WHERE Indication_ID = ${indicationID}) " +
                        "ORDER BY DrugName"

        val cursor: Cursor = obmemexTools.rawQuery(query, null)

        try {
            if (cursor.count > 0) {
                while (cursor.moveToNext()) {
                    val id = cursor.getInt(cursor.getColumnIndex("DrugID"))
                    val name: String = cursor.getString(cursor.getColumnIndex("DrugName"))

                    // Every row of this query is a drug, so the type is fixed rather than read
                    // from the cursor.
                    retval.add(IndicationDrug(id, name, IndicationType.drug))
                }
            }
        } catch (e: Exception) {
            Log.wtf(DBObmemexTools.Indications.TABLE_NAME, "getDrugsForIndication failed: ${e.message}")
        } finally {
            cursor.close()
        }

        return retval
    }

    // Return all indications for a given drug
    fun getIndicationsForDrug(drugID: Int): ArrayList<IndicationDrug> {
        val retval = arrayListOf<IndicationDrug>()

        val query =
                "SELECT Indication_ID as 'Indication_ID', Indication as 'Indication' " +
                        "FROM Indications " +
                        "WHERE Indication_ID in (SELECT Indication_ID FROM Indications_Drugs WHERE Drug_ID = ${drugID}) " +
                        "ORDER BY Indication"

        val cursor: Cursor = obmemexTools.rawQuery(query, null)

        try {
            if (cursor.count > 0) {
                while (cursor.moveToNext()) {
                    val id = cursor.getInt(cursor.getColumnIndex("Indication_ID"))
                    val name: String = cursor.getString(cursor.getColumnIndex("Indication"))

                    retval.add(IndicationDrug(id, name, IndicationType.indication))
                }
            }
        } catch (e: Exception) {
            Log.wtf(DBObmemexTools.Indications.TABLE_NAME, "getIndicationsForDrug failed: ${e.message}")
        } finally {
            cursor.close()
        }

        return retval
    }

    // Return all contraindications for a drug
    fun getContraindicationsForDrug(drugID: Int): ArrayList<String> {
        val retval = arrayListOf<String>()

        val query =
                "SELECT Contraindication as 'Contraindication' " +
                        "FROM Contraindications " +
                        "WHERE Contraindication_ID IN (SELECT Contraindication_ID FROM Contraindications_Drugs WHERE Drug_ID = ${drugID}) " +
                        "ORDER BY Contraindication"

        val cursor: Cursor = obmemexTools.rawQuery(query, null)

        try {
            if (cursor.count > 0) {
                while (cursor.moveToNext()) {
                    val name =
                            cursor.getString(cursor.getColumnIndex("Contraindication"))
                    retval.add(name)
                }
            }
        } catch (e: Exception) {
            Log.wtf(DBObmemexTools.Indications.TABLE_NAME, "getContraindicationsForDrug failed: ${e.message}")
        } finally {
            cursor.close()
        }

        return retval
    }

    // Return whether a particular drug is indicated for a given indication
    // IN: indicationID, drugID
    // OUT: true | false
    fun isIndicated(indicationID: Int, drugID: Int): Boolean {
        // Any link row holding both IDs means the pair is indicated; the selected columns are
        // never read, only whether a row exists.
        val query =
                "SELECT * FROM Indications_Drugs WHERE Indication_ID = ${indicationID} and Drug_ID = ${drugID}"

        var cursor: Cursor = obmemexTools.rawQuery(query, null)

        var retval = false

        try {
            if (cursor.count > 0) {
                // Only the first row is examined, so duplicate link rows still give true.
                if (cursor.moveToNext()) {
                    retval = true
                }
            }
        } catch (e: Exception) {
            Log.wtf(DBObmemexTools.Indications.TABLE_NAME, "isIndicated failed: ${e.message}")
        } finally {
            cursor.close()
        }

        return retval
    }

    // Look up the drug with a given ID
    // IN: drugID
    // OUT: the drug, or an error entry if it is not found
    fun selectDrugForID(drugID: Int): IndicationDrug {
        // Fallback returned when no drug has this ID or reading fails: ID -1, an empty name and
        // the error type, which callers can test for.
        var drug = IndicationDrug(-1, "", IndicationType.error)

        val query =
                "SELECT DrugName as 'DrugName' FROM DI_Drugs WHERE DrugID = ${drugID}"

        val cursor: Cursor = obmemexTools.rawQuery(query, null)

        try {
            if (cursor.count > 0) {
                if (cursor.moveToNext()) {
                    val name: String = cursor.getString(cursor.getColumnIndex("DrugName"))
                    // The entry keeps the requested drugID rather than reading the ID back from
                    // the row.
                    drug = IndicationDrug(drugID, name, IndicationType.drug)
                }
            }
        } catch (e: Exception) {
            Log.wtf(DBObmemexTools.Indications.TABLE_NAME, "selectDrugForID failed: ${e.message}")
        } finally {
            cursor.close()
        }

        return drug
    }

    // Look up the indication with a given ID
    // IN: indicationID
    // OUT: the indication, or an error entry if it is not found
    fun selectIndicationForID(indicationID: Int): IndicationDrug {
        // The same fallback as selectDrugForID, returned when no indication matches or reading
        // fails.
        var indication = IndicationDrug(-1, "", IndicationType.error)

        val query =
                "SELECT Indication as 'Indication' FROM Indications WHERE Indication_ID = ${indicationID}"

        val cursor: Cursor = obmemexTools.rawQuery(query, null)

        try {
            if (cursor.count > 0) {
                if (cursor.moveToNext()) {
                    val name: String = cursor.getString(cursor.getColumnIndex("Indication"))
                    indication = IndicationDrug(indicationID, name, IndicationType.indication)
                }
            }
        } catch (e: Exception) {
            Log.wtf(DBObmemexTools.Indications.TABLE_NAME, "selectIndicationForID failed: ${e.message}")
        } finally {
            cursor.close()
        }

        return indication
    }

    // Verify whether or not the necessary tables exist in the database
    // IN: none
    // OUT: true | false
    fun checkIfTablesExist(): Boolean {
        var retval = false
        // Names are compared with COLLATE NOCASE against sqlite_master, so these upper-case
        // spellings also match mixed-case table names such as Indications_Drugs.
        val tables = mutableListOf<String>(
            "INDICATIONS",
            "INDICATIONS_DRUGS",
            "CONTRAINDICATIONS",
            "CONTRAINDICATIONS_DRUGS",
        )

        for (table in tables) {
            // Reset for each table so that a previous table's success cannot carry over.
            retval = false
            val cursor: Cursor = obmemexTools.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = '${table}' COLLATE NOCASE", null)
            try {
                if (cursor.count > 0) {
                    if (cursor.moveToNext()) {
                        retval = true
                    }
                }
            } catch (e: Exception) {
                Log.wtf(DBObmemexTools.Indications.TABLE_NAME, "${table} table check failed: ${e.message}")
            } finally {
                cursor.close()
            }
            // Stops at the first table not found; true is returned only after all four checks
            // succeed.
            if (!retval) return false
        }
        return true
    }
}

/*
 * Looks up IV compatibility data for one or two selected drugs as soon as the object is built, and
 * leaves the results in public fields for the caller to read. The constructor queries
 * IV_Compatibility for the drug pair in either order, decodes the first matching row's code into
 * additive, syringe and Y-site labels, and keeps that row's notes. It then checks whether the AHFS
 * compat table exists and has content, and if so builds a solution-compatibility list set for each
 * drug. All work is done in init, so the fields are settled once construction returns.
 */
package obmemex.androidR.iv

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log

import obmemex.androidR.DatabaseTools

class GetIVInfo(selected: ArrayList<IVDrug>) {
    private val obmemexTools: SQLiteDatabase = DatabaseTools.getDB()
    var drug1Name = ""
    var drug2Name = ""
    var additiveText = ""
    var syringeText = ""
    var ySiteText = ""
    var commentsText = ""
    var hasData = false
    var drug1SolutionCompatibility: DrugCompatibility? = null
    var drug2SolutionCompatibility: DrugCompatibility? = null

    init {
        val id1 = selected[0].getID()
        // With a single selected drug, id2 stays 0, so the pair query and the second solution
        // lookup both use 0 as the other ID.
        var id2 = 0
        if (selected.count() == 2) id2 = selected[1].getID()
        drug1Name = selected[0].getName()
        if (selected.size == 2) drug2Name = selected[1].getName()
        // The OR clause matches the pair whichever drug is stored first, and only the first
        // returned row is read.
        val cursor: Cursor = obmemexTools.rawQuery("SELECT IVC_indx, IV_Code, Notes FROM IV_Compatibility " +
                " WHERE (Drug1_ID = $id1 and Drug2_ID = $id2) " +
                " OR (Drug1_ID = $id2 and Drug2_ID = $id1)", null)
        if (cursor.moveToFirst()) {
            val iCode = cursor.getString(1)
            // The odd indices 1, 3 and 5 of IV_Code are read, so the code must be at least six
            // characters long or this throws. A code with '1' at index 1, '2' at index 3 and '4'
            // at index 5 yields Compatible, Incompatible and See Comments.
            val i1 = iCode[1]
            val i2 = iCode[3]
            val i3 = iCode[5]

            // Any character other than '1' to '4' falls through to "Special Data Available"; the
            // syringe and Y-site mappings below work the same way.
            additiveText = when (i1) {
                '1' -> "Compatible"
                '2' -> "Incompatible"
                '3' -> "Unknown"
                '4' -> "See Comments"
                else -> {
                    "Special Data Available"
                }
            }
            syringeText = when (i2) {
                '1' -> "Compatible"
                '2' -> "Incompatible"
                '3' -> "Unknown"
                '4' -> "See Comments"
                else -> {
                    "Special Data Available"
                }
            }
            ySiteText = when (i3) {
                '1' -> "Compatible"
                '2' -> "Incompatible"
                '3' -> "Unknown"
                '4' -> "See Comments"
                else -> {
                    "Special Data Available"
                }
            }
            // A null Notes value becomes an empty string, so commentsText is never null.
            commentsText = cursor.getString(2) ?: ""
            hasData = true
        } else {
            hasData = false
        }
        cursor.close()
        if (DatabaseTools.checkIfTableExistsAndHasContent(DBObmemexTools.AHFSCompat.TABLE_NAME)) {
            drug1SolutionCompatibility = getDrugSolutionCompatibilityByObmemexID(id1)
            drug2SolutionCompatibility = getDrugSolutionCompatibilityByObmemexID(id2)
        } else {
            drug1SolutionCompatibility = null
            drug2SolutionCompatibility = null
        }
    }

    /**
     * Reads the first three characters as single digits for type, area and compatibility; "012"
     * gives type 0, area 1 and compatibility 2. A non-digit throws NumberFormatException, and a
     * string shorter than three characters throws an index error.
     */
    private fun ahfsCompatCodeFromString(ahfsCompatCode: String): AHFSCompatCode {

        val codeLength = ahfsCompatCode.length
        val type =
            Integer.parseInt(ahfsCompatCode[0].toString())
        val area =
            Integer.parseInt(ahfsCompatCode[1].toString())
        val compat =
            Integer.parseInt(ahfsCompatCode[2].toString())
        return AHFSCompatCode(
            AHFSCompatType.fromInt(
                type
            ), AHFSCompatArea.fromInt(area),
            AHFSCompatibility.fromInt(
                compat
            )
        )
    }

    private fun getDrugSolutionCompatibilityByObmemexID(
        obmemexID: Int
    ): DrugCompatibility {
        val compatibility = DrugCompatibility()

        // get drug solution compatibility
        val compatCursor: Cursor = obmemexTools.rawQuery(
            "SELECT * FROM ${DBObmemexTools.AHFSCompat.TABLE_NAME}" +
                    " WHERE ${DBObmemexTools.AHFSCompat.COLUMN_COMPATTYPE} like '0%' and ${DBObmemexTools.AHFSCompat.COLUMN_PEPIDDRUGID} = $obmemexID", null
        )
        // Any exception, including a parse failure for one row, is logged and ends the loop. Items
        // added before the failure stay in the result, and the finally block always closes the
        // cursor.
        try {
            if (compatCursor.count > 0) {
                while (compatCursor.moveToNext()) {
                    val ahfsCompatString =
                        compatCursor.getString(compatCursor.getColumnIndex(DBObmemexTools.AHFSCompat.COLUMN_COMPATTYPE))
                    val ahfsCode = ahfsCompatCodeFromString(ahfsCompatString)
                    val compatItem =
                        compatCursor.getString(compatCursor.getColumnIndex(DBObmemexTools.AHFSCompat.COLUMN_COMPATITEM))
                    // Rows whose compatibility is not Compatible, Incompatible or Variable are
                    // skipped.
                    when (ahfsCode.ahfsCompatibility) {
                        AHFSCompatibility.Compatible -> {
                            compatibility.compatible.add(compatItem)
                        }
                        AHFSCompatibility.Incompatible -> {
                            compatibility.incompatible.add(compatItem)
                        }
                        AHFSCompatibility.Variable -> {
                            compatibility.variable.add(compatItem)
                        }
                        else -> {
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.wtf(
                DBObmemexTools.AHFSCompat.TABLE_NAME,
                "can't get ${DBObmemexTools.AHFSCompat.TABLE_NAME} info"
            )
        } finally {
            compatCursor.close()
        }
        // A non-null object is returned even when no rows matched, with nothing added to its
        // lists.
        return compatibility
    }

}

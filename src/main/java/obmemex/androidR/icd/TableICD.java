/*
 * Looks up ICD-10 diagnosis codes in the SQLite database returned by DatabaseTools.getDB(), and
 * maps codes to monograph URLs and back through a crossmap table filtered by
 * ObmemexAndroid.currentProductCode. Codes take two shapes: the diagnosis table is queried with a
 * period after the third character, while the crossmap key and the splitICD10 output carry no
 * period. updateCodeAddPeriod converts input to the dotted form and keeps any leading '+' depth
 * markers. Child listing fetches rows by prefix, and nestChildren then marks deeper rows with '+'.
 * Several lookups catch their errors and return empty or default results, and some retry with a
 * LIKE query when the first query throws.
 */
package obmemex.androidR.icd;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

import obmemex.androidR.DatabaseTools;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.ObmemexData;
import obmemex.androidR.ObmemexTable;

//-----------------------------------------------------------------------------
public class TableICD extends ObmemexTable
{
    /**
     * Diagnosis table queried with dotted codes; it also holds the note columns that
     * getICD10DiagnosisInfo reads.
     */
    private static final String TABLE_NAME = "ICD10_LOOKUP_TOOL_DIAGNOSES";
    /**
     * Crossmap table that links nomen_id codes to url values, one set per product_code.
     */
    private static final String TABLE_NAME_NOMEN = "NOMEN_CROSSMAP";
    /**
     * Queried only with the full-text MATCH operator in getICDDiagnosisSearch, over its
     * description column.
     */
    private static final String TABLE_NAME_VIRTUAL = "_icd";

    //-------------------------------------------------------------------------
    public TableICD()
    {
        super(DatabaseTools.getDB(), "TableIndex", TABLE_NAME, null, "");
    }


    /**
     * Stops at the first digit. An empty string gives false, and a null argument throws from
     * length().
     */
    public boolean hasDigits(String spString)
    {

        // search string for digit
        boolean result = false;
        for(int i = 0; i < spString.length(); i++) {
            if(Character.isDigit(spString.charAt(i)))
            {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * prefixLength is the parent code's length without its period. Each deeper row gets one '+'
     * per level below the first child level. For parent "A01" (3), "A01.0 - Typhoid" splits to
     * "A010" (4): 4 - 5 + 1 = 0 marks, giving "A01.0 - Typhoid". "A01.01 - ..." splits to "A0101"
     * (5): 5 - 5 + 1 = 1 mark, giving "+A01.01 - ...". The period comes back from
     * updateCodeAddPeriod, and the description keeps the "- " that splitICD10 leaves on it.
     */
    private String[] nestChildren(int prefixLength, String[] codeArray)
    {
        ArrayList<String> codeList = new ArrayList<String>();

        for (String item : codeArray) {
            String[] icd10Item = splitICD10(item);
            if (icd10Item[0].length() == prefixLength) {
                codeList.add(item);
            } else {
                // one '+' for every level below the first child level
                int numberOfSpaces = icd10Item[0].replace(".", "").length() - (prefixLength + 2) + 1;
                StringBuilder spacer = new StringBuilder();
                for (int i = numberOfSpaces; i > 0; i--) {
                    spacer.insert(0, "+");
                }
                codeList.add(String.format("%s%s %s", spacer.toString(), updateCodeAddPeriod(icd10Item[0]), icd10Item[1]));
            }
        }
        return codeList.toArray(new String[0]);
    }

    public String[] splitICD10(String icd10)
    {
        // Requires a '-' in the string, or substring(0, -1) throws. The code drops the space
        // before the dash, and the description keeps its leading '-'.
        String code = icd10.substring(0, icd10.indexOf('-'));
        code = code.replace(".", "").trim();
        String desc = icd10.substring(icd10.indexOf('-'));

        // For "A01.0 - Typhoid fever" the result is {"A010", "- Typhoid fever"}. Only the first
        // '-' is used, so a code is cut at its first dash.
        return new String[] {code, desc};
    }

    //---------------------------------------------------------
    private String[] populateICD10DiagnosisStringArray(String commaDelimitedDiagnosisString)
    {
        String[] arrayOfDiagnoses = new String[0];
        // An empty or null column gives a zero-length array. Text with no '|' gives a single element.
        if (commaDelimitedDiagnosisString != null && commaDelimitedDiagnosisString.length() > 0)
        {
            if (!commaDelimitedDiagnosisString.contains("|"))
            {
                arrayOfDiagnoses = new String[] {commaDelimitedDiagnosisString};
            }
            else
            {
                // String.split drops trailing empty pieces, so "a|b|" gives two entries, while
                // "|a" keeps an empty first entry.
                arrayOfDiagnoses = commaDelimitedDiagnosisString.split("\\|");
            }

        }
        return arrayOfDiagnoses;
    }

    //---------------------------------------------------------
    public String updateCodeAddPeriod(String oldCode)
    {
        String newCode;

        // Counts the '+' separators, so "++A010" splits into ["", "", "A010"] and gives 2 levels.
        int numberOfLevels = (oldCode.split("\\+")).length-1;

        StringBuilder codeBuilder = new StringBuilder(oldCode.replace("+", ""));
        // A period goes in after the third character only when the code is longer than three
        // characters and has none yet: "a010" becomes "A01.0", while "A01" and "A01.0" keep their
        // shape. Both branches put the counted '+' marks back at the front, so "++a0101" becomes
        // "++A01.01".
        if (codeBuilder.length() > 3 && !codeBuilder.toString().contains("."))
        {
            codeBuilder.insert(3, ".");
            while (numberOfLevels > 0)
            {
                codeBuilder.insert(0, "+");
                numberOfLevels--;
            }
        }
        else
        {
            while (numberOfLevels > 0)
            {
                codeBuilder.insert(0, "+");
                numberOfLevels--;
            }
        }
        // Locale.ROOT keeps upper-casing independent of the device locale.
        newCode = codeBuilder.toString().toUpperCase(Locale.ROOT).trim();

        return newCode;

    }


    //---------------------------------------------------------
    @Override
    public ObmemexData getBlankRecord()
    {
        return new DataICD();
    }


    //---------------------------------------------------------
    public String[] getICD10sForMonograph(String monographNameParam)
    {
        Cursor c = null;
        ArrayList<String> icdCodes = new ArrayList<String>();

        String monographName = monographNameParam;
        // Adds a slash when the name does not start with one, so "abc.htm" becomes "/abc.htm"
        // before the prefix checks.
        if (monographName.indexOf('/') != 0)
        {
            monographName = "/" + monographName;
        }

        // These are prefix tests, so "/images" also excludes "/images/x.htm" and any name that
        // merely begins with those letters.
        if (monographName.startsWith("/authors") || monographName.startsWith("/can")
                || monographName.startsWith("/cli") || monographName.startsWith("/cst")
                || monographName.startsWith("/dgi") || monographName.startsWith("/dho")
                || monographName.startsWith("/dhv") || monographName.startsWith("/did")
                || monographName.startsWith("/dme") || monographName.startsWith("/dne")
                || monographName.startsWith("/dot") || monographName.startsWith("/dpa")
                || monographName.startsWith("/dpc") || monographName.startsWith("/ebp")
                || monographName.startsWith("/equ") || monographName.startsWith("/glossary")
                || monographName.startsWith("/icd") || monographName.startsWith("/icd9")
                || monographName.startsWith("/ills") || monographName.startsWith("/images")
                || monographName.startsWith("/imagestoc") || monographName.startsWith("/oth")
                || monographName.startsWith("/pictures") || monographName.startsWith("/purl")
                || monographName.startsWith("/siu") || monographName.startsWith("/usp")
                || monographName.startsWith("/vmh") || monographName.startsWith("/index.htm")
                || monographName.startsWith("/illustrations.htm")|| monographName.startsWith("/TUTORIAL.htm")
                || monographName.startsWith("/tutorial.htm"))
        {
            return null;
        }

        // If the monograph name has only the leading slash, match it anywhere in the url
        if (monographName.lastIndexOf("/") == 0)
        {
            try
            {

                // The name is lower-cased before matching. instr gives a substring match, and the
                // catch repeats the search as a LIKE with '%' on both sides. An exception from
                // that second query is not caught here and leaves the method once the finally has
                // run.
                String sql = "select nomen_id from " + TABLE_NAME_NOMEN + " where instr(url, ?) > 0 and product_code = ?;";
                c = DatabaseTools.getDB().rawQuery(sql, new String[] {monographName.toLowerCase(Locale.ROOT), String.valueOf(ObmemexAndroid.currentProductCode)});
                c.moveToFirst();
                while (!c.isAfterLast())
                {
                    icdCodes.add(c.getString(0));
                    c.moveToNext();
                }
            }
            catch (Exception ignored)
            {
                String sql = "select nomen_id from " + TABLE_NAME_NOMEN + " where url like ? and product_code = ?;";
                c = DatabaseTools.getDB().rawQuery(sql, new String[] {"%" + monographName.toLowerCase(Locale.ROOT) + "%", String.valueOf(ObmemexAndroid.currentProductCode)});
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    icdCodes.add(c.getString(0));
                    c.moveToNext();
                }
            }
            finally {
                if (c != null) c.close();
            }

            return icdCodes.toArray(new String[0]);
        }
        else
        {
            try {
                // With a path below the first slash, the url must equal the lower-cased name
                // exactly. On an error the codes read so far are still returned.
                String sql = "select nomen_id from " + TABLE_NAME_NOMEN + " where url = ? and product_code = ?;";
                c = DatabaseTools.getDB().rawQuery(sql, new String[] {monographName.toLowerCase(Locale.ROOT), String.valueOf(ObmemexAndroid.currentProductCode)});
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    icdCodes.add(c.getString(0));
                    c.moveToNext();
                }
            } catch (Exception ignored) {
                Log.d("Tool", "tool message");
            } finally {
                if (c != null) c.close();
            }
            return icdCodes.toArray(new String[0]);
        }

    }


    //---------------------------------------------------------
    public String getMonographForICD(String icdCode)
    {
        Cursor c = null;
        String monographURL = "";

        try {
            String sql = "select url from " + TABLE_NAME_NOMEN + " where nomen_id = ? and product_code = ?;";
            c = DatabaseTools.getDB().rawQuery(sql, new String[] {icdCode.replace(".", "").toUpperCase(Locale.ROOT), String.valueOf(ObmemexAndroid.currentProductCode)});
            c.moveToFirst();
            monographURL = c.getString(0);

        } catch (Exception ignored) {
            Log.d("TableICD", "Error getting Monograph for ICD 10 code [" + icdCode + "]");
        } finally {
            if (c != null) c.close();
        }

        return monographURL;
    }

    //---------------------------------------------------------
    public String[] getICDInfoForManyCodes(String[] arrayOfICD10CodesUntrimmed)
    {
        ArrayList<String> strArrayList = new ArrayList<String>();

        for (String anArrayOfICD10CodesUntrimmed : arrayOfICD10CodesUntrimmed) {
            String code = updateCodeAddPeriod(anArrayOfICD10CodesUntrimmed);
            Cursor c = null;

            try {
                String sql = String.format("select diagnosisCode, description from %s where diagnosisCode = ?", TABLE_NAME);
                c = DatabaseTools.getDB().rawQuery(sql, new String[] {code});
                c.moveToFirst();
                strArrayList.add(String.format("%s - %s", c.getString(0), c.getString(1)));

            } catch (Exception ignored) {
                Log.d("ICD10", "Error getting diagnosis");
            } finally {
                if (c != null) c.close();
            }
        }
        return strArrayList.toArray(new String[0]);
    }


    //---------------------------------------------------------
    public ArrayList<DataICD> getICDCodesSearch(String code_query)
    {
        Cursor c = null;
        ArrayList<DataICD> ICD10List = new ArrayList<DataICD>();

        try
        {
            String sql = String.format("select diagnosisCode, description from %s where instr(diagnosisCode, ?) > 0 order by diagnosisCode", TABLE_NAME);
            c = DatabaseTools.getDB().rawQuery(sql, new String[] {updateCodeAddPeriod(code_query)});
            c.moveToFirst();
            while (!c.isAfterLast())
            {
                DataICD icd10 = new DataICD();
                icd10.diagnosisCode = c.getString(0);
                icd10.description = c.getString(1);
                ICD10List.add(icd10);
                c.moveToNext();
            }
        }
        catch (Exception ignored)
        {
            Log.d("ICD10", "Error with code search");
            String sql = String.format("select diagnosisCode, description from %s where diagnosisCode like ? order by diagnosisCode", TABLE_NAME);
            c = DatabaseTools.getDB().rawQuery(sql, new String[] {"%" + updateCodeAddPeriod(code_query) + "%"});
            c.moveToFirst();
            while (!c.isAfterLast())
            {
                DataICD icd10 = new DataICD();
                icd10.diagnosisCode = c.getString(0);
                icd10.description = c.getString(1);
                ICD10List.add(icd10);
                c.moveToNext();
            }
        }
        finally
        {
            if (c != null && !c.isClosed())
            {
                c.close();
            }
        }
        return ICD10List;
    }

    /**
     * Strips characters that the MATCH query syntax would otherwise interpret, turning hyphens and
     * quotes into spaces so that words stay apart. Results are capped at 200 rows per query.
     */
    public ArrayList<DataICD> getICDDiagnosisSearch(String diagnosis_query)
    {
        Cursor c2 = null;
        ArrayList<DataICD> icd10list = new ArrayList<>();
        String cleanQuery = diagnosis_query.replace("(", "")
                .replace(")", "")
                .replace(";", "")
                .replace(":", "")
                .replace("[", "")
                .replace("]", "")
                .replace("{", "")
                .replace("}", "")
                .replace("-", " ")
                .replace("\"", " ")
                .trim();
        try
        {
            String sql = String.format("select diagnosisCode, description from %s where description match ? limit 200;", TABLE_NAME_VIRTUAL);
            // The first attempt puts '*' on both sides of the query. The retry below uses only a
            // trailing '*', as a prefix search.
            c2 = DatabaseTools.getDB().rawQuery(sql, new String[] {"*" + cleanQuery + "*"});

            c2.moveToFirst();

            //if no row returns
             if (c2.isAfterLast())
            {
                //Searching only the beginning of diagnosis
                sql = String.format("select diagnosisCode, description from %s where description match ? limit 200;", TABLE_NAME_VIRTUAL);
                // Closes the empty first cursor before replacing it, because the finally closes
                // only the cursor that c2 holds last. Any error in either query is logged and
                // yields the rows collected so far.
                c2.close();
                c2 = DatabaseTools.getDB().rawQuery(sql, new String[] {cleanQuery + "*"});
                c2.moveToFirst();
                while (!c2.isAfterLast())
                {
                    DataICD icd10 = new DataICD();
                    icd10.diagnosisCode = c2.getString(0);
                    icd10.description = c2.getString(1);
                    icd10list.add(icd10);
                    c2.moveToNext();
                }
            }
            else
            {
                while (!c2.isAfterLast())
                {
                    DataICD icd10 = new DataICD();
                    icd10.diagnosisCode = c2.getString(0);
                    icd10.description = c2.getString(1);
                    icd10list.add(icd10);
                    c2.moveToNext();
                }
            }
        }
        catch (Exception ignored)
        {
            Log.d("ICD10", "Error with diagnosis search");
        }
        finally
        {
            if (c2 != null) c2.close();
        }

        return icd10list;
    }

    //---------------------------------------------------------
    public String[] getICD10CodeChildren(String parentCode)
    {
        // If the code has a description, separate it from the code
        if (parentCode.contains("-"))
        {
            String[] tempCodeDescriptionArray = splitICD10(parentCode);
            // splitICD10 removed the period, so it is put back here to match the dotted codes in
            // the table. A code given without a '-' is used exactly as passed.
            parentCode = updateCodeAddPeriod(tempCodeDescriptionArray[0].trim());
        }

        Cursor c = null;
        ArrayList<String> strArrayList = new ArrayList<String>();

        try
        {
            // Prefix match that leaves out the parent itself: "A01" selects "A01%" and so "A01.0",
            // "A01.01" and so on, ordered by code. Errors are ignored, and an empty list is passed
            // on.
            String sql = String.format("select diagnosisCode, description from %s where diagnosisCode like ? and diagnosisCode != ? order by diagnosisCode, length(diagnosisCode)", TABLE_NAME);
            c = DatabaseTools.getDB().rawQuery(sql, new String[] {parentCode + "%", parentCode});
            c.moveToFirst();
            while (!c.isAfterLast())
            {
                strArrayList.add(String.format("%s - %s", c.getString(0), c.getString(1)));
                c.moveToNext();
            }
        } catch (Exception ignored) {
        } finally {
            if (c != null) c.close();
        }

        // The prefix length is counted without the period, so "A01.0" gives 4, which matches the
        // period-free codes that nestChildren compares.
        return nestChildren(parentCode.replace(".", "").length(), strArrayList.toArray(new String[0]));
    }


    //---------------------------------------------------------
    public DataICD getICD10DiagnosisInfo(String icd10Code)
    {

        DataICD icd10 = new DataICD();
        Cursor c = null;


        try
        {
            String sql = String.format("select diagnosisCode, description, " +
                    "inclusionTerm, includes, excludes1, excludes2, codeFirst, useAdditionalCode," +
                    " notes, codeAlso " +
                    "from %s where diagnosisCode = ?;", TABLE_NAME);
            c = DatabaseTools.getDB().rawQuery(sql, new String[] {updateCodeAddPeriod(icd10Code).trim()});
            c.moveToFirst();

            icd10.diagnosisCode = c.getString(0);
            icd10.description = c.getString(1);
            // A null column gives a zero-length array from populateICD10DiagnosisStringArray.
            icd10.inclusionTerm = populateICD10DiagnosisStringArray(c.getString(2));
            icd10.includes = populateICD10DiagnosisStringArray(c.getString(3));
            icd10.excludes1 = populateICD10DiagnosisStringArray(c.getString(4));
            icd10.excludes2 = populateICD10DiagnosisStringArray(c.getString(5));
            icd10.codeFirst = populateICD10DiagnosisStringArray(c.getString(6));
            icd10.useAdditionalCode = populateICD10DiagnosisStringArray(c.getString(7));
            icd10.notes = populateICD10DiagnosisStringArray(c.getString(8));
            icd10.codeAlso = populateICD10DiagnosisStringArray(c.getString(9));
        }
        catch (Exception ignored)
        {
        }
        finally
        {
            if (c != null) c.close();
        }

        return icd10;
    }

    //---------------------------------------------------------
    public boolean doesCodeHaveChildren(String code)
    {
        // Counts rows that start with the dotted code but are not equal to it. "A01" with "A01.0"
        // present gives true; a leaf such as "A01.01" gives false.
        String formattedCode = updateCodeAddPeriod(code);

        Cursor c = null;
        boolean codeHasChildren = true;

        try {
            String sql = String.format("select count(*) from %s where instr(diagnosisCode, ?) = 1 and diagnosisCode != ?;", TABLE_NAME);
            c = DatabaseTools.getDB().rawQuery(sql, new String[] {formattedCode, formattedCode});
            c.moveToFirst();
            codeHasChildren = c.getInt(0) > 0;
        } catch (Exception ignored) {
            Log.d("ICD10", "Error checking to see if code has children");
            // The retry uses LIKE with '%' on both sides, so it also counts codes that contain the
            // code anywhere, not only those that start with it. An error here is not caught and
            // propagates after the finally.
            String sql = "select count(*) from " + TABLE_NAME + " where diagnosisCode like ? and diagnosisCode != ?;";
            c = DatabaseTools.getDB().rawQuery(sql, new String[] {"%" + formattedCode + "%", formattedCode});
            c.moveToFirst();
            codeHasChildren = c.getInt(0) > 0;
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return codeHasChildren;
    }


    /**
     * This table supplies no import SQL: these two overrides return only an empty string and
     * false.
     */
    @Override
    public String getImportInsertString() {
        return "";
    }

    @Override
    public boolean importInsert(SQLiteStatement st, ObmemexData data) {
        return false;
    }
}

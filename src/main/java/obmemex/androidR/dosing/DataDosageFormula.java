/*
 * Holds one dosage-formula record whose fields are filled column by column. updateField maps a
 * column name and its string value onto a field, parsing the numeric columns, while initialize
 * resets every field to its default. Text fields default to an empty string and numeric ones to
 * -1, so a -1 read later means the column was never set or failed to parse.
 */
package obmemex.androidR.dosing;

import obmemex.androidR.ObmemexData;

@SuppressWarnings("FieldCanBeLocal")
public class DataDosageFormula
        extends ObmemexData {

    public String drugID;
    public String readerCode;
    public String drugName;
    public String comment;
    public int inputType;
    public double rangeUL;
    public double rangeLL;
    public double resultDoseL;
    public double resultDoseU;
    public String resultUnits;
    public String doseOverride;
    public double doseUL;
    public double doseLL;
    public int concCount;
    public String comboConc;
    public String concDetails;
    public String label;
    public String usageNotes;
    public String linkForm;
    public String drugCard;
    public String tradeNamesUS;
    public String tradeNamesCan;
    public int prescription;
    public int pos;

    /**
     * Calling initialize here means a new object already has its defaults before any updateField
     * call.
     */
    public DataDosageFormula() {
        initialize();
    }

    @Override
    public void initialize() {

        drugID = "";
        readerCode = "";
        drugName = "";
        comment = "";
        // -1 marks numeric fields as unset; a parsed value of -1 looks the same.
        inputType = -1;
        rangeUL = -1;
        rangeLL = -1;
        resultDoseL = -1;
        resultDoseU = -1;
        resultUnits = "";
        doseOverride = "";
        doseUL = -1;
        doseLL = -1;
        concCount = -1;
        comboConc = "";
        concDetails = "";
        label = "";
        usageNotes = "";
        linkForm = "";
        drugCard = "";
        tradeNamesUS = "";
        tradeNamesCan = "";
        prescription = -1;
        pos = -1;

    }

    /**
     * Column names are matched exactly and case-sensitively, including the spellings DoseOverRide
     * and TradNamesCdn; unknown names are ignored. Numeric columns are trimmed before parsing, so
     * " 2.5 " under RangeUL stores 2.5. A null column name or a null numeric value throws inside
     * the try and changes nothing, while a null text value is stored as null.
     */
    @Override
    public boolean updateField(String ColumnName, String str) {

        try {

            switch (ColumnName) {
                case "DrugID":
                    drugID = str;
                    break;
                case "ReaderCode":
                    readerCode = str;
                    break;
                case "DrugName":
                    drugName = str;
                    break;
                case "Comment":
                    comment = str;
                    break;
                case "InputType":
                    inputType = Integer.parseInt(str.trim());
                    break;
                case "RangeUL":
                    rangeUL = Double.parseDouble(str.trim());
                    break;
                case "RangeLL":
                    rangeLL = Double.parseDouble(str.trim());
                    break;
                case "ResultDoseL":
                    resultDoseL = Double.parseDouble(str.trim());
                    break;
                case "ResultDoseU":
                    resultDoseU = Double.parseDouble(str.trim());
                    break;
                case "ResultUnits":
                    resultUnits = str;
                    break;
                case "DoseOverRide":
                    doseOverride = str;
                    break;
                case "DoseUL":
                    doseUL = Double.parseDouble(str.trim());
                    break;
                case "DoseLL":
                    doseLL = Double.parseDouble(str.trim());
                    break;
                case "ConcCount":
                    concCount = Integer.parseInt(str.trim());
                    break;
                case "ComboConc":
                    comboConc = str;
                    break;
                case "ConcDetails":
                    concDetails = str;
                    break;
                case "Label":
                    label = str;
                    break;
                case "UsageNotes":
                    usageNotes = str;
                    break;
                case "LinkForm":
                    linkForm = str;
                    break;
                case "DrugCard":
                    drugCard = str;
                    break;
                case "TradeNamesUS":
                    tradeNamesUS = str;
                    break;
                // The column spelling differs from the field name, and renaming either side breaks
                // this mapping.
                case "TradNamesCdn":
                    tradeNamesCan = str;
                    break;
                case "Prescription":
                    prescription = Integer.parseInt(str.trim());
                    break;
                case "Pos":
                    pos = Integer.parseInt(str.trim());
                    break;

                default:
                    break;

            }

        } catch (Exception e) {
            // Unparseable values leave the field unchanged
        }

        // True even when the column was unknown or its value failed to parse, so callers cannot
        // detect a rejected value from the result.
        return true;

    }

}

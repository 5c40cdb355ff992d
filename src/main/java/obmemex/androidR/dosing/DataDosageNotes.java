/*
 * Holds one dosage-notes record: drug identity, an input type, the yearUL and yearLL limits, a
 * position and up to sixteen text lines. updateField maps each column name onto its field, parsing
 * the numeric ones after trimming, and initialize resets text to an empty string and numbers to
 * -1.
 */
package obmemex.androidR.dosing;

import obmemex.androidR.ObmemexData;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class DataDosageNotes
        extends ObmemexData {

    public String drugID;
    public String readerCode;
    public String drugName;
    public String comment;
    public int inputType;
    public double yearUL;
    public double yearLL;
    public int pos;

    // Sixteen separate text fields rather than an array; each is set only by its own Line1 to
    // Line16 column, so a Line17 column falls to the default branch and is dropped.
    public String line1;
    public String line2;
    public String line3;
    public String line4;
    public String line5;
    public String line6;
    public String line7;
    public String line8;
    public String line9;
    public String line10;
    public String line11;
    public String line12;
    public String line13;
    public String line14;
    public String line15;
    public String line16;

    // Defaults are in place before the first updateField call.
    public DataDosageNotes() {
        initialize();
    }

    @Override
    public void initialize() {

        drugID = "";
        readerCode = "";
        drugName = "";
        comment = "";
        inputType = -1;
        yearUL = -1;
        yearLL = -1;
        pos = -1;
        line1 = "";
        line2 = "";
        line3 = "";
        line4 = "";
        line5 = "";
        line6 = "";
        line7 = "";
        line8 = "";
        line9 = "";
        line10 = "";
        line11 = "";
        line12 = "";
        line13 = "";
        line14 = "";
        line15 = "";
        line16 = "";

    }

    // Names must match exactly, case included. YearUL and YearLL parse as doubles and InputType
    // and Pos as ints, so " 12 " under Pos stores 12. A null name or a null numeric value throws
    // inside the try and leaves the fields as they were, while a null text value is stored as
    // null.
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
                case "YearUL":
                    yearUL = Double.parseDouble(str.trim());
                    break;
                case "YearLL":
                    yearLL = Double.parseDouble(str.trim());
                    break;
                case "Pos":
                    pos = Integer.parseInt(str.trim());
                    break;
                case "Line1":
                    line1 = str;
                    break;
                case "Line2":
                    line2 = str;
                    break;
                case "Line3":
                    line3 = str;
                    break;
                case "Line4":
                    line4 = str;
                    break;
                case "Line5":
                    line5 = str;
                    break;
                case "Line6":
                    line6 = str;
                    break;
                case "Line7":
                    line7 = str;
                    break;
                case "Line8":
                    line8 = str;
                    break;
                case "Line9":
                    line9 = str;
                    break;
                case "Line10":
                    line10 = str;
                    break;
                case "Line11":
                    line11 = str;
                    break;
                case "Line12":
                    line12 = str;
                    break;
                case "Line13":
                    line13 = str;
                    break;
                case "Line14":
                    line14 = str;
                    break;
                case "Line15":
                    line15 = str;
                    break;
                case "Line16":
                    line16 = str;
                    break;

                default:
                    break;

            }

        } catch (Exception e) {
            // Unparseable values leave the field unchanged
        }

        // Returns true in every case, including unknown columns and failed parses.
        return true;

    }

}

/*
 * Holds one input-type row, an ID and a name set through updateField, plus the fixed input-type
 * codes and display tables indexed by those codes.
 */
package obmemex.androidR.dosing;

import obmemex.androidR.ObmemexData;

@SuppressWarnings("FieldCanBeLocal")
public class DataDosageInputTypes
    extends ObmemexData {

    public final static int INPUT_TYPE_NONE = 0;
    public final static int INPUT_TYPE_WEIGHT  = 1;
    public final static int INPUT_TYPE_AGE  = 2;
    public final static int INPUT_TYPE_LENGTH  = 4;
    public final static int INPUT_TYPE_BSA  = 5;

    /**
     * Indexed by the codes above, so slot 3, which has no code, is blank and code 4 reads Length.
     */
    public final static String[] INPUT_TYPE_DESCRIPTIONS = new String[] { "","Weight", "Age", "", "Length", "BSA" };
    public final static String[] INPUT_TYPE_LOWER_UNIT = new String[] { "", "kg", "", "", "", "sq. m" };

    public int inputId;
    public String name;

    public DataDosageInputTypes() {
        initialize();
    }

    @Override
    public void initialize() {

        inputId = -1;
        name = "";

    }

    @Override
    public boolean updateField(String ColumnName, String str) {

        // Other columns are ignored, and an unparseable ID keeps -1 or the previous value.
        if (ColumnName.equals("InputID")) {
            try {
                inputId = Integer.parseInt(str.trim());
            } catch (Exception e) {
            }
        } else if (ColumnName.equals("InputName"))
            name = str;

        return true;

    }

}

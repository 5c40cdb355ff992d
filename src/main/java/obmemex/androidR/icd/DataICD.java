package obmemex.androidR.icd;

import obmemex.androidR.ObmemexData;

/**
 * Holds one ICD-10 code: its description and the note lists the lookup screen renders.
 */
public class DataICD extends ObmemexData {

    public String diagnosisCode;
    public String description;
    public String[] inclusionTerm;
    public String[] includes;
    public String[] excludes1;
    public String[] excludes2;
    public String[] codeFirst;
    public String[] useAdditionalCode;
    public String[] notes;
    public String[] codeAlso;

    public DataICD() {
        initialize();
    }

    /**
     * Initialize class fields
     */
    public void initialize(){
        // Every field starts as an empty string or empty array, so rendering code can test length
        // without null checks.
        diagnosisCode = "";
        description = "";
        inclusionTerm = new String[]{};
        includes = new String[]{};
        excludes1 = new String[]{};
        excludes2 = new String[]{};
        codeFirst = new String[]{};
        useAdditionalCode = new String[]{};
        notes = new String[]{};
        codeAlso = new String[]{};
    }

    /**
     * Update a field in this class
     * @param key Field to update
     * @param value Value to put in the field
     * @return Whether the field was updated or not
     */
    public boolean updateField(String key, String value){
        return false;
    }
}

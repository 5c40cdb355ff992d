/*
 * An ObmemexData subtype whose initialize does nothing and whose updateField accepts no field,
 * always returning false.
 */
package obmemex.androidR.ddx;

import obmemex.androidR.ObmemexData;

public class DataSymptoms extends ObmemexData {

    public DataSymptoms() {
        initialize();
    }

    @Override
    public void initialize() {
    }

    @Override
    public boolean updateField(String fieldName, String fieldValue) {
        return false;
    }

}

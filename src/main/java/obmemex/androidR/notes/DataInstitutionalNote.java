/*
 * Holds one institutional note as public fields; initialize sets the id to -1 and the other
 * strings to empty, leaving strNoteID null, and updateField stores nothing and returns true.
 */
package obmemex.androidR.notes;

import obmemex.androidR.ObmemexData;

public class DataInstitutionalNote extends ObmemexData {
	public int int_id;
	public String strNoteID, strProductCode, strFileName, strTitle, strBody, strCardTitle, strLastUpdated;
	
	public DataInstitutionalNote() {
		initialize();
	}

	public void initialize() {
		int_id = -1;
		strProductCode = "";
		strFileName = "";
		strTitle = "";
		strBody = "";
		strCardTitle = "";
		strLastUpdated = "";
	}
	
	public boolean updateField(String strFieldName, String strValue) {
		return true;
	}
}

/*
 * Holds one drug record with an ID, type, name and list position, filled one named string field at
 * a time.
 */
package obmemex.androidR.dig;

import obmemex.androidR.ObmemexData;

public class DataDrugs extends ObmemexData {
	public int intDrugId;
	public int intType;
	public String strName;
	public int intPos;

	public DataDrugs() {
		this.initialize();
	}

	@Override
	public void initialize() {
		this.intDrugId = 0;
		this.intType = 0;
		this.strName = "";
		this.intPos = 0;
	}

	@Override
	public boolean updateField(String strField, String strValue) {
		int intTemp;

		// DrugID, DrugType and Pos are trimmed and parsed, and a value that fails to parse keeps
		// the previous one. DrugName is stored as given. Any other field name is ignored and still
		// returns true.
		switch (strField) {
		case "DrugID":
			try {
				intTemp = Integer.parseInt(strValue.trim());
				this.intDrugId = intTemp;
			} catch (Exception e) {
			}
			break;
		case "DrugType":
			try {
				intTemp = Integer.parseInt(strValue.trim());
				this.intType = intTemp;
			} catch (Exception e) {
			}
			break;
		case "DrugName":
			this.strName = strValue;
			break;
		case "Pos":
			try {
				intTemp = Integer.parseInt(strValue.trim());
				this.intPos = intTemp;
			} catch (Exception e) {
			}
			break;
		}

		return (true);
	}
}

/*
 * Holds one compound-to-component link with its position, filled one named field at a time from
 * string values, as the ObmemexData contract requires.
 */
package obmemex.androidR.dig;

import obmemex.androidR.ObmemexData;

public class DataDrugComponents extends ObmemexData {
	public int intCompoundId;
	public int intComponentId;
	public int intPos;

	public DataDrugComponents() {
		this.initialize();
	}

	@Override
	public void initialize() {
		this.intCompoundId = 0;
		this.intComponentId = 0;
		this.intPos = 0;
	}

	@Override
	public boolean updateField(String strField, String strValue) {
		int intTemp;

		// A value that fails to parse leaves the field at its old value. Unknown field names are
		// ignored, and the method returns true in every case.
		try {
			switch (strField) {
			case "CompoundID":
				intCompoundId = Integer.parseInt(strValue.trim());
				break;

			case "ComponentID":
				intComponentId = Integer.parseInt(strValue.trim());
				break;

			case "Pos":
				intTemp = Integer.parseInt(strValue.trim());
				intPos = intTemp;
				break;
			}
		} catch (Exception e) {

		}

		return (true);
	}
}

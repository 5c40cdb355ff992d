/*
 * Holds one interaction mechanism, made of an ID, a type, a code and a script, filled from named
 * string fields.
 */
package obmemex.androidR.dig;

import obmemex.androidR.ObmemexData;

public class DataDrugMechanisms extends ObmemexData {
	public int intMechId;
	public int intType;
	public String strCode;
	public String strScript;

	public DataDrugMechanisms() {
		this.initialize();
	}

	@Override
	public void initialize() {
		this.intMechId = 0;
		this.intType = 0;
		this.strCode = "";
		this.strScript = "";
	}

	public boolean updateField(String strField, String strValue) {
		int intTemp;

		// Only MechID and MechType are parsed, and a bad number leaves the old value. MechCode and
		// MechScript are stored untrimmed. Unknown names are ignored, and the result is always
		// true.
		switch (strField) {
		case "MechID":
			try {
				intTemp = Integer.parseInt(strValue.trim());
				this.intMechId = intTemp;
			} catch (Exception e) {
			}
			break;
		case "MechType":
			try {
				intTemp = Integer.parseInt(strValue.trim());
				this.intType = intTemp;
			} catch (Exception e) {
			}
			break;
		case "MechCode":
			this.strCode = strValue;
			break;
		case "MechScript":
			this.strScript = strValue;
			break;
		}

		return (true);
	}
}

/*
 * Holds one drug interaction row, linking a subject drug to an object drug with a type, mechanism,
 * direction, effect, strength, comment and position. Callers fill it one field at a time through
 * updateField, using either a numeric string or an int to choose the field, and both overloads use
 * the same numbering.
 */
package obmemex.androidR.dig;

import obmemex.androidR.ObmemexData;

public class DataDrugInteractions extends ObmemexData {
	/***
	 *  InteractionID
	 */
	public int intInteractionId;

	public int intSubjectDrugId;
	public int intObjectDrugId;
	public int intType;
	public int intMechId;
	public String strDirection;
	public String strEffect;
	public int intStrength;
	public String strComment;
	public int intPos;

	public DataDrugInteractions() {
		this.initialize();
	}

	public void initialize() {
		this.intInteractionId = 0;
		this.intSubjectDrugId = 0;
		this.intObjectDrugId = 0;
		this.intType = 0;
		this.intMechId = 0;
		this.strDirection = "";
		this.strEffect = "";
		this.intStrength = 0;
		this.strComment = "";
		this.intPos = 0;
	}

	/**
	 * The field key must be numeric text such as "8". Otherwise parseInt throws out of this
	 * method, because the switch selector is not inside any try.
	 */
	public boolean updateField(String strField, String strValue) {
		int intTemp;

		switch (Integer.parseInt(strField)) {
		// Keys 1 to 10 follow the field order declared above. Numeric fields are trimmed before
		// parsing, so " 2 " under key 8 sets intStrength to 2. A bad number leaves the old value
		// in place. Text fields are stored exactly as given, without trimming.
		case 1:
			try {
				intTemp = Integer.parseInt(strValue.trim());
				this.intInteractionId = intTemp;
			} catch (Exception e) {
			}
			break;
		case 2:
			try {
				intTemp = Integer.parseInt(strValue.trim());
				this.intSubjectDrugId = intTemp;
			} catch (Exception e) {
			}
			break;
		case 3:
			try {
				intTemp = Integer.parseInt(strValue.trim());
				this.intObjectDrugId = intTemp;
			} catch (Exception e) {
			}
			break;
		case 4:
			try {
				intTemp = Integer.parseInt(strValue.trim());
				this.intType = intTemp;
			} catch (Exception e) {
			}
			break;
		case 5:
			try {
				intTemp = Integer.parseInt(strValue.trim());
				this.intMechId = intTemp;
			} catch (Exception e) {
			}
			break;
		case 6:
			try {
				this.strDirection = strValue;
			} catch (Exception e) {
			}
			break;
		case 7:
			try {
				this.strEffect = strValue;
			} catch (Exception e) {
			}
			break;
		case 8:
			try {
				intTemp = Integer.parseInt(strValue.trim());
				this.intStrength = intTemp;
			} catch (Exception e) {
			}
			break;
		case 9:
			try {
				this.strComment = strValue;
			} catch (Exception e) {
			}
			break;
		case 10:
			try {
				intTemp = Integer.parseInt(strValue.trim());
				this.intPos = intTemp;
			} catch (Exception e) {
			}
			break;
		}

		// Returns true even when the key matches no case or the value fails to parse.
		return (true);
	}

	/**
	 * Same mapping as the string overload, but takes the key as an int, so no key can fail to
	 * parse. Any key outside 1 to 10 changes nothing.
	 */
	public boolean updateField(int intField, String strValue) {
		int intTemp;

		switch (intField) {
		case 1:
			try {
				intTemp = Integer.parseInt(strValue.trim());
				this.intInteractionId = intTemp;
			} catch (Exception e) {
			}
			break;
		case 2:
			try {
				intTemp = Integer.parseInt(strValue.trim());
				this.intSubjectDrugId = intTemp;
			} catch (Exception e) {
			}
			break;
		case 3:
			try {
				intTemp = Integer.parseInt(strValue.trim());
				this.intObjectDrugId = intTemp;
			} catch (Exception e) {
			}
			break;
		case 4:
			try {
				intTemp = Integer.parseInt(strValue.trim());
				this.intType = intTemp;
			} catch (Exception e) {
			}
			break;
		case 5:
			try {
				intTemp = Integer.parseInt(strValue.trim());
				this.intMechId = intTemp;
			} catch (Exception e) {
			}
			break;
		case 6:
			try {
				this.strDirection = strValue;
			} catch (Exception e) {
			}
			break;
		case 7:
			try {
				this.strEffect = strValue;
			} catch (Exception e) {
			}
			break;
		case 8:
			try {
				intTemp = Integer.parseInt(strValue.trim());
				this.intStrength = intTemp;
			} catch (Exception e) {
			}
			break;
		case 9:
			try {
				this.strComment = strValue;
			} catch (Exception e) {
			}
			break;
		case 10:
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

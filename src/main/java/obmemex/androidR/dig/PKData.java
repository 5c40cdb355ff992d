/*
 * Holder for a mechanism name and code, drug type and integer strength, assigned through the
 * constructor.
 */
package obmemex.androidR.dig;

class PKData {
	public String mech, mechCode, drugType;
	public int strength;
	
	public PKData(String mech, String mechCode, int iSubjOPref, String objGeneName, int strength, String drugType) {
		this.mech = mech;
		this.mechCode = mechCode;
		this.strength = strength;
		this.drugType = drugType;
	}
}

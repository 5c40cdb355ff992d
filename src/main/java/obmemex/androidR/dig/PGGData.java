/*
 * Holder for mechanism name and code, strength, drug type and two level strings; the constructor
 * takes decreasedLevel before increasedLevel, so callers must pass them in that order.
 */
package obmemex.androidR.dig;

class PGGData {
	public String mech, mechCode, drugType, increasedLevel, decreasedLevel;
	public int strength;
	
	public PGGData(String mech, String mechCode, int iSubjOPref, String subjPhenotype, String objPhenotype, int strength, String drugType, String decreasedLevel, String increasedLevel) {
		this.mech = mech;
		this.mechCode = mechCode;
		this.strength = strength;
		this.drugType = drugType;
		this.increasedLevel = increasedLevel;
		this.decreasedLevel = decreasedLevel;
	}
}

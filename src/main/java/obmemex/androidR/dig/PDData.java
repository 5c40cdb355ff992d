/*
 * Holder for a mechanism name, mechanism code and integer strength, set through the constructor.
 */
package obmemex.androidR.dig;

class PDData {
	public String mech, mechCode;
	public int strength;
	
	public PDData(String mech, String mechCode, String subjEffect, String objEffect, int strength) {
		this.mech = mech;
		this.mechCode = mechCode;
		this.strength = strength;
	}
}

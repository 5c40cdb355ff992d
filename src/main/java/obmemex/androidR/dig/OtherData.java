/*
 * Plain holder whose constructor copies six strings and an integer strength into public mutable
 * fields that describe one interaction mechanism.
 */
package obmemex.androidR.dig;

class OtherData {
	public String mech, mechCode, description, effect, action, subjOrEither;
	public int strength;
	
	public OtherData(String mech, String mechCode, String description, String effect, String action, String subjOrEither, int strength) {
		this.mech = mech;
		this.mechCode = mechCode;
		this.description = description;
		this.effect = effect;
		this.action = action;
		this.subjOrEither = subjOrEither;
		this.strength = strength;
	}
}

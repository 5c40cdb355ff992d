/*
 * Holds a subsymptom ID and its point value; the constructor does not keep the symptom ID or the
 * lethality it is given.
 */
package obmemex.androidR.ddx;

class Symptomizer {
	private int subID;
	private int smzPoints;

	public Symptomizer(int symID, int subID, int lethality, int points) {
		this.subID = subID;		
		this.smzPoints = points;
	}
	
	public int getID() {
		return subID;
	}
	
	public int getPoints() {
		return smzPoints;
	}
}

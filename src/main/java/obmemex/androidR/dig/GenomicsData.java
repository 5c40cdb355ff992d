/*
 * Holds the genomic interaction details kept for display: the mechanism enzyme, strength, drug
 * class, altered drug lists, alternatives, selection and clinical text.
 */
package obmemex.androidR.dig;

class GenomicsData {
	public String selection;
	public String clinical;
	public String increased;
	public String decreased;
	public String altCat;
	public String altDrugs;
	
	
	public String typeAOrP;
	public String mechEnzyme;
	public int strength;
	
	/**
	 * The constructor stores only some of its arguments. id, interactionTypeAB, comment,
	 * currentDrugs and currentCommonDrugs are dropped, and objDrugClass is kept as typeAOrP.
	 */
	public GenomicsData(int id, String interactionTypeAB,
			String mechEnzyme, int snpInteractionStrength,
			String comment, String objDrugClass,
			String currentDrugs, String decreased,
			String increased, String currentCommonDrugs,
			String altDrugs,
			String altCat,
			String selection,
			String clinical) {
								
		this.mechEnzyme = mechEnzyme;
		this.strength = snpInteractionStrength;
		
		this.typeAOrP = objDrugClass;
		
		this.decreased = decreased;		
        this.increased = increased;
        this.altDrugs = altDrugs;
        this.altCat = altCat;       
        this.selection = selection;
        this.clinical = clinical;
	}	
}

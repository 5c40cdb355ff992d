/*
 * Pairs a phenotype code with its description; loadMonographPopout reads the code from a
 * genotype's selected phenotype.
 */
package obmemex.androidR.dig;

public class Phenotype {
	public int phenotype;
	public String description;
	
	public Phenotype(String description, int phenotype) {
		this.phenotype = phenotype;
		this.description = description;
	}
}

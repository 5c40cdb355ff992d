/*
 * Pairs a genotype with its possible phenotypes and records which one the user picked, by index
 * and by object.
 */
package obmemex.androidR.dig;

import java.util.ArrayList;

public class Genotype {
	public int id;
	public String name;
	public int selectedIndex = 0; //index of the selected phenotype
	/**
	 * Not set by the constructor; it must be filled before GenotypeAdapter draws this genotype.
	 */
	public ArrayList<Phenotype> phenotypes;
	
	public Phenotype selectedPhenotype;
	
	public Genotype(int id, String name) {
		this.id = id;
		this.name = name;
	}
}

/*
 * Defines a type built from an allele number, a drug name and a phenotype.
 */
package obmemex.androidR.dig;

public class SelectedGenotype {
    public SelectedGenotype(int geneAllele, String drugName, Phenotype phenotypeSupported) {

    }

}

/*
 * Holds the current drug and indication selection; either may be null.
 */
package obmemex.androidR.indications

public class IndicationSelected(drug: IndicationDrug?, indication: IndicationDrug?){
    var drug = drug;
    var indication = indication;
}

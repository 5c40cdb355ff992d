/*
 * Holds one conversion factor (a name, US units, a numeric factor and SI units), with equality and
 * hashing both keyed on the name with case ignored.
 */
package obmemex.androidR.conversion;

/**
 * Conversion Factor class
 * <p/>
 * Data structure containing pertinent information regarding a single conversion factor
 */
public class ConversionFactor {
    public String name;
    public String usUnits;
    public double factor;
    public String siUnits;

    public ConversionFactor() {

    }

    public ConversionFactor(String name) {
        this.name = name;
    }

    public ConversionFactor(String name, String usUnits, double factor) {
        this.name = name;
        this.usUnits = usUnits;
        this.factor = factor;
    }

    /**
     * The searchKey argument is accepted but not stored.
     */
    public ConversionFactor(String searchKey, String name, String usUnits, double factor, String siUnits) {
        this.name = name;
        this.usUnits = usUnits;
        this.factor = factor;
        this.siUnits = siUnits;
    }

    @Override
    public boolean equals(Object o) {
        ConversionFactor c = (ConversionFactor) o;
        return this.name.equalsIgnoreCase(c.name);
    }

    @Override
    public int hashCode() {
        int h = 0;
        // A null name hashes to 0.
        if (name != null) {
            for (int i = 0; i < name.length(); i++) {
                // Lowercasing each character makes names that differ only in case hash alike,
                // matching equals; for example, "Ab" gives 31*97+98 = 3105.
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(name.charAt(i)));
            }
        }
        return h;
    }

}

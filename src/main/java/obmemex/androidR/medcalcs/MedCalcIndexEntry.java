/*
 * The constructor takes a display string and a value and keeps neither.
 */
package obmemex.androidR.medcalcs;

class MedCalcIndexEntry {
    public MedCalcIndexEntry(String display, String value) {
        super();
    }
}

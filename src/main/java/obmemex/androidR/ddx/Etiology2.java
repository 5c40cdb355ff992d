/*
 * Holds an etiology description string; the integer passed to the constructor is not stored.
 */
package obmemex.androidR.ddx;

public class Etiology2 {
    private String etyDescription;
    public Etiology2(int eid, String aff) {
        etyDescription = aff;
    }
    public String getDesc() {
        return etyDescription;
    }
}

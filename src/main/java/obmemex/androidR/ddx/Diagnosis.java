/*
 * Holds one diagnosis from a differential result: its name, links, numeric attribute ids, score
 * string, computed value and matched symptom names. compareTo puts "c" scores first, then orders
 * by descending computed value, then by name.
 */
package obmemex.androidR.ddx;

import java.util.ArrayList;

public class Diagnosis implements Comparable<Diagnosis> {

    private String dxName;
    int dxID;
    private int svrID, onsID, etiID, eti2ID, gndID, frqID, typeID, dxfID, cdID;
    private String score;
    private ArrayList<String> matchedSymptoms;
    private double calculationResult;
    String dxURL;
    String dxDiagURL = "";//diagnosis differentiation topic URL
    public boolean validLink;
    boolean alreadyValid = false;

    public Diagnosis() {
    }

    public Diagnosis(int i, String n, String u, int s, int o, int et, int et2, int g, int gNum, int t, int df,
                     int cd, String score, double d, final ArrayList<String> matched) {
        dxID = i;
        dxName = n;
        dxURL = u;
        svrID = s;
        onsID = o;
        etiID = et;
        eti2ID = et2;
        gndID = g;
        frqID = gNum;
        typeID = t;
        dxfID = df;
        this.cdID = cd;
        this.score = score;
        calculationResult = d;
        matchedSymptoms = matched;
        this.validLink = false;
    }

    /**
     * Works like the shorter constructor but also sets the differentiation URL, and sets
     * alreadyValid from vl; validLink still starts false in both constructors.
     */
    public Diagnosis(int i, String n, String u, int s, int o, int et, int et2, int g, int gNum, int t, int df,
                     int cd, String score, double d, final ArrayList<String> matched, String diffDiagURL, boolean vl) {
        dxID = i;
        dxName = n;
        dxURL = u;
        svrID = s;
        onsID = o;
        etiID = et;
        eti2ID = et2;
        gndID = g;
        frqID = gNum;
        typeID = t;
        dxfID = df;
        this.cdID = cd;
        this.score = score;
        calculationResult = d;
        matchedSymptoms = matched;
        this.validLink = false;
        this.dxDiagURL = diffDiagURL;
        this.alreadyValid = vl;
    }

    public int getID() {
        return dxID;
    }
    public String getName() {return dxName;}
    public int getEtiID() {
        return etiID;
    }
    public int getEti2ID() {
        return eti2ID;
    }
    public String getURL() {return dxURL;}
    public String getDiagURL() {return dxDiagURL;}
    public int getSev() {
        return svrID;
    }
    public int getOns() {
        return onsID;
    }
    public int getGen() {
        return gndID;
    }
    public int getGenF() {
        return frqID;
    }
    public int getDiagT() {
        return typeID;
    }
    public int getDiagF() {
        return dxfID;
    }
    public int getCD() {
        return cdID;
    }
    public String getScore() {return score;}
    public double getCalc() {return calculationResult;}
    public ArrayList<String> getMatched() {return matchedSymptoms;}

    /**
     * Example: a calc of 0.9 against 0.4 gives -1, so the 0.9 entry sorts earlier. Equal calcs
     * fall back to names: an equalsIgnoreCase match gives 0, otherwise String.compareTo decides
     * case-sensitively, so "Zeta" sorts before "alpha". When both or neither score is "c", this
     * result stands.
     */
    public int compareTo(Diagnosis other) {
        // higher calculation first, then by name; "c" scores always come first
        double thisScore = this.getCalc();
        double otherScore = other.getCalc();
        String thisDX = this.getName();
        String otherDX = other.getName();
        int compare = 0;

        if (thisScore == otherScore){
            if (thisDX.equalsIgnoreCase(otherDX)) {
                compare = 0;
            } else if (thisDX.compareTo(otherDX) <= 0) {
                compare = -1;
            } else
                compare = 1;
        } else {
            if (thisScore < otherScore) {
                compare = 1;
            } else
                compare = -1;
        }

        String scoreThis = this.getScore();
        String scoreOther = other.getScore();
        // Example: this diagnosis with calc 0.9 and score "3" against one with calc 0.2 and score
        // "c" first gets -1, then the next branch sets +1, so the "c" diagnosis sorts first.
        if(scoreThis.equals("c") && !scoreOther.equals("c")){
            compare = -1;
        } else if(!scoreThis.equals("c") && scoreOther.equals("c")){
            compare = +1;
        }

        return compare;
    }

    /**
     * Returns only the name, which the result adapter puts into its row text.
     */
    public String toString(){
        return dxName;
    }
}

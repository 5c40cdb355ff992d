/*
 * Pairs a subsymptom name with a group number; the subsymptom dialog deselects other names that
 * share a number.
 */
package obmemex.androidR.ddx;

public class SubGroup {

    private String subName;
    private int groupNum;

    public SubGroup() {
    }

    public SubGroup(String name, int num) {
        subName = name;
        groupNum = num;
    }

    public String getName() {return subName;}
    public int getNum() {return groupNum;}
}

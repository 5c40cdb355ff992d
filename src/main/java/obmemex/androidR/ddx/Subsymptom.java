/*
 * Carries one subsymptom, with its id, its parent symptom's id and its name, so it can travel in
 * Bundles as a Parcelable; equality and hash use the name alone.
 */
package obmemex.androidR.ddx;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Subsymptom implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;
    private String subName;
    private int subID;
    private int symID;

    public Subsymptom(int id, String n, int i){
        subID = id; subName = n; symID = i;
    }

    /**
     * Fields are read in the order writeToParcel writes them (subID, symID, name); changing one
     * order without the other corrupts the values.
     */
    private Subsymptom(Parcel in) {
        this.subID = in.readInt();
        this.symID = in.readInt();
        this.subName = in.readString();
    }


    public String getName() {return subName;}
    public int getSymID() {return symID;}
    public int getID() {return subID;}

    /**
     * Two subsymptoms with the same name are equal whatever their ids, and the adapters' contains
     * and remove calls depend on this; hashCode matches it by hashing the name.
     */
    public boolean equals(Object o) {
        final Subsymptom that = (Subsymptom) o;
        return this.subName.equals(that.getName());
    }

    @Override
    public int hashCode() {
        return subName == null ? 0 : subName.hashCode();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.subID);
        dest.writeInt(this.symID);
        dest.writeString(this.subName);
    }

    public static final Parcelable.Creator<Subsymptom> CREATOR = new Parcelable.Creator<Subsymptom>() {

        public Subsymptom createFromParcel(Parcel source) {
            return new Subsymptom(source);
        }

        public Subsymptom[] newArray(int size) {
            return new Subsymptom[size];
        }

    };
}

/*
 * Describes one symptom as a name, numeric ID, type, a second name string, two flags and a list of
 * subsymptoms, and lets it travel between Android components as a Parcel. writeToParcel and the
 * private Parcel constructor must handle the fields in the same order. Two symptoms are equal when
 * their names match, whatever their other fields hold.
 */
package obmemex.androidR.ddx;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class Symptom implements Parcelable, Serializable {
   private static final long serialVersionUID = 1L;      
  
   private	int		symID;	
   private	String	symName;	
   private	int		synType;
   private	String	lName;
   
   boolean multiSelection;
   boolean hasSubsymptom;
   /**
    * The full constructor starts this as an empty list; the no-argument constructor leaves it
    * null.
    */
   ArrayList<Subsymptom> subs;
   
    public Symptom() {   	   	
    }
    
    public Symptom(int symID, String symName, boolean multi, boolean hasSub, int synType, String lName) {    	
    	this.symID = symID;
    	this.symName = symName;
    	this.multiSelection = multi;
    	this.hasSubsymptom = hasSub;
    	this.synType = synType;
    	this.lName = lName;    	
    	this.subs = new ArrayList<Subsymptom>();
    }

    // constructor is private. can only be created by Parcelable
    private Symptom(Parcel in) {
    	// Reads back in exactly the order writeToParcel wrote: two ints, two strings, two flag
    	// bytes, then the typed subsymptom list. Any change to one order must be made in the
    	// other.
    	symID = in.readInt();
    	synType = in.readInt();
    	symName = in.readString();
    	lName = in.readString();    	
    	multiSelection = in.readByte() != 0;
    	hasSubsymptom = in.readByte() != 0;    	
    	subs = in.createTypedArrayList(Subsymptom.CREATOR);    	
    }


    public String getName() {
    	return symName;
    }
    
    public int getType() {
    	return synType;
    }
    
    public int getID() {
    	return symID;
    }
    
    /**
     * Lists subsymptoms only when hasSubsymptom is set, for example "Cough: Dry, Wet". If the list
     * is empty, the trailing delete removes the ": " instead, leaving just "Cough".
     */
    public String toString() {
    	StringBuilder sb = new StringBuilder();
    	sb.append(symName);
    	if (hasSubsymptom) {
    		sb.append(": ");
    		for (Subsymptom sub : subs) {
    			sb.append(sub.getName());
    			sb.append(", ");    			
    		}
    		sb.delete(sb.length()-2, sb.length()); // get rid of last comma    		
    	}
    	return sb.toString();
    }
    
    /**
     * Compares names only, so two symptoms with different IDs but the same name count as equal;
     * hashCode hashes the same name to stay consistent.
     */
    @Override
    public boolean equals(Object sym) {
    	Symptom s = (Symptom) sym;    	
    	return this.symName.equals(s.getName());
    }
    
    @Override
    public int hashCode() {
    	return symName == null ? 0 : symName.hashCode();
    }
    
    @Override
    public int describeContents() {
    	return 0;
    }

    /**
     * Flags are written as one byte each, 1 for true and 0 for false, because the reader tests for
     * non-zero.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
    	out.writeInt(symID);
    	out.writeInt(synType);
    	out.writeString(symName);
    	out.writeString(lName);    	
    	out.writeByte((byte) (multiSelection ? 1 : 0));
    	out.writeByte((byte) (hasSubsymptom ? 1 : 0));
    	out.writeTypedList(subs);    	
    }

    /**
     * Code to make this class work as parcel.
     */
    public static final Parcelable.Creator<Symptom> CREATOR = new Parcelable.Creator<Symptom>() {
        public Symptom createFromParcel(Parcel in) {
            return new Symptom(in);
        }

        public Symptom[] newArray(int size) {
            return new Symptom[size];
        }
    };
}

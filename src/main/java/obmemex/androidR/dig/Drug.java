/*
 * A Drug is sent between screens through Android Parcels. The Parcel constructor reads back what
 * writeToParcel writes, and CREATOR uses it to rebuild the object. toString returns the name, so
 * list adapters show the name and tests can match rows by it.
 */
package obmemex.androidR.dig;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A drug that can be picked: its id and name. Two are equal when their ids are.
 */
public class Drug implements Parcelable {
	public int id;
	public String name;

	public Drug(int id, String name) {
		this.id = id;
		this.name = name;
	}

	protected Drug(Parcel in) {
		id = in.readInt();
		name = in.readString();
	}

	public int getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Drug && ((Drug) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order id, then name, must match the reads in the Parcel constructor, or the fields come
	 * back swapped or corrupted.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(name);
	}

	public static final Parcelable.Creator<Drug> CREATOR = new Parcelable.Creator<Drug>() {
		public Drug createFromParcel(Parcel in) {
			return new Drug(in);
		}

		public Drug[] newArray(int size) {
			return new Drug[size];
		}
	};
}

package obmemex.androidR.iv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A drug that can be picked: its id and name. Two are equal when their ids are.
 */
public class IVDrug implements Parcelable {
	int id;
	String name;

	public IVDrug(int id, String name) {
		this.id = id;
		this.name = name;
	}

	private IVDrug(Parcel in) {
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
		return o instanceof IVDrug && (((IVDrug) o).id == id);
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(name);
	}

	public static final Parcelable.Creator<IVDrug> CREATOR = new Parcelable.Creator<IVDrug>() {
		public IVDrug createFromParcel(Parcel in) {
			return new IVDrug(in);
		}

		public IVDrug[] newArray(int size) {
			return new IVDrug[size];
		}
	};
}

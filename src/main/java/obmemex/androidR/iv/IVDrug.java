package obmemex.androidR.iv;

import android.os.Parcel;
import android.os.Parcelable;

import obmemex.androidR.dig.Drug;

/**
 * A drug of the IV compatibility tool: a Drug that parcels as an IVDrug.
 */
public class IVDrug extends Drug {

	public IVDrug(int id, String name) {
		super(id, name);
	}

	private IVDrug(Parcel in) {
		super(in);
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

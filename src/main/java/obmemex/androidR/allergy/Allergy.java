package obmemex.androidR.allergy;

/**
 * A drug (type 0) or drug class (type 1) of the allergy checker. Two are equal when their id and
 * type are.
 */
public class Allergy {
	int id;
	String name;
	int type;

	public Allergy(int id, String name, int type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Allergy && ((Allergy) o).id == id && ((Allergy) o).type == type;
	}

	@Override
	public int hashCode() {
		return id * 2 + type;
	}
}

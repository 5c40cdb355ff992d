/*
 * Integer codes 0 to 5 for the kinds of drug interaction; the class holds only these constants.
 */
package obmemex.androidR.dig;

final class InteractionType {
	public static final int PHARMACOKINETIC = 0;
	public static final int PHARMACODYNAMIC = 1;
	public static final int OTHER = 2;
	public static final int SAME_COMPONENT = 3;
	public static final int DUPLICATE_THERAPY = 4;
	public static final int PHARMACOGENOMIC = 5;
}

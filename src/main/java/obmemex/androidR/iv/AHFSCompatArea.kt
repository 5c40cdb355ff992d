/*
 * Lists the areas that compatibility data can apply to, each with a numeric id, and maps an id
 * back to its area.
 */
package obmemex.androidR.iv

enum class AHFSCompatArea(val id: Int) {
    AdmixtureCompatibility(0),
    YSiteCompatibility(1),
    SyringeCompatibility(2),
    AdditiveCompatibility(3),
    CompatibilityInSyringe(4),
    Unknown(9);

    companion object {
        private val map = AHFSCompatArea.values().associateBy(AHFSCompatArea::id);
        /**
         * Returns null for any id without an entry, for example 5 through 8.
         */
        fun fromInt(type: Int) = map[type]
    }
}

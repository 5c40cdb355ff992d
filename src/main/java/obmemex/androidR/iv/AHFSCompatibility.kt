/*
 * Maps ids 0, 1 and 2 to the compatible, incompatible and variable results; fromInt returns null
 * for any other id.
 */
package obmemex.androidR.iv

enum class AHFSCompatibility(val id: Int) {
    Compatible(0),
    Incompatible(1),
    Variable(2);

    companion object {
        private val map = AHFSCompatibility.values().associateBy(AHFSCompatibility::id);
        fun fromInt(type: Int) = map[type]
    }
}

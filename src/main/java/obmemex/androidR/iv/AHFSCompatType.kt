/*
 * Lists the solution and drug compatibility types by id; fromInt returns null for any id other
 * than 0 or 1.
 */
package obmemex.androidR.iv

enum class AHFSCompatType(val id: Int) {
    SolutionCompatibility(0),
    DrugCompatibility(1);

    companion object {
        private val map = AHFSCompatType.values().associateBy(AHFSCompatType::id);
        fun fromInt(type: Int) = map[type]
    }
}

/*
 * Sorts drug names into compatible, variable and incompatible lists, each starting empty and
 * replaceable.
 */
package obmemex.androidR.iv

class DrugCompatibility() {
    var compatible: ArrayList<String> = arrayListOf()
    var variable: ArrayList<String> = arrayListOf()
    var incompatible: ArrayList<String> = arrayListOf()
}

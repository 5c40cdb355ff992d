/*
 * Mutable record of an id, a display name and an IndicationType code.
 */
package obmemex.androidR.indications

public class IndicationDrug(Id: Int, Name: String,type: Int) {

    public var id = Id
    public var name = Name
    public var type = type

}

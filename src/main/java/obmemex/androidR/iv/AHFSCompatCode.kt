/*
 * Holds one compatibility classification as three nullable parts (type, area and result), each of
 * which can be reassigned after construction.
 */
package obmemex.androidR.iv

class AHFSCompatCode(ahfsCompatType: AHFSCompatType?, ahfsCompatArea: AHFSCompatArea?, ahfsCompatibility: AHFSCompatibility?) {
    var ahfsCompatType : AHFSCompatType? = ahfsCompatType
    var ahfsCompatArea : AHFSCompatArea? = ahfsCompatArea
    var ahfsCompatibility : AHFSCompatibility? = ahfsCompatibility
}

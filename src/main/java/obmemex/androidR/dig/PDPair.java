/*
 * Groups the subject PDData and object PDData of one pair in package-visible fields.
 */
package obmemex.androidR.dig;

class PDPair {
	PDData dataSubj, dataObj;
	
	public PDPair(PDData dataSubj, PDData dataObj) {
		this.dataSubj = dataSubj;
		this.dataObj = dataObj;
	}
}

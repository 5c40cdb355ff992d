/*
 * Pairs two strings, bothIncr and bothDecr, in public fields set by the constructor.
 */
package obmemex.androidR.dig;

class PDMechRisk {
	public String bothIncr, bothDecr;
	
	public PDMechRisk(String bothIncr, String bothDecr) {
		this.bothIncr = bothIncr;
		this.bothDecr = bothDecr;
	}
}

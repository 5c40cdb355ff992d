/*
 * Holds one allergy alert for display: the matched class, the history item's name and the message.
 */
package obmemex.androidR.allergy;

public class AllergyInteraction {	
	public String historyClassName;
	public String historyAgentName;
	public String alertMessage;
	
	public AllergyInteraction(String hc, String h, String p, String m, int rp) {
		historyClassName = hc;
		historyAgentName = h;
		alertMessage = m;
	}
}

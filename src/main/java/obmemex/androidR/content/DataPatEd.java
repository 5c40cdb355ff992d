/*
 * Holds one patient-education card record filled by field name through updateField; initialize
 * sets cardID to -1 and every string to empty.
 */
package obmemex.androidR.content;

import obmemex.androidR.ObmemexData;

public class DataPatEd extends ObmemexData {
	private int cardID;
	String title;
	private String nomen;
	public String url;
	public String content;
	public String cURL;

	@Override
	public void initialize() {
		cardID = -1;
		title = "";
		nomen = "";
		url = "";
		content = "";
		cURL = "";
	}
	
	@Override
	public boolean updateField(String field, String value) {
		switch (field) {
			// Trimmed before parsing, so " 7 " gives 7; non-numeric text throws
			// NumberFormatException.
			case "CardID": cardID = Integer.parseInt(value.trim()); break;
			case "Title": title = value.toLowerCase(); break;
			case "Nomen": nomen = value; break;
			case "PatEdURL": url = value.toLowerCase(); break;
			case "Content": content = value; break;
			case "ContentURL": cURL = value.toLowerCase(); break;
		}
		return true;
	}
 }

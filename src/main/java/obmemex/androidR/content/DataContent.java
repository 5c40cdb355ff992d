/*
 * Holds one content page's fields: the constructor clears them all through initialize, and
 * updateField then sets one field at a time by its name.
 */
package obmemex.androidR.content;

import obmemex.androidR.ObmemexData;

/**	Content data management class
 * 
 */
public class DataContent extends ObmemexData	{
	public String	strProductCode;
	public String	strUrl;				// content file path
	public String	strPageTitle;
	public String	strHeadHtml;
	public String	strQuickLinks;
	public String	strBodyHtml;
	public int		intPos;				/* scroll list "TOP" index position */

	public static final String DEFAULT_URL = "/index.htm";
	public static final String CONTENT_DDX_URL = "http://mobile.medref.example/BB/DDX/DDX_Symptoms.aspx?size=i3&Product=";
	public static final String CONTENT_MEDCALC_URL = "/EQU/equCalcIndex.htm";
	public static final String CONTENT_LAB_MANUAL_URL = "/LAB/testlist.htm";
	public static final String CONTENT_TOC_URL = "/index.htm";
	public static final String CONTENT_HELP_URL = "/ref.htm";
	public static final String CONTENT_ACUTE_CARE_URL = "/acutecareref.htm";
	public static final String CONTENT_USAGE_ON = "https://cme.medref.example/login.aspx";
	public static final String CONTENT_USAGE_OFF = "https://cme.medref.example/signup/";

	/**	Content data constructor
	 * 
	 */
	public DataContent() {
		initialize();
	}

	/**	Content data initialize
	 * 
	 */
	@Override
	public void initialize() {
		strProductCode = "";
		strUrl = "";
		strPageTitle = "";
		strHeadHtml = "";
		strQuickLinks = "";
		strBodyHtml = "";
		intPos = 0;
	}

	/**	Field update by field name
	 * 
	 */
	@Override
	public boolean updateField(String field, String value) {
		// Unmatched names, including any for strHeadHtml, which has no case here, change nothing.
		switch (field) {
			case "ProductCode": strProductCode = value; break;
			// Lowercased with the default locale, so "/Index.HTM" is stored as "/index.htm".
			case "URL": strUrl = value.toLowerCase(); break;
			case "PageTitle": strPageTitle = value; break;
			case "QuickLinks": strQuickLinks = value; break;
			case "BodyHTML": strBodyHtml = value; break;
			// Trimmed before parsing, so " 12 " gives 12; a non-numeric value throws
			// NumberFormatException.
			case "Pos": intPos = Integer.parseInt(value.trim()); break;
		}
		// Returns true for every name, known or not.
		return true;
	}

}

package obmemex.androidR.content;

import obmemex.androidR.ObmemexData;

/**	Index data management class
 * 
 */
public class DataIndex extends ObmemexData {
	public String	strProductCode;
	public String	strTitle;
	public String	strLink;	/* scroll list "TOP" link position */
	public String	strType;
	public int		intPos;		/* scroll list "TOP" index position */

	/**	Index data constructor
	 * 
	 */
	public DataIndex() {
		initialize();
	}
	
	/**	Index data initialize
	 * 
	 */
	@Override
	public void initialize() {
		strProductCode = "";
		strTitle = "";
		strLink = "";
		strType = "";
		intPos = 0;
	}

	/**	Field update by field name
	 * 
	 */
	@Override
	public boolean updateField(String field, String value) {
		// Keys are case-sensitive and differ from DataExpand's uppercase ones; unknown keys are
		// ignored.
		switch (field) {
			case "ProductCode": strProductCode = value; break;
			case "Title": strTitle = value; break;
			// Link is stored lowercase, while Title and Type keep their case.
			case "Link": strLink = value.toLowerCase(); break;
			case "Type": strType = value; break;
			case "Pos": intPos = Integer.parseInt(value.trim()); break;
		}
		return true;
	}

}

package obmemex.androidR.content;

import obmemex.androidR.ObmemexData;
import java.util.Locale;

/**	Expand data management class
 * 
 */
public class DataExpand extends ObmemexData	{
	public String	strUrl;				// content file path
	public String	strTitle;
	public String	strLink;			// scroll list "TOP" link position
	public String	strHtml;			// body content
	public String	strPage;
	public int		intPos;				// scroll list(listview) "TOP" index position

	/**	Expand data constructor
	 * 
	 */
	public DataExpand() {
		initialize();
	}

	/**	Expand data initialize
	 * 
	 */
	@Override
	public void initialize() {
		strUrl = "";
		strTitle = "";
		strLink = "";
		strHtml = "";
		strPage = "";
		intPos = 0;
	}

	/**	Expand content equal function (compares links, ignoring case)
	 * 
	 */
	@Override
	public boolean equals(Object obj) {
		// Only strLink is compared, ignoring case; URL, title, HTML and position do not affect
		// equality.
		DataExpand expand = (DataExpand)obj;
		return strLink.equalsIgnoreCase(expand.strLink);
	}

	@Override
	public int hashCode() {
		return strLink == null ? 0 : strLink.toLowerCase(Locale.ROOT).hashCode();
	}
	
	/**	update Field by field name
	 * 
	 */
	@Override
	public boolean updateField(String field, String value) {
		switch (field) {
			case "URL": strUrl = value.toLowerCase(); break;
			case "TITLE": strTitle = value; break;
			// "PAGE" falls through to "LINK", so page values land in strLink, and strPage is never
			// set here.
			case "PAGE":
			case "LINK": strLink = value; break;
			case "HTML": strHtml = value; break;
			case "POS": intPos = Integer.parseInt(value.trim()); break;
		}
		return true;
	}
	
}

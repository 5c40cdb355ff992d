package obmemex.androidR.content;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.pill.TablePillPics;

/**
 * Descriptions and anchors are parallel lists, paired by index.
 */
public class Quicklinks {

	private Vector<String> vectorQuickLinkDescriptions;
	private Vector<String> vectorQuickLinkAnchors;
	private boolean foundItem = false;

	/** 
	 * Builds the quick link descriptions and their anchors from the page title, the
	 * quick link html, a pill picture, ICD-10 codes and patient education entries.
	 *
	 * @param data the page content
	 */

	public Quicklinks(DataContent data) {
		vectorQuickLinkDescriptions = new Vector<>();
		vectorQuickLinkAnchors = new Vector<>();

		vectorQuickLinkDescriptions.clear();
		vectorQuickLinkAnchors.clear();		
		
		
		// With no data both lists stay empty and getCount returns 0.
		if (data == null) return;
		// The first entry is always the page title linking to "#top", with &amp; and &quot;
		// decoded and &reg; dropped.
		vectorQuickLinkDescriptions.add(data.strPageTitle.replace("&amp;","&").replace("&reg;","").replace("&quot;", "\""));
		vectorQuickLinkAnchors.add("#top");
		

		if (data.strQuickLinks.contains("</a>")) {
			// Each segment ends before "</a>". For example, <a href="#dose">Dosing gives the
			// description "Dosing" and the anchor "#dose".
			String[] arr = data.strQuickLinks.split("</a>");
			int len = arr.length;
			String desc;
			String anch;
			int pos, pos1;

			for (int x = 0; x < len; x++) {

				arr[x] = arr[x].replace("<br>", "");

				pos = arr[x].indexOf(">") + 1;
				desc = (pos >= 0 && pos < arr[x].length()) ? arr[x].substring(pos) : "";

				pos = arr[x].indexOf("\"") + 1;
				pos1 = (pos >= 0 && pos < arr[x].length()) ? arr[x].indexOf("\"", pos) : -1;
				anch = (pos >= 0 && pos < arr[x].length() && pos1 >= pos) ? arr[x].substring(pos, pos1) : "";

				// Segments with no text after ">" or no quoted value are skipped.
				if (desc.length() > 0 && anch.length() > 0) {
					// Only parsed quick links set this, so hasItems stays false when only pill,
					// ICD or education entries exist.
					foundItem = true;
					vectorQuickLinkDescriptions.add(desc);
					vectorQuickLinkAnchors.add(anch);
				}

			}

		}

		String tmp;
		tmp = new TablePillPics().selectPillPic(data.strUrl).strUrl;
		// A page with no pill picture URL gets no "Pill Picture" entry.
		if (tmp != null && tmp.length() > 0) {
			tmp = formatPillPicQL(tmp);
			vectorQuickLinkDescriptions.add("Pill Picture");
			vectorQuickLinkAnchors.add(tmp);
			
		}

		if (ObmemexAndroid.currentURLICD10Codes != null && ObmemexAndroid.currentURLICD10Codes.length > 0) {
			vectorQuickLinkDescriptions.add("ICD-10 Codes");
			vectorQuickLinkAnchors.add("ICD");	
		}


		// Only add the patient education links if they are enabled.
		if (ObmemexAndroid.PTPLEnabled) {

			TableContent tCon = new TableContent();
			tCon.selectPatEd(data.strUrl);

			Vector<DataPatEd> v = new Vector<DataPatEd>();
			v = tCon.selectPatEd(data.strUrl);

			int count = v.size();
			if (count > 0) {
				vectorQuickLinkDescriptions.add("Bedside Education Quick Ref");
				
				// The anchor tells callers whether there is one education entry or several.
				if (count > 1) {
					vectorQuickLinkAnchors.add("PatEdMultiple");
					
				} else {
					vectorQuickLinkAnchors.add("PatEd");
					
				}
				
				vectorQuickLinkDescriptions.add("Bedside Education Handout");
				vectorQuickLinkAnchors.add("https://www.content-portal.example/Content/PatEduPDF.aspx?url=" + encodeParam(data.strUrl) + "&prodcode=" + encodeParam(data.strProductCode) + "&patEduPass=PATEDU_PASS_PLACEHOLDER ");
				
			}

		}

	}

	private String formatPillPicQL(String pURL) {

		StringBuilder sbBuild = new StringBuilder();

		sbBuild.append(ObmemexAndroid.serviceUrl("https://ext.pill-service.example/PillIdentifier/PillIdentifier.aspx"));
		sbBuild.append("?PillAccessKey=");
		sbBuild.append("PILL_ACCESS_KEY_PLACEHOLDER");
		sbBuild.append("&PillURL=");
		sbBuild.append(encodeParam(pURL));
		sbBuild.append("&platform=");
		// Tablet builds ("Andtab", compared case-insensitively) send a different platform value.
		sbBuild.append((ObmemexAndroid.PLATFORM.equalsIgnoreCase("Andtab")) ? "iPad" : "iPhone2");

		return sbBuild.toString();

	}

	private static String encodeParam(String value) {
		// Null becomes an empty string. If UTF-8 is unsupported, the raw value is returned.
		if (value == null) return "";
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Gets the vector containing the descriptions linked to their anchors, they come in pairs from different vectors but same index.
	 *
	 * @return the descriptions
	 */
	public Vector<String> getDescriptions() {
		return vectorQuickLinkDescriptions;
	}

	/**
	 * Gets the actual anchor that goes along with the description, they come in pairs from different vectors but same index.
	 *
	 * @param x the x
	 * @return the anchor
	 */
	public String getAnchor(int x) {
		// Out-of-range indices give null here, but an empty string from getDescription. A negative
		// index throws.
		return vectorQuickLinkAnchors.size() > x ? vectorQuickLinkAnchors.elementAt(x) : null;
	}

	/**
	 * Indicates if there are any link items to display in this vector.
	 *
	 * @return true, if successful
	 */
	public boolean hasItems() {
		return foundItem;
	}

	/**
	 * Gets one description.
	 *
	 * @param x the x
	 * @return the description
	 */
	public String getDescription(int x) {
		return vectorQuickLinkDescriptions.size() > x ? vectorQuickLinkDescriptions.elementAt(x) : "";
	}

	/**
	 * Gets the number of descriptions in the vector.
	 *
	 * @return the count
	 */
	public int getCount() {
		return vectorQuickLinkDescriptions.size();
	}

}

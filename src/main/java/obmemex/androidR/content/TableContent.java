/*
 * Reads and writes HTML content pages kept in a SQLite CONTENT table and in the companion tables
 * EXPAND, TABLES, PointOfCare and PatEd, using the connections handed out by DatabaseContent. Most
 * lookups first make the URL start with "/" and then match it as a suffix with LIKE "%url". The
 * first matching row is copied into a DataContent, and its body blob is passed through
 * newDecodeString. selectContent also rewrites the body through replaceLinks and updates static
 * state on ObmemexAndroid: the current product, the usage-logging flags and the comment target
 * lists. Imports go the other way: getImportInsertString supplies the seven-placeholder statement
 * and importInsert binds each record into it. Most query failures are caught and returned as null,
 * empty or false results.
 */
package obmemex.androidR.content;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.ObmemexData;
import obmemex.androidR.ObmemexTable;
import obmemex.androidR.Properties;
import obmemex.androidR.cme.DataUsage;
import obmemex.androidR.cme.TableUsage;
import obmemex.androidR.download.DataProducts;
import obmemex.androidR.download.LogDownload;
import obmemex.androidR.products.Suite;
import obmemex.androidR.products.TableProducts;

public class TableContent extends ObmemexTable {
	private static final String TABLE_NAME = "CONTENT";
	private static final String VERSION_NAME = "VERSION_DATA";

	private static final String FIELD_PRODUCT_CODE = "PRODUCT_CODE";
	private static final String FIELD_URL = "URL";
	private static final String FIELD_PAGE_TITLE = "TITLE";
	private static final String FIELD_HEAD_HTML = "HEAD_HTML";
	private static final String FIELD_QUICK_LINKS = "QUICK_LINKS";
	private static final String FIELD_BODY_HTML = "BODY_HTML";
	private static final String FIELD_POS = "POS";
	private static final String FIELD_VERSION = "VERSION";
	private static final String FIELD_HTML = "HTML";
	private static final String FIELD_PAGE = "PAGE";
	private static final String FIELD_LINK = "LINK";

	/**
	 * Only importInsert reads this, binding it as every imported row's product code; it stays ""
	 * when the no-argument constructor is used.
	 */
	private String strProductCode = "";

	private static final String EXPAND_NAME = "EXPAND";

	/**
	 * The column order here matches the INSERT placeholders. BODY_HTML is a BLOB because
	 * importInsert stores the body as the bytes returned by zipAndEncodeStringToBytes.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE if not exists "
			+ TABLE_NAME + " ( " + FIELD_PRODUCT_CODE + " TEXT NOT NULL ,"
			+ FIELD_URL + " TEXT NOT NULL ," + FIELD_PAGE_TITLE + " TEXT ,"
			+ FIELD_HEAD_HTML + " TEXT ," + FIELD_QUICK_LINKS + " TEXT ,"
			+ FIELD_BODY_HTML + " BLOB ," + FIELD_POS + " INTEGER )";

	/**
	 * The placeholders are bound by position 1 to 7 in importInsert, so the column list and the
	 * bind indexes must stay in step.
	 */
	private static final String INSERT = "insert into " + TABLE_NAME + " ( "
			+ FIELD_PRODUCT_CODE + "," + FIELD_URL + "," + FIELD_PAGE_TITLE
			+ "," + FIELD_HEAD_HTML + "," + FIELD_QUICK_LINKS + ","
			+ FIELD_BODY_HTML + "," + FIELD_POS + ") values ( ?,?,?,?,?,?,? )";

	public TableContent() {
		super(DatabaseContent.getDB(), "TableContent", TABLE_NAME,
				FIELD_PRODUCT_CODE, FIELD_POS);

	}

	public TableContent(String strProductCode) {
		super(DatabaseContent.getDB(), "TableContent", TABLE_NAME,
				FIELD_PRODUCT_CODE, FIELD_POS);
		this.strProductCode = strProductCode;
	}

	/**
	 * Reads VERSION from the first row of VERSION_DATA in the separate version database. An empty
	 * table makes getString throw, so the method logs the exception and returns "".
	 */
	public String getVersion() {
		String strVersion = "";
		try {
			SQLiteDatabase db = DatabaseContent.getVersionDB();
			Cursor cur = db.rawQuery(
					"select " + FIELD_VERSION + " from " + VERSION_NAME, null);
			try {
				cur.moveToFirst();
				strVersion = cur.getString(0);
			} finally {
				cur.close();
			}
		} catch (Exception e) {
			Log.d("Exception", e.getMessage());
		}
		return strVersion;
	}

	@Override
	public ObmemexData getBlankRecord() {
		return new DataContent();
	}

	/**
	 * Loads one page for a product, fills a DataContent with the rewritten body, and also records
	 * usage and the comment target. It returns null when no row matches or when any step inside
	 * the try block fails.
	 */
	public DataContent selectContent(String productCode, String url) {
		DataContent data = new DataContent();
		DataUsage usageData = new DataUsage();

		// Restores the current product on first use. It takes the stored CURRENT_PRODUCT property
		// first. If none is stored and more than two products are available, it takes the product
		// named by LAST_SUITE. Otherwise currentProductCode stays "no product".
		if (ObmemexAndroid.currentProductCode == null) {
			Properties properties = new Properties();
			ObmemexAndroid.currentProductCode = properties.get("CURRENT_PRODUCT",
					"no product");
			if (ObmemexAndroid.currentProductCode.equals("no product")) {
				TableProducts tableProducts = new TableProducts();
				ArrayList<Suite> arrProducts = tableProducts
						.getAvailableProductsArray();
				String lastSuite = properties.get("LAST_SUITE");
				if(arrProducts.size() > 2){
					DataProducts lastSuiteProduct = tableProducts.selectProduct(lastSuite);
					if(lastSuiteProduct != null){
						ObmemexAndroid.currentProductCode = lastSuiteProduct.strProductCode;
						ObmemexAndroid.currentProductName = lastSuiteProduct.strTitle;
					}
				}

			}
		}
		String queryURL;
		// An empty url throws here, outside the try block, so the caller sees the exception.
		if (url.charAt(0) == '/')
			queryURL = url;
		else
			queryURL = "/" + url;

		SQLiteDatabase db;

		Cursor cur = null;
		try {
			String query = "select " + FIELD_PRODUCT_CODE + ", " + FIELD_URL
					+ ", " + FIELD_PAGE_TITLE + ", " + FIELD_HEAD_HTML + ", "
					+ FIELD_QUICK_LINKS + ", " + FIELD_BODY_HTML + " from "
					+ TABLE_NAME + " WHERE URL like ? "
					+ "AND PRODUCT_CODE=? limit 1";

			db = DatabaseContent.getDB();

			// The leading % makes this a suffix match, so "abc.htm" becomes "/abc.htm" and matches
			// "/DRG/abc.htm"; limit 1 keeps just one such row. A null productCode becomes the text
			// "null".
			cur = db.rawQuery(query, new String[] { "%" + queryURL,
					String.valueOf(productCode) });
			cur.moveToFirst();
			// When there is no row the method returns null; the finally block still closes the
			// cursor.
			if (cur.isAfterLast()) {
				return null;
			}
			data.strProductCode = cur.getString(0);
			data.strUrl = cur.getString(1);
			data.strPageTitle = cur.getString(2);
			data.strHeadHtml = cur.getString(3);
			data.strQuickLinks = cur.getString(4);

			byte[] encoded = cur.getBlob(5);
			String bodyHTML = newDecodeString(encoded);

			// The body is rewritten only here; selectEquContent, selectDictContent and
			// selectPOCContent do not call replaceLinks.
			bodyHTML = replaceLinks(bodyHTML);
			if (bodyHTML != null) {
				data.strBodyHtml = bodyHTML;
			}

			// Usage is recorded unless this load is a back navigation or the loaded page is the
			// contents or calculator index. A back navigation only clears the flag, so exactly one
			// load goes unrecorded. The search term is cleared so it is logged with just the first
			// page opened after a search.
			if (!ObmemexAndroid.usageIsGoingBack && ObmemexAndroid.usageEnabled
					&& !data.strUrl.equals("/index.htm")
					&& !data.strUrl.equals("/EQU/equCalcIndex.htm")) {
				usageData.strProductCode = data.strProductCode;
				usageData.strKeyword = ObmemexAndroid.selectedSearchTerm;
				usageData.strUrl = data.strUrl;
				usageData.strTime = Long.toString(System.currentTimeMillis());
				TableUsage usageTable = new TableUsage();
				usageTable.insertUsage(usageData);
				ObmemexAndroid.selectedSearchTerm = "";
			} else {
				ObmemexAndroid.usageIsGoingBack = false;
			}

			// Each non-index page replaces the comment lists with a single entry: this page's URL
			// and title.
			if (ObmemexAndroid.commentsEnabled
					&& !data.strUrl.equals("/index.htm")) {
				// Pages whose code is in this list set commentLastUsed to "DrugContent"; every
				// other code sets it to "ClinicalContent".
				List<String> displayAsClinical = Arrays.asList("DHO", "DHV",
						"DID", "DME", "DNE", "DOT", "DPA", "DPC", "DTP",
						"DTX", "DXD", "VMH");

				// Takes the three characters after the leading slash, so "/ABC/page.htm" gives "ABC".
				// A URL shorter than four characters throws into the catch block.
				String strProductCode = data.strUrl.substring(1, 4);

				ObmemexAndroid.commentIDs.clear();
				ObmemexAndroid.commentNames.clear();

				if (displayAsClinical.contains(strProductCode))
					ObmemexAndroid.commentLastUsed = "DrugContent";
				else
					ObmemexAndroid.commentLastUsed = "ClinicalContent";

				ObmemexAndroid.commentIDs.add(data.strUrl);
				ObmemexAndroid.commentNames.add(data.strPageTitle);
			}
			return data;
		} catch (Exception e) {
			// On failure a LogDownload record is built with the user name, the URL, the current
			// product, the category "Content", the exception message and -1. Any exception from
			// begin() is ignored, and the method falls through to return null.
			Properties properties = new Properties();
			LogDownload log = new LogDownload(properties.get("USER_NAME"),
					"Could not find content for URL '" + url
							+ "' in product '"
							+ ObmemexAndroid.currentProductCode + "'", "Content",
					e.getMessage(), -1);
			try {
				log.begin();
			} catch (Exception e1) {

			}
		} finally {
			if (cur != null)
				cur.close();
		}

		return null;
	}

	/**
	 * Rewrites stored body HTML for display. The stages run in a fixed order: icon images become
	 * text spans, bare URLs become anchors, then tutorial and ICD list items are removed, a few
	 * known URL forms are wrapped, and empty paragraphs and trailing breaks are stripped.
	 */
	private String replaceLinks(String html_data_org) {
		// Replace the images with better descriptions of the content
		String bodyHTML = html_data_org;

		// Each icon pattern runs lazily from "<img" to the first ">" after the gif name. For
		// example, <img src="i/video.gif" alt="v"> becomes the "(View Video)" span. Since "." does
		// not match a newline, a tag split across lines is left alone.
		String re_video_link = "<img.*?src=\".*?video\\.gif.*?/?>";
		String re_ebi_link = "<img.*?src=\".*?ebi_blue\\.gif.*?/?>";
		String re_beem_link = "<img.*?src=\".*?beem\\.gif.*?/?>";
		String re_uspstf_link = "<img.*?src=\".*?uspstf_icon\\.gif.*?/?>";
		String re_purl_link = "<img.*?src=\".*?purl\\.gif.*?/?>";
		String re_camera_link = "<img.*?src=\".*?camera\\.gif.*?/?>";
		String re_drip_link = "<img.*?src=\".*?drip\\.gif.*?/?>";
		String re_calc_link = "<img.*?src=\".*?calc\\.gif.*?/?>";
		String re_dict_link = "<img.*?src=\".*?dict\\.gif.*?/?>";
		String re_url_link = "(?<![\"'])(https?://(?!video\\.pepid\\.com|pdf\\.|dailymed\\.|pmid\\.us|wwwnc)[-a-zA-Z0-9+&@#/%?=~_|!:,\\.;]*[-a-zA-Z0-9+&@#/%=~_|])(?![^<]*</a>)";
		// Case-insensitive. It matches a whole list item whose only anchor links to an ICD content
		// page and whose text is letters, hyphens and spaces, plus optional whitespace before
		// "</li>".
		String re_NOT_url_link = "(?i)<li.*?><a\\s+href=\"\\/content\\/content\\.aspx\\?url=ICD/[-a-zA-Z0-9\\.]+\">[-a-zA-Z\\s]+</a>([\\s||\\n||\\r\\n]+)?</li>";
		// Matches the tutorial link if it exists
		String re_tutorial_link = "<a href=.*?url=tutorial\\.htm.*?</[a|A]>.*?<br>";

		// The replacements run in sequence, each on the previous output. Icons become text spans
		// first, then bare http(s) URLs are wrapped in anchors (not those in an anchor already, nor
		// the pdf, dailymed, pmid and wwwnc ones that the blocks below wrap), and the tutorial link
		// and ICD list items are removed last.
		bodyHTML = bodyHTML
				.replaceAll(re_video_link,
						"<span class=\"action\">(View Video)</span>")
				.replaceAll(re_ebi_link,
						"<span class=\"action\">(Go to Evidence-Based Inquiry)</span>")
				.replaceAll(re_beem_link,
						"<span class=\"action\">(Go to BEEM)</span>")
				.replaceAll(re_uspstf_link,
						"<span class=\"action\">(Go to USPSTF)</span>")
				.replaceAll(re_purl_link,
						"<span class=\"action\">(Go to PURL)</span>")
				.replaceAll(re_camera_link,
						"<span class=\"action\">(View image)</span>")
				.replaceAll(re_drip_link,
						"<span class=\"action\">(Open Drip Rate Calc)</span>")
				.replaceAll(re_calc_link,
						"<span class=\"action\">(Open Calc)</span>")
				.replaceAll(re_dict_link, "<span class=\"action\">(Go to Dictionary)</span>")
				.replaceAll(re_url_link, "<a href='$1'>$1</a>")
				.replaceAll(re_tutorial_link, "")
				.replaceAll(re_NOT_url_link, "");

		// Find "https://pdf" URLs with non-standard formatting (no surrounding HTML)
		if (bodyHTML.contains("https://pdf") && !bodyHTML.contains("a href=\"https://pdf")) {
			// The lazy capture stops at the first "<" or whitespace, and $2 puts that terminator
			// back after the new anchor. A URL at the very end of the body, with nothing after it,
			// is not matched. The contains guard means that if any one pdf URL already has an
			// anchor, none are wrapped.
			String re_pdf_link = "(https://pdf\\..*?)(<|\\s)";

			bodyHTML = bodyHTML.replaceAll(re_pdf_link, "<a href=\"$1\">$1</a>$2");
		}

		// Find "https://dailymed" URLs with non-standard formatting (no surrounding HTML)
		if (bodyHTML.contains("https://dailymed") && !bodyHTML.contains("a href=\"https://dailymed")) {
			String re_dailymed_link = "(https://dailymed\\..*?)(<|\\s)";

			bodyHTML = bodyHTML.replaceAll(re_dailymed_link, "<a href=\"$1\">$1</a>$2");
		}

		// Find "http://pmid.us" URLs with non-standard formatting (no surrounding HTML)
		if (bodyHTML.contains("http://pmid.us") && !bodyHTML.contains("a href=\"http://pmid.us")) {
			String re_pmid_link = "(http://pmid\\.us.*?)(\\)|\\s)";

			bodyHTML = bodyHTML.replaceAll(re_pmid_link, "<a href=\"$1\">$1</a>$2");
		}

		// Find "https://wwwnc" URLs with non-standard formatting (no surrounding HTML)
		if (bodyHTML.contains("https://wwwnc") && !bodyHTML.contains("a href=\"https://wwwnc")) {
			String re_wwwnc_link = "(https://wwwnc.*?)(\\)|\\s)";

			bodyHTML = bodyHTML.replaceAll(re_wwwnc_link, "<a href=\"$1\">$1</a>$2");
		}

		// Empty paragraphs are removed before trimming, so the trailing-break loop below sees the
		// true end of the text.
		bodyHTML = bodyHTML.replace("<p>&nbsp;</p>", "").trim();

		// Strips repeated trailing breaks, so "x<br><br>" becomes "x". Whitespace between breaks
		// stops the loop: "x<br> <br>" becomes "x<br> ".
		while (bodyHTML.endsWith("<br>")) {
			bodyHTML = bodyHTML.substring(0, bodyHTML.length() - 4);
		}

		return bodyHTML;
	}




	/**
	 * Deletes each anchor along with its link text. The lazy match stops at the nearest "</a>",
	 * and an anchor that spans a line break is kept because "." does not match a newline.
	 */
	private String removeLinks(String html_data_org) {
		return html_data_org.replaceAll("<a href.*?>.*?</a>", "");
	}

	/**
	 * Looks a page up by URL suffix in any product, because there is no product-code filter. It
	 * strips every anchor from the body and also reads POS. It records no usage and touches no
	 * comment state.
	 */
	public DataContent selectEquContent(String url) {
		DataContent data = new DataContent();
		String queryURL;
		if (url.charAt(0) == '/')
			queryURL = url;
		else
			queryURL = "/" + url;

		SQLiteDatabase db;

		Cursor cur = null;
		try {
			String query = "select " + FIELD_PRODUCT_CODE + ", " + FIELD_URL
					+ ", " + FIELD_PAGE_TITLE + ", " + FIELD_HEAD_HTML + ", "
					+ FIELD_QUICK_LINKS + ", " + FIELD_BODY_HTML + ", "
					+ FIELD_POS + " from " + TABLE_NAME + " WHERE URL like ?"
					+ " limit 1";

			db = DatabaseContent.getDB();

			cur = db.rawQuery(query, new String[] { "%" + queryURL });
			cur.moveToFirst();
			if (cur.isAfterLast()) {
				return null;
			} else {
				data.strProductCode = cur.getString(0);
				data.strUrl = cur.getString(1);
				data.strPageTitle = cur.getString(2);
				data.strHeadHtml = cur.getString(3);
				data.strQuickLinks = cur.getString(4);
				
				byte[] encoded = cur.getBlob(5);
				String bodyHTML = newDecodeString(encoded);

				if (bodyHTML != null)
					data.strBodyHtml = removeLinks(bodyHTML);

				data.intPos = cur.getInt(6);
				return data;
			}
		} catch (Exception e) {
			ObmemexAndroid.logManager.add("TableContent.selectEquContent", e.getMessage());
		} finally {
			if (cur != null)
				cur.close();
		}

		return null;
	}

	/**
	 * Removes the "&prodcode=DICP" parameter, then looks the page up in the dictionary database.
	 * The lookup is limited to product DICP.
	 */
	public DataContent selectDictContent(String dictUrl) {
		DataContent data = new DataContent();
		DataUsage usageData = new DataUsage();
		String queryURL;
		dictUrl = dictUrl.replace("&prodcode=DICP", "");

		if (dictUrl.charAt(0) == '/')
			queryURL = dictUrl;
		else
			queryURL = "/" + dictUrl;

		SQLiteDatabase db;

		Cursor cur = null;
		try {
			String query = "select " + FIELD_PRODUCT_CODE + ", " + FIELD_URL
					+ ", " + FIELD_PAGE_TITLE + ", " + FIELD_HEAD_HTML + ", "
					+ FIELD_QUICK_LINKS + ", " + FIELD_BODY_HTML + ", "
					+ FIELD_POS + " from " + TABLE_NAME + " WHERE URL like ? "
					+ "AND PRODUCT_CODE='DICP' limit 1";

			db = DatabaseContent.getDictDB();

			cur = db.rawQuery(query, new String[] { "%" + queryURL });
			cur.moveToFirst();
			if (cur.isAfterLast()) {
				return null;
			} else {
				data.strProductCode = cur.getString(0);
				data.strUrl = cur.getString(1);
				data.strPageTitle = cur.getString(2);
				data.strHeadHtml = cur.getString(3);
				data.strQuickLinks = cur.getString(4);

				byte[] encoded = cur.getBlob(5);
				String bodyHTML = newDecodeString(encoded);
						
				if (bodyHTML != null) {
					data.strBodyHtml = bodyHTML;
				}
				// Uses the same usage rules as selectContent, except that the product code is
				// always logged as "DICP".
				if (!ObmemexAndroid.usageIsGoingBack && ObmemexAndroid.usageEnabled
						&& !data.strUrl.equals("/index.htm")
						&& !data.strUrl.equals("/EQU/equCalcIndex.htm")) {
					usageData.strProductCode = "DICP";
					usageData.strKeyword = ObmemexAndroid.selectedSearchTerm;
					usageData.strUrl = data.strUrl;
					usageData.strTime = Long.toString(System
							.currentTimeMillis());
					TableUsage usageTable = new TableUsage();
					usageTable.insertUsage(usageData);
					ObmemexAndroid.selectedSearchTerm = "";
				} else
					ObmemexAndroid.usageIsGoingBack = false;

				data.intPos = cur.getInt(6);
				return data;
			}
		} catch (Exception e) {
			ObmemexAndroid.logManager.add("TableContent.selectDictContent", e.getMessage());
		} finally {
			if (cur != null)
				cur.close();
		}

		return null;
	}
	
	/**
	 * Looks a page up in the PointOfCare table, limited to product PDXP.
	 */
	public DataContent selectPOCContent(String url) {
		DataContent data = new DataContent();
		if (url.charAt(0) != '/') 
			url = "/" + url;
		
		Cursor cur = null;
		try {
			String queryURL = "select " + FIELD_PRODUCT_CODE + ", " + FIELD_URL + ", " + FIELD_PAGE_TITLE + ", " + 
					FIELD_HEAD_HTML + ", " + FIELD_QUICK_LINKS + ", " + FIELD_BODY_HTML + " from PointOfCare WHERE URL like ?" + 
					" AND PRODUCT_CODE='PDXP' limit 1";
			
			SQLiteDatabase db = DatabaseContent.getDB();
			cur = db.rawQuery(queryURL, new String[] { "%" + url });
			cur.moveToFirst();
			
			if (cur.isAfterLast()) {
				return null;
			}
			else {
				data.strProductCode = cur.getString(0);
				data.strUrl = cur.getString(1);
				data.strPageTitle = cur.getString(2);
				data.strHeadHtml = cur.getString(3);
				data.strQuickLinks = cur.getString(4);
				
				byte[] encoded = cur.getBlob(5);
				String bodyHTML = newDecodeString(encoded);				
				
				if (bodyHTML != null) {
					data.strBodyHtml = bodyHTML;
				}
				
				// Setting this flag makes the next selectContent or selectDictContent call skip
				// recording usage. That call then clears the flag.
				ObmemexAndroid.usageIsGoingBack = true;
				return data;
			}
		} catch (Exception e) {
			ObmemexAndroid.logManager.add("TableContent.selectPOCContent", e.getMessage());
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		
		return null;
	}

	/**
	 * Unlike the page lookups, this needs an exact match on both URL and id. It returns the
	 * table's HTML, or null when no row matches or the query fails.
	 */
	public String selectTableViewerContent(String strId, String strUrl) {
		String strContent = null;
		SQLiteDatabase db;
		Cursor cur = null;

		try {
			String query = "select HTML" + " from TABLES" + " where URL = ?"
					+ " and id = ?";

			db = DatabaseContent.getDB();

			cur = db.rawQuery(query, new String[] { strUrl, strId });
			cur.moveToFirst();
			if (cur.isAfterLast()) {
				// do nothing
			} else {
				strContent = cur.getString(0);
			}
		} catch (Exception e) {
			ObmemexAndroid.logManager.add(
					"TableContent.selectTableViewerContent", e.getMessage());
		} finally {
			if (cur != null)
				cur.close();
		}
		return strContent;
	}

	/**
	 * Collects every EXPAND row whose URL ends with the given URL, ordered by POS. The productCode
	 * argument is not used in the query. Rows read before a failure are still returned.
	 */
	public Vector<DataExpand> selectExpand(String productCode, String url) {
		Vector<DataExpand> vtReturnData = new Vector<DataExpand>();
		String queryURL;
		if (url.charAt(0) == '/')
			queryURL = url;
		else
			queryURL = "/" + url;

		SQLiteDatabase db;

		Cursor cur = null;
		try {
			String query = "select " + FIELD_URL + ", " + FIELD_PAGE_TITLE + ", "
					+ FIELD_LINK + ", " + FIELD_HTML + ", " + FIELD_POS + ", "
					+ FIELD_PAGE + " from " + EXPAND_NAME + " WHERE URL like ?"
					+ " order by POS";
			db = DatabaseContent.getDB();

			cur = db.rawQuery(query, new String[] { "%" + queryURL });
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				DataExpand data = new DataExpand();
				data.strUrl = cur.getString(0);
				data.strTitle = cur.getString(1);
				data.strLink = cur.getString(2);
				data.strHtml = cur.getString(3);
				// Drop the leading paragraph unless it holds a link
				Pattern justHRef = Pattern.compile("<p>.*?href.+?</p>");
				Matcher findHref = justHRef.matcher(data.strHtml);
				if (!findHref.find()) {

					String[] strExpandTemp = data.strHtml.split(
							"<p>.*?[\r\n]*?.*?</p>", 2);
					if (strExpandTemp.length > 1)
						data.strHtml = strExpandTemp[1];
				}
				// String.replace works on plain text, so "$$$" is inserted as written: href="#top"
				// becomes href="$$$top".
				data.strHtml = data.strHtml.replace("href=\"#", "href=\"$$$");

				data.intPos = cur.getInt(4);
				data.strPage = cur.getString(5);

				vtReturnData.add(data);
				cur.moveToNext();
			}
		} catch (Exception e) {
			ObmemexAndroid.logManager.add("TableContent.selectExpand", e.getMessage());
		} finally {
			if (cur != null)
				cur.close();
		}

		return vtReturnData;
	}

	/**
	 * Returns the stored URL of the first EXPAND row whose URL ends with the given URL, or "" when
	 * there is none or the query fails.
	 */
	public String checkExpand(String productCode, String url) {
		String queryURL;
		if (url.charAt(0) == '/')
			queryURL = url;
		else
			queryURL = "/" + url;

		SQLiteDatabase db;

		Cursor cur = null;
		try {
			String query = "select " + FIELD_URL + " from " + EXPAND_NAME
					+ " WHERE URL like ? limit 1";
			db = DatabaseContent.getDB();

			cur = db.rawQuery(query, new String[] { "%" + queryURL });
			cur.moveToFirst();
			if (cur.isAfterLast()) {
				return "";
			} else {
				String urlReturned = cur.getString(0);
				return urlReturned;
			}
		} catch (Exception e) {
			ObmemexAndroid.logManager.add("TableContent.checkExpand", e.getMessage());
		} finally {
			if (cur != null)
				cur.close();
		}

		return "";
	}

	/**
	 * Initialises DatabaseContent with dbPath before querying. On an empty result, getString(0)
	 * throws, so tableExists stays false. The method returns true only when the PATED table exists
	 * and selectProduct finds product PTPL.
	 */
	public static final boolean checkIfPatEdTableExists(String dbPath) {
		DatabaseContent.init(dbPath);
		final String sql = "select * from sqlite_master where type = 'table' and name = 'PATED';";

		boolean tableExists = false;

		try {
			SQLiteDatabase db = DatabaseContent.getDB();
			Cursor c = db.rawQuery(sql, null);

			try {
				c.moveToFirst();
				c.getString(0);
				tableExists = true;
			} finally {
				c.close();
			}
		} catch (Exception e) {
			Log.d("PatEd", "PatEdNotFound");
		}
		DataProducts patEdProduct = new TableProducts().selectProduct("PTPL");
		if (tableExists) {
			return patEdProduct != null;
		} else {
			return false;
		}
	}

	/**
	 * Returns every PatEd row whose ContentURL equals the argument exactly, each in a new
	 * DataPatEd. The result is an empty vector when no rows match or the query throws.
	 */
	public Vector<DataPatEd> selectPatEd(String strContentUrl) {
		Vector<DataPatEd> vtReturnData = new Vector<DataPatEd>();
		DataPatEd data = new DataPatEd();

		String queryURL = "select Title, Content, ContentURL, URL from PatEd where ContentURL = ?";

		try {
			SQLiteDatabase db = DatabaseContent.getDB();
			Cursor cursor = db.rawQuery(queryURL, new String[] { strContentUrl });
			while (cursor.moveToNext()) {
				data = new DataPatEd();
				data.title = cursor.getString(0);
				data.content = cursor.getString(1);
				data.cURL = cursor.getString(2);
				data.url = cursor.getString(3);
				vtReturnData.add(data);
			}
			cursor.close();
		} catch (Exception e) {
			Log.d("PatEd", "Exception");
		}
		return vtReturnData;
	}

	/**
	 * Check contents database for url provided
	 * 
	 * @param productCode
	 * @param url
	 * @return returns url if it exists in contents database
	 */
	public String checkContent(String productCode, String url) {
		// Unlike the suffix lookups, this is an exact, case-insensitive match. It returns the URL
		// as stored, so "/drg/a.htm" can come back as "/DRG/A.htm". An empty url returns ""
		// without querying.
		if (url.length() > 0) {
			String queryURL;
			if (url.charAt(0) == '/')
				queryURL = url;
			else
				queryURL = "/" + url;

			SQLiteDatabase db;

			Cursor cur = null;
			try {
				String query = "select " + FIELD_URL + " from " + TABLE_NAME
						+ " WHERE URL = ? collate nocase"
						+ " limit 1";
				db = DatabaseContent.getDB();

				cur = db.rawQuery(query, new String[] { queryURL });
				cur.moveToFirst();
				if (cur.isAfterLast()) {
					return "";
				} else {
					String urlReturned = cur.getString(0);
					return urlReturned;
				}
			} catch (Exception e) {
				ObmemexAndroid.logManager.add("TableContent.checkContent", e.getMessage());
			} finally {
				if (cur != null)
					cur.close();
			}
		}
		return "";
	}

	/**
	 * Records with intPos of 0 or less are skipped. The body is compressed first, and a null
	 * result skips the record too. The product code bound is this table's strProductCode, not the
	 * record's. Any exception is swallowed, so false means skipped or failed and true means
	 * execute() completed.
	 */
	@Override
	public boolean importInsert(SQLiteStatement stmt, ObmemexData obmemexData) {
		DataContent fillData = (DataContent) obmemexData;
		boolean returnValue = false;
		byte[] result = null;
		if (fillData.intPos > 0) {
			try {
				result = this.zipAndEncodeStringToBytes(fillData.strBodyHtml);
				if (result != null) {
					DatabaseUtils.bindObjectToProgram(stmt, 1,
							this.strProductCode);
					DatabaseUtils.bindObjectToProgram(stmt, 2,
							fillData.strUrl);
					DatabaseUtils.bindObjectToProgram(stmt, 3,
							fillData.strPageTitle);
					DatabaseUtils.bindObjectToProgram(stmt, 4,
							fillData.strHeadHtml);
					DatabaseUtils.bindObjectToProgram(stmt, 5,
							fillData.strQuickLinks);
					DatabaseUtils.bindObjectToProgram(stmt, 6, result);

					DatabaseUtils.bindObjectToProgram(stmt, 7,
							fillData.intPos);
					stmt.execute();
					returnValue = true;
				}
			} catch (Exception ex) {
			}
		}
		return returnValue;

	}

	/**
	 * Supplies the statement whose seven placeholders importInsert binds.
	 */
	@Override
	public String getImportInsertString() {
		return TableContent.INSERT;
	}

}

package obmemex.androidR.cme;

import obmemex.androidR.ObmemexData;

/**
 * One row of USAGE: a page read, with the product, the search term that led to it and the time in
 * milliseconds.
 */
public class DataUsage extends ObmemexData {
	public String strProductCode, strKeyword, strUrl, strTime;

	public DataUsage() {
		initialize();
	}

	@Override
	public void initialize() {
		strProductCode = "";
		strKeyword = "";
		strUrl = "";
		strTime = "";
	}

	@Override
	public boolean updateField(String strField, String value) {
		return true;
	}
}

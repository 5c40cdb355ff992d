package obmemex.androidR.download;

import obmemex.androidR.ObmemexData;

/**
 * One row of PRODUCTS. strList holds the ExpirationDate text of a registration reply until it is
 * parsed into longExpirationDate (milliseconds; -1 when none was given).
 */
public class DataProducts extends ObmemexData {
	public int int_id, intPos, intIndexCount, intContentCount, intDrugCount, intDrugComponentsCount,
			intDrugInteractionsCount, intDrugMechanismsCount, intDownloadStatus, intDownloadCount;
	public String strProductCode, strTitle, strList, strError;
	public long longExpirationDate;

	public DataProducts() {
		initialize();
	}

	@Override
	public void initialize() {
		int_id = intPos = intIndexCount = intContentCount = intDrugCount = intDrugComponentsCount = 0;
		intDrugInteractionsCount = intDrugMechanismsCount = intDownloadStatus = intDownloadCount = 0;
		strProductCode = "";
		strTitle = "";
		strList = null;
		strError = "";
		longExpirationDate = -1;
	}

	@Override
	public boolean updateField(String strField, String value) {
		return true;
	}

	public boolean isExpired() {
		return longExpirationDate < System.currentTimeMillis();
	}

	/**
	 * Whether the product's pages use the McGraw-Hill style sheet; no product of this build does.
	 */
	public static boolean isMcgrawHill(String productCode) {
		return false;
	}
}

package obmemex.androidR;

/***
 * base class for all database classes
 * 
 */
public abstract class ObmemexData {
	
	/***
	 * called at init time
	 */
	public abstract void initialize();
	
	
	/**
	 * empty string should be accepted as $null
	 */
	public abstract boolean updateField(final String strField, final String value);
	

}

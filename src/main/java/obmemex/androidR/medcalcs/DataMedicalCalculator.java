/*
 * Holds one calculator record, an id and its XML text, both reset to empty strings; updateField
 * accepts any property without storing it.
 */
package obmemex.androidR.medcalcs;

import obmemex.androidR.ObmemexData;

public class DataMedicalCalculator extends ObmemexData
{
	public String strMedicalCalculatorId;
	public String strXml;

	public DataMedicalCalculator()
	{
		initialize();
	}

	@Override
	public void initialize()
	{
		strMedicalCalculatorId = "";
        strXml = "";
	}

	@Override
	public boolean updateField(String strProperty, String strValue)
	{
		return true;
	}
}

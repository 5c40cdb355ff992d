/*
 * Data object for a pill picture that holds a numeric id and a URL string. The constructor resets
 * both through initialize.
 */
package obmemex.androidR.pill;

import obmemex.androidR.ObmemexData;

public class DataPillPic extends ObmemexData
{
    public static final String PILL_PIC_DESC = "Pill Picture";
    public static final String BASE_URL = "http://ext.medref.example/PillIdentifier/PillIdentifier.aspx";

    public int uid;
    public String strUrl;

    // Constructors
    public DataPillPic()
    {
        initialize();
    }
   

    /************************************************************************************************
     Functional Methods
     ************************************************************************************************/
    @Override
    public void initialize() 
    {
        // Resets to an id of -1 and an empty URL; updateField never changes these fields, so they
        // change only when set directly.
        uid = -1;
        strUrl = "";
    }
    
    @Override
    public boolean updateField(final String name, final String content)
    {
        // No fields are parsed; every field is accepted.
        return true;
    }
}

/*
 * Data object that needs no initialization and rejects every field, since updateField returns
 * false.
 */
package obmemex.androidR.pill;

import obmemex.androidR.ObmemexData;

public class DataPillIdentifier extends ObmemexData
{
    @Override
    public void initialize()
    {
    }
    
    @Override
    public boolean updateField(final String name, final String content) 
    {
        return false;
    }
}

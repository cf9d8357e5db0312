/*
 * Holds a single MuleClient reference that callers store and fetch later; nothing here creates,
 * checks or closes the client.
 */
package dranovel.jobserver.util;

import org.mule.module.client.MuleClient;

/**
 * Holds a reference to a MuleClient object
 * 
 */
public class MuleClientRefHolder
{
    private MuleClient _oMuleClient = null;
    
    public MuleClientRefHolder()
    {
    }
    
    public MuleClient getMuleClient()
    {
        // Returns null until setMuleClient has been called, so callers must handle a missing
        // client.
        return _oMuleClient;
    }
    
    public void setMuleClient(MuleClient oMuleClient)
    {
        _oMuleClient = oMuleClient;
    }
    
    
}

package dranovel.jobserver.server;

import java.rmi.Naming;
import java.rmi.server.UnicastRemoteObject;

/**
 * While the server object is null, both stop methods do nothing.
 */
public class RMIUtil
{

    private EJServerInf _oEJServerImp = null;

    private String _stEJServerName = null;

    public EJServerInf getEJServerImp()
    {
        return _oEJServerImp;
    }

    // ======================================================================================
    // stop the RMI interface so that we cannot talk to the server anymore
    public void stopRMI() throws Exception
    {

        if (_oEJServerImp != null)
        {
            // The name is unbound first, so lookups fail before the object is unexported. Passing
            // true forces the unexport even while calls are in progress.
            Naming.unbind(_stEJServerName);
            UnicastRemoteObject.unexportObject(_oEJServerImp, true);
        }

    } // stopRMI

    // ======================================================================================
    // stop the RMI interface so that we cannot talk to the server anymore
    public void stopRMIQuick()
    {

        if (_oEJServerImp != null)
        {
            // These are the same steps as stopRMI, but any failure is swallowed so callers need no
            // exception handling.
            try
            {
                Naming.unbind(_stEJServerName);
                UnicastRemoteObject.unexportObject(_oEJServerImp, true);
            }
            catch (Exception ex)
            {
                // ignore any errors
            }
        }

    } // stopRMIQuick
}

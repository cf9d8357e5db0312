package dranovel.jobserver.util;

import java.rmi.RemoteException;

import dranovel.jobserver.access.ContainerException;
import dranovel.jobserver.access.RemoteAppResourceProxy;
import dranovel.jobserver.access.ServerStateException;
import dranovel.jobserver.server.EJServerInf;
import dranovel.wgf.base.WebLog;

//
//  Thread to manage EJServer Server failover
//
public class JSMonitorFailoverThread extends Thread
{
    /**
     * Set only by initInstance. getInstance returns null until then, and later initInstance calls
     * keep the first instance and its interval.
     */
    private static JSMonitorFailoverThread _oSelf = null;
    private boolean _bActive = true;
    /**
     * The thirty second default applies only through the no-argument constructor, because
     * initInstance always passes its own interval.
     */
    private long _lSleepTime = 30 * 1000;


    private JSMonitorFailoverThread()
    {
        //
        //  Singleton pattern
        //
    }

    private JSMonitorFailoverThread(int iSeconds)
    {
        // The multiplication is done in int before widening, so more than 2147483 seconds
        // overflows. For example, 30 gives 30000 ms.
        _lSleepTime = iSeconds * 1000;
    }

    /**
     * Return the static singleton instance of this object.
     * This will returl null if the instance has not been initalized using
     * initInstance.
     *
     * @return JSMonitorFailoverThread
     */

    public static JSMonitorFailoverThread getInstance()
    {
        return _oSelf;
    }

    /**
     * Initialize the instance. Once it has been initialized, it can then
     * be started.
     * This method does nothing if the instance has been previously initalized.
     *
     * @param iSeconds frequency to look for job failover.
     */
    public static void initInstance(int iSeconds)
    {
        //
        //  Init the singleton pattern
        //
        if (_oSelf == null)
        {
            _oSelf = new JSMonitorFailoverThread(iSeconds);
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Thread#run()
     */
    public void run()
    {
        // Only shutdownThread ends this loop. An interrupt is swallowed inside loop and the next
        // pass starts.
        while (_bActive)
        {
            loop();
        }
    }

    /*
     * Loop code
     */
    private synchronized void loop()
    {
        // Every throwable is caught and logged, so one failed pass never ends the monitor thread.
        try
        {
            //
            //  Check active flag
            //
            if (!_bActive)
            {
                //
                //  Shutting down
                //
                return;
            }

            // wait releases the monitor, so externalDoTheDeed and shutdownThread can run in the
            // meantime, and notifyAll cuts the wait short. A wake from shutdownThread still runs
            // doTheDeed once before run sees the flag.
            wait(_lSleepTime);

            doTheDeed();
        }
        catch (java.lang.InterruptedException e)
        {
        }
        catch (java.lang.Throwable e)
        {
            WebLog.getInstance().logError
                ("Problem during Failover detection processing", e);
        }
    }

    /**
     * This shares the monitor with the timed pass, so a manual check never overlaps one in
     * progress. Exceptions reach the caller here, unlike in loop.
     */
    public synchronized void externalDoTheDeed()
    {
        doTheDeed();
    }

    /*
     * Implements the JS container failover strategy.
     */
    private synchronized void doTheDeed()
    {
        //
        //  If in the process of stoping the web server, do nothing
        //
        if (ResourceFactory.getInstance().isWebServerPreStopFlag())
        {
            return;
        }

        //
        //  Check if we need to sense the JS Container
        //
        if (ResourceFactory.getInstance().isClientOnPrimaryOrSecondarySchedServer())
        {
            // A successful ping ends the pass. The registry checks below run only after
            // RemoteException or ContainerException, and both clear the cached reference so the
            // next lookup locates the container again. Other throwables propagate to the caller.
            EJServerInf oEJServerInf = null;
            try
            {
                //
                //  Try to contact it
                //
                oEJServerInf = RemoteAppResourceProxy.getInstance().getEJServerInfSimple();
                oEJServerInf.ping();

                //
                //  Don't need to do anything further, looks ok...
                //
                return;
            }
            catch (RemoteException e)
            {
                //
                //  Force a new locate
                //
                RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
            }
            catch (ContainerException e)
            {
                //
                //  Force a new locate
                //
                RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
            }
        }


        //
        //  If Primary scheduling server, then see if secondary container exists
        //  if so, then you have a problem
        //
        if (ResourceFactory.getInstance().isClientOnPrimarySchedServer())
        {
            EJServerInf oEJServerInf = null;
            // On the primary node, if neither container is registered this node relaunches its
            // own. If both are registered, this node stops the primary container.
            oEJServerInf = RemoteAppResourceProxy.getInstance().findJSContainerRegistryPrimary();

            EJServerInf oEJServerInfSec = null;
            if (oEJServerInf == null)
            {
                //
                //  Primary does not exist
                //
                oEJServerInfSec = RemoteAppResourceProxy.getInstance().findJSContainerRegistrySecondary();
                if (oEJServerInfSec == null)
                {
                    //
                    //  Uh, says neither side has a EJS Container happening...
                    //  Try to restart it
                    //
                    if (RemoteAppResourceProxy.getInstance().remoteLaunchStartupScript() != 0)
                    {
                        // A non-zero script result means the launch failed, so the pass ends
                        // without the re-lookup.
                        WebLog.getInstance().logError("Problem starting Primary server JS Container");
                        return;
                    }

                    //
                    //  See if it came up
                    //
                    RemoteAppResourceProxy.getInstance();
                    // The relaunch counts only if the primary container is now found in the
                    // registry.
                    oEJServerInfSec = RemoteAppResourceProxy.findJSContainerRegistryPrimary();
                    if (oEJServerInfSec == null)
                    {
                        WebLog.getInstance().logError("Does not look like Primary JS Container was started");
                        return;
                    }
                }
            }
            else
            {
                //
                //  Primary exists, does secondary
                //
                oEJServerInfSec = RemoteAppResourceProxy.getInstance().findJSContainerRegistrySecondary();
                // With both containers alive, the primary node stops its own primary container and
                // only logs errors. The secondary node handles the mirror case by stopping the
                // secondary instead.
                if (oEJServerInfSec != null)
                {
                    //
                    //  Uh, both containers exists, this would be bad. From the primary node
                    //  the Primary container is shut down
                    //
                    try
                    {
                        WebLog.getInstance().logWarn("Danger: JS Primary and Secondary Containers both alive!!");
                        WebLog.getInstance().logWarn("Danger: Shutting down Primary JS Container");
                        oEJServerInf.shutdownServerNow();
                    }
                    catch (ServerStateException e)
                    {
                        //
                        //  Log this
                        //
                        WebLog.getInstance().logError(e);
                    }
                    catch (RemoteException e)
                    {
                        //
                        //  Log this
                        //
                        WebLog.getInstance().logError(e);
                    }
                }
            }
        }
        else
        {
            //
            //  Secondary check, just primary
            //
            if (ResourceFactory.getInstance().isClientOnSecondarySchedServer())
            {
                //
                //  Secondary node, should not be a primary up as well
                //
                EJServerInf oEJServerInfPrim = RemoteAppResourceProxy.getInstance().findJSContainerRegistryPrimary();
                EJServerInf oEJServerInfSec = null;
                // On the secondary node, if neither container is registered and the primary client
                // answers a ping, the primary gets to restart. Otherwise this node relaunches the
                // secondary.
                if (oEJServerInfPrim == null)
                {
                    //
                    //  OK, primary does not exist, secondary?
                    //
                    oEJServerInfSec = RemoteAppResourceProxy.getInstance().findJSContainerRegistrySecondary();
                    if (oEJServerInfSec == null)
                    {
                        //
                        //  Uh, neither container exists
                        //  if the primary client answers, let it relaunch its container
                        //
                        String stPrimServer = ResourceFactory.getInstance().getPrimaryServer();
                        int iRc = MuleWebServerMuleClientAccess.getInstance().invokePing(stPrimServer);
                        // Zero from invokePing means the primary client answered.
                        if (iRc == 0)
                        {
                            //
                            //  Over to the primary to see what can be done
                            //
                            MuleWebServerMuleClientAccess.getInstance().invokeStartupScript(stPrimServer);

                            //
                            //  Look it up again
                            //
                            RemoteAppResourceProxy.getInstance().findJSContainerRegistryPrimary();
                        }
                        else
                        {
                            //
                            //  Secondary should try to relaunch
                            //
                            if (RemoteAppResourceProxy.getInstance().remoteLaunchStartupScript() != 0)
                            {
                                WebLog.getInstance().logError("Problem starting Seondary server JS Container");
                                return;
                            }

                            //
                            //  See if it came up
                            //
                            RemoteAppResourceProxy.getInstance();
                            oEJServerInfSec = RemoteAppResourceProxy.findJSContainerRegistrySecondary();
                            if (oEJServerInfSec == null)
                            {
                                WebLog.getInstance().logError("Does not look like Secondary JS Container was started");
                                return;
                            }
                        }
                    }
                }
                else
                {
                    //
                    //  Primary is there, check Secondary as well
                    //
                    oEJServerInfSec = RemoteAppResourceProxy.getInstance().findJSContainerRegistrySecondary();
                    // The secondary is stopped so the primary is kept. Failures are ignored here
                    // and caught by the registry check that follows.
                    if (oEJServerInfSec != null)
                    {
                        //
                        //  Uh, both containers exists, this would be bad. Since Primary is the one we want to keep
                        //  we try to shutdown the Secondary
                        //
                        try
                        {
                            WebLog.getInstance().logWarn("Danger: JS Primary and Secondary Containers both alive!!");
                            WebLog.getInstance().logWarn("Danger: Shutting down secondary JS Container");
                            oEJServerInfSec.shutdownServerNow();
                        }
                        catch (ServerStateException e)
                        {
                            //
                            //  Ignored
                            //
                        }
                        catch (RemoteException e)
                        {
                            //
                            //  Ignored
                            //
                        }
                    }

                    //
                    //  See if it succeeded
                    //
                    oEJServerInfSec = RemoteAppResourceProxy.getInstance().findJSContainerRegistrySecondary();
                    // A secondary still registered after the shutdown attempt is only logged. The
                    // next pass tries again.
                    if (oEJServerInfSec != null)
                    {
                        WebLog.getInstance().logWarn("Danger: Still JS Primary and Secondary Containers both alive!!");
                    }
                }
            }
        }
    }

    /**
     * Set flag to shutdown the thread
     *
     */

    public synchronized void shutdownThread()
    {
        // The flag is set under the monitor and followed by notifyAll, so a waiting loop wakes at
        // once instead of after the full interval.
        _bActive = false;
        notifyAll();
    }

}

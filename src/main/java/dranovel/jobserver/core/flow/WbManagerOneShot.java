/*
 * Runs exactly one job run inside the current JVM as a single-slot manager. runJob sizes the pool,
 * records the run id and calls execute. execute deserializes the run's WbState from blob storage,
 * prepares the classloaders the job needs, claims the one pool slot and starts the job's thread.
 * It then blocks on the shared count monitor until that slot is released. A setup failure ends the
 * process with exit code 6 (state could not be loaded) or 7 (classloader or container setup
 * failed); freeze, thaw and close do nothing here.
 */
package dranovel.jobserver.core.flow;

import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.SQLException;

import dranovel.jobserver.client.JVMStarterClient;
import dranovel.jobserver.core.flow.dba.BlobUtil;
import dranovel.jobserver.server.MuleClientInitializeThread;
import dranovel.jobserver.server.ServerContainerUtil;
import dranovel.jobserver.server.StartupException;
import dranovel.jobserver.util.MuleLoaderUtil;
import dranovel.jobserver.util.ResourceFactory;

public class WbManagerOneShot extends WbManager
{
  private long _lRunId = -1;
  private JVMStarterClient _oJvmStarterClient = null;

  public WbManagerOneShot(JVMStarterClient oJvmStarterClient, long lRunId)
  {
    // The run id is passed where a resource group id is expected, with a maximum possible and a
    // local pool size of 1 each and neither frozen flag set.
    super("OneShotWbMgr",
        lRunId,
        1,
        1,
        false,false);
    _oJvmStarterClient = oJvmStarterClient;
  }

  public void runJob(long lRunId)
  {
    init(_iInitialEffMaxSize,1,1);
    // Must be assigned before execute, since loadWb and every error message in configLogic read
    // it.
    _lRunId = lRunId;
    execute();
  }

  @Override
  public JobJumpStarter createWbThread(WbState oState)
  {
    // The state argument is ignored; the new thread shares this manager's count monitor, which is
    // what execute later waits on, and execute casts the state's thread back to WbThread.
    return new WbThread(this,_oCountMonitor);
  }

  @Override
  protected void execute()
  {
    // Yields null after printing the stack trace when reading the blob throws IOException or
    // ClassNotFoundException.
    WbState oState = loadWb();
    if ( oState == null ) System.exit(6);

    configLogic(oState);

    try
    {
      // Claims the single slot for this state with a null second argument; both checked exceptions
      // are caught without action, so the run goes on either way.
      incPoolSize(oState,null);
    }
    catch (NoCapacityException ne){}
    catch (SQLException se){}

    WbThread oWbThread = (WbThread) oState.getWbThread();
    // Runs after configLogic, so the classloaders registered in ResourceFactory are already in
    // place when the job starts.
    oWbThread.getRawRunThread().go();

    //wait until the job run has finished, poolsize has been decremented by WbThread
    _oCountMonitor.isPoolSizeZero();
    // Closed only once the wait above has returned.
    _oCountMonitor.close();
  }

  private WbState loadWb()
  {
    try
    {
      return BlobUtil.readJobRunWbState(_lRunId);
    }
    catch (IOException ie)
    {
      System.err.println("Problem loading job state for job run id: "+_lRunId);
      ie.printStackTrace();
    }
    catch (ClassNotFoundException ce)
    {
      System.err.println("Problem loading job state for job run id: "+_lRunId);
      ce.printStackTrace();
    }

    return null;
  }

  @Override
  public void close()
  {
    //do nothing
  }

  @Override
  public void freeze()
  {
    //not applicable
  }

  @Override
  public void thaw()
  {
    //not applicable
  }

  @Override
  public boolean isFrozen()
  {
    //not applicable - one shot is always running
    return false;
  }

  private void configLogic(WbState oState)
  {
    //check if job requires MULE classloader usage - if so check if MULE is available and load
    //the mule classloader - the parent classloader is the current thread's context classloader

    ClassLoader oCl = null;
    // Mule JARs load only when the state has at least one tasklet using the Mule classloader and
    // ResourceFactory reports Mule available; otherwise oCl stays null and the shared loader below
    // is built on the context classloader.
    if ( oState.isAtLeastOneTaskletUsingMuleClassLoader() && ResourceFactory.getInstance().isMuleAvailable() )
    {
      try
      {
        oCl = MuleLoaderUtil.loadJSContainerMuleJARs( Thread.currentThread().getContextClassLoader(),true,false);

        //keep reference to the mule classloader
        ResourceFactory.getInstance().setMuleFullClassLoader(oCl);
      }
      catch (MalformedURLException me)
      {
        System.err.println("Problem loading mule classloader for job run id: "+_lRunId);
        me.printStackTrace();
      }
      catch (StartupException se)
      {
        System.err.println("Problem loading mule classloader for Job run id: "+_lRunId);
        se.printStackTrace();
      }

      // Either caught exception leaves oCl null, so the process exits with code 7 rather than
      // running without the loader.
      if ( oCl == null ) System.exit(7);

      //start mule client context and wait for it to finish
      if ( ResourceFactory.getInstance().isMuleClientInitialize() )
      {
        MuleClientInitializeThread oThread = null;
        try
        {
          oThread = new MuleClientInitializeThread();
          oThread.execute(ResourceFactory.getInstance().getMuleFullClassLoader());
          // Joining the init thread first means its error flag and the registered client are read
          // only after it has finished.
          oThread.join();
        }
        catch (Exception e)
        {
          System.err.println("Problem loading muleclient context for Job run id: "+_lRunId);
          e.printStackTrace();
          System.exit(7);
        }

        // Success needs both no error flag from the thread and a non-null Mule client in
        // ResourceFactory.
        if ( oThread.isError() || ResourceFactory.getInstance().getMuleClient() == null )
        {
          System.err.println("Problem loading muleclient context for Job run id: "+_lRunId);
          System.exit(7);
        }
      }
    }

    ClassLoader oClSharedMule = null;
    try
    {
      //create the shared classloader on top of the mule classloader, if one was loaded
      oClSharedMule = ServerContainerUtil.createSharedJSContainerClazzLoader( oCl==null? Thread.currentThread().getContextClassLoader():oCl);
      // Stored here so the startup listener call below reads this same loader back from
      // ResourceFactory.
      ResourceFactory.getInstance().setJobServerSharedClassLoader(oClSharedMule);
    }
    catch (Exception e)
    {
      System.err.println("Problem loading shared mule classloader for Job run id: "+_lRunId);
      e.printStackTrace();
      System.exit(7);
    }


    //if required, call the container startup listener
    try
    {
      // Any exception from checking the flag or calling the listener exits the process with code
      // 7.
      if ( oState.isExtJvmUseContainerStartupListener() )
      {
        ServerContainerUtil.initalizeContainer(ResourceFactory.getInstance().getJobServerSharedClassLoader(), 3);
      }
    }
    catch (Exception e)
    {
      System.err.println("Problem calling startup container listener for Job run id: "+_lRunId);
      e.printStackTrace();
      System.exit(7);
    }
  }

}

/*
 * Exposes the job server's remote control surface over RMI; almost every method first checks the
 * running state of the ServerContainer singleton, and only then hands the request to a shared
 * singleton (SuperScheduler, Queue, WbMaster, DependRuleFinder, the email caches) or to a fresh
 * DbLoader. Scheduler and queue switches keep the container's numeric mode in step with their
 * combined state, either by setting it directly or through resetServerMode. Calls that touch the
 * database borrow a pooled DbConnection and close it in a finally block. Job and partition
 * mutators mostly report failure as int codes (-1 for the state check, -2 when the delegate
 * refuses), while queries either return null or throw ServerStateException. Many mutators are
 * synchronized on this instance and so run one at a time; the unsynchronized ones can interleave
 * with them.
 */
package dranovel.jobserver.server;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import dranovel.common.db.DbConnection;
import dranovel.common.util.Debug;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.core.flow.AgentInfo;
import dranovel.jobserver.core.flow.DbLoader;
import dranovel.jobserver.core.flow.DependRuleFinder;
import dranovel.jobserver.core.flow.DependencyRuleChangeException;
import dranovel.jobserver.core.flow.EngineStatusTable;
import dranovel.jobserver.core.flow.GroupPartitionEmailCache;
import dranovel.jobserver.core.flow.Queue;
import dranovel.jobserver.core.flow.SchedulerInfo;
import dranovel.jobserver.core.flow.SuperScheduler;
import dranovel.jobserver.core.flow.SystemEmailCache;
import dranovel.jobserver.core.flow.WbMaster;
import dranovel.jobserver.core.flow.WbMgrDetail;
import dranovel.jobserver.core.flow.WbMgrInfo;
import dranovel.jobserver.core.flow.WbState;
import dranovel.jobserver.core.flow.WbStateInfo;
import dranovel.jobserver.core.flow.dba.BlobUtil;
import dranovel.jobserver.core.flow.dba.DepRuleModel;
import dranovel.jobserver.core.flow.dba.JobModelRO;
import dranovel.jobserver.core.flow.dba.JobModelRaw;
import dranovel.jobserver.core.flow.dba.ServerJobFactory;
import dranovel.jobserver.core.log.StartupLog;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.util.TriggerJobUtil;

/**
 * Holds no fields of its own, so every piece of server state it reads or changes lives in the
 * singletons it calls; constructing it exports it through UnicastRemoteObject.
 */
public class EJServerImp extends UnicastRemoteObject implements EJServerInf
{
	/**
	 * Nothing to set up; the implicit super constructor performs the RMI export and is the source
	 * of the declared RemoteException.
	 */
	public EJServerImp() throws RemoteException
	{
	}

	/**
	 * Starts the server
	 * @return 1 on success, 0 on failure
	 */
	@Override
	public synchronized int startServer(int type)
	{
		// Stays 0 unless the whole try block completes, and the finally block relies on that to
		// tell success from failure.
		int retval = 0;

		try
		{
			ServerContainer sc = ServerContainer.getInstance();
			// Startup is refused unless the container is pre-configured; this RemoteException is
			// caught by the generic catch below, so the remote caller gets 0 rather than an
			// exception.
			if(!sc.isPreConfigured())
				throw new RemoteException("Failure: Can't startup - JSContainer must in startup mode");

			// The type selects the start variant: 1 calls startServer, 3 gStartServer, 4
			// gStartWithPreviousState, and any other value, such as 0 or 2, falls through to
			// disableSchedStartServer.
			if (type == 1)
				sc.startServer();
			else if(type == 3)
				sc.gStartServer();
			else if(type == 4)
				sc.gStartWithPreviousState();
			else
				sc.disableSchedStartServer();
			// Reached only when the selected start call returns without throwing.
			retval = 1;
		}
		catch(PreStartupException ex)
		{
			//print error and exit
			Debug.print_1("Not sure what when wrong", ex, this);
			// A PreStartupException is reported only to stderr, not to StartupLog.
			System.err.println("Can't handle this startup error - exiting.... "+ex.getMessage());
			ex.printStackTrace();
		}
		catch(StartupException ex)
		{
			//print error and exit
			Debug.print_1("Not sure what when wrong", ex, this);
			// A StartupException goes to StartupLog, which is assumed to exist by this point,
			// unlike in the generic branch below.
			StartupLog.getInstance().logError("Startup sequence has failed - exiting.....", ex);
		}
		catch(Exception ex)
		{
			Debug.print_1("Not sure what when wrong", ex, this);
			// The StartupLog singleton is tested for null because a failure can happen before it
			// exists; stderr is the fallback so the handler itself does not throw.
			if(StartupLog.getInstance() != null)
				StartupLog.getInstance().logError("Can't handle this runtime startup error", ex);
			else
			{
				System.err.println("Can't handle this runtime startup error: "+ex.toString());
				ex.printStackTrace();
			}
		}
		finally
		{
			// Every failure path, including the pre-configuration check, starts a
			// ShutdownMonitorThread with argument 2 before the method returns 0.
			if(retval == 0)
				new ShutdownMonitorThread(2).start();
		}
		return retval;
	}

	/**
	 * Called to initial the startup process.
	 * It merely calls the JSContainer to get a reference to the container singleton
	 */
	@Override
	public void init()
	{
		// Only forces creation of the container singleton; the reference is discarded.
		ServerContainer.getInstance();
	}

	// methods to manage debugging
	@Override
	public boolean getDebugCompiled(){ return Debug.getDebugCompiled(); }
	@Override
	public boolean getDebug(){ return Debug.getDebug(); }
	/**
	 * Each debug setter writes through to the static Debug settings and then records the new value
	 * in SysLog.
	 */
	@Override
	public void setDebug(boolean newDebug){ Debug.setDebug(newDebug); SysLog.getInstance().logMsg("Debug mode changed to "+newDebug);}
	@Override
	public int getLevel(){ return Debug.getLevel(); }
	@Override
	public void setLevel(int level){Debug.setLevel(level); SysLog.getInstance().logMsg("Debug level changed to "+level);}
	@Override
	public String getDebugClasses(){ return Debug.getDebugClasses(); }
	@Override
	public void setDebugClasses(String classList){Debug.setDebugClasses(classList); SysLog.getInstance().logMsg("Debug classes changed to "+classList);}

	/**
	 * @see dranovel.jobserver.server.EJServerInf#getServerStatusAndWait()
	 * return 0 = success or 1 = failure
	 */
	@Override
	public int getServerStatusAndWait()
	{
		// The initial 0 is always overwritten: 0 when the container reports normal running, 1
		// otherwise.
		int retval = 0;
		if(ServerContainer.getInstance().isServerRunningNormal())
			retval = 0;
		else
			retval = 1;
		return retval;
	}

	/**
	 * Reports the current state of the SerferContainer
	 */
	@Override
	public int ping()
	{
		//check for partial shutdown
		if(!ServerContainer.getInstance().isServerRunningNotSync())
		{
			return 2;
		}

		// Codes: 2 when the running check fails, 3 when getRunningNotSync is 2, 4 when it is 3,
		// and 1 for any other running value; for example a running value of 3 returns 4.
		if(ServerContainer.getInstance().getRunningNotSync() == 2)
		{
			return 3;
		}

		if(ServerContainer.getInstance().getRunningNotSync() == 3)
		{
			return 4;
		}

		return 1;
	}

	/**
	 * Must check when server is started (ie active)
	 */
	@Override
	public int shutdownContainer() throws RemoteException
	{
		int status = 0; //success 0 or failure 1
		// The permanent-shutdown mark is set before the running check, so it is recorded whether
		// or not the server is running.
		ServerContainer.getInstance().markForPermShutdown();
		if(!ServerContainer.getInstance().isServerRunningNotSync())
		{
			// When not running, the shutdown is handed to a ShutdownMonitorThread with argument 1
			// and the caller gets 1.
			new ShutdownMonitorThread(1).start();
			status = 1;
			return status;
		}
		// When running, the immediate shutdown is performed here and 0 returned.
		ServerContainer.getInstance().xShutdown();
		return status;
	}

	/**
	 * No impact operation.  This can be done with the server running normally
	 * or not.  If server is running then Gracefully stop then issue shutdown command
	 */
	@Override
	public synchronized void shutdownServerGracefully() throws dranovel.jobserver.access.ServerStateException
	{
		//check that server is running first
		if(!(ServerContainer.getInstance().isServerRunning()))
		{
			// The graceful shutdown is still issued when the server is not running; the exception
			// is thrown only after it, so the caller hears about the state but the shutdown
			// happens anyway.
			ServerContainer.getInstance().gShutdown();
			throw new dranovel.jobserver.access.ServerStateException("Server not running");
		}
		ServerContainer.getInstance().gShutdown();
	}

	/**
	 * No impact operation.  This can be done with the server running normally
	 * or not.  If server is running then initiate shutdown procedure
	 */
	@Override
	public synchronized void shutdownServerNow() throws dranovel.jobserver.access.ServerStateException
	{
		//check that server is running first
		if(!(ServerContainer.getInstance().isServerRunning()))
		{
			// Same ordering as the graceful variant: xShutdown runs first, then the exception
			// reports the non-running state.
			ServerContainer.getInstance().xShutdown();
			throw new dranovel.jobserver.access.ServerStateException("Server not running");
		}
		ServerContainer.getInstance().xShutdown();
	}

	@Override
	public synchronized void setSchedulerState(long grpId, boolean newState)
	{
		// Silently ignored unless running normally; unlike enableSched and disableSched it does
		// not consult the container mode and writes nothing to SysLog.
		if(!ServerContainer.getInstance().isServerRunningNormal())
		{
			return;
		}

		SuperScheduler ss = SuperScheduler.getInstance();
		if((newState == true))
			ss.enableSched(grpId);
		else
			ss.disableSched(grpId);
	}

	@Override
	public synchronized boolean setSchedulerThreadSize(long grpId, int size)
	{
		if(!ServerContainer.getInstance().isServerRunningNormal())
		{
			// Returns true when the server is not running normally, so the caller cannot tell an
			// ignored request from an accepted one; otherwise the scheduler's own result is
			// returned.
			return true;
		}
		return SuperScheduler.getInstance().setSchedThreadPoolSize(grpId, size);
	}

	@Override
	public void setDefaultSchedulerThreadSize(int size)
	{
		// Silent no-op when not running normally.
		if(!ServerContainer.getInstance().isServerRunningNormal())
		{
			return;
		}

		//do nothing when schedulers are configured per partition
		if(ResourceFactory.getInstance().getSchedulerPerPartition())
			return;

		// Only reached in single-scheduler configurations; uses the overload without a group id.
		SuperScheduler.getInstance().setSchedThreadPoolSize(size);
	}

	@Override
	public synchronized void enableSched(long grpId) throws ServerTxException, dranovel.jobserver.access.ServerStateException
	{
		if(!ServerContainer.getInstance().isServerRunningNormal())
		{
			throw new dranovel.jobserver.access.ServerStateException("Server not running - Can't Disable Scheduler / Enable Queue");
		}

		// The per-group switch only acts in mode 1, which resetServerMode assigns to scheduler
		// enabled with the queue unlocked; in other modes the call returns without change or log
		// entry.
		if(ServerContainer.getInstance().getMode() == 1)
		{
			SuperScheduler.getInstance().enableSched(grpId);
			SysLog.getInstance().logMsg("Scheduler Enabled id="+grpId);
		}
		return;
	}

	@Override
	public synchronized void disableSched(long grpId) throws ServerTxException, dranovel.jobserver.access.ServerStateException
	{
		if(!ServerContainer.getInstance().isServerRunningNormal())
		{
			throw new dranovel.jobserver.access.ServerStateException("Server not running - Can't Disable Scheduler / Enable Queue");
		}

		// Same mode 1 restriction as enableSched; in any other mode the call has no effect.
		if(ServerContainer.getInstance().getMode() == 1)
		{
			SuperScheduler.getInstance().disableSched(grpId);
			SysLog.getInstance().logMsg("Scheduler Disable id="+grpId);
		}
	}

	/**
	 * Disables all schedulers but not the queue
	 *
	 * @throws ServerTxException
	 * @throws ServerStateException
	 */
	@Override
	public synchronized void disableSched() throws ServerTxException, dranovel.jobserver.access.ServerStateException
	{
		if(!ServerContainer.getInstance().isServerRunningNormal())
		{
			throw new dranovel.jobserver.access.ServerStateException("Server not running - Can't Disable Scheduler / Enable Queue");
		}

		// Mode 3 is scheduler disabled with queue unlocked, which is exactly the target state, so
		// nothing is done.
		if(ServerContainer.getInstance().getMode() == 3)
		{
			return; //already disabled
		}
		else if(ServerContainer.getInstance().getMode() == 1)
		{
			//code isn't 100% thread safe, but that's okay for given situation
			SuperScheduler.getInstance().tmpDisableSched();
			SysLog.getInstance().logMsg("Scheduler Disabled");
		}
		else if(ServerContainer.getInstance().getMode() == 2)
		{
			//load the persistent queue if needed, then unlock it
			DbConnection conn = null;
			try
			{
				// The persistent queue is read from the database only once; the connection is
				// borrowed just for that load, which is why conn may still be null in the finally
				// block.
				if(!Queue.getInstance().isPeristentQueueLoaded())
				{
					conn = ResourceFactory.getInstance().getPool().getDbConnection();
					Queue.getInstance().loadData(conn);
				}

				Queue.getInstance().unLock();
				SysLog.getInstance().logMsg("Queue Enabled");
			}
			catch (SQLException me)
			{
				// Throwing here skips setMode below, so the container keeps its previous mode.
				throw new ServerTxException("Enabling Queue failed: "+me.getMessage(), me);
			}
			finally
			{
				if(conn != null){ conn.close(); }
			}
		}

		// Records mode 3, matching resetServerMode's value for scheduler off and queue unlocked.
		ServerContainer.getInstance().setMode(3);
	}

	@Override
	public boolean isMasterQueueEnabled() throws dranovel.jobserver.access.ServerStateException
	{
		//check that this operation is being called correctly (ie server operational mode)
		if( !((ServerContainer.getInstance().isServerRunningFully())) )
		{
			throw new dranovel.jobserver.access.ServerStateException("Server not running normally");
		}
		return !(Queue.getInstance().isLocked());
	}

	@Override
	public void setMasterQueueState(boolean isEnabled) throws dranovel.jobserver.access.ServerStateException
	{
		//check that server is running
		if(!(ServerContainer.getInstance().isServerRunningFully()))
		{
			throw new dranovel.jobserver.access.ServerStateException("Server not running normally - Can't Disable Queue");
		}

		// Lock and unlock are only called when the queue is not already in the requested state, so
		// a repeated call leaves it as it is; afterwards the mode is recomputed from the actual
		// scheduler and queue state.
		if(isEnabled)
		{
			//if it is locked then turn it on
			if(Queue.getInstance().isLocked())
			{
				Queue.getInstance().unLock();
			}

		}
		else
		{
			//make sure it is running first - if so then turn it off
			if(!Queue.getInstance().isLocked())
			{
				Queue.getInstance().lock();
			}
		}

		//change mode accordingly
		resetServerMode(SuperScheduler.getInstance().isEnabled(), Queue.getInstance().isLocked());

		//update shared  status table
		long id = SysLog.getInstance().getEJSID();
		// The engine's row in the shared status table, keyed by the SysLog EJS id, is updated with
		// the requested queue state; a SQLException is only logged and the in-memory change made
		// above is kept.
		DbConnection conn = null;
		try
		{
			conn = ResourceFactory.getInstance().getPool().getDbConnection();
			EngineStatusTable est = new EngineStatusTable();
			est.updateEngineJProcState(id, conn, isEnabled);
		}
		catch (SQLException me)
		{
			SysLog.getInstance().logError(me);
		}
		finally
		{
			if(conn != null){ conn.close(); }
		}
	}

	@Override
	public boolean isSuperSchedulerEnabled() throws dranovel.jobserver.access.ServerStateException
	{
		//check that this operation is being called correctly (ie server operational mode)
		if( !((ServerContainer.getInstance().isServerRunningFully())) )
		{
			throw new dranovel.jobserver.access.ServerStateException("Server not running");
		}
		return (SuperScheduler.getInstance().isEnabled());
	}

	@Override
	public void setSuperSchedulerState(boolean isEnabled) throws dranovel.jobserver.access.ServerStateException
	{
		if(!(ServerContainer.getInstance().isServerRunningFully()))
		{
			throw new dranovel.jobserver.access.ServerStateException("Server not running");
		}

		// Uses the temporary enable and disable calls, the same ones disableAll and enableAll use.
		if(isEnabled)
			SuperScheduler.getInstance().tmpEnableSched();
		else
			SuperScheduler.getInstance().tmpDisableSched();

		//change mode accordingly
		resetServerMode(SuperScheduler.getInstance().isEnabled(), Queue.getInstance().isLocked());

		//update shared  status table
		long id = SysLog.getInstance().getEJSID();
		// As in setMasterQueueState, the status table update follows the in-memory change and a
		// SQLException is logged without undoing it.
		DbConnection conn = null;
		try
		{
			conn = ResourceFactory.getInstance().getPool().getDbConnection();
			EngineStatusTable est = new EngineStatusTable();
			est.updateEngineJSchedState(id, conn, isEnabled);
		}
		catch (SQLException me)
		{
			SysLog.getInstance().logError(me);
		}
		finally
		{
			if(conn != null){ conn.close(); }
		}
	}

	@Override
	public synchronized void disableAll() throws dranovel.jobserver.access.ServerStateException
	{
		if(!ServerContainer.getInstance().isServerRunningNormal())
		{
			throw new dranovel.jobserver.access.ServerStateException("Server not running - Can't Disable Scheduler / Queue");
		}

		// Mode 2 already has the scheduler off and the queue locked, so there is nothing to do.
		if(ServerContainer.getInstance().getMode() == 2)
		{
			//already disabled
			return;
		}
		else if(ServerContainer.getInstance().getMode() == 1)
		{
			//code isn't 100% thread safe, but that's okay for given situation
			Queue.getInstance().lock();
			SuperScheduler.getInstance().tmpDisableSched();
		}
		else
		{
			//code isn't 100% thread safe, but that's okay for given situation
			Queue.getInstance().lock();
		}

		// Mode 2 is recorded for every branch that reaches this point.
		ServerContainer.getInstance().setMode(2);
		SysLog.getInstance().logMsg("Scheduler/Queue Disabled");
	}

	// No impact operation
	@Override
	public synchronized void enableAll() throws ServerTxException, dranovel.jobserver.access.ServerStateException
	{
		//check that this operation is being executed sanely
		if(!(ServerContainer.getInstance().isServerRunningNormal()))
		{
			throw new dranovel.jobserver.access.ServerStateException("Server not running - Can't Enable Scheduler / Queue");
		}

		//check if already running - already in normal mode
		if(ServerContainer.getInstance().getMode() == 1) return;

		// From mode 2 the queue is loaded if needed and unlocked before the scheduler is started;
		// in other modes only the scheduler is started.
		if(ServerContainer.getInstance().getMode() == 2)
		{
			//code isn't 100% thread safe, but that's okay for given situation

			//remove queue lock first
			DbConnection conn = null;
			try
			{
				if(!Queue.getInstance().isPeristentQueueLoaded())
				{
					conn = ResourceFactory.getInstance().getPool().getDbConnection();
					Queue.getInstance().loadData(conn);
				}
				Queue.getInstance().unLock();
			}
			catch ( SQLException me)
			{
				// A failed load aborts before the scheduler is enabled and before setMode, so the
				// mode stays at 2.
				throw new ServerTxException("enabledAll failed: "+me.getMessage(), me);
			}
			finally
			{
				if(conn != null){ conn.close(); }
			}

			//activate
			SuperScheduler.getInstance().tmpEnableSched();
		}
		else
		{
			//enable scheduler
			SuperScheduler.getInstance().tmpEnableSched();
		}

		//sync in-memory server mode with scheduler and Queue modes
		ServerContainer.getInstance().setMode(1);
		// Mode 1 is recorded only after both the queue and the scheduler calls returned.
		SysLog.getInstance().logMsg("Scheduler/Queue Enabled");
	}

	@Override
	public void reloadAllJobs() throws ServerTxException, dranovel.jobserver.access.ServerStateException
	{
		//this action can only be permitted if server runing with scheduler running
		synchronized(ServerContainer.getInstance())
		{
			// The state check runs under the container's monitor, which is released before the
			// reload; the reload then runs under this object's monitor so it cannot overlap other
			// synchronized methods here.
			if(!(ServerContainer.getInstance().isServerRunningNormal()))
			{
				throw new dranovel.jobserver.access.ServerStateException("Server not running - Can't Reload Jobs");
			}

			//check that runtime mode is correctly
			if(ServerContainer.getInstance().getMode() == 2)
				return;

			if(ServerContainer.getInstance().getMode() == 3)
				return;
		}

		//reload using a separate method - simply reload everything and return
		synchronized(this)
		{
			DbConnection dbConn = null;
			try
			{
				//get a connection from the dbconnection pool and
				dbConn = ResourceFactory.getInstance().getPool().getDbConnection();
				// Autocommit is switched on so each statement DbLoader.reloadJobs issues commits
				// on its own.
				dbConn.getJdbcConnection().setAutoCommit(true);

				(new DbLoader(dbConn)).reloadJobs();
			}
			catch (SQLException me)
			{
				throw new ServerTxException("Problem realoding All Jobs", me);
			}
			finally
			{
				if(dbConn != null) dbConn.close();
			}
		}
	}

	@Override
	public String getEngineHostname()
	{
		return ResourceFactory.getInstance().getHostName();
	}

	@Override
	public int getServerMode()
	{
		// Maps container state to a client code: not running gives 1, running value 2 gives 5,
		// running value 3 gives 6, otherwise modes 1, 2, 3 and 4 give 2, 3, 4 and 8; any other
		// mode leaves -1. For example a normally running server in mode 4 returns 8.
		int retval = -1;
		if(!(ServerContainer.getInstance().isServerRunning()))
		{
			retval = 1;
		}
		else if(ServerContainer.getInstance().getRunning() == 2)
			retval = 5;
		else if(ServerContainer.getInstance().getRunning() == 3)
			retval = 6;
		else if(ServerContainer.getInstance().getMode() == 1)
			retval = 2;
		else if(ServerContainer.getInstance().getMode() == 2)
			retval = 3;
		else if(ServerContainer.getInstance().getMode() == 3)
			retval = 4;
		else if(ServerContainer.getInstance().getMode() == 4)
			retval = 8;
		return retval;
	}

	@Override
	public boolean createJob(JobModelRaw jmRaw)
	{
		// False only reflects the state check; newJob's outcome is not reported back to the
		// caller.
		if(!ServerContainer.getInstance().isServerRunningNormal())
		{
			return false;
		}
		(new DbLoader()).newJob(jmRaw);
		return true;
	}

	/**
	 * Unpauses/Restarts a PAUSED job.  This action does not act in the fastest
	 * fashion since the job must be reloaded from the datasource.
	 * @param jobId
	 * @return status expressed in an int
	 * -1 Server not running normally
	 * -2 Job not unpaused
	 * 0 job was unpauses successfully
	 */
	@Override
	public int activateJobFromPaused(long jobId){
		int retval = 0;
		if(!ServerContainer.getInstance().isServerRunningNormal())
		{
			retval = -1;
			return retval;
		}

		// DbLoader reloads the job from the datasource and reports whether it was reactivated.
		if(!((new DbLoader()).activateJobFromPause(jobId)))
			retval = -2;
		return retval;
	}

	/**
	 * Updates a job. Correct handling is implemented so that any currently running job
	 * has its updates delayed until the job finishes.
	 * @param jmRaw
	 * @param updateMode (1,2 or 3 for no schedule impacting change, schedule change without start/end date
	 * change, or a schedule updates impact that has start/end date impacting updates (you could skip
	 * the last one and handle the start/end date updates separately, but this might result in intra txn
	 * in-memory deletion then later addition).
	 * @return status
			statuses returned:
	 * -1 Server not running normally
	 * -2 Job not updated
	 * 0 job updated successfully
	 */
	@Override
	public int updateJob(JobModelRaw jmRaw, int updateMode)
	{
		int retval = 0;
		if(!ServerContainer.getInstance().isServerRunningNormal())
		{
			retval = -1;
			return retval;
		}

		//depending on update mode use and update method that is slightly more resource efficient.
		DbLoader DbLoader = new DbLoader();
		boolean isjobVersionSuccessfullyUpdate = false;
		// Each mode picks a different DbLoader update path; an updateMode outside 1 to 3 leaves
		// the flag false, so for example updateMode 0 returns -2 without updating anything.
		if(updateMode == 1)
		{
			isjobVersionSuccessfullyUpdate = DbLoader.noSchedImpactUpdateJob(jmRaw);
		}
		else if(updateMode == 2)
		{
			isjobVersionSuccessfullyUpdate = DbLoader.schedImpactUpdateJobNoDates(jmRaw);
		}
		else if(updateMode == 3)
		{
			isjobVersionSuccessfullyUpdate = DbLoader.schedImpactUpdateJobWithDates(jmRaw);
		}

		if(!isjobVersionSuccessfullyUpdate)
		{
			retval = -2;
		}
		return retval;
	}

	/**
	 * Final confirmation of a job update after all handling updates have been done.
	 * This is called only when the update phase was succesful - now the applet
	 * is exercising due diligence to see if Server is up to spcec too.
	 * @param jobId
	 * @return status
	 * -1 Server not running normally
	 * -2 Job not updated
	 * 0 job updated successfully
	 */
	@Override
	public int updateJobPreCommit(long jobId)
	{
		int retval = 0;
		if(!(ServerContainer.getInstance().isServerRunningNormal()))
		{
			retval = -1;
			return retval;
		}

		// A job id of -1 is accepted without any lookup and returns 0.
		if(jobId == -1)
		{
			return retval;
		}

		//do a double check before accepting revisions
		//see if job exits in memory
		if(SuperScheduler.getInstance().getJob(jobId) == null)
		{
			retval = -2;
			return retval;
		}
		return retval;
	}

	@Override
	public int stopJob(long jobId)
	{
		int retval = 0;
		if(!(ServerContainer.getInstance().isServerRunningNormal()))
		{
			retval = -1;
			return retval;
		}

		DbLoader DbLoader = new DbLoader();
		// DbLoader.stopJob's boolean becomes 0 or -2; stopAndRetireJob and unretireJob below
		// follow the same pattern.
		if(!(DbLoader.stopJob(jobId)))
		{
			retval = -2;
			return retval;
		}
		return retval;
	}

	@Override
	public int stopAndRetireJob(long jobId)
	{
		int retval = 0;
		if(!(ServerContainer.getInstance().isServerRunningNormal()))
		{
			retval = -1;
			return retval;
		}

		DbLoader DbLoader = new DbLoader();
		if(!(DbLoader.stopAndRetireJob(jobId)))
		{
			retval = -2;
			return retval;
		}
		return retval;
	}

	@Override
	public int unretireJob(long jobId)
	{
		int retval = 0;
		if(!(ServerContainer.getInstance().isServerRunningNormal()))
		{
			retval = -1;
			return retval;
		}

		DbLoader DbLoader = new DbLoader();
		if(!(DbLoader.unretireJob(jobId)))
		{
			retval = -2;
			return retval;
		}
		return retval;
	}

	@Override
	public int deleteJob(long jobId)
	{
		// Deletion is handled as a stop, so the return codes are exactly those of stopJob.
		return stopJob(jobId);
	}

	@Override
	public int reloadTask(long jobId, long taskId)
	{
		int status = 0;
		if(!(ServerContainer.getInstance().isServerRunningNormal()))
		{
			status = -1; //server not running normal
			return status;
		}

		DbLoader DbLoader = new DbLoader();
		// The status passes straight through, so any value other than the -1 state code comes from
		// DbLoader.updateTask.
		status = DbLoader.updateTask(jobId, taskId);
		return status;
	}

	@Override
	public int reloadAllTasks(long jobId)
	{
		int status = 0;
		if(!(ServerContainer.getInstance().isServerRunningNormal()))
		{
			status = -1; //server not running normal
			return status;
		}

		DbLoader DbLoader = new DbLoader();
		// Like reloadTask, codes other than -1 come unchanged from DbLoader.updateAllTasks.
		status = DbLoader.updateAllTasks(jobId);
		return status;
	}

	@Override
	public long runJob(long jobId, Date runDateTime, Date submittedTime, String eventName) throws ServerTxException, dranovel.jobserver.access.ServerStateException
	{
		// Convenience overload that fills in priority -1 and a null environment map.
		return runJob( jobId, runDateTime, submittedTime, eventName, -1, null);
	}

	@Override
	public long runJob(long jobId, Date runDateTime, Date submittedTime, String eventName, int priority, Map<String, Object> envVarList) throws ServerTxException, dranovel.jobserver.access.ServerStateException
	{
		// No state check is made here; TriggerJobUtil receives every argument unchanged and its
		// exceptions propagate to the caller.
		return (new TriggerJobUtil()).runJob(jobId, runDateTime, submittedTime, eventName, priority, envVarList);
	}

	@Override
	public int pauseJob(long jobId)
	{
		int status = 0;
		if(!(ServerContainer.getInstance().isServerRunningNormal()))
		{
			status = -1;
			return status;
		}

		DbLoader DbLoader = new DbLoader();
		// DbLoader.pauseJob's boolean becomes 0 or -2.
		if(!(DbLoader.pauseJob(jobId)))
		{
			status = -2;
			return status;
		}
		return status;
	}

	@Override
	public int getRunningWbs()
	{
		// The worker and node calls from here on check isServerRunning rather than
		// isServerRunningNormal.
		int retval = -1;
		if(!(ServerContainer.getInstance().isServerRunning()))
		{
			retval = -1; //server not running normally
			return retval;
		}
		retval = WbMaster.getInstance().getTotalRunningWbs();
		return retval;
	}

	@Override
	public void killRunningJob(long wbId, long taskId, String username)
	{
		// Silently ignored when the server is not running; the username is passed on to WbMaster.
		if(!(ServerContainer.getInstance().isServerRunning()))
		{
			return;
		}
		WbMaster.getInstance().killRunningJob(wbId, taskId, username);
	}

	@Override
	public int getRunningWbs(long wbId)
	{
		int retval = -1;
		if(!(ServerContainer.getInstance().isServerRunning()))
		{
			retval = -1; //server not running normally
			return retval;
		}
		retval = WbMaster.getInstance().getRunningWbs(wbId);
		return retval;
	}

	@Override
	public ArrayList getRunningWbList()
	{
		// Returns null rather than throwing when the server is not running, so remote callers must
		// handle null; the other list getters below do the same.
		if(!(ServerContainer.getInstance().isServerRunning()))
		{
			return null; //server not running normally
		}
		return (WbMaster.getInstance()).getAllWbsRunningList();
	}

	@Override
	public ArrayList getRunningWbList(long wbId)
	{
		if(!(ServerContainer.getInstance().isServerRunning()))
		{
			return null; //server not running normally
		}
		return WbMaster.getInstance().getWbsRunningList(wbId);
	}

	@Override
	public List<WbStateInfo> getWbStateInfoList(long wbId)
	{
		if(!(ServerContainer.getInstance().isServerRunning()))
		{
			return null; //server not running normally
		}
		return WbMaster.getInstance().getWbStateInfoList(wbId);
	}


	@Override
	public ArrayList getWbStateInfoList()
	{
		if(!(ServerContainer.getInstance().isServerRunning()))
		{
			return null; //server not running normally
		}
		return WbMaster.getInstance().getWbStateInfoList();
	}

	@Override
	public ArrayList getWbMgrInfo() throws dranovel.jobserver.access.ServerStateException
	{
		// Unlike the single-id overload, this one throws instead of returning null.
		if(!(ServerContainer.getInstance().isServerRunning()))
		{
			throw new dranovel.jobserver.access.ServerStateException("Server not in proper mode");
		}
		return (WbMaster.getInstance().getWbManagerInfo());
	}

	@Override
	public WbMgrInfo getWbMgrInfo(long wbId)
	{
		if(!(ServerContainer.getInstance().isServerRunning()))
		{
			return null; //server not running normally
		}
		return (WbMaster.getInstance().getWbManagerInfo(wbId));
	}

	@Override
	public int getMaxPoolSize(long wbId)
	{
		if(!(ServerContainer.getInstance().isServerRunning()))
		{
			return -1; //server not running normally
		}
		return (WbMaster.getInstance().getMaxPoolSize(wbId));
	}

	@Override
	public int setMaxPoolSize(long wbId, int size, int txCheckInterval)
	{
		DbConnection conn = null;

		// Returns -1 when not running, -2 when no connection can be borrowed or WbMaster refuses
		// the size, and 0 on success.
		if(!(ServerContainer.getInstance().isServerRunning()))
		{
			return -1; //server not running normally
		}

		//get db connection
		try
		{
			// Acquisition has its own try so a pool failure can be mapped to -2 before the update
			// is attempted.
			conn = ResourceFactory.getInstance().getPool().getDbConnection();
		}
		catch(Exception ex)
		{
			SysLog.getInstance().logError(ex);
			if(conn != null) conn.close();
			return -2;
		}

		try{
			// The finally block closes the connection on both the -2 and the 0 return.
			if((WbMaster.getInstance().setMaxPoolSize(conn, wbId, size, txCheckInterval)) == false)
				return -2;
			return 0;
		}finally{
			if(conn != null) conn.close();
		}
	}

	@Override
	public void updatePartitionAttributes (WbMgrDetail wbMgrDetail)
	{
		if(!(ServerContainer.getInstance().isServerRunning()))
		{
			return; //server not running normally
		}

		long wbId = wbMgrDetail.getGrpId();

		// Alert addresses are only rebuilt when the detail flags them as set; otherwise the cached
		// address list is left alone.
		boolean isAlertAddresses = wbMgrDetail.isSetAlertAddresses();
		if (isAlertAddresses) //need to update alert addresses in GroupPartitionEmailCache
		{
			String alertAddresses = wbMgrDetail.getAlertAddresses();
			ArrayList partitionEmailList = new ArrayList();

			if (alertAddresses != null && alertAddresses.trim().length() > 0)
			{
	        	// Splits on commas without trimming and skips empty tokens, so "a,,b , c" yields
	        	// "a", "b " and " c"; a null or blank string yields an empty list.
	        	StringTokenizer tokenizer = new StringTokenizer(alertAddresses, ",");
	        	while (tokenizer.hasMoreTokens())
	        	{
	        		partitionEmailList.add(tokenizer.nextToken());
	        	}
	        }

			// The parsed list, even when empty, replaces the partition's cached addresses; the
			// full partition detail is then updated whether or not addresses were flagged.
			GroupPartitionEmailCache.getInstance().updatePartition(wbId, partitionEmailList);
		}

		//update the whole partition detail
		GroupPartitionEmailCache.getInstance().updatePartitionDetail(wbId, wbMgrDetail);
	}

	@Override
	public void createPartitionAttributes (WbMgrDetail wbMgrDetail)
	{
		if(!(ServerContainer.getInstance().isServerRunning()))
		{
			return; //server not running normally
		}

		// Silently ignored when not running; otherwise the detail is handed to the email cache as
		// a new partition entry.
		GroupPartitionEmailCache.getInstance().createPartitionDetail(wbMgrDetail);
	}

	@Override
	public void updateJobGroupAlertAddresses(long grpId, String strAddresses)
	{
		if(!(ServerContainer.getInstance().isServerRunning()))
		{
			return; //server not running normally
		}

		// Same comma parsing as updatePartitionAttributes; a null or blank string replaces the
		// group's addresses with an empty list.
		ArrayList alAddresses = new ArrayList();
		if (strAddresses != null && strAddresses.trim().length() > 0)
		{
        	StringTokenizer tokenizer = new StringTokenizer(strAddresses, ",");
        	while (tokenizer.hasMoreTokens())
        	{
        		alAddresses.add(tokenizer.nextToken());
        	}
        }

		GroupPartitionEmailCache.getInstance().updatePartition(grpId, alAddresses);
	}

    @Override
    public void updateSystemAlertAddressInfo(String serverName, String replyEmail, String emailServerUser, String emailServerPass, int emailPort, int securityType, ArrayList sysErrorEmailLst, ArrayList jobErrorEmailLst)
    {
    	if(!(ServerContainer.getInstance().isServerRunning()))
		{
			return; //server not running normally
		}

    	// The scalar mail settings are overwritten as passed, nulls included.
    	SystemEmailCache.getInstance().setReplyAddress(replyEmail);
    	SystemEmailCache.getInstance().setEmailServerUser(emailServerUser);
    	SystemEmailCache.getInstance().setEmailServerPass(emailServerPass);
    	SystemEmailCache.getInstance().setMailPort(emailPort);
    	SystemEmailCache.getInstance().setMailSecurityType(securityType);

    	SystemEmailCache.getInstance().setEmailServerName(serverName);

    	// The two address lists are only replaced when non-null, so a null argument keeps the
    	// cached list.
    	if (sysErrorEmailLst != null)
    		SystemEmailCache.getInstance().updateSysErrorEmail(sysErrorEmailLst);

    	if (jobErrorEmailLst != null)
    		SystemEmailCache.getInstance().updateJobErrorEmail(jobErrorEmailLst);
    }

	@Override
	public int freezeJp(long wbId)
	{
		DbConnection conn = null;

		if(!(ServerContainer.getInstance().isServerRunning()))
		{
			return -1; //server not running normally
		}

		//get db connection
		try
		{
			// Autocommit is switched on so WbMaster.freeze's writes take effect without a commit
			// here; thawJp, freezeLocalJp and thawLocalJp below repeat this pattern with their own
			// WbMaster call.
			conn = ResourceFactory.getInstance().getPool().getDbConnection();
			conn.getJdbcConnection().setAutoCommit(true);
		}
		catch(Exception ex)
		{
			SysLog.getInstance().logError(ex);
			if(conn != null) conn.close();
			return -2;
		}

		try{
			// WbMaster's false becomes -2 and true becomes 0; the finally block closes the
			// connection on both paths.
			if((WbMaster.getInstance().freeze(conn, wbId)) == false)
				return -2;
			return 0;
		}finally{
			if(conn != null) conn.close();
		}
	}

	@Override
	public int thawJp(long wbId)
	{
		DbConnection conn = null;

		if(!(ServerContainer.getInstance().isServerRunning()))
		{
			return -1; //server not running normally
		}

		//get db connection
		try
		{
			conn = ResourceFactory.getInstance().getPool().getDbConnection();
			conn.getJdbcConnection().setAutoCommit(true);
		}
		catch(Exception ex)
		{
			SysLog.getInstance().logError(ex);
			if(conn != null) conn.close();
			return -2;
		}

		try{
			// Result mapping matches freezeJp: false gives -2, true gives 0.
			if((WbMaster.getInstance().thaw(conn, wbId)) == false)
				return -2;
			return 0;
		}finally{
			if(conn != null) conn.close();
		}
	}

	@Override
	public int freezeLocalJp(long wbId)
	{
		DbConnection conn = null;

		if(!(ServerContainer.getInstance().isServerRunning()))
		{
			return -1; //server not running normally
		}

		//get db connection
		try
		{
			conn = ResourceFactory.getInstance().getPool().getDbConnection();
			conn.getJdbcConnection().setAutoCommit(true);
		}
		catch(Exception ex)
		{
			SysLog.getInstance().logError(ex);
			if(conn != null) conn.close();
			return -2;
		}

		try{
			// Same codes as freezeJp, using WbMaster's local freeze.
			if((WbMaster.getInstance().freezeLocal(conn, wbId)) == false)
				return -2;
			return 0;
		}finally{
			if(conn != null) conn.close();
		}
	}

	@Override
	public int thawLocalJp(long wbId)
	{
		DbConnection conn = null;

		if(!(ServerContainer.getInstance().isServerRunning()))
		{
			return -1; //server not running normally
		}

		//get db connection
		try
		{
			conn = ResourceFactory.getInstance().getPool().getDbConnection();
			conn.getJdbcConnection().setAutoCommit(true);
		}
		catch(Exception ex)
		{
			SysLog.getInstance().logError(ex);
			if(conn != null) conn.close();
			return -2;
		}

		try{
			// Same codes as thawJp, using WbMaster's local thaw.
			if((WbMaster.getInstance().thawLocal(conn, wbId)) == false)
				return -2;
			return 0;
		}finally{
			if(conn != null) conn.close();
		}
	}

	@Override
	public int addWbResourceGrp(long wbId, String wbGrpName, int size, int txCheckIntervalSeconds, boolean onHold)
	{
		if(!(ServerContainer.getInstance().isServerRunningNormal()))
		{
			return -1;
		}

		// The new worker manager is registered first; addNewScheduler then runs whatever addWbMgr
		// returned, and only the returned code reflects that result.
		boolean retval = WbMaster.getInstance().
						addWbMgr(wbId, wbGrpName, size, txCheckIntervalSeconds, onHold, true);
		SuperScheduler.getInstance().addNewScheduler(wbId, 2, true);

		int i=0;
		// True maps to 0, false to -2.
		if((retval == true))
		{
			i = 0;
		}
		else
			i = -2;

		return i;
	}

	@Override
	public ArrayList getSchedJobModelList() throws dranovel.jobserver.access.ServerStateException
	{
		if(!(ServerContainer.getInstance().isServerRunningNormal()))
		{
			throw new dranovel.jobserver.access.ServerStateException("Server Not Running");
		}
		ServerJobFactory jf = new ServerJobFactory();
		// Job models are read through a new ServerJobFactory for each call.
		return jf.readJobModelList();
	}

	@Override
	public ArrayList getSchedJobModelList(long wbId, long taskId) throws dranovel.jobserver.access.ServerStateException
	{
		if(!(ServerContainer.getInstance().isServerRunningNormal()))
		{
			throw new dranovel.jobserver.access.ServerStateException("Server Not Running");
		}
		ServerJobFactory jf = new ServerJobFactory();
		return jf.readJobModelList(wbId, taskId);
	}

	/**
	 * This call returns a job counter copy instead of the actually in-memory job
	 * instance.  This protects the in-core job(s) from manipulation in
	 * JobModel.updateSchedulesList().
	 * JobModel MUST be recreated on the client side
	 */
	@Override
	public JobModelRO getSchedJobModel(long jobId) throws dranovel.jobserver.access.ServerStateException
	{
		if(!(ServerContainer.getInstance().isServerRunningNormal()))
		{
			throw new dranovel.jobserver.access.ServerStateException("Server Not Running");
		}

		ServerJobFactory jf = new ServerJobFactory();
		// The factory's job is wrapped in a JobModelRO before leaving the server.
		return new JobModelRO(jf.readJobModel(jobId).getJobModel());
	}

	@Override
	public Object[] getSchedSleepTimeInfo() throws dranovel.jobserver.access.ServerStateException
	{
		if(!(ServerContainer.getInstance().isServerRunningNormal()))
		{
			throw new dranovel.jobserver.access.ServerStateException("Server not Started");
		}

		// Returns the master scheduler's sleep time as a Long in slot 0 and a Calendar set to the
		// master's reference time in slot 1.
		long sTime = SuperScheduler.getInstance().getMaster().getSleepTime();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(SuperScheduler.getInstance().getMaster().getRefTime());

		Object[] retInfo = new Object[2];
		retInfo[0] = new Long(sTime);
		//no wake-up time when the sleep time is 0
		if(sTime == 0)
			retInfo[1] = null;
		else
			retInfo[1] = calendar;
		return retInfo;
	}

	@Override
	public SchedulerInfo getSchedulerInfo() throws RemoteException, dranovel.jobserver.access.ServerStateException
	{
		if(!(ServerContainer.getInstance().isServerRunningNormal()))
		{
			throw new dranovel.jobserver.access.ServerStateException("Server Not Running");
		}

		// Every field keeps its default unless the scheduler exists and is enabled.
		SchedulerInfo sInfo = new SchedulerInfo();

		SuperScheduler sched = SuperScheduler.getInstance();

		if(sched != null)
		{
			if(sched.isEnabled())
			{
				sInfo.bIsSchedulerEnabled = true;
				sInfo.bIsTestMode = sched.getTestMode();
				sInfo.lTestModeJumpTime = sched.getTestModeTimeJump();
				sInfo.lTestModeWaitTime = sched.getTestModeWaitIncrement();

				// Outside test mode the reference time is simply the current time; in test mode
				// the scheduler's own reference Calendar is cloned so the returned object does not
				// share it.
				if(sInfo.bIsTestMode == false)
					sInfo.calRefTime = Calendar.getInstance();
				else
				{
					long t = sched.getRefTime().getTimeInMillis();
					sInfo.calRefTime = (Calendar)(sched.getRefTime().clone());
				}
				sInfo.bDisableJobs = sched.getTestModeDisableJobs();

				Calendar calendar = Calendar.getInstance();
				// The wake time is the master's reference time plus its sleep time; a reference of
				// 1000 ms with a sleep of 500 ms gives 1500 ms.
				calendar.setTimeInMillis(sched.getMaster().getRefTime()+sched.getMaster().getSleepTime());
				sInfo.calSchedWakupTime = calendar;
			}
		}
		return sInfo;
	}

	@Override
	public void setSchedulerInfo(SchedulerInfo sInfo) throws RemoteException, dranovel.jobserver.access.ServerStateException
	{
		if(!(ServerContainer.getInstance().isServerRunningNormal()))
		{
			throw new dranovel.jobserver.access.ServerStateException("Server Not Running");
		}

		SuperScheduler sched = SuperScheduler.getInstance();

		if(sched == null)
		{
			throw new dranovel.jobserver.access.ServerStateException("Scheduler not found");
		}
		// The whole info object is handed to the scheduler's time-machine settings as one call.
		sched.setTimeMachineProperties(sInfo);
	}

	@Override
	public ArrayList getQueuedJobs(long wbId) throws dranovel.jobserver.access.ServerStateException
	{
		if(!(ServerContainer.getInstance().isServerRunning()))
		{
			throw new dranovel.jobserver.access.ServerStateException("Server not Started");
		}

		ArrayList serverList = null;
		// Only requires isServerRunning, unlike the queue edit calls below which require normal
		// running.
		return Queue.getInstance().getClonedList(wbId);
	}

	@Override
	public int editQueuedJobOrder (long wbId, long jobId, boolean isMoveUp) throws dranovel.jobserver.access.ServerStateException
	{
		if(!(ServerContainer.getInstance().isServerRunningNormal()))
		{
			throw new dranovel.jobserver.access.ServerStateException("Server not running");
		}

		int status = 0;
		DbConnection conn = null;
		try
		{
			conn = ResourceFactory.getInstance().getPool().getDbConnection();
			// Any exception, including a failed connection acquisition, is logged and turned into
			// -2; otherwise the queue's own status is returned.
			status = Queue.getInstance().editOrder(conn, wbId, jobId, isMoveUp);
		}
		catch(Exception e)
		{
			SysLog.getInstance().logError(e);
			status = -2;
		}
		finally
		{
			if(conn != null) conn.close();
		}
		return status;
	}

	@Override
	public int editQueuedJobPriority (long wbId, long jobId, int newPriority) throws dranovel.jobserver.access.ServerStateException
	{
		if(!(ServerContainer.getInstance().isServerRunningNormal()))
		{
			throw new dranovel.jobserver.access.ServerStateException("Server not running");
		}

		int status = 0;
		DbConnection conn = null;
		try
		{
			conn = ResourceFactory.getInstance().getPool().getDbConnection();
			// Error handling matches editQueuedJobOrder: exceptions become -2 after logging.
			status = Queue.getInstance().editPriority(conn, wbId, jobId, newPriority);
		}
		catch(Exception e)
		{
			SysLog.getInstance().logError(e);
			status = -2;
		}
		finally
		{
			if(conn != null) conn.close();
		}
		return status;
	}

	@Override
	public int deleteQueuedJob (long wbId, long jobId) throws dranovel.jobserver.access.ServerStateException
	{
		if(!(ServerContainer.getInstance().isServerRunningNormal()))
		{
			throw new dranovel.jobserver.access.ServerStateException("Server not running");
		}

		int retval = 0;
		DbConnection conn = null;
		try
		{
			conn = ResourceFactory.getInstance().getPool().getDbConnection();
			// Autocommit is turned off before Queue.delete receives the connection; this method
			// issues no commit or rollback of its own.
			conn.getJdbcConnection().setAutoCommit(false);
			retval = Queue.getInstance().delete(conn, wbId, jobId);
		}
		catch(Exception e)
		{
			SysLog.getInstance().logError(e);
			retval = -2;
		}
		finally
		{
			if(conn != null) conn.close();
		}
		return retval;
	}

	@Override
	public void addRule(DepRuleModel drm) throws DependencyRuleChangeException
	{
		if(!ServerContainer.getInstance().isServerRunningNormal())
		{
			return;
		}
		// Silently ignored unless running normally; a DependencyRuleChangeException from the rule
		// finder propagates to the caller.
		DependRuleFinder.getInstance().add(drm);
	}

	@Override
	public void changeDependRule(DepRuleModel drm) throws DependencyRuleChangeException
	{
		if(!ServerContainer.getInstance().isServerRunningNormal())
		{
			return;
		}

		DependRuleFinder ur = DependRuleFinder.getInstance();
		// A changed rule goes through the same add call as a new one, and schedules are rehashed
		// afterwards so they reflect the rule.
		ur.add(drm);
		//jobs now vying for resources here need updating
		SuperScheduler.getInstance().rehashSchedules();
	}

	// our log proxy service - relays log calls into the server's SysLog
	@Override
	public void syslogProxy(SysLog.EXT_JVM_LOG_MODE mode, boolean nolabel, String msg, Throwable ex)
	{
		// ERROR and WARNING go to the matching SysLog calls, using the raw variants when nolabel
		// is set; any other mode, null included, logs only the message and drops the throwable.
		if(SysLog.EXT_JVM_LOG_MODE.ERROR == mode)
		{
			if(nolabel) SysLog.getInstance().logErrorRaw(msg, ex);
			else SysLog.getInstance().logError(msg, ex);
		}
		else if(SysLog.EXT_JVM_LOG_MODE.WARNING == mode)
		{
			if(nolabel) SysLog.getInstance().logWarnRaw(msg, ex);
			else SysLog.getInstance().logWarn(msg, ex);
		}
		else SysLog.getInstance().logMsg(msg);
	}


	private void resetServerMode(boolean isSchedEnabled, boolean isMQLocked)
	{
		// Defines the mode numbers used throughout: 1 scheduler on and queue unlocked, 4 scheduler
		// on and queue locked, 3 scheduler off and queue unlocked, 2 scheduler off and queue
		// locked. For example, enabling the scheduler while the queue is locked gives 4.
		if(isSchedEnabled && !isMQLocked)
			ServerContainer.getInstance().setMode(1);
		else if(isSchedEnabled && isMQLocked)
			ServerContainer.getInstance().setMode(4);
		else if(!isSchedEnabled && !isMQLocked)
			ServerContainer.getInstance().setMode(3);
		else
			ServerContainer.getInstance().setMode(2);
	}

	@Override
	public void changeNodeMaxSize(long wbId, String hostName, int maxSize) throws RemoteException {
		if(!(ServerContainer.getInstance().isServerRunning()))
		{
			return; //server not running normally
		}

		// Silently ignored when not running; otherwise forwarded to WbMaster.
		WbMaster.getInstance().changeNodeMaxSize(wbId, hostName, maxSize);
	}

	@Override
	public void checkNodeServerStatus(long grpId, String hostname) throws RemoteException {
		if(!(ServerContainer.getInstance().isServerRunning()))
		{
			return; //server not running normally
		}

		// The hostname is not passed on; WbMaster checks the group by id only.
		WbMaster.getInstance().checkNodeServerStatus(grpId);
	}

	@Override
	public void checkNodeServerStatus(long[] grpIds, String hostname) throws RemoteException {
		if(!(ServerContainer.getInstance().isServerRunning()))
		{
			return; //server not running normally
		}

		// Each group id is checked in turn with the same single-group call.
		for (int i=0; i < grpIds.length; i++) {
			long grpId = grpIds[i];
			WbMaster.getInstance().checkNodeServerStatus(grpId);
		}
	}

	@Override
	public void addNodePartitionRel(String hostName, String fullhostName, int maxSize, boolean isActive, boolean isEnabled, long grpId) throws RemoteException {
		if(!(ServerContainer.getInstance().isServerRunning()))
		{
			return; //server not running normally
		}

		// All node attributes are forwarded unchanged to WbMaster.addNode.
		WbMaster.getInstance().addNode(hostName, fullhostName, maxSize, isActive, isEnabled, grpId);
	}

	@Override
	public void deleteNodePartitionRel(String hostName, long grpId) throws RemoteException {
		if(!(ServerContainer.getInstance().isServerRunning()))
		{
			return; //server not running normally
		}

		// WbMaster.deleteNode takes the group id first, the reverse of this method's parameter
		// order.
		WbMaster.getInstance().deleteNode(grpId, hostName);
	}

	@Override
	public List<AgentInfo> getNodeAgentInfo(long grpId) throws RemoteException, dranovel.jobserver.access.ServerStateException {
		// Throws rather than returning null when the server is not running.
		if(!(ServerContainer.getInstance().isServerRunning()))
		{
			throw new dranovel.jobserver.access.ServerStateException("JS Server not running");
		}

		return WbMaster.getInstance().getNodeAgentInfo(grpId);
	}

	@Override
	public void syncNodePartitionServerState(long grpId, String hostName, boolean isAppActive) throws RemoteException {
		if(!(ServerContainer.getInstance().isServerRunning()))
		{
			return; //server not running normally
		}

		// Passes 2 as the last argument, where syncNodeServerState passes 1 for each of its
		// groups.
		WbMaster.getInstance().changeNodeState(grpId, hostName, isAppActive, 2);
	}

	@Override
	public void syncNodeServerSize(long grpId, String hostName, long serverId, int maxSize) throws RemoteException {
		if(!(ServerContainer.getInstance().isServerRunning()))
		{
			return; //server not running normally
		}

		// The serverId argument is not used; this does the same as changeNodeMaxSize.
		WbMaster.getInstance().changeNodeMaxSize(grpId, hostName, maxSize);
	}

	@Override
	public void syncNodeServerState(long[] grpIds, String hostName, boolean isAppActive) throws RemoteException {
		if(!(ServerContainer.getInstance().isServerRunning()))
		{
			return; //server not running normally
		}

		// Each group's node state is updated in turn with the same hostname and flag.
		for (int i=0; i < grpIds.length; i++) {
			long grpId = grpIds[i];
			WbMaster.getInstance().changeNodeState(grpId, hostName, isAppActive, 1);
		}
	}

	@Override
	public void relayNodeJobCompleted(String hostName, long wbId, long taskId, long[] info) throws RemoteException {
		if(!(ServerContainer.getInstance().isServerRunning()))
		{
			return; //server not running normally
		}

		// The info array is unpacked by position: elements 0, 1, 2 and 5 are narrowed to int and 3
		// and 4 passed as long, so it needs at least six elements or an
		// ArrayIndexOutOfBoundsException is thrown.
		WbMaster.getInstance().remoteJobCompleted(wbId, taskId, hostName, (int)info[0], (int)info[1], (int)info[2], info[3], info[4], (int)info[5]);
	}

	@Override
	public boolean retryJob(WbState wbState, long grpId) throws RemoteException {
		if(!ServerContainer.getInstance().isServerRunningNormal())
			return false;

		DbConnection conn = null;
		try{
			conn = ResourceFactory.getInstance().getPool().getDbConnection();
			// With autocommit off, the queue push made through conn is committed only after
			// deleteJobRunWbState has returned without throwing.
			conn.getJdbcConnection().setAutoCommit(false);
			Queue.getInstance().push(wbState, conn, false);
			BlobUtil.deleteJobRunWbState(grpId);
			conn.getJdbcConnection().commit();
		}catch(Exception e){
			// Any exception is logged and conn's work rolled back; a failing rollback is ignored
			// so the method still returns false.
			SysLog.getInstance().logError(e);
			if(conn != null){
				try{
					conn.getJdbcConnection().rollback();
				}catch(SQLException sqe){ }
			}
			return false;
		}finally{
			if(conn != null)
				conn.close();
		}
		return true;
	}
}

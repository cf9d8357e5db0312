/*
 * Lets callers start, stop, suspend and query a job server container through a remote interface,
 * read and write settings kept in its database, and probe its web endpoints over Hessian or Mule
 * SOAP. Remote calls go through the RemoteAppResourceProxy singleton, and on a RemoteException
 * most methods call flagEJServerInfReset before rethrowing as ServerTxException. Database work
 * borrows a DbConnection from that proxy and closes it in a finally block, except setDatabaseLock,
 * whose open transaction the caller must later hand to releaseDatabaseLock. Endpoint URLs are
 * built from the ResourceFactory host, ports and SSL flag. status() and getServerStatusInfo()
 * combine these probes into a text report or a running flag with a message.
 */
package dranovel.jobserver.access;

import com.caucho.hessian.client.HessianProxyFactory;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.mule.module.client.MuleClient;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.core.flow.SystemDetails;
import dranovel.jobserver.core.flow.SystemEmailCache;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.core.view.JSSystemInfoModel;
import dranovel.jobserver.core.view.JSSystemInfoReader;
import dranovel.jobserver.core.view.JSSystemInfoWriter;
import dranovel.jobserver.server.EJServerInf;
import dranovel.jobserver.util.JobServerService;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.util.Schema;
import dranovel.jobserver.wsi.JobServerOpenService;

/**
 * Holds no instance fields; every method reaches the server through the RemoteAppResourceProxy,
 * RemoteNodeResourceProxy, ResourceFactory and SystemEmailCache singletons, so separate instances
 * behave the same.
 */
public class ServerAccess {
	
	
	/**
	 * Start modes passed to start() and on to startServer. NORMAL and SCHED_QUEUE_DISABLED also
	 * decide which action is logged, while START_WITH_PREV_MODE is forwarded with no log entry.
	 */
	public static final int NORMAL = 1;
	public static final int SCHED_QUEUE_DISABLED = 3;
	public static final int START_WITH_PREV_MODE = 4;
	
	/**
	 * Lock types for setDatabaseLock: the value is written into the val column of the lock row
	 * whose type equals the same value.
	 */
	public static final int DB_LOCK_NORTERA_SFB_EXPAND = 1;
	public static final int DB_LOCK_JS_MUTEX = 2;
	
	/**
	 * Besides being shown to users, SERVER_UNAVAILABLE_MSG is the sentinel status() compares
	 * against to decide whether the engine host is worth asking for.
	 */
	public static final String SERVER_UNAVAILABLE_MSG = "Shutdown";
	public static final String SERVER_NOT_STARTED_MSG = "Idling";
	
	/**
	 * Messages chosen by getServerStatusInfo from the numeric server mode.
	 */
	public static final String SERVER_GSHUTDOWN_MSG = "In Graceful Shutdown";
	public static final String SERVER_XSHUTDOWN_MSG = "In Immediate Shutdown";
	public static final String SERVER_NORMAL_MSG = "Running";
	public static final String SERVER_RUNNING_JOB_PROC_SUSPENDED_MSG = "Running (Job Processing Suspended)";
	public static final String SERVER_RUNNING_JOB_PROC_SCHED_SUSPENDED_MSG = "Running (Job Scheduling & Processing Suspended)";
	public static final String SERVER_RUNNING_SCHEDULER_SUSPENDED_MSG = "Running (Job Scheduling Suspended)";
	
	
	
	/**
	 * Result pair filled by getServerStatusInfo; both fields are overwritten there, and the
	 * message ends up null when the mode matches none of the handled values.
	 */
	public static class ServerStatusInfo {
		public boolean bServerRunning = false;
		public String stServerStateMsg = "";
	}
	
	
	
	/**
	 * Calls flagEJServerInfReset both before the call and on any failure, then forwards mode to
	 * startServer and returns its result unchanged. The action log entry is written only after
	 * startServer succeeded, and only for NORMAL or SCHED_QUEUE_DISABLED. Any exception, including
	 * one raised while logging, reaches the caller wrapped in ServerTxException.
	 */
	public int start(int mode) throws ServerTxException {
		
		int rval = 0;
		
		try {
			RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
			rval = RemoteAppResourceProxy.getInstance().getEJServerInf().startServer(mode);
			
			if (mode == NORMAL){
				RemoteAppResourceProxy.getInstance().logAction(23, null, null);
				
			} else if ( mode == SCHED_QUEUE_DISABLED) {
				RemoteAppResourceProxy.getInstance().logAction(37, null, null);

			}
				
	        return rval;
	        
	        
	    } catch(Exception ex) {
	        RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
	        throw new ServerTxException(ex);
	        
	    }
		
		
	}
	
	
	/**
	 * Follows the same reset-before and reset-on-failure pattern as start(), but calls init on the
	 * interface from getEJServerInfSimple and logs nothing.
	 */
	public void initForDebug() throws ServerTxException{
		
		try {
			RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
			RemoteAppResourceProxy.getInstance().getEJServerInfSimple().init();
			return;
	        
	    } catch(Exception ex) {
	        RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
	        throw new ServerTxException(ex);
	        
	    }
		
	}
	
	
	/**
	 * Display the environment and component status as text
	 */
	public String status(){
		String status = "";
		boolean isDbActive = false;
		String jsEngineState = this.SERVER_UNAVAILABLE_MSG;
		EJServerInf ejSi = null;
		
		String envName = "";
		
		// Reading the system info model doubles as the database probe: success sets isDbActive and
		// supplies the display name, while any Throwable leaves isDbActive false and the name
		// empty, so the report is still built.
		try{
			JSSystemInfoModel siModel = this.getJSSystemInfoModel();
			envName = siModel.getInstanceDisplayName();
			isDbActive = true;
		} catch (Throwable e) {}
		
		
		status = status + "Environment (" + " ID = " + ResourceFactory.getInstance().getInstanceVersion();
		
		// With an empty name the line carries only the ID part, closed by " )".
		if (envName.length() > 0 ) status = status + " | Name = " + envName;
		status = status + " )\n";


		
		// A ping value of 2 is shown as Idle and any other answer as Active. A null interface or a
		// ContainerException leaves the state at the unavailable message, and a RemoteException
		// does too but also calls flagEJServerInfReset.
		try {
			ejSi = RemoteAppResourceProxy.getInstance().getEJServerInfSimple();
			
			if (ejSi != null){
				if (ejSi.ping() == 2){
					jsEngineState = "Idle";
				} else {
					jsEngineState = "Active";
				}
			
			} else {
				jsEngineState = this.SERVER_UNAVAILABLE_MSG;
			}
			
	    } catch (RemoteException ex) {
	        RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
	        
	    } catch (ContainerException e) {}
		
		
		String jsEngineMacAddr = "";
		String jsEngineHost = "";
		
		// The engine host is asked for only when the engine answered; it stays empty otherwise, so
		// it can never match a configured server name below.
		if (!jsEngineState.equals(this.SERVER_UNAVAILABLE_MSG)){
			try{
				if (ejSi != null){
					jsEngineHost = ejSi.getEngineHostname();
				} else {
					jsEngineHost = "na";
				}	
					
			} catch (RemoteException e) {
				jsEngineHost = "ERROR";
			}
			
			jsEngineMacAddr += " | host = " + jsEngineHost;
		}
		
		String primary = "na";
		String secondary = "na";
		
		if (ResourceFactory.getInstance().getPrimaryServer() != null) primary = ResourceFactory.getInstance().getPrimaryServer();
		if (ResourceFactory.getInstance().getSecondaryServer() != null) secondary = ResourceFactory.getInstance().getSecondaryServer();
		
		
		// Null and blank names are both normalised to "na", and the whole configured-containers
		// line is skipped when primary is "na".
		if (primary == null || primary.trim().length() == 0) primary = "na";
		if (secondary == null || secondary.trim().length() == 0) secondary = "na";
		
		if (!primary.equals("na")){
			String txtPrimary = "";
			String txtSecondary = "";
			
			// Only the server that is not the running engine is probed. Example: primary "a",
			// secondary "b": engine on "a" probes only "b", engine on "b" probes only "a", and any
			// other engine host probes both. Each probe first marks "(not responding)" and
			// upgrades to "(standby)" only if the heartbeat returns without an exception; the
			// engine's own host gets no suffix.
			if (primary.equals(jsEngineHost)) {
				//check secondary
				
				
				if (!secondary.equals("na")){
					try {
						txtSecondary = " (not responding)";
						this.simpleWebserverContainerStatusCheck(secondary);
						txtSecondary = " (standby)";
						
					} catch (Exception e) {}
				}
				
			} else if (!secondary.equals("na") && secondary.equals(jsEngineHost)) {
				//check primary
				
				
					try {
						txtPrimary = " (not responding)";
						this.simpleWebserverContainerStatusCheck(primary);
						txtPrimary = " (standby)";
						
					} catch (Exception e) {}
				
			} else {
				//check primary
				
				
					try {
						txtPrimary = " (not responding)";
						this.simpleWebserverContainerStatusCheck(primary);
						txtPrimary = " (standby)";
						
					} catch (Exception e) {}
				
				if (!secondary.equals("na")){
					try {
						txtSecondary = " (not responding)";
						this.simpleWebserverContainerStatusCheck(secondary);
						txtSecondary = " (standby)";
						
					} catch (Exception e) {}
				}
				
			}
			
			
			
			
			
			String configString = "primary = " + primary + txtPrimary + " |  secondary = " + secondary + txtSecondary;
			status = status + "Configured JS Containers - [ " + configString + " ]\n";
		}
		
		
		// The container line is always printed, with the RMI port and, when the engine answered,
		// the host suffix built above.
		status = status + "  JS Container    [ status = " + jsEngineState + " | port = " + ResourceFactory.getInstance().getRmiPort() + jsEngineMacAddr + " ]\n";

		// The agent line is printed only when a node RMI port is configured, meaning not -1. Codes
		// 1 to 6 map to names; any other code leaves nodeState null, which string concatenation
		// prints as "null".
		if (ResourceFactory.getInstance().getNodeRmiPort() != -1){
			String nodeState = null;
			try {
				int ret = RemoteNodeResourceProxy.getInstance().getNodeServerInfSimple().statusAndState();
				
				
				if (ret == 1){
					nodeState = "Idle";
					
				} else if (ret == 2) {
					nodeState = "Starting Up";
					
				} else if (ret == 3) {
					nodeState = "Running/Enabled";
					
				} else if (ret == 4) {
					nodeState = "Running/Disabled";
					
				} else if (ret == 5) {
					nodeState = "Shutting Down (Graceful)";
					
				} else if (ret == 6) {
					nodeState = "Shutting Down (Immediate)";
				}
				
			} catch (RemoteException e) {
				nodeState = "(not responding)";
				
			} catch (ContainerException e) {
				nodeState = "Shutdown";
			}
			
			status = status + "  Agent Container [ status = " + nodeState + " | port = " + ResourceFactory.getInstance().getNodeRmiPort() + " | host = " +ResourceFactory.getInstance().getHostName() + " ]\n";
			
		}
		
		
		// The local web server counts as Active when the Hessian heartbeat returns and as Shutdown
		// on any exception. The SOAP port is appended only when it is not -1.
		String wsEngineState = "Active";
		
		try{
			this.simpleWebserverContainerStatusCheck();
			
		} catch (Exception e){
			wsEngineState = "Shutdown";
		}
		status = status + "  Web Server      [ status = " + wsEngineState + " | port = " +ResourceFactory.getInstance().getHttpPort();
		
		if (ResourceFactory.getInstance().getSoapPort() != -1){
			status = status + " | " + ResourceFactory.getInstance().getSoapPort();
		}
		
		status = status + " | host = " +ResourceFactory.getInstance().getHostName() + " ]\n";
		
		// The database state reuses the result of the earlier model read rather than querying
		// again.
		String dbState = "";
		
		if (isDbActive){
			dbState = "Active";
		} else {
			dbState = this.SERVER_UNAVAILABLE_MSG;
		}
		
		status = status + "  Database        [ status = " + dbState + " | " + ResourceFactory.getInstance().getJdbcUrl() + " ]\n";
		
		
		return status;
	}
	
	
	/**
	 * Returns the raw ping code from the simple interface. Only a RemoteException calls
	 * flagEJServerInfReset; a ContainerException is wrapped without it.
	 */
	public int ping() throws ServerTxException{
		
		try {
			return RemoteAppResourceProxy.getInstance().getEJServerInfSimple().ping();
	        
	    } catch (RemoteException ex) {
	        RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
	        throw new ServerTxException(ex);
	        
	    } catch (ContainerException e) {
	    	throw new ServerTxException(e);
	    }
		
	}
	
	
	/**
	 * Uses getEJServerInf, unlike getServerModeSimple, and supplies the mode codes that
	 * getServerStatusInfo maps to messages.
	 */
	public int getServerMode() throws ServerTxException {
		
		try {
			return RemoteAppResourceProxy.getInstance().getEJServerInf().getServerMode();
	        
	    } catch (RemoteException ex) {
	        RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
	        throw new ServerTxException(ex);
	        
	    } catch (ContainerException e) {
	    	throw new ServerTxException(e);
	    }
		
		
	}


	/**
	 * Same as getServerMode but through getEJServerInfSimple.
	 */
	public int getServerModeSimple() throws ServerTxException {
		
		try {
			return RemoteAppResourceProxy.getInstance().getEJServerInfSimple().getServerMode();
	        
	    } catch (RemoteException ex) {
	        RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
	        throw new ServerTxException(ex);
	        
	    } catch (ContainerException e) {
	    	throw new ServerTxException(e);
	    }
		
		
	}
	
	
	/**
	 * Returns the container's result and logs the immediate-shutdown action only after the call
	 * succeeded; unlike shutdownNow it does not call flagEJServerInfReset on success.
	 */
	public int shutdownContainer() throws ServerTxException, ServerStateException {
		
		try {
			int rval =  RemoteAppResourceProxy.getInstance().getEJServerInfSimple().shutdownContainer();
			
			RemoteAppResourceProxy.getInstance().logAction(24, null, "Immediate shutdown");
			return rval; 
	        
	    } catch (RemoteException ex) {
	        RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
	        throw new ServerTxException(ex);
	        
	    } catch (ContainerException e) {
	    	throw new ServerTxException(e);
	    }
		
		
	}
	
	
	/**
	 * After a successful shutdown the proxy is reset before logging, since the server it pointed
	 * at is going away; the log call then goes through the reset proxy.
	 */
	public void shutdownNow() throws ServerTxException, ServerStateException {
		
		try {
			RemoteAppResourceProxy.getInstance().getEJServerInf().shutdownServerNow();
			RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
			RemoteAppResourceProxy.getInstance().logAction(24, null, "Immediate shutdown");
	        
	    } catch (RemoteException ex) {
	        RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
	        throw new ServerTxException(ex);
	        
	    } catch (ContainerException e) {
	    	throw new ServerTxException(e);
	    }
		
		
	}
	
	/**
	 * Same order as shutdownNow: shut down, reset the proxy, then log with the graceful text.
	 */
	public void shutdownGracefully() throws ServerTxException, ServerStateException {
		
		try {
			RemoteAppResourceProxy.getInstance().getEJServerInf().shutdownServerGracefully();
			RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
			RemoteAppResourceProxy.getInstance().logAction(24, null, "Graceful shutdown");
	        
	    } catch (RemoteException ex) {
	        RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
	        throw new ServerTxException(ex);
	        
	    } catch (ContainerException e) {
	    	throw new ServerTxException(e);
	    }
		
		
	}
	
	
	
	/**
	 * Pure pass-through to the server interface with no logging; only a RemoteException calls
	 * flagEJServerInfReset.
	 */
	public void disableSched() throws ServerTxException, ServerStateException {
		
		try {
			RemoteAppResourceProxy.getInstance().getEJServerInf().disableSched();
	        
	    } catch (RemoteException ex) {
	        RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
	        throw new ServerTxException(ex);
	        
	    } catch (ContainerException e) {
	    	throw new ServerTxException(e);
	    }
		
		
	}
	
	/**
	 * Pass-through like disableSched, with the same exception handling.
	 */
	public void disableAll() throws ServerTxException, ServerStateException {
		
		try {
			RemoteAppResourceProxy.getInstance().getEJServerInf().disableAll();
	        
	    } catch (RemoteException ex) {
	        RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
	        throw new ServerTxException(ex);
	        
	    } catch (ContainerException e) {
	    	throw new ServerTxException(e);
	    }
		
		
	}
	
	
	/**
	 * Pass-through like disableAll; nothing is logged or cached locally.
	 */
	public void enableAll() throws ServerTxException, ServerStateException {
		
		try {
			RemoteAppResourceProxy.getInstance().getEJServerInf().enableAll();
	        
	    } catch (RemoteException ex) {
	        RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
	        throw new ServerTxException(ex);
	        
	    } catch (ContainerException e) {
	    	throw new ServerTxException(e);
	    }
		
		
	}
	
	
	/**
	 * Returns the TimeZone IDs available to the running JVM.
	 * 
	 * @return String valid timezone ID's
	 */
	public String[] getAvailableTimeZones(){
		
		return TimeZone.getAvailableIDs();
	}
	
	
	/**
	 * Builds "ID -- display name" entries for every available zone, then sorts the full strings,
	 * so the order follows the ID prefix. The display name comes from the JVM default locale.
	 */
	public String[] getDisplayableAvailableTimeZones(){
		boolean bContainsDefaultTZ = false;
		String defaultTZ_ID = TimeZone.getDefault().getID();
		
		String[] rval = new String[TimeZone.getAvailableIDs().length];
		for (int i=0; i<TimeZone.getAvailableIDs().length; i++){
			rval[i] = TimeZone.getAvailableIDs()[i] + " -- " + TimeZone.getTimeZone(TimeZone.getAvailableIDs()[i]).getDisplayName();
			
			if (!bContainsDefaultTZ && defaultTZ_ID.equals(TimeZone.getAvailableIDs()[i])){
				bContainsDefaultTZ = true;
			}
			
		}
		
		// When the JVM default ID is not among the available IDs, the array grows by one slot so
		// the active zone can still be shown and picked.
		if (!bContainsDefaultTZ){
			String[] temp = new String[rval.length+1];
			System.arraycopy(rval, 0, temp, 0, rval.length);
			
			temp[rval.length] = defaultTZ_ID + " -- " + TimeZone.getTimeZone(defaultTZ_ID).getDisplayName();
			
			rval = temp;
		}
		
		Arrays.sort(rval);
		
		return rval;
		
	}
	
	/**
	 * Returns the active running container's TimeZone (the JVM default time zone)
	 */
	public String getCurrentActiveTimeZone(){
			
		return TimeZone.getDefault().getID();
	}
	
	
	
	/**
	 * Returns the last saved database time zone that was used to configure the running container.
	 */
	public String getSavedTimeZone(){
		
		// Reads the cached value only; the database is not queried here, so the answer reflects
		// the last cache load or update.
		return SystemEmailCache.getInstance().getTimeZone();
	}
	
	
	/**
	 * Stores the specified TZ in the Database and makes it the JVM default, but only when the
	 * server ping reports state 2. Otherwise nothing is changed and <b>false</b> is returned.
	 * 
	 * @param newTimeZone
	 * @return
	 * @throws ServerTxException
	 */
	public boolean saveNewTimeZone(String newTimeZone) throws ServerTxException{
		DbConnection dbCon = null;
		
		try {
			// The ping check runs before a connection is borrowed, so a refused save opens nothing
			// and changes nothing.
			if (RemoteAppResourceProxy.getInstance().getEJServerInf().ping() != 2){
				return false;
			}
			
			dbCon = RemoteAppResourceProxy.getInstance().getDbConnection();
			
			// The database is updated before the JVM default. An SQLException therefore leaves the
			// default untouched. TimeZone.getTimeZone returns GMT for an unrecognised ID, while
			// updateTimeZone receives the raw string.
			SystemEmailCache.getInstance().updateTimeZone(dbCon, newTimeZone);
			TimeZone.setDefault(TimeZone.getTimeZone(newTimeZone));
			
			return true;
			
	        
	    } catch (SQLException ex) {
	    	throw new ServerTxException(ex);
	    	
	    } catch (RemoteException ex) {
	        RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
	        throw new ServerTxException(ex);
	        
	    } catch (ContainerException e) {
	    	throw new ServerTxException(e);
	    	
	    } finally {
	    	if (dbCon != null ) dbCon.close();
	    	
	    }
		
		
	}
	
	
	/**
	 * Store the Mule enabled state in the Database
	 * 
	 * @throws ServerTxException
	 */
	public void saveMuleServerState(boolean state) throws ServerTxException{
		DbConnection dbCon = null;
		

	    try {
	    	 // Only SQLException is wrapped, and the borrowed connection is closed in finally
	    	 // whether or not the update succeeded.
	    	 dbCon = RemoteAppResourceProxy.getInstance().getDbConnection();
			 
			 SystemEmailCache.getInstance().updateMuleEnabled(dbCon, state);

	        
	    } catch(SQLException ex) {
	    	throw new ServerTxException(ex);
	    	
	    } finally {
	    	if (dbCon != null ) dbCon.close();
	    }
		
		
	}
	
	/**
	 * Each call loads a new SystemDetails from the database rather than reading SystemEmailCache,
	 * so it shows stored values even if the cache differs.
	 */
	public SystemDetails getServerAlertInfo() throws ServerTxException{
		
		DbConnection dbCon = null;
		SystemDetails sysDetails = new SystemDetails();

	    try {
	    	 dbCon = RemoteAppResourceProxy.getInstance().getDbConnection();
			 
	    	 sysDetails.loadFromDb(dbCon);
			 return sysDetails;

	        
	    } catch(SQLException ex) {
	    	throw new ServerTxException(ex);
	    	
	    } finally {
	    	if (dbCon != null ) dbCon.close();
	    }

	}
	
	
	/**
	 * Order matters: database first, then the local SystemEmailCache fields, then the remote
	 * server. If the remote call fails, the database and cache have already changed and are not
	 * rolled back.
	 */
	public void updateServerAlertInfo(String serverName, String reply, String username, String pwd,
			int mailPortValue, int mailServerValue,
			String systemCSV, boolean systemFlag,
			String jobCSV, boolean jobFlag) throws ServerTxException{

		DbConnection dbCon = null;
		

	    try {
	    	 dbCon = RemoteAppResourceProxy.getInstance().getDbConnection();
	    	 
	    	 SystemEmailCache.updateDatabase(dbCon, serverName, reply, username, pwd, mailPortValue, mailServerValue, systemCSV, systemFlag, jobCSV, jobFlag);
	    	 
	    	 SystemEmailCache.getInstance().setEmailServerName(serverName);
	    	 SystemEmailCache.getInstance().setEmailServerUser(username);
	    	 SystemEmailCache.getInstance().setEmailServerPass(pwd);
	    	 SystemEmailCache.getInstance().setMailPort(mailPortValue);
	    	 SystemEmailCache.getInstance().setMailSecurityType(mailServerValue);
	    	 SystemEmailCache.getInstance().setReplyAddress(reply);
	    	 
	    	 
	    	 // When both flags are false the remote server receives null address lists, and the
	    	 // cached error-email lists are left as they were.
	    	 if (!systemFlag && !jobFlag){
	    		 
	    		 RemoteAppResourceProxy.getInstance().getEJServerInf().updateSystemAlertAddressInfo(serverName, reply, username, pwd, mailPortValue, mailServerValue, null, null);
	    		 
	    	 } else {
	    		 
	    		 ArrayList<String> systemList = new ArrayList<String>();
	    		 ArrayList<String> jobList = new ArrayList<String>();
	    		 
	    		 StringTokenizer parser = null;
	    		 
	    		 // Splits on commas without trimming, and StringTokenizer skips empty tokens.
	    		 // Example: "a@x, b@y,,c@z" gives "a@x", " b@y" and "c@z". Null or blank CSV gives
	    		 // an empty list. Both lists are built and sent whichever flag is set.
	    		 if (systemCSV != null && systemCSV.trim().length() > 0){
	    			 
	    			 parser = new StringTokenizer(systemCSV, ",");
	    			 
	    			 while (parser.hasMoreTokens()){
	    				 systemList.add(parser.nextToken());
	    			 }
	    		 }
	    		 
	    		 SystemEmailCache.getInstance().updateSysErrorEmail(systemList);
	    		 
	    		 if (jobCSV != null && jobCSV.trim().length() > 0){
	    			 
	    			 parser = new StringTokenizer(jobCSV, ",");
	    			 
	    			 while (parser.hasMoreTokens()){
	    				 jobList.add(parser.nextToken());
	    			 }
	    		 }
	    		 
	    		 SystemEmailCache.getInstance().updateJobErrorEmail(jobList);
	    		 
	    		 RemoteAppResourceProxy.getInstance().getEJServerInf().updateSystemAlertAddressInfo(serverName, reply, username, pwd, mailPortValue, mailServerValue,
	    				 systemList,
	    				 jobList);
	    		 
	    	 }

	        
	    }catch (SQLException ex) {
	    	throw new ServerTxException(ex);
	    	
	    } catch (RemoteException ex) {
	        RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
	        throw new ServerTxException(ex);
	        
	    } catch (ContainerException e) {
	    	throw new ServerTxException(e);
	    	
	    } finally {
	    	if (dbCon != null ) dbCon.close();
	    }

	}
	
	
	
	public void simpleWebserverContainerStatusCheck(String host) throws Exception{
		String webServiceUrl = null;
		HessianProxyFactory hess = null;
		JobServerOpenService service = null;
		
		ResourceFactory rf = ResourceFactory.getInstance();
		String prefix = "http://";
		
		if (rf.isSSLEnabled()){
			prefix = "https://";
		}
		
		webServiceUrl = prefix + host + ":" + rf.getHttpPort() + "/jobserver/simplesoa";
		
		hess = new HessianProxyFactory();
		service = (JobServerOpenService) hess.create(JobServerOpenService.class, webServiceUrl);
		service.webserverHeartBeat();
	}
	
	/**
	 * Probes this machine's own configured host name.
	 */
	public void simpleWebserverContainerStatusCheck() throws Exception{
		String host = ResourceFactory.getInstance().getHostName();
		this.simpleWebserverContainerStatusCheck(host);
	}
	
	
	/**
	 * Returns the service's status code unchanged; rval's initial -1 is never returned because a
	 * failure throws instead.
	 */
	public int simpleWebServiceJobserverContainerStatusCheck() throws Exception{
		int rval = -1;
		
		String webServiceUrl = null;
		HessianProxyFactory hess = null;
		JobServerService service = null;
		
		String host = ResourceFactory.getInstance().getHostName();
		
		ResourceFactory rf = ResourceFactory.getInstance();
		String prefix = "http://";
		
		if (rf.isSSLEnabled()){
			prefix = "https://";
		}
		
		webServiceUrl = prefix + host + ":" + rf.getHttpPort() + "/jobserver/simplesoa";
		
		hess = new HessianProxyFactory();
		service = (JobServerService) hess.create(JobServerService.class, webServiceUrl);
		rval = service.jobserverContainerStatus();

		return rval;
	}
	
	
	
	/**
	 * Asks the local web server's service to run its pre-stop step over the same Hessian endpoint.
	 */
	public void simpleWebServicePreStopWebServer() throws Exception{
	
		
		String webServiceUrl = null;
		HessianProxyFactory hess = null;
		JobServerService service = null;
		
		String host = ResourceFactory.getInstance().getHostName();
		
		ResourceFactory rf = ResourceFactory.getInstance();
		String prefix = "http://";
		
		if (rf.isSSLEnabled()){
			prefix = "https://";
		}
		
		webServiceUrl = prefix + host + ":" + rf.getHttpPort() + "/jobserver/simplesoa";
		
		hess = new HessianProxyFactory();
		service = (JobServerService) hess.create(JobServerService.class, webServiceUrl);
		service.preStopWebServer();

	}
	
	
	public long simpleWebServiceJobserverJobTrigger(String owningModule, String triggerUser, long scheduleId, Map<String, Object> passedParamMap) throws Exception{
		long rval = -1;
		
		String host = ResourceFactory.getInstance().getHostName();
		String webServiceUrl = null;
		HessianProxyFactory hess = null;
		JobServerService service = null;
		
		
		ResourceFactory rf = ResourceFactory.getInstance();
		String prefix = "http://";
		
		if (rf.isSSLEnabled()){
			prefix = "https://";
		}
		
		webServiceUrl = prefix + host + ":" + rf.getHttpPort() + "/jobserver/simplesoa";
		
		hess = new HessianProxyFactory();
		// Overload support lets Hessian tell apart service methods that share a name but take
		// different arguments. scheduleId is sent as a String.
		hess.setOverloadEnabled(true);
		service = (JobServerService) hess.create(JobServerService.class, webServiceUrl);
		
		rval = service.triggerJob(owningModule, triggerUser, String.valueOf(scheduleId), passedParamMap);
		
		return rval;
	}
	
	
	/**
	 * Needs overload support because setJobSchedulingAllowed is called with three or five
	 * arguments below.
	 */
	public int simpleWebServiceJobserverRuleConfigure(String owningModule, String ruleName, String triggerUser, boolean blockFlag, Calendar startDate,
			Calendar endDate) throws Exception{
		int rval = -1;
		

		String host = ResourceFactory.getInstance().getHostName();
		String webServiceUrl = null;
		HessianProxyFactory hess = null;
		JobServerService service = null;
		
		
		ResourceFactory rf = ResourceFactory.getInstance();
		String prefix = "http://";
		
		if (rf.isSSLEnabled()){
			prefix = "https://";
		}
		
		webServiceUrl = prefix + host + ":" + rf.getHttpPort() + "/jobserver/simplesoa";
		
		hess = new HessianProxyFactory();
		hess.setOverloadEnabled(true);
		service = (JobServerService) hess.create(JobServerService.class, webServiceUrl);
		
		// blockFlag with a start date calls the dated allowed variant. blockFlag alone calls the
		// three-argument variant and ignores endDate. A false blockFlag calls
		// setJobSchedulingSuspended and ignores both dates.
		if (blockFlag && startDate != null){
			rval = service.setJobSchedulingAllowed(owningModule, ruleName, triggerUser, startDate, endDate);
			
		} else if (blockFlag){
			rval = service.setJobSchedulingAllowed(owningModule, ruleName, triggerUser);
			
		} else {
			rval = service.setJobSchedulingSuspended(owningModule, ruleName, triggerUser);
		}

		
		return rval;
		
		
		
		
		
	}
	
	
	
	
	
	
	public void muleWebserverContainerStatusCheck(String host) throws Exception{
		
		String muleUrl = null;
		
		
		ResourceFactory rf = ResourceFactory.getInstance();
		String prefix = "axis:http://";
		
		if (rf.isSSLEnabled()){
			prefix = "axis:https://";
		}
		
		
		muleUrl = prefix + host + ":" + rf.getSoapPort() + "/services/jobserverService" + "?method=webserverHeartBeat";
		
		Object[] args =  {};
		MuleClient muleClient = new MuleClient();
		try {
			muleClient.send(muleUrl, args, null);
		} finally {
			muleClient.dispose();
		}
		

	}
	
	public void muleWebserverContainerStatusCheck() throws Exception{
		String host = ResourceFactory.getInstance().getHostName();
		this.muleWebserverContainerStatusCheck(host);
	}
	
	
	/**
	 * The reply payload is read as text and parsed, so a non-numeric payload throws
	 * NumberFormatException after the client is disposed.
	 */
	public int muleJobserverContainerStatusCheck() throws Exception{
		String muleUrl = null;
		
		ResourceFactory rf = ResourceFactory.getInstance();
		String prefix = "axis:http://";
		
		if (rf.isSSLEnabled()){
			prefix = "axis:https://";
		}
		
		String host = ResourceFactory.getInstance().getHostName();
		
		
		muleUrl = prefix + host + ":" + rf.getSoapPort() + "/services/jobserverService" + "?method=jobserverContainerStatus";
		
		Object[] args =  {};
		MuleClient muleClient = new MuleClient();
		String resultVal;
		try {
			resultVal = muleClient.send(muleUrl, args, null).getPayloadAsString();
		} finally {
			muleClient.dispose();
		}
		
		return Integer.parseInt(resultVal);
		
		
	}
	
	
	
	public int muleJobserverRuleConfigure(String owningModule, String ruleName, String triggerUser, boolean blockFlag, Calendar startDate,
			Calendar endDate) throws Exception{
		String muleUrl = null;
		
		ResourceFactory rf = ResourceFactory.getInstance();
		String prefix = "axis:http://";
		
		if (rf.isSSLEnabled()){
			prefix = "axis:https://";
		}
		
		String host = ResourceFactory.getInstance().getHostName();
		
		
		muleUrl = prefix + host + ":" + rf.getSoapPort() + "/services/jobserverService" + "?method=setDependencyRuleState";
		
		Object[] args = null;
		
		// A null startDate sends four arguments and drops endDate; otherwise six are sent, with
		// endDate passed even if null.
		if (startDate == null){
			 
			args = new Object[4];
			args[0] = owningModule;
			args[1] = ruleName;
			args[2] = triggerUser;
			args[3] = new Boolean(blockFlag);
			
		} else {
			
			args = new Object[6];
			args[0] = owningModule;
			args[1] = ruleName;
			args[2] = triggerUser;
			args[3] = new Boolean(blockFlag);
			args[4] = startDate;
			args[5] = endDate;
		}
		
		MuleClient muleClient = new MuleClient();
		String resultVal;
		try {
			resultVal = muleClient.send(muleUrl, args, null).getPayloadAsString();
		} finally {
			muleClient.dispose();
		}

		
		return Integer.parseInt(resultVal);
		
		
	}
	
	public int muleJobserverJobTrigger(String owningModule, String triggerUser, long scheduleId, Map<String, Object> passedParamMap) throws Exception{
		
		String muleUrl = null;
		
		ResourceFactory rf = ResourceFactory.getInstance();
		String prefix = "axis:http://";
		
		if (rf.isSSLEnabled()){
			prefix = "axis:https://";
		}
		
		String host = ResourceFactory.getInstance().getHostName();
		
		
		muleUrl = prefix + host + ":" + rf.getSoapPort() + "/services/jobserverService" + "?method=triggerJob";
		
		Object[] args = null;
		
		// The parameter map is sent only when it holds entries, so null and empty maps both
		// produce the three-argument call. scheduleId is boxed as a Long, not sent as a String as
		// in the Hessian variant.
		if (passedParamMap != null && !passedParamMap.isEmpty()){
			 
			args = new Object[4];
			args[0] = owningModule;
			args[1] = triggerUser;
			args[2] = new Long(scheduleId);
			args[3] = passedParamMap;
			
		} else {
			
			args = new Object[3];
			args[0] = owningModule;
			args[1] = triggerUser;
			args[2] = new Long(scheduleId);
		}
		
		MuleClient muleClient = null;
		
		try {
			// The client is created inside try, and the null check in finally covers a constructor
			// failure.
			muleClient = new MuleClient();
			String resultVal = muleClient.send(muleUrl, args, null).getPayloadAsString();
			
			return Integer.parseInt(resultVal);
			
		} finally {
			if (muleClient != null) muleClient.dispose();
		}



	}
	
	
	/**
	 * Turns off auto-commit and updates the lock row, then returns the connection with the
	 * transaction still open. The updated row stays locked by that transaction until
	 * releaseDatabaseLock commits it. Example: DB_LOCK_JS_MUTEX runs UPDATE <LOCK_TBL> SET val=2
	 * WHERE type=2. An update matching no row raises no error.
	 */
	public DbConnection setDatabaseLock(int lockType) throws ServerTxException{
		DbConnection dbCon = null;
		Statement stmt = null;
		
		try {
			dbCon = RemoteAppResourceProxy.getInstance().getDbConnection();
			dbCon.getJdbcConnection().setAutoCommit(false);

			stmt = dbCon.getJdbcConnection().createStatement();

			String cmd = "UPDATE " + Schema.LOCK_TBL + " SET val=" + lockType + " WHERE type=" + lockType ;
			stmt.executeUpdate(cmd);
			stmt.close();
			stmt = null;
			
	        
	    } catch (SQLException ex) {
	    	// On failure the transaction is rolled back and the connection closed here, because
	    	// the caller receives an exception rather than a connection to release.
	    	if (dbCon != null){
	    		try{
	    			dbCon.getJdbcConnection().rollback();
	    			if (stmt != null) stmt.close();
	    			
	    		} catch (SQLException e){
	    			SysLog.getInstance().logError(e);
	    		}
				dbCon.close();
	    	}
	        throw new ServerTxException(ex);
	        
	    } finally {
	    	if (stmt != null){
	    		try{
	    			stmt.close();
	    			
	    		} catch (SQLException e) {
	    			SysLog.getInstance().logError(e);
	    		}
	    	}
	    }
		
		return dbCon;
	}
	
	
	/**
	 * Commits the transaction opened by setDatabaseLock and always closes the connection. If the
	 * commit fails it tries a rollback, logging any rollback error, then rethrows the commit
	 * error. A null argument does nothing.
	 */
	public void releaseDatabaseLock(DbConnection dbCon) throws ServerTxException{
		try {
			if (dbCon != null) dbCon.getJdbcConnection().commit();
			
		} catch (SQLException e) {
			try{
				dbCon.getJdbcConnection().rollback();
				
			} catch (SQLException ee) {
				SysLog.getInstance().logError(ee);
			}
			
			throw new ServerTxException(e);
			
		} finally {
			if (dbCon != null) dbCon.close();
		}
	}
	
	
	/**
	 * Replaces the cached email settings with what the database holds, undoing any unsaved
	 * in-memory changes.
	 */
	public void reloadSystemEmailCache() throws ServerTxException{
		DbConnection dbCon = null;
		
		try {
			dbCon = RemoteAppResourceProxy.getInstance().getDbConnection();
			
			SystemEmailCache.getInstance().loadFromDb(dbCon);
			
			
	    } catch (SQLException ex) {
	        throw new ServerTxException(ex);
	        
	    } finally {
	    	if (dbCon != null) dbCon.close();
	    }
		
	}
	
	
	/**
	 * Borrows a connection just for this read. status() also relies on this call's success or
	 * failure to decide whether the database is active.
	 */
	public JSSystemInfoModel getJSSystemInfoModel() throws ServerTxException{
		DbConnection dbCon = null;
		
		try {
			dbCon = RemoteAppResourceProxy.getInstance().getDbConnection();
			
			return JSSystemInfoReader.getSystemInfoModel(dbCon);
			
			
	    } catch (SQLException ex) {
	        throw new ServerTxException(ex);
	        
	    } finally {
	    	if (dbCon != null) dbCon.close();
	    }
		
	}
	
	
	public String getJobServerSyncTagFromFile() throws ServerTxException{
		
		try {
			// Reads a fixed path under the configured root: EJS-DATA/version/sync-system-info,
			// joined with ResourceFactory.FILESEP.
			File path = new File(ResourceFactory.getInstance().getRootPath() + ResourceFactory.FILESEP + 
					"EJS-DATA" + ResourceFactory.FILESEP +
					"version" + ResourceFactory.FILESEP + "sync-system-info");
			return JSSystemInfoReader.getSystemSyncTagFromFile(path);
			
			
	    } catch (IOException ex) {
	        throw new ServerTxException(ex);
	        
	    }
		
	}
	
	
	/**
	 * Writes the whole model through JSSystemInfoWriter on a connection that is closed afterwards.
	 */
	public void updateJSSystemInfoModel(JSSystemInfoModel model) throws ServerTxException{
		DbConnection dbCon = null;
		
		try {
			dbCon = RemoteAppResourceProxy.getInstance().getDbConnection();
			
			JSSystemInfoWriter.updateModel(dbCon, model);
			
			
	    } catch (SQLException ex) {
	        throw new ServerTxException(ex);
	        
	    } finally {
	    	if (dbCon != null) dbCon.close();
	    }
		
	}
	

	/**
	 * Maps the mode from getServerMode: 5 and 6 are the shutdown states, 2, 3, 4 and 8 the running
	 * variants, and 1 idle. Every mapped code except 1 counts as running. A ServerTxException
	 * reports not running with the idle message. Any other code reports not running with a null
	 * message. Example: mode 4 gives true and "Running (Job Scheduling Suspended)".
	 */
	public ServerStatusInfo getServerStatusInfo(){
		ServerAccess acc = new ServerAccess();
		ServerStatusInfo rval = new ServerStatusInfo();
		
		
		boolean serverRunning = false;
		int serverState = 1;
		String serverMsg = null;
		
		try {
			serverState = acc.getServerMode();
			
			if (serverState == 5){
				serverMsg = ServerAccess.SERVER_GSHUTDOWN_MSG;
				serverRunning = true;
				
			} else if (serverState == 6){
				serverMsg = ServerAccess.SERVER_XSHUTDOWN_MSG;
				serverRunning = true;
				
			} else if (serverState == 2 ||
						serverState == 3 ||
						serverState == 4 ||
						serverState == 8) {
				
				
				
				
				if (serverState == 2 ){
					serverRunning = true;
					serverMsg = ServerAccess.SERVER_NORMAL_MSG;
					
				} else if (serverState == 3){
					serverRunning = true;
					
					serverMsg = ServerAccess.SERVER_RUNNING_JOB_PROC_SCHED_SUSPENDED_MSG;
					
				} else if (serverState == 4){
					serverRunning = true;
					
					serverMsg = ServerAccess.SERVER_RUNNING_SCHEDULER_SUSPENDED_MSG;
					
				} else if (serverState == 8){
					serverRunning = true;
					
					serverMsg = ServerAccess.SERVER_RUNNING_JOB_PROC_SUSPENDED_MSG;
				}

				
			} else if (serverState == 1){
				serverRunning = false;
				serverMsg = ServerAccess.SERVER_NOT_STARTED_MSG;
			}
			
			
		} catch (ServerTxException e) {
			serverRunning = false;
			serverMsg = ServerAccess.SERVER_NOT_STARTED_MSG;
			
		} finally {
			rval.bServerRunning = serverRunning;
			rval.stServerStateMsg = serverMsg;
			
		}
		
		
		return rval;
	}
	
}

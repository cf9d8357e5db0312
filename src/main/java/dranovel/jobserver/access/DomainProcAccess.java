/*
 * Changes and reads domain processes (partitions) by working with both the running job server,
 * reached through the interface from RemoteAppResourceProxy, and the database, reached through
 * PersWbMaster and related persistence classes. Size and state updates try the server first: a
 * result of 0 ends the call after logging, -2 throws, and other results fall through to a database
 * update inside a manual transaction. Create, attribute and kill operations write the database
 * first and commit only after the server calls succeed, so a server failure rolls the row back. A
 * RemoteException always flags the proxy's server interface for reset before being wrapped in
 * ServerTxException. Read methods take their data from the server, the database, or the server
 * with a database fallback when it is not running.
 */
package dranovel.jobserver.access;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.core.flow.AgentInfo;
import dranovel.jobserver.core.flow.GroupPartitionEmailCache;
import dranovel.jobserver.core.flow.PersNodeManager;
import dranovel.jobserver.core.flow.PersWbMaster;
import dranovel.jobserver.core.flow.StatusTable;
import dranovel.jobserver.core.flow.SystemDetails;
import dranovel.jobserver.core.flow.SystemEmailCache;
import dranovel.jobserver.core.flow.WbMgrDetail;
import dranovel.jobserver.core.flow.WbMgrInfo;
import dranovel.jobserver.core.flow.WbStateInfo;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.core.view.AdvPartitionModel;
import dranovel.jobserver.server.EJServerInf;
import dranovel.jobserver.util.ResourceFactory;

/**
 * Class to encapsulate frequently used Domain Process Tx data access methods
 */
public class DomainProcAccess
{

	/**
	 * Selector values for the readSource argument; getDpInfoListRO(int) and getDpInfoRO test only
	 * for SERVER_READ, so DB_READ and any other value read from the database.
	 */
	public static final int DB_READ = 1;
	public static final int SERVER_READ = 2;


    /**
     * Sets a partition's maximum and minimum thread pool sizes. When the server applies the change
     * (result 0) only the action is logged and the database is not written; result -2 throws; any
     * other result, including -1 for an unavailable server, continues to the database update
     * below.
     */
    public void updateSizeTX(long aPartitionId, int aNewMaxThreadSize, int aNewMinThreadSize) throws ServerTxException {
        RemoteAppResourceProxy localHelper;
        int actionID = 18; //domain process update action
        String resourceDetail = "" + aPartitionId;
        int res=0;
        EJServerInf serverInf;

        try {
           localHelper = RemoteAppResourceProxy.getInstance();
           serverInf = localHelper.getEJServerInf();
           // Clamps the minimum so it never exceeds the maximum before either the server or the
           // database sees it, e.g. max 5 and min 8 become max 5 and min 5.
           if(aNewMinThreadSize>aNewMaxThreadSize) aNewMinThreadSize=aNewMaxThreadSize;
           res = serverInf.setMaxPoolSize(aPartitionId, aNewMaxThreadSize, aNewMinThreadSize);
           if (res == 0) {
               localHelper.logAction(actionID, resourceDetail, null);
               return;
           }
           else if (res == -1){
               //Server unavailable - carry on with the database update
           }
           else if(res == -2){
               throw new ServerTxException("Server Container Internal failure trying to set size of DP id="+aPartitionId);
           }

        }
        catch (RemoteException re) {
            // Marks the proxy's server interface for reset so the remote failure is not reused
            // silently, then wraps it for the caller.
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
            throw new ServerTxException(re);
        }
        catch (ContainerException e)
        {
            throw new ServerTxException(e);
        }

        // Reached only when the server did not apply the change, so the new sizes are stored for
        // use once the server is available.
        DbConnection localDB = null;
        PersWbMaster jpPers = new PersWbMaster();
       try {
           actionID = 18;
           localDB = RemoteAppResourceProxy.getInstance().getDbConnection();
           // Auto-commit is turned off so setMaxPoolSize and the commit form one transaction that
           // the SQLException handler can roll back.
           localDB.getJdbcConnection().setAutoCommit(false);

           jpPers.setMaxPoolSize(localDB,aPartitionId, aNewMaxThreadSize,aNewMinThreadSize);

           localDB.getJdbcConnection().commit();
           // Logged with the same action 18 as the server path, and only after the commit
           // succeeds.
           RemoteAppResourceProxy.getInstance().logAction(actionID,resourceDetail, null);

       }
       catch (SQLException sqle) {
           try {
               localDB.getJdbcConnection().rollback();
           }
           catch (SQLException e2) {
               SysLog.getInstance().logError(e2);
           }
           throw new ServerTxException(sqle);
       }
       finally {
           // The connection is closed on every exit, including after a rollback and rethrow.
           if (localDB != null) localDB.close();
       }
   }

    /**
     * Writes the use-agents flag straight to the database with no server call and no auto-commit
     * change, then logs update action 18 for the partition.
     */
    public void updateUseAgentTX(long aPartitionId, boolean useAgent) throws ServerTxException {
        DbConnection localDB = null;
        PersWbMaster pers = new PersWbMaster();
        try {
            int actionID = 18; //domain process update action
            String resourceDetail = String.valueOf(aPartitionId);

            localDB = RemoteAppResourceProxy.getInstance().getDbConnection();
            pers.setUseAgents(localDB, aPartitionId, useAgent);
            RemoteAppResourceProxy.getInstance().logAction(actionID, resourceDetail, null);

        }
        catch (SQLException se) {
            try {
                localDB.getJdbcConnection().rollback();
            }
            catch (SQLException e2) {
                SysLog.getInstance().logError(e2);
            }
            throw new ServerTxException(se);
        }

        finally {
            if (localDB != null) localDB.close();
        }
    }

	/**
	 * Thaws the partition when newState is 1 and freezes it for any other value, e.g. 0 and 2 both
	 * freeze. Follows the same server-first pattern as updateSizeTX: result 0 logs and returns, -2
	 * throws, other results fall through to the database.
	 */
	public void updateStateTX(long aPartitionId, int newState) throws ServerTxException
	{
        RemoteAppResourceProxy localHelper;
		int actionID = 18; //domain process update action
        String resourceDetail = "" + aPartitionId;
		int res=0;
        EJServerInf serverInf;

		try
		{
           localHelper = RemoteAppResourceProxy.getInstance();
		   serverInf = localHelper.getEJServerInf();
		   if(newState == 1){
		   	   res = serverInf.thawJp(aPartitionId);
		   }
		   else
		   {
			   res = serverInf.freezeJp(aPartitionId);
		   }

		   if (res == 0) {
		   	localHelper.logAction(actionID, resourceDetail, null);
		   	return;
		   }
		   else if (res == -1){
		   	//Server unavailable - carry on with the database update
		   }
		   else if(res == -2){
		   	throw new ServerTxException("Server Container Internal failure trying to change DP state id="+aPartitionId);
		   }

		}
		catch (RemoteException re) {
		   RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
		   throw new ServerTxException(re);
		}
		catch (ContainerException e)
	    {
		   throw new ServerTxException(e);
	    }

		// The database branch repeats the server's choice, thaw for 1 and freeze otherwise, so the
		// stored state matches what the server would have applied.
		DbConnection localDB = null;
		PersWbMaster jpPers = new PersWbMaster();
		try {
			actionID = 18;
			localDB = RemoteAppResourceProxy.getInstance().getDbConnection();
			localDB.getJdbcConnection().setAutoCommit(false);

			if(newState == 1) {
				jpPers.thaw(localDB,aPartitionId);
			}
			else {
				jpPers.freeze(localDB, aPartitionId);
			}

			// Commit precedes the log entry so a failed write is never recorded as an update
			// action.
			localDB.getJdbcConnection().commit();
		    RemoteAppResourceProxy.getInstance().logAction(actionID,resourceDetail, null);
		}
		catch (SQLException sqle)
		{
			try {
				localDB.getJdbcConnection().rollback();
			}
			catch (SQLException sqle2){
				SysLog.getInstance().logError(sqle2);
			}
			throw new ServerTxException(sqle);
		}
		finally {
			if (localDB != null) localDB.close();
		}
	}

    /**
     * Same flow as updateStateTX but uses the local thaw and freeze calls on both the server and
     * PersWbMaster.
     */
    public void updateLocalStateTX(long aPartitionId, int newState) throws ServerTxException
    {
        RemoteAppResourceProxy localHelper;
        int actionID = 18; //domain process update action
        String resourceDetail = "" + aPartitionId;
        int res=0;
        EJServerInf serverInf;

        try
        {
           localHelper = RemoteAppResourceProxy.getInstance();
           serverInf = localHelper.getEJServerInf();
           if(newState == 1){
               res = serverInf.thawLocalJp(aPartitionId);
           }
           else
           {
               res = serverInf.freezeLocalJp(aPartitionId);
           }

           if (res == 0) {
           	localHelper.logAction(actionID, resourceDetail, null);
           	return;
           }
           else if (res == -1){
           	//Server unavailable - carry on with the database update
           }
           else if(res == -2){
           	throw new ServerTxException("Server Container Internal failure trying to change DP state id="+aPartitionId);
           }

        }
        catch (RemoteException re) {
           RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
           throw new ServerTxException(re);
        }
        catch (ContainerException e)
        {
           throw new ServerTxException(e);
        }

        DbConnection localDB = null;
		PersWbMaster jpPers = new PersWbMaster();
        try {
            actionID = 18;
            localDB = RemoteAppResourceProxy.getInstance().getDbConnection();
            localDB.getJdbcConnection().setAutoCommit(false);

            // newState 1 thaws locally; any other value freezes locally, mirroring the server
            // branch above.
            if(newState == 1){
                jpPers.thawLocal(localDB,aPartitionId);
            }
            else {
                jpPers.freezeLocal(localDB,aPartitionId);
            }

            localDB.getJdbcConnection().commit();
            RemoteAppResourceProxy.getInstance().logAction(actionID,resourceDetail, null);
        }
        catch (SQLException sqle)
        {
            try {
                localDB.getJdbcConnection().rollback();
            }
            catch (SQLException sqle2){
                SysLog.getInstance().logError(sqle2);
            }
            throw new ServerTxException(sqle);
        }
        finally {
            if (localDB != null) localDB.close();
        }
    }


    /**
     * Stores new partition attributes in the database, then, when the server reports status 0,
     * refreshes the alert email cache and pushes the attributes to the server before committing.
     * aPartitionId is used only for the email cache and the log entry; the attributes themselves
     * travel inside aNewAttributes.
     */
    public void updateAttributesTX(long aPartitionId, WbMgrDetail aNewAttributes) throws ServerTxException
	{

		RemoteAppResourceProxy localHelper;
		PersWbMaster wbMgrPers;
		DbConnection localConnection = null;
		EJServerInf serverInf = null;
        ArrayList emails;


		try
		{
           localHelper = RemoteAppResourceProxy.getInstance();
		   serverInf = localHelper.getEJServerInf();

		   int actionID = 18; //domain process update action
		   String resourceDetail = "" + aPartitionId;

		   localConnection = localHelper.getDbConnection();
		   // Auto-commit is off so the attribute write stays pending until the server update has
		   // succeeded.
		   localConnection.getJdbcConnection().setAutoCommit(false);

		   wbMgrPers = new PersWbMaster();
		   wbMgrPers.setAttributes(localConnection, aNewAttributes);


		   // A status other than 0 skips the cache and server updates; the database change is
		   // still committed and logged.
		   if(serverInf.getServerStatusAndWait()==0)
		   {
               if(aNewAttributes.isSetAlertAddresses())
               {
                   emails = new ArrayList();
                   // Splits the alert list on commas; StringTokenizer drops empty tokens and keeps
                   // spaces, so "x,y,,z" becomes x, y, z and " y" keeps its leading space.
                   StringTokenizer add = new StringTokenizer(aNewAttributes.getAlertAddresses(), ",");
                   while (add.hasMoreTokens())
                       emails.add(add.nextToken());
                   GroupPartitionEmailCache.getInstance().updatePartition(aPartitionId, emails);
               }
			   // Runs before the commit, so a RemoteException here reaches the handler that rolls
			   // back the attribute write.
			   serverInf.updatePartitionAttributes(aNewAttributes);
		   }
		   localConnection.getJdbcConnection().commit();

		   // The "Attributes" detail separates this log entry from other update action 18 entries
		   // for the same partition.
		   localHelper.logAction(actionID,resourceDetail, "Attributes");

	   }
	   catch (SQLException sqle)
	   {
		   try {
			   localConnection.getJdbcConnection().rollback();
		   }
		   catch (SQLException sqle2){
			// If the rollback itself fails, the original SQL exception is thrown and the rollback
			// error is discarded.
			throw new ServerTxException(sqle);
		   }
		   throw new ServerTxException(sqle);

	   }
	   catch (RemoteException re) {
		   RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
		   try {
			   if (localConnection != null) localConnection.getJdbcConnection().rollback();
		   }
		   catch (SQLException e) {
			   SysLog.getInstance().logError(e);
		   }
		   throw new ServerTxException(re);
	   }
	   catch (ContainerException e)
	   {
		   throw new ServerTxException(e);
	   }
	   finally {
		   if (localConnection != null) localConnection.close();
	   }

	}

   /**
    * Creates a partition row and returns its new id. Reads the default thread size from system
    * details, inserts the row inside a transaction, registers the resource group and default
    * attributes on the server when its status is 0, then commits. Server failures roll back the
    * insert.
    */
   public long createTX(String aName, int aNewMaxSize, boolean usesAgents) throws ServerTxException
   {
        RemoteAppResourceProxy localHelper;
        PersWbMaster jobCircPers;
        DbConnection localConnection = null;
        // Stays -1 until createJP assigns the id; it is returned only on the success path.
        long partitionId = -1;
        EJServerInf serverInf = null;
        int defaultNewThreadPoolSize;

        try
        {
            DomainProcAccess dpAccess = new DomainProcAccess();
            // Uses a separate connection, opened and closed by getSystemDetailsRO before this
            // method opens its own.
            SystemDetails sysDet = dpAccess.getSystemDetailsRO();
            defaultNewThreadPoolSize = sysDet.getDefaultThreadSize();

            localHelper = RemoteAppResourceProxy.getInstance();
            serverInf = localHelper.getEJServerInf();


            int actionID = 17; //domain process create action

            localConnection = localHelper.getDbConnection();
            localConnection.getJdbcConnection().setAutoCommit(false);

            jobCircPers = new PersWbMaster();
            // aNewMaxSize is passed in two argument positions here and again to addWbResourceGrp
            // below.
            partitionId = jobCircPers.createJP(localConnection, aName, aNewMaxSize, aNewMaxSize, defaultNewThreadPoolSize, usesAgents);

            // When the server status is not 0 the row is created in the database only and the
            // server is not told about it.
            if(serverInf.getServerStatusAndWait()==0)
            {
			    serverInf.addWbResourceGrp(partitionId, aName, aNewMaxSize, aNewMaxSize, usesAgents);
                //Create default attributes for the new partition
                serverInf.createPartitionAttributes(new WbMgrDetail(partitionId,"",0,-1,""));
            }
            // Committed only after the server calls, so a RemoteException or ContainerException
            // from them rolls back the new row.
            localConnection.getJdbcConnection().commit();

            // Logged under create action 17 with the new id as the resource detail.
            localHelper.logAction(actionID,String.valueOf(partitionId), null);

           return partitionId;
        }
        catch (SQLException sqle)
        {
            try {
                localConnection.getJdbcConnection().rollback();
            }
            catch (SQLException sqle2){
                SysLog.getInstance().logError(sqle2);
            }
            throw new ServerTxException(sqle);
        }
        catch (RemoteException re) {
           RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
           try {
               if (localConnection != null) localConnection.getJdbcConnection().rollback();
           }
           catch (SQLException e) {
               SysLog.getInstance().logError(e);
           }
           throw new ServerTxException(re);
        }
        catch (ContainerException e)
        {
            try {
                if (localConnection != null) localConnection.getJdbcConnection().rollback();
            }
            catch (SQLException sqle) {
                SysLog.getInstance().logError(sqle);
            }
            throw new ServerTxException(e);
        }
        finally {
            if (localConnection != null) localConnection.close();
        }
    }

   /**
    * Deletes a partition and returns -2 when the server ping does not return 2, -1 when
    * PersWbMaster reports the partition cannot be deleted, and otherwise the ping result. Trace:
    * ping returns 2, the partition is deletable, the delete commits, so 2 is returned.
    */
   public int deleteTX(long aPartitionId) throws ServerTxException {

      RemoteAppResourceProxy localHelper;
      PersWbMaster jpPers;
      DbConnection localConnection = null;
      int res = 0;

      try
      {
         localHelper = RemoteAppResourceProxy.getInstance();
         res = localHelper.getEJServerInf().ping();
         //Server must be alive to delete
         if(res != 2)
         {
             // Returns before any connection is opened, so the finally block has nothing to close.
             return -2;
         }

         localConnection = RemoteAppResourceProxy.getInstance().getDbConnection();
         jpPers = new PersWbMaster();
         if (!jpPers.isJpDeletable(localConnection, aPartitionId))
         {
             // Returned from inside the try, so the finally block still closes the connection.
             return -1;
         }

         int actionID = 19; //domain process delete action
         String resourceDetail = "" + aPartitionId;

         // Auto-commit is turned off only after the deletability check, so the delete and its
         // commit form the transaction.
         localConnection.getJdbcConnection().setAutoCommit(false);

         jpPers.deleteJP(localConnection, aPartitionId);

         localConnection.getJdbcConnection().commit();

         localHelper.logAction(actionID,resourceDetail, null);

      }
      catch (SQLException sqle)
      {
         try {
            localConnection.getJdbcConnection().rollback();
         }
         catch (SQLException sqle2){
            SysLog.getInstance().logError(sqle2);
         }
         throw new ServerTxException(sqle);
      }
      catch (RemoteException re)
      {
          RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
          try {
              if (localConnection != null) localConnection.getJdbcConnection().rollback();
          }
          catch (SQLException e) {
              SysLog.getInstance().logError(e);
          }
          throw new ServerTxException(re);
      }
      catch (ContainerException e)
      {
          try {
              if (localConnection != null) localConnection.getJdbcConnection().rollback();
          }
          catch (SQLException e1){
             SysLog.getInstance().logError(e1);
          }
          throw new ServerTxException(e);
      }
      finally
      {
          if (localConnection != null) localConnection.close();
      }
      // Only reached after a successful delete, when res still holds the ping value 2.
      return res;
    }

    /**
     * Reads the users of a partition, identified by name, straight from the database.
     */
    public ArrayList getPartitionUserList(String aPartition) throws ServerTxException
    {

        DbConnection localDB = null;
        PersWbMaster pers = new PersWbMaster();
        try
        {
            localDB = RemoteAppResourceProxy.getInstance().getDbConnection();

            return pers.getPartitionUserList(localDB, aPartition);
        }
        catch (SQLException sqle)
        {
            throw new ServerTxException(sqle);
        }
        finally
        {
            if (localDB != null) localDB.close();
        }

    }

    /**
     * With SERVER_READ asks the server for its domain processes and returns null when a
     * ServerStateException reports the server is not running, so callers must handle null. Any
     * other readSource reads the database. Neither path sorts the list.
     */
    public ArrayList<WbMgrInfo> getDpInfoListRO(int readSource) throws ServerTxException {
        DbConnection localDB = null;
        PersWbMaster pers;
        ArrayList<WbMgrInfo> result;

        if (readSource == SERVER_READ) {
            //If the server is up, call it to see what domain processes it has
            try {
                result = RemoteAppResourceProxy.getInstance().getEJServerInf().getWbMgrInfo();
                return result;

            }
            catch (RemoteException re) {
                RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
                throw new ServerTxException(re);
            }
            catch (ServerStateException e) {
                //Server not running
                return null;
            }
            catch (ContainerException e) {
                throw new ServerTxException(e);
            }
        }
        //Default = read from database
        try {
            localDB = RemoteAppResourceProxy.getInstance().getDbConnection();
            pers = new PersWbMaster();
            result = pers.getWbMgrInfoList(localDB);
            return result;
        }
        catch (SQLException sqle) {
            throw new ServerTxException(sqle);
        }
        finally {
            if (localDB != null) localDB.close();
        }
    }

    /**
     * Lists partitions from the server, or from the database when the server is not running,
     * sorted by WbMgrInfoComparator in both cases.
     */
    public List<WbMgrInfo> getDpInfoListWithAgentsRO() throws ServerTxException {
        ArrayList<WbMgrInfo> result = new ArrayList<WbMgrInfo>();
        try {
            result = RemoteAppResourceProxy.getInstance().getEJServerInf().getWbMgrInfo();
            Collections.sort(result, new WbMgrInfoComparator());
            return result;
        }
        catch (RemoteException re) {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
            throw new ServerTxException(re);
        }
        catch (ServerStateException e) {
            //Server not running - so read information from database
            DbConnection localDB = null;
            PersWbMaster pers = new PersWbMaster();
            PersNodeManager perNm = new PersNodeManager();
            try {
                localDB = RemoteAppResourceProxy.getInstance().getDbConnection();
                result = pers.getWbMgrInfoList(localDB);
                // For non-standard products the database list is enriched with the agent
                // partitions' maximum run sizes; standard products skip this step.
                if (!ResourceFactory.getInstance().getMuftah().isStandardProduct())
                    perNm.getAgentPartitionMaxRunSize(localDB, result);
                Collections.sort(result, new WbMgrInfoComparator());
                return result;
            }
            catch (SQLException sqle) {
                throw new ServerTxException(sqle);
            }
            finally {
                if (localDB != null) localDB.close();
            }
        }
        catch (ContainerException e) {
            throw new ServerTxException(e);
        }

    }

    /**
     * Same server-first, database-fallback list as getDpInfoListWithAgentsRO but without the agent
     * enrichment.
     */
    public ArrayList<WbMgrInfo> getDpInfoListRO() throws ServerTxException
    {
        ArrayList<WbMgrInfo> result = new ArrayList<WbMgrInfo>();

        try
        {

            result = RemoteAppResourceProxy.getInstance().getEJServerInf().getWbMgrInfo();
            Collections.sort(result, new WbMgrInfoComparator());

            return result;
        }
        catch (RemoteException re)
        {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
            throw new ServerTxException(re);
        }
        catch (ServerStateException e)
        {
            //Server not running - so read information from database
            DbConnection localDB = null;
            PersWbMaster pers = new PersWbMaster();

            try
            {
                localDB = RemoteAppResourceProxy.getInstance().getDbConnection();

                result = pers.getWbMgrInfoList(localDB);
                Collections.sort(result, new WbMgrInfoComparator());

                return result;
            }
            catch (SQLException sqle)
            {
                throw new ServerTxException(sqle);
            }
            finally
            {
                if (localDB != null) localDB.close();
            }
        }
        catch (ContainerException e) {
            throw new ServerTxException(e);
        }

    }

   /**
    * Reads only the database; ordering is left to aOrderBy in the persistence layer and no
    * comparator is applied here.
    */
   public ArrayList getDpInfoListRO(String aOrderBy)
   		   						throws ServerTxException
   {
	  ArrayList result = new ArrayList();
      DbConnection localDB = null;
   	  PersWbMaster pers = new PersWbMaster();
   	  try
   	  {
   		 localDB = RemoteAppResourceProxy.getInstance().getDbConnection();
   		 result = pers.getWbMgrInfoList(localDB, aOrderBy);
   		 return result;
   	  }
   	  catch (SQLException sqle)
   	  {
   		  throw new ServerTxException(sqle);
   	  }
   	  finally
   	  {
   		 if (localDB != null) localDB.close();
   	  }
   }

   /**
    * With SERVER_READ returns the server's record for one partition; any other readSource reads it
    * from the database.
    */
   public WbMgrInfo getDpInfoRO(long aPartitionId, int readSource)
		   throws ServerTxException {
	   DbConnection localDB = null;
	   PersWbMaster pers;
	   WbMgrInfo result;

	   if (readSource == SERVER_READ) {
		   //If the server is up, call it to see what domain processes it has
		   try {
			   result = RemoteAppResourceProxy.getInstance().getEJServerInf().getWbMgrInfo(aPartitionId);
			   return result;
		   }
		   catch (RemoteException re) {
			   RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
			   throw new ServerTxException(re);
		   }
		   catch (ContainerException e) {
			   throw new ServerTxException(e);
		   }
	   }
	   //Default = read from database
	   try {
		   localDB = RemoteAppResourceProxy.getInstance().getDbConnection();
		   pers = new PersWbMaster();
		   result = pers.getWbMgrInfo(localDB, aPartitionId);
		   return result;
	   }
	   catch (SQLException sqle) {
		   throw new ServerTxException(sqle);
	   }
	   finally {
		   if (localDB != null) localDB.close();
	   }
   }

   /**
    * Loads one partition's detail from the database by id.
    */
   public WbMgrDetail getDpDetailRO(long aPartitionId)
		   throws ServerTxException
   {

	   DbConnection localDB = null;
	   PersWbMaster pers = new PersWbMaster();
	   WbMgrDetail result;

	   try
	   {
		   localDB = RemoteAppResourceProxy.getInstance().getDbConnection();
		   result = pers.getWbMgrDetail(localDB, aPartitionId);
		   return result;
	   }
	   catch (SQLException sqle)
	   {
		   throw new ServerTxException(sqle);
	   }
	   finally
	   {
		   if (localDB != null) localDB.close();
	   }

   }

   /**
    * Loads one partition's detail from the database by name instead of id.
    */
   public WbMgrDetail getDpDetailRO(String aPartitionName)
								throws ServerTxException
   {

	  DbConnection localDB = null;
	  PersWbMaster pers = new PersWbMaster();
	  WbMgrDetail result;

	  try
	  {
		 localDB = RemoteAppResourceProxy.getInstance().getDbConnection();
		 result = pers.getWbMgrDetail(localDB, aPartitionName);
		 return result;
	  }
	  catch (SQLException sqle)
	  {
		  throw new ServerTxException(sqle);
	  }
	  finally
	  {
		 if (localDB != null) localDB.close();
	  }

   }

    /**
     * Asks only the server for running jobs, with no database fallback; a null reply becomes an
     * empty list.
     */
    public ArrayList getRuningJobListRO() throws ServerTxException
    {
        ArrayList result = new ArrayList();

        try
        {
            result = RemoteAppResourceProxy.getInstance().getEJServerInf().getWbStateInfoList();

            //Server running but method returned null
            if (result == null) result = new ArrayList();
            return result;

        }
        catch (RemoteException re)
        {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
            throw new ServerTxException(re);
        }
        catch (ContainerException e)
        {
            throw new ServerTxException(e);
        }
    }

    /**
     * Starts from the locally running jobs and appends the jobs of each agent node that serves the
     * partition. An agent that throws is skipped, so the result may be partial: 3 local jobs, one
     * unreachable agent and one agent with 4 jobs give 7 entries.
     */
    public List<WbStateInfo> getAllRunningJobListRO(long aPartitionId) throws ServerTxException {
        List<WbStateInfo> result = getLocalRunningJobListRO(aPartitionId);
        AgentAccess agentAccessCache = new AgentAccess();
        List<AgentInfo> agentPartitionList = agentAccessCache.getAgentInfoForPartitionDB(aPartitionId);
        for (AgentInfo agentPart : agentPartitionList) {
            List<WbStateInfo> agentTaskList = null;
            List<WbStateInfo> alreadyExistingList = null;
            try {
                agentTaskList = getRunningListFromAgentPartitionRO(aPartitionId, agentPart.getHostname(), agentPart.getNodeID());
                // Aliases result, so addAll extends the list that was returned by the local call.
                alreadyExistingList = result;
                alreadyExistingList.addAll(agentTaskList);
            }
            catch (WSStateException e) {
                continue;
            }
            catch (AgentContainerException e1) {
                continue;
            }
            catch (AgentServerStateException e1) {
                continue;
            }
        }
        return result;
    }

    /**
     * Returns the server's running jobs for one partition, turning a null reply into an empty list
     * so callers can iterate safely.
     */
    public List<WbStateInfo> getLocalRunningJobListRO(long aPartitionId) throws ServerTxException
    {
        List<WbStateInfo> result;

        try {
            result = RemoteAppResourceProxy.getInstance().getEJServerInf().getWbStateInfoList(aPartitionId);

            //Server running but method returned null
            if (result == null) result = new ArrayList<WbStateInfo>();
            return result;

        }
        catch (RemoteException re) {
                RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
                throw new ServerTxException(re);
        }
        catch (ContainerException e) {
                throw new ServerTxException(e);
        }
    }

    /**
     * Delegates to the agent service proxy; the empty list first assigned is replaced by the
     * proxy's result, and agent exceptions propagate so getAllRunningJobListRO can skip the node.
     */
    public List<WbStateInfo> getRunningListFromAgentPartitionRO(long aPartitionId, String hostName, long aPartitionNodeId)  throws WSStateException,  AgentContainerException,
    AgentServerStateException{
        List<WbStateInfo> result = new ArrayList<WbStateInfo>();

        result = RemoteAgentServiceProxy.getInstance().getRunningJobForAgentPartitionList(hostName, aPartitionId, aPartitionNodeId);

        return result;
    }


    /**
     * Returns all running jobs on one agent host, across partitions, from the agent service proxy.
     */
    public List<WbStateInfo> getRunningListFromAgentRO(String hostName)  throws WSStateException,  AgentContainerException,
            AgentServerStateException {
        List<WbStateInfo> result = new ArrayList<WbStateInfo>();

        result = RemoteAgentServiceProxy.getInstance().getAllRunningJobFromAgentList(hostName);

        return result;
    }

    /**
     * Kills a job only when the server status is 0; otherwise nothing is written and no error is
     * raised. The kill request row is written first and committed after the server call, so a
     * server failure rolls the request back.
     */
    public void killRunningJob(long aPartitionId, long aJobId
                                , String aUser)  throws ServerTxException
    {
    		DbConnection localDb = null;
        try {	
        		EJServerInf localServer = RemoteAppResourceProxy.getInstance().getEJServerInf();
			if(localServer.getServerStatusAndWait()==0){
				localDb = RemoteAppResourceProxy.getInstance().getDbConnection();
				localDb.getJdbcConnection().setAutoCommit(false);

            StatusTable regularJobTbl = new StatusTable();
            // Records who asked for the kill and when, using the current time.
            regularJobTbl.killJobRequest(localDb, aJobId, aUser, new Date());

            localServer.killRunningJob(aPartitionId,aJobId,aUser);
            localDb.getJdbcConnection().commit();
            }
        }
        catch (SQLException e) {
            try {
    		        localDb.getJdbcConnection().rollback();
            }
            catch (SQLException e1) {
                // If the rollback fails, the original SQL exception is thrown rather than the
                // rollback error.
                throw new ServerTxException(e); //first exception
            }
            throw new ServerTxException(e);
        }
        catch (RemoteException e) {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
            try {
                if (localDb != null) localDb.getJdbcConnection().rollback();
            }
            catch (SQLException e1) {
			 	SysLog.getInstance().logError(e1);
            }
            throw new ServerTxException(e);
        }
        catch (ContainerException e) {
            throw new ServerTxException(e);
        }
        finally
        {
            if (localDb != null) localDb.close();
        }
    }

    /**
     * Builds the advanced partition model from the two scheduler flags in freshly loaded system
     * details: scheduler per partition and shared scheduler database.
     */
    public AdvPartitionModel getPartitionAdvancedOptionsRO() throws ServerTxException
    {
        DbConnection localDB = null;
        SystemDetails sysDet = new SystemDetails();
        try
        {
            localDB = RemoteAppResourceProxy.getInstance().getDbConnection();
            sysDet.loadFromDb(localDB);
            boolean perPartition = sysDet.isSchedulerPerPartition();
            boolean sharedMrl = sysDet.isSchedulerSharedDB();

            AdvPartitionModel newMod = new AdvPartitionModel(perPartition, sharedMrl);

            return newMod;
        } catch (SQLException e)
        {
           throw new ServerTxException(e);
        }
        finally
        {
           if (localDB != null) localDB.close();
        }

    }

    /**
     * Loads a new SystemDetails from the database on every call; createTX uses it for the default
     * thread size.
     */
    public SystemDetails getSystemDetailsRO() throws ServerTxException
    {
        DbConnection localDB = null;
        SystemDetails sysDet;
        try
        {
            localDB = RemoteAppResourceProxy.getInstance().getDbConnection();
            sysDet = new SystemDetails();
            sysDet.loadFromDb(localDB);

            return sysDet;
        } catch (SQLException e)
        {
           throw new ServerTxException(e);
        }
        finally
        {
           if (localDB != null) localDB.close();
        }

    }

    /**
     * Returns false without opening a connection unless the server ping returns 2, the same alive
     * value deleteTX requires. Otherwise the configuration is handed with the connection to
     * SystemEmailCache and true is returned.
     */
    public boolean updatePartitionAdvancedOptionsTX(AdvPartitionModel localPersAdv) throws ServerTxException
    {

        DbConnection localDB = null;
        EJServerInf localServer;
        try
        {
            localServer = RemoteAppResourceProxy.getInstance().getEJServerInf();
            //Server must be alive to change the options
            if(localServer.ping()!= 2)
                return false;
            ResourceFactory.getInstance();
            localDB= RemoteAppResourceProxy.getInstance().getDbConnection();
            SystemEmailCache.getInstance().updatePartitionConfig(localDB, localPersAdv);
            return true;
        }
        catch (SQLException sqle)
        {
            throw new ServerTxException (sqle);
        }
        catch (RemoteException re) {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
            throw new ServerTxException(re);
        }
        catch (ContainerException e)
        {
            throw new ServerTxException(e);
        }
        finally
        {
            if (localDB != null) localDB.close();
        }
    }



}

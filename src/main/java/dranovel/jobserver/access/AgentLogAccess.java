/*
 * Reads agent log data: the status rows come from the database through AgentEngineStatusReader,
 * and the syslog records come from a file through SysLogRecordReader. Each database method borrows
 * a connection from RemoteAppResourceProxy, runs one reader and closes the connection in finally,
 * so no connection outlives a call. getAgentServerLogFile stores the record total it reads, and
 * getTotalRecordsSysLog returns that total afterwards, so the two must be called in that order on
 * the same instance.
 */
package dranovel.jobserver.access;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import dranovel.common.db.DbConnection;
import dranovel.common.util.Debug;
import dranovel.jobserver.core.view.AgentEngineStatusModel;
import dranovel.jobserver.core.view.AgentEngineStatusReader;
import dranovel.jobserver.core.view.MsgRecordModel;
import dranovel.jobserver.core.view.SysLogRecordReader;

/**
*	Get log information from the AgentServer and AgentEngine agentlog
*	table on database.
**/
public class AgentLogAccess
{
	/**
	 * Record total from the last successful syslog read; stays 0 until one succeeds and is not
	 * reset when a later call returns early or fails.
	 */
	private long _lSysLogRecordTotal;
	
	public AgentLogAccess()
	{
		_lSysLogRecordTotal = 0;
	}
	
	public List<MsgRecordModel> getAgentServerLogFile(long lAgentId, long lSyslogId, int iRecordFrom, int iRecordCount) 
		throws ServerTxException, FileNotFoundException
	{
		// Only -1 triggers a lookup of the agent's status rows to find a syslog id; any other
		// negative id skips the lookup and falls through to the empty-list return below.
		if (lSyslogId == -1)
		{		
			Object obj = null;
			Object obj2 = null;
			AgentEngineStatusReader agentengstatusreader = null;
			DbConnection dbconnection = null;
			try
			{
				dbconnection = RemoteAppResourceProxy.getInstance().getDbConnection();
				obj2 = new AgentEngineStatusReader(dbconnection, lAgentId);
				agentengstatusreader = (AgentEngineStatusReader)obj2;
				agentengstatusreader.execute();
			}
			catch(SQLException sqlexception)
			{
				throw new ServerTxException(sqlexception);
			}
			finally 
			{
				// The connection is closed before the results are read, so the reader must already
				// hold its rows once execute returns.
				if (dbconnection != null) dbconnection.close();
			}
			// agentengstatusreader is non-null here, because a SQLException from execute has
			// already been rethrown above.
			List<AgentEngineStatusModel> list = agentengstatusreader.getModel();
			if(list.size() > 0)
			{
				AgentEngineStatusModel agentengstatusmodel = list.get(0);
				Debug.print_1("A SysLog file was found!", this);
				// Takes idRun from the first returned row; if no row came back, lSyslogId stays -1
				// and the check below returns an empty list.
				lSyslogId = agentengstatusmodel.idRun;
			} else
			{
				Debug.print_1("No SysLog files found to read", this);
			}
		}
		Debug.print_3("Server id = " + lSyslogId, this);
		// Example: an id of -2, or -1 with no status rows, yields an empty LinkedList without
		// reading any file.
		if(lSyslogId < 0L)
			return new LinkedList<MsgRecordModel>();
		SysLogRecordReader syslogrecordreader = new SysLogRecordReader(lAgentId, lSyslogId, iRecordFrom, iRecordCount);
		try
		{
			// Parse and configuration errors are wrapped in ServerTxException, while
			// FileNotFoundException is rethrown as it is so callers can handle a missing log file
			// on its own.
			_lSysLogRecordTotal = syslogrecordreader.execute();
		}
		catch(SAXException saxexception)
		{
			throw new ServerTxException(saxexception);
		}
		catch(ParserConfigurationException parserconfigurationexception)
		{
			throw new ServerTxException(parserconfigurationexception);
		}
		catch(IOException ioexception)
		{
			if(ioexception instanceof FileNotFoundException)
				throw (FileNotFoundException)ioexception;
			else
				throw new ServerTxException(ioexception);
		}
		return syslogrecordreader.getModel();
	}

	/**
	 * Returns 0 until getAgentServerLogFile has completed a read on this instance.
	 */
	public long getTotalRecordsSysLog()
	{
		return _lSysLogRecordTotal;
	}

	/**
	 * The reader's constructor takes the two dates, agent, server and status as filters; SQL
	 * failures surface as ServerTxException.
	 */
	public List<AgentEngineStatusModel> getAgentEngineStatusModel(Date datetimePray, Date datetimeCompletion, long lAgentId, long lServerId, int iStatus)
		throws ServerTxException
	{
		Object obj = null;
		Object obj2 = null;
		AgentEngineStatusReader agentengstatusreader = null;
		DbConnection dbconnection = null;
		try
		{
			dbconnection = RemoteAppResourceProxy.getInstance().getDbConnection();
			obj2 = new AgentEngineStatusReader(dbconnection, datetimePray, datetimeCompletion, lAgentId, lServerId, iStatus);
			agentengstatusreader = (AgentEngineStatusReader)obj2;
			agentengstatusreader.execute();
		}
		catch(SQLException sqlexception)
		{
			throw new ServerTxException(sqlexception);
		}
		finally 
		{
			if (dbconnection != null) dbconnection.close();
		}

		return agentengstatusreader.getModel();
	}

	public int getAgentEngineStatusModelCount(long lAgentId, Date datetimeRequest, Date datetimeCompletion)
		throws ServerTxException
	{
		Object obj = null;
		AgentEngineStatusReader agentengstatusreader = null;
        DbConnection dbconnection = null;
		try
		{
			dbconnection = RemoteAppResourceProxy.getInstance().getDbConnection();
			obj = new AgentEngineStatusReader(dbconnection, lAgentId, datetimeRequest, datetimeCompletion);
			agentengstatusreader = (AgentEngineStatusReader)obj;
			agentengstatusreader.execute();
		}
		catch (SQLException sqlexception)
		{
			throw new ServerTxException(sqlexception);
		}
		finally 
		{
			if (dbconnection != null) dbconnection.close();
		}

		// Returns the reader's record count instead of the rows themselves.
		return agentengstatusreader.getRecordCount();
	}

	/**
	 * Runs the same single-agent query that getAgentServerLogFile uses to look up its syslog id,
	 * and returns every row instead of only the first.
	 */
	public List<AgentEngineStatusModel> getEngineStatusModelMostRecent(long lAgentId)
		throws ServerTxException
	{
		Object obj = null;
		Object obj2 = null;
		AgentEngineStatusReader agentengstatusreader = null;
        DbConnection dbconnection = null;
		try
		{
			dbconnection = RemoteAppResourceProxy.getInstance().getDbConnection();
			obj2 = new AgentEngineStatusReader(dbconnection, lAgentId);
			agentengstatusreader = (AgentEngineStatusReader)obj2;
			agentengstatusreader.execute();
		}
		catch (SQLException sqlexception)
		{
			throw new ServerTxException(sqlexception);
		}
		finally 
		{
			if (dbconnection != null) dbconnection.close();
		}
		return agentengstatusreader.getModel();
	}
}

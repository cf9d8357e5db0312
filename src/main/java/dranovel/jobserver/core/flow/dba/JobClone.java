/*
 * Copies one job into a new job. The source row is read into a JobModelW, JobCreator inserts that
 * model under a fresh id, the source's custom date rows are copied onto the new id with an INSERT
 * ... SELECT, and TaskGrpClone is then given the new and source ids. execute must run before
 * getClonedJobId means anything, and the id stays -1 when the source id has no row.
 */
package dranovel.jobserver.core.flow.dba;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

public class JobClone implements DbAction
{
	private final String _stJobTableName = Schema.JOB;
	private final String _stTaskTableName = Schema.TASKBEAN;
	private final String _stCustDateTableName = Schema.JOBDATE;
	
	private DbConnection _oDbCon = null;
	private long _lJobId = -1; // job to clone
	/**
	 * Stays -1 if execute is never called, finds no source row, or throws before JobCreator has
	 * stored the new id in the model.
	 */
	private long _lNewJobId = -1; // the resulting clone
	
	public JobClone(DbConnection dbCon,long lJobId)
	{
		_oDbCon = dbCon;
		_lJobId = lJobId;
	}
	
	public long getClonedJobId() { return _lNewJobId; }
	
	public void execute() throws SQLException
	{
		cloneIt();
	}
	
	private void cloneIt() throws SQLException
	{
		ResultSet rs = null;
		Statement stMt = null;
		
        ArrayList arCustDates = null;
        String stJobId = String.valueOf(_lJobId);
        
		try
		{
			// One Statement serves the job query, the date query and the copy insert in turn, and
			// each result set is closed before the next command runs on it.
			stMt = _oDbCon.getJdbcConnection().createStatement();
			
			String stJobSql = "SELECT * FROM "+_stJobTableName+" WHERE idJob = "+stJobId;
			rs = stMt.executeQuery(stJobSql);
			
			// Only the first matching row is used; with none, control falls to the else branch and
			// returns, nothing is created, and the finally block still closes the statement.
			if (rs.next())
			{
				JobModelW jobMW = new JobModelW();
				// Column labels are passed upper-cased, so "stname" becomes "STNAME". The copy's
				// name gets a suffix: a source named Nightly yields NightlyCLONE.
				jobMW.setName(rs.getString("stname".toUpperCase()) + "CLONE");
				jobMW.setDescr(rs.getString("stDescr".toUpperCase()));
				jobMW.setSched(rs.getInt("tSched".toUpperCase()));
				// Status is set to the fixed value 2 instead of being copied from the source.
				jobMW.setStatus(2);
				jobMW.setStart(rs.getTimestamp("dtStart".toUpperCase()));
                
                // Nullable timestamp and string columns reach a setter only when non-null, so a
                // SQL NULL in the source leaves that model field untouched.
                if( rs.getTimestamp("dtNext".toUpperCase()) != null )
                    jobMW.setNext(rs.getTimestamp("dtNext".toUpperCase()));
                
                if( rs.getTimestamp("dtLast".toUpperCase()) != null )
                    jobMW.setLast(rs.getTimestamp("dtLast".toUpperCase()));
                
				jobMW.setResourceGrp(rs.getLong("iresourcegrp".toUpperCase()));
				jobMW.setJobGroup(rs.getLong("idjobgroup".toUpperCase()));
				jobMW.setExpireInterval(rs.getLong("iExpireval".toUpperCase()));
                
                jobMW.setChoose(rs.getInt("iChoose".toUpperCase()));
                jobMW.setField0(rs.getLong("iField0".toUpperCase()));
                jobMW.setField1(rs.getLong("iField1".toUpperCase()));
                jobMW.setField2(rs.getLong("iField2".toUpperCase()));
                jobMW.setField3(rs.getLong("iField3".toUpperCase()));
						
                if( rs.getTimestamp("dtEndBy".toUpperCase()) != null )	jobMW.setEndBy(rs.getTimestamp("dtEndBy".toUpperCase()));
					
				jobMW.setEffOffset(rs.getLong("iEffOffset".toUpperCase()));
				jobMW.setPriorEffOffset(rs.getLong("iPriorEffOffset".toUpperCase()));
                
				jobMW.setSchedMax(rs.getLong("iSchedMax".toUpperCase()));
				jobMW.setSchedCounter(rs.getLong("iSchedCounter".toUpperCase()));
               
				jobMW.setRelative(rs.getInt("tRelative".toUpperCase()));
				jobMW.setSkip(rs.getInt("tSkip".toUpperCase()));
                if( rs.getString("stDepend1".toUpperCase()) != null )
                    jobMW.setDepend1(rs.getString("stDepend1".toUpperCase()));
                if( rs.getString("stDepend2".toUpperCase()) != null )
                    jobMW.setDepend2(rs.getString("stDepend2".toUpperCase()));
                if( rs.getString("stDepend3".toUpperCase()) != null )
                    jobMW.setDepend3(rs.getString("stDepend3".toUpperCase()));
                if( rs.getString("stAlertAddresses".toUpperCase()) != null )
                    jobMW.setAlertAddresses(rs.getString("stAlertAddresses".toUpperCase()));
                
				jobMW.setPriority(rs.getInt("ipriority".toUpperCase()));
				jobMW.setWorkType(rs.getInt("iworktype".toUpperCase()));
                jobMW.setJobSchedEnabled(rs.getInt("ijobschedenabled".toUpperCase()));
                jobMW.setJobRunMode(rs.getInt("ijobrunmode".toUpperCase()));
                jobMW.setAppLaunchEnabled(rs.getInt("iapplaunchenabled".toUpperCase()));
                
				jobMW.setOneAtTime(rs.getInt("toneattime".toUpperCase()));
				jobMW.setExpireLogging(rs.getInt("texpirelogging".toUpperCase()));
				jobMW.setExternalJVM(rs.getInt("tExtJvmMode".toUpperCase()));
                jobMW.setExtJvmMaxMem(rs.getInt("iExtJvmMaxMem".toUpperCase()));
                jobMW.setExtJvmUseContainerStartupListener(rs.getInt("tExtJvmUseContListener".toUpperCase()));
                jobMW.setExtJvmUseMule(rs.getInt("tExtJvmUseMuleLoader".toUpperCase()));
                
                jobMW.setRetired(rs.getInt("tRetired".toUpperCase()));
                jobMW.setRetryConfig(rs.getInt("tRetryConfig".toUpperCase()));
                jobMW.setRetryLimit(rs.getInt("iRetryLimit".toUpperCase()));
                
                // JobCreator draws the new id and stores it in the model, which is where
                // _lNewJobId is read from next. It must finish before any row that refers to the
                // new id is written.
                JobCreator jc = new JobCreator(_oDbCon,jobMW);
                jc.execute();
				
				_lNewJobId = jobMW.getJobId();
				rs.close();
				
                
                arCustDates = new ArrayList();
                String stCustDatesSql = "SELECT * FROM "+_stCustDateTableName+" WHERE idJob = "+stJobId;
                ResultSet rsDates = stMt.executeQuery(stCustDatesSql);
                while( rsDates.next() )
                {
                    CustomDateModel cMod = new CustomDateModel(_lNewJobId,rsDates.getTimestamp("dtsched".toUpperCase()));
                    arCustDates.add(cMod);
                }
                
                rsDates.close();
                if( !arCustDates.isEmpty() )
                {
                    jobMW.setCustomDateModel(arCustDates);
                }
                
                // copy the custom date rows of the source job onto the clone
                StringBuffer sbCustDateSql = new StringBuffer();
                sbCustDateSql.append("INSERT INTO "+_stCustDateTableName);
                sbCustDateSql.append(" (idJob,idRec,dtSched,dtExpire,dtEffPrior,dtEff,tRecType,tDaysWeek)");
                // The new id is spliced in as a literal while every other column comes from the
                // source's rows, so a source with no date rows inserts nothing.
                sbCustDateSql.append(" SELECT "+_lNewJobId+",idRec,dtSched,dtExpire,dtEffPrior,dtEff,tRecType,tDaysWeek");
                sbCustDateSql.append(" FROM "+_stCustDateTableName);
                sbCustDateSql.append(" WHERE idJob="+stJobId);
                stMt.execute(sbCustDateSql.toString());
                stMt.close();
                // Nulling the field after closing it keeps the finally block from closing the
                // statement a second time.
                stMt = null;
                
                // Runs after the statement is closed, taking the new id first and the source id
                // second.
                new TaskGrpClone(_oDbCon,_lNewJobId,_lJobId).execute(); 
			}
			else
				return;
		}
		finally
		{
			if( stMt != null )
				stMt.close();
			
		}
		
		
	}

}

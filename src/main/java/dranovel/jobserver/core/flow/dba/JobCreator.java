/*
 * Inserts one job row from a JobModelW and then writes the job's schedule dates. execute draws a
 * new id from SeqKeeper and writes it into the model so the caller can read it afterwards. It then
 * builds an INSERT whose column list and placeholder list hold only the columns whose b flag is
 * set in the model, and binds the values in that same order. Last, it hands either the model's
 * custom date list or its supplementary schedule container to the matching DbAction. Each instance
 * does this at most once.
 */
package dranovel.jobserver.core.flow.dba;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;
import dranovel.jobserver.util.SeqKeeper;

public class JobCreator implements DbAction
{
	private static final String _stJobTableName = Schema.JOB;
	private DbConnection _oDbCon = null;
	private JobModelW _oJob = null;
	
	/**
	 * Set at the very start of execute, so an instance that failed part way through still refuses
	 * a second call.
	 */
	private boolean _bAlreadyCreated = false;
	
	/**
	 * Closed to callers, so every instance has a connection and a model.
	 */
	private JobCreator() { }
	public JobCreator(DbConnection dbCon,JobModelW job)
	{
		_oDbCon = dbCon;
		_oJob = job;
	}
	
	public void execute() throws SQLException
	{
		if( _bAlreadyCreated )
			throw new RuntimeException("Job Already Created");
		
		_bAlreadyCreated = true;
		
		PreparedStatement pst = null;
		
		// The new id is drawn before any SQL runs and written into the model at once, so the model
		// carries it even when the insert later throws.
		long lJobId = SeqKeeper.getNextSeq(_oDbCon,2);
		_oJob._oModel.lJobId = lJobId;
		
		StringBuffer sbSql = new StringBuffer();
		// idJob is always present. Every optional column follows in a fixed order that the
		// placeholder list and the binding block below repeat exactly, so adding a column means
		// editing all three at the same position.
		sbSql.append("INSERT INTO "+_stJobTableName+"(idJob");
		if( _oJob._oModel.bName	) 					sbSql.append(", stname");
		if( _oJob._oModel.bDescr )					sbSql.append(", stdescr");
		if( _oJob._oModel.bSched )					sbSql.append(", tSched");
		if( _oJob._oModel.bStatus )					sbSql.append(", tStatus");
		if( _oJob._oModel.bStart )					sbSql.append(", dtStart");
		if( _oJob._oModel.bNext )					sbSql.append(", dtNext");
		if( _oJob._oModel.bLast )					sbSql.append(", dtLast");
		if( _oJob._oModel.bResourceGrp )			sbSql.append(", iResourcegrp");
		if( _oJob._oModel.bJobGroup )				sbSql.append(", idJobGroup");
		if( _oJob._oModel.bExpireInterval )			sbSql.append(", iExpireval");
		if( _oJob._oModel.bChoose )					sbSql.append(", iChoose");
		if( _oJob._oModel.bField0 )					sbSql.append(", iField0");
		if( _oJob._oModel.bField1 )					sbSql.append(", iField1");
		if( _oJob._oModel.bField2 )					sbSql.append(", iField2");
		if( _oJob._oModel.bField3 )					sbSql.append(", iField3");
		if( _oJob._oModel.bEndBy )					sbSql.append(", dtEndBy");
		if( _oJob._oModel.bEffOffset )				sbSql.append(", iEffOffset");
		if( _oJob._oModel.bPriorEffOffset )			sbSql.append(", iPriorEffOffset");
		if( _oJob._oModel.bSchedMax )				sbSql.append(", iSchedMax");
		if( _oJob._oModel.bSchedCounter )			sbSql.append(", iSchedCounter");
		if( _oJob._oModel.bSchedTotal )				sbSql.append(", iSchedTotal");
		if( _oJob._oModel.bRelative )				sbSql.append(", tRelative");
		if( _oJob._oModel.bSkip )					sbSql.append(", tSkip");
		if( _oJob._oModel.bDepend1 )				sbSql.append(", stDepend1");
		if( _oJob._oModel.bDepend2 )				sbSql.append(", stDepend2");
		if( _oJob._oModel.bDepend3 )				sbSql.append(", stDepend3");
		if( _oJob._oModel.bAlertAddresses )			sbSql.append(", stAlertAddresses");
		if( _oJob._oModel.bPriority )				sbSql.append(", iPriority");
		if( _oJob._oModel.bWorkType )				sbSql.append(", iworktype");
        
        if( _oJob._oModel.bJobSchedEnabled )		sbSql.append(", ijobschedenabled");
        if( _oJob._oModel.bJobRunMode )				sbSql.append(", ijobrunmode");
        if( _oJob._oModel.bAppLaunchEnabled )		sbSql.append(", iapplaunchenabled");
        
		if( _oJob._oModel.bOneAtTime )				sbSql.append(", toneattime");
		if( _oJob._oModel.bExpireLogging )			sbSql.append(", texpirelogging");
		if( _oJob._oModel.bExternalJVM )			sbSql.append(", tExtJvmMode");
		if( _oJob._oModel.bExtJvmMaxMem )			sbSql.append(", iExtJvmMaxMem");
        if( _oJob._oModel.bExtJvmUseContainerStartupListener ) sbSql.append(", tExtJvmUseContListener");
        if( _oJob._oModel.bExtJvmUseMule )			sbSql.append(", tExtJvmUseMuleLoader");
		if( _oJob._oModel.bRetired )				sbSql.append(", tRetired");
        if( _oJob._oModel.bRetryConfig )			sbSql.append(", tRetryConfig");
        if( _oJob._oModel.bRetryLimit )				sbSql.append(", iRetryLimit");
        
		sbSql.append(" ) ");
		// The id goes in as a literal, not a placeholder, so parameter index 1 belongs to the
		// first flagged column. For example, with only bName and bStatus set, the SQL is INSERT
		// INTO <table>(idJob, stname, tStatus )  VALUES (<id>, ?, ?), and the name binds to 1 and
		// the status to 2.
		sbSql.append(" VALUES ("+lJobId);
		if( _oJob._oModel.bName	) 					sbSql.append(", ?");
		if( _oJob._oModel.bDescr )					sbSql.append(", ?");
		if( _oJob._oModel.bSched )					sbSql.append(", ?");
		if( _oJob._oModel.bStatus )					sbSql.append(", ?");			
		if( _oJob._oModel.bStart )					sbSql.append(", ?");
		if( _oJob._oModel.bNext )					sbSql.append(", ?"); 
		if( _oJob._oModel.bLast )					sbSql.append(", ?"); 
		if( _oJob._oModel.bResourceGrp )			sbSql.append(", ?");
		if( _oJob._oModel.bJobGroup )				sbSql.append(", ?");
		if( _oJob._oModel.bExpireInterval )			sbSql.append(", ?"); 			
		if( _oJob._oModel.bChoose )					sbSql.append(", ?");			
		if( _oJob._oModel.bField0 )					sbSql.append(", ?");			
		if( _oJob._oModel.bField1 )					sbSql.append(", ?");			
		if( _oJob._oModel.bField2 )					sbSql.append(", ?");			
		if( _oJob._oModel.bField3 )					sbSql.append(", ?");			
		if( _oJob._oModel.bEndBy )					sbSql.append(", ?"); 
		if( _oJob._oModel.bEffOffset )				sbSql.append(", ?");
		if( _oJob._oModel.bPriorEffOffset )			sbSql.append(", ?");
		if( _oJob._oModel.bSchedMax )				sbSql.append(", ?");
		if( _oJob._oModel.bSchedCounter )			sbSql.append(", ?");
		if( _oJob._oModel.bSchedTotal )				sbSql.append(", ?");
		if( _oJob._oModel.bRelative )				sbSql.append(", ?");
		if( _oJob._oModel.bSkip )					sbSql.append(", ?"); 
		if( _oJob._oModel.bDepend1 )				sbSql.append(", ?");
		if( _oJob._oModel.bDepend2 )				sbSql.append(", ?");
		if( _oJob._oModel.bDepend3 )				sbSql.append(", ?");
		if( _oJob._oModel.bAlertAddresses )			sbSql.append(", ?");
		if( _oJob._oModel.bPriority )				sbSql.append(", ?");
		if( _oJob._oModel.bWorkType )				sbSql.append(", ?");
        
        if( _oJob._oModel.bJobSchedEnabled )		sbSql.append(", ?"); 
        if( _oJob._oModel.bJobRunMode )				sbSql.append(", ?");             
        if( _oJob._oModel.bAppLaunchEnabled )		sbSql.append(", ?");           
        
		if( _oJob._oModel.bOneAtTime )				sbSql.append(", ?");
		if( _oJob._oModel.bExpireLogging )			sbSql.append(", ?");
		if( _oJob._oModel.bExternalJVM )			sbSql.append(", ?");
		if( _oJob._oModel.bExtJvmMaxMem )			sbSql.append(", ?");
        if( _oJob._oModel.bExtJvmUseContainerStartupListener ) sbSql.append(", ?");
        if( _oJob._oModel.bExtJvmUseMule )			sbSql.append(", ?");
		if( _oJob._oModel.bRetired )				sbSql.append(", ?");
        if( _oJob._oModel.bRetryConfig )			sbSql.append(", ?");
        if( _oJob._oModel.bRetryLimit )				sbSql.append(", ?");
        
		sbSql.append(")");
		
		
		try
		{
			pst = _oDbCon.getJdbcConnection().prepareStatement(sbSql.toString());
			// iCount is raised before each bind, so it always equals the number of placeholders
			// filled so far and ends equal to the number of flags set.
			int iCount = 0;
			if( _oJob._oModel.bName	)
			{ iCount++;		pst.setString(iCount,_oJob._oModel.stName); }
			
			if( _oJob._oModel.bDescr )
			{ iCount++;		pst.setString(iCount,_oJob._oModel.stDescr); }
			
			if( _oJob._oModel.bSched )
			{ iCount++;		pst.setInt(iCount,_oJob._oModel.tSched); }
			
			if( _oJob._oModel.bStatus )
			{ iCount++;		pst.setInt(iCount,_oJob._oModel.tStatus); }
			
			// Date fields are rebuilt as java.sql.Timestamp from their millisecond value. A set
			// flag with a null date throws NullPointerException before the insert runs, so each
			// date flag needs a value.
			if( _oJob._oModel.bStart )
			{ iCount++;		pst.setTimestamp(iCount, new Timestamp(_oJob._oModel.dtStart.getTime()) ); }
			
			if( _oJob._oModel.bNext	)
			{ iCount++;		pst.setTimestamp(iCount,new Timestamp(_oJob._oModel.dtNext.getTime())); }
			
			if( _oJob._oModel.bLast	)
			{ iCount++;		pst.setTimestamp(iCount,new Timestamp(_oJob._oModel.dtLast.getTime())); }
			
			if( _oJob._oModel.bResourceGrp )
			{ iCount++;		pst.setLong(iCount,_oJob._oModel.lResourceGrp); }
			
			if( _oJob._oModel.bJobGroup	)
			{ iCount++;		pst.setLong(iCount,_oJob._oModel.lJobGroup); }
			
			if( _oJob._oModel.bExpireInterval )
			{ iCount++;		pst.setLong(iCount,_oJob._oModel.lExpireInterval); }
			
			if( _oJob._oModel.bChoose )
			{ iCount++;		pst.setInt(iCount,_oJob._oModel.iChoose); }
			
			if( _oJob._oModel.bField0 )
			{ iCount++;		pst.setLong(iCount,_oJob._oModel.iField0); }
			
			if( _oJob._oModel.bField1 )
			{ iCount++;		pst.setLong(iCount,_oJob._oModel.iField1); }
			
			if( _oJob._oModel.bField2 )
			{ iCount++;		pst.setLong(iCount,_oJob._oModel.iField2); }
			
			if( _oJob._oModel.bField3 )
			{ iCount++;		pst.setLong(iCount,_oJob._oModel.iField3); }
			
			if( _oJob._oModel.bEndBy )
			{ iCount++;		pst.setTimestamp(iCount,new Timestamp(_oJob._oModel.dtEndBy.getTime())); }
			
			if( _oJob._oModel.bEffOffset )
			{ iCount++;		pst.setLong(iCount,_oJob._oModel.lEffOffset); }
			
			if( _oJob._oModel.bPriorEffOffset )
			{ iCount++;		pst.setLong(iCount,_oJob._oModel.lPriorEffOffset); }
			
			if( _oJob._oModel.bSchedMax	)
			{ iCount++;		pst.setLong(iCount,_oJob._oModel.lSchedMax); }
			
			if( _oJob._oModel.bSchedCounter	)
			{ iCount++;		pst.setLong(iCount,_oJob._oModel.lSchedCounter); }
			
			if( _oJob._oModel.bSchedTotal )
			{ iCount++;		pst.setLong(iCount,_oJob._oModel.lSchedTotal); }
			
			if( _oJob._oModel.bRelative )
			{ iCount++;		pst.setLong(iCount,_oJob._oModel.tRelative); }
			
			if( _oJob._oModel.bSkip	)
			{ iCount++;		pst.setLong(iCount,_oJob._oModel.tSkip); }
			
			// String values are bound as they are, so a set flag with a null string writes SQL
			// NULL into that column.
			if( _oJob._oModel.bDepend1 )
			{ iCount++;		pst.setString(iCount,_oJob._oModel.stDepend1); }
			
			if( _oJob._oModel.bDepend2 )
			{ iCount++;		pst.setString(iCount,_oJob._oModel.stDepend2); }
			
			if( _oJob._oModel.bDepend3 )
			{ iCount++;		pst.setString(iCount,_oJob._oModel.stDepend3); }
			
			if( _oJob._oModel.bAlertAddresses )
			{ iCount++;		pst.setString(iCount,_oJob._oModel.stAlertAddresses); }
			
			if( _oJob._oModel.bPriority	)
			{ iCount++;		pst.setInt(iCount,_oJob._oModel.iPriority); }
			
			if( _oJob._oModel.bWorkType	)
			{ iCount++;		pst.setInt(iCount,_oJob._oModel.iWorkType); }
					
			if( _oJob._oModel.bJobSchedEnabled 	)
			{ iCount++;		pst.setInt(iCount,_oJob._oModel.iJobSchedEnabled); }
            
            if( _oJob._oModel.bJobRunMode )
            { iCount++;     pst.setInt(iCount,_oJob._oModel.iJobRunMode); }
            
            if( _oJob._oModel.bAppLaunchEnabled	)
            { iCount++;		pst.setInt(iCount,_oJob._oModel.iAppLaunchEnabled); }
			
			if( _oJob._oModel.bOneAtTime )
			{ iCount++;		pst.setInt(iCount,_oJob._oModel.tOneAtTime); }
			
			if( _oJob._oModel.bExpireLogging )
			{ iCount++;		pst.setInt(iCount,_oJob._oModel.tExpireLogging); }
			
			if( _oJob._oModel.bExternalJVM )
			{ iCount++;		pst.setInt(iCount,_oJob._oModel.tExternalJVM); }
			
			if( _oJob._oModel.bExtJvmMaxMem	)
			{ iCount++;		pst.setInt(iCount,_oJob._oModel.iExtJvmMaxMem); }
            
            if( _oJob._oModel.bExtJvmUseContainerStartupListener )
            { iCount++;     pst.setInt(iCount,_oJob._oModel.tExtJvmUseContainerStartupListener); }
            
            if( _oJob._oModel.bExtJvmUseMule )
            {	iCount++;	pst.setInt(iCount,_oJob._oModel.tExtJvmUseMule); }
			
			if( _oJob._oModel.bRetired )
			{ iCount++;		pst.setInt(iCount,_oJob._oModel.tRetired); }
            
            if( _oJob._oModel.bRetryConfig )
            {	iCount++;	pst.setInt(iCount,_oJob._oModel.tRetryConfig); }
            
            if( _oJob._oModel.bRetryLimit )
            {	iCount++;	pst.setInt(iCount,_oJob._oModel.iRetryLimit); }
            
			
			// If this throws, the exception passes through the finally block, which closes the
			// statement, and createCustDates is never reached.
			pst.executeUpdate();
		}
		finally
		{
			if( pst != null )
				pst.close();
		}
		
		// Dates are written only after the job row exists, using the id already stored in the
		// model.
		createCustDates();
		
	}
	
	/**
	 * Picks one writer for the job's dates. A non-empty custom date list wins; otherwise the
	 * supplementary schedule container is used if present; otherwise nothing is written. Both
	 * writers are run through the DbAction interface with the new job id.
	 */
	private void createCustDates() throws SQLException
	{
        DbAction oCustDates = null;
        
        // An empty list counts the same as no list, so a job with an empty custom date list and a
        // container gets the container written.
        if( _oJob._oModel.arCustomDates != null && !_oJob._oModel.arCustomDates.isEmpty() )
        {
        	CustomDateUpdate cu = new CustomDateUpdate(_oDbCon,_oJob._oModel.lJobId,_oJob._oModel.arCustomDates);
            oCustDates = cu;
        }
        else if( _oJob._oModel.oSupSchedContainer == null )
        {
            return;
        }
        else
        {
        	SupSchedUpdate su = new SupSchedUpdate(_oDbCon,_oJob._oModel.lJobId,_oJob._oModel.oSupSchedContainer);
            oCustDates = su;
        }
        
        oCustDates.execute();
	}
}

package dranovel.jobserver.core.view;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import dranovel.common.db.DbConnection;
import dranovel.common.db.SqlBuilder;
import dranovel.common.util.Debug;
import dranovel.jobserver.util.Schema;

/**
 * This class gets the appropriate records from the JobLog table according to the query type passed into class constructor and
 * populates the StatsSummaryModel object and returns it.
 */
public class RunStatsSummaryReader {
    
    //Constants for run stats query.
    private static final int NO_WILD_CARD = 0;
    /**
     * Values are only compared for equality against _iWildCard; no arithmetic or ordering depends
     * on them.
     */
    private static final int LEFT_WILD_CARD = 1;
    private static final int RIGHT_WILD_CARD =2;
    private static final int BOTH_WILD_CARD=4;
    private static final int NUMBER_SEARCH=5;
    
    //The db connection object to use to establish connection.
    private DbConnection _oCon = null;
    private int _iQueryType = 1; //Query type: 1 all stats, 2 run to sched, 3 queue to start, 4 start to end.
    private long _lSecDuration = 0;
    private Date _dtStart = null;
    private Date _dtEnd = null;
    private String _stSearchPattern = null;
    private boolean _bIgnoreFailures = true;
    private long _lJobId = -1;
    private long _lPartitionId = -1;
    private long _lJobGroupId = -1;
    /**
     * Set only when no job id is given; otherwise it stays 0 and execute() never reads it.
     */
    private int _iWildCard; 
    private boolean _bIgnoreManualJobRuns = false;
    
    /**
     * Class constructor
     *
     * @param  oCon the DbConnection object to use
     * @param  iQueryType the query type.
     * @param  lSecs the duration in seconds before you wish to return records
     * @param  dtStart the start date
     * @param  dtEnd the end date
     * @param  stSearchPattern the job name search pattern
     * @param  bIgnoreFailures includes failed runs if true, otherwise only runs with a normal exit reason
     */
    public RunStatsSummaryReader(DbConnection oCon, int iQueryType, long lSecs, Date dtStart, Date dtEnd, String stSearchPattern, long lJobId, long lPartitionId, long lIdJobGroup, boolean bIgnoreFailures, boolean bIgnoreManualJobRuns) {
     _oCon = oCon; 
     _iQueryType = iQueryType; 
     _lSecDuration = lSecs; 
     _dtStart = dtStart; 
     _dtEnd = dtEnd; 
     _stSearchPattern = stSearchPattern; 
     _lJobId = lJobId; 
     _lPartitionId = lPartitionId; 
     _lJobGroupId = lIdJobGroup; 
     _bIgnoreFailures = bIgnoreFailures; 
     _bIgnoreManualJobRuns=bIgnoreManualJobRuns;
     
     //Determine the type of search we have to perform. Is it all chars, some chars or none.
     if(_lJobId == -1) {
        boolean bLeftWild = stSearchPattern.startsWith("*");
        boolean bRightWild = stSearchPattern.endsWith("*");
        
        //Initial set to no wild cards.
        _iWildCard = NO_WILD_CARD;
        
        // A lone "*" means every name, so no name filter is added. This test must come before the
        // both-wild test: "*" also starts and ends with "*", and substring(1, 0) would throw.
        if(stSearchPattern.equals("*")) {
            stSearchPattern = null;
        } else if(bLeftWild && bRightWild) {
            _iWildCard = BOTH_WILD_CARD;
            // For example "*abc*" becomes "abc" and later "like '%abc%'".
            stSearchPattern = stSearchPattern.substring(1, stSearchPattern.length()-1);
        } else if(bLeftWild) {
            _iWildCard = LEFT_WILD_CARD;
            // For example "*abc" becomes "abc" and later "like '%abc'".
            stSearchPattern = stSearchPattern.substring(1, stSearchPattern.length());
        } else if(bRightWild) {
            _iWildCard = RIGHT_WILD_CARD;
            stSearchPattern = stSearchPattern.substring(0, stSearchPattern.length()-1);
        } else if(stSearchPattern.matches("[0-9]+")) {
            _iWildCard = NUMBER_SEARCH;
        }
        
        //Set the new search pattern if neccesary.
        _stSearchPattern = stSearchPattern;
     }
    }
    
    /*
     * Default constructor. Private so it cannot be called.
     */
    private RunStatsSummaryReader() { }
    
    /**
     * Executes the query
     * 
     * @throws SQLException if a database error occured
     * @return  StatsSummaryModel object
     */
    public StatsSummaryModel execute() throws SQLException {
        SqlBuilder oSql = new SqlBuilder();
        oSql.addSelect("COUNT(idrun) AS TOTALCOUNT");
        // These must stay the first two "?" placeholders, because setLong binds indexes 1 and 2 to
        // start and end in epoch ms. The range includes the start and excludes the end.
        oSql.addWhere("dtrun >= ? AND dtrun < ? ");
        // Only rows with exit status 2 are counted. 2 is the value of
        // WbStatusModel.STATE_COMPLETED.
        oSql.addWhere("iexitstatus=2");
        if (_bIgnoreManualJobRuns) oSql.addWhere("istatus=1");
        // 1 and 2 are the values of WbStatusModel.REASON_NORMAL and REASON_EXIT_JOB.
        if (!_bIgnoreFailures ) oSql.addWhere("(iexitreason=1 OR iexitreason=2)");
        
        if ((_iQueryType == 1) || (_iQueryType == 2))  {
            oSql.addSelect("AVG(dtrun - dtsched) AS RUN_DUR, MAX(dtrun - dtsched) AS RUN_MAX");
            
            //If we need only those with duration > _lSecDuration.  _lSecDuration is in secs whereas we need to compare against ms.
            if(_lSecDuration > 0) {
                // For example 90 secs adds "dtrun - dtsched > 90000". With query type 1 all three
                // duration filters are added, so a run must exceed the limit in every phase to be
                // counted.
                oSql.addWhere("dtrun - dtsched > " + (_lSecDuration * 1000));
            }
        }
        
        if ((_iQueryType == 1) || (_iQueryType == 3)) { 
            oSql.addSelect("AVG(dtenterwp - dtenterq) AS Q_DUR, MAX(dtenterwp - dtenterq) AS Q_MAX");
            
            //If we need only those with duration > _lSecDuration.  _lSecDuration is in secs whereas we need to compare against ms.
            if(_lSecDuration > 0) {
              oSql.addWhere("dtenterwp - dtenterq > " + (_lSecDuration * 1000) );
            }
        }
        
        if ((_iQueryType == 1) || (_iQueryType == 4)) {
            oSql.addSelect("AVG(dtexitwp - dtenterwp) AS JP_DUR, MAX(dtexitwp - dtenterwp) AS JP_MAX");
            
            //If we need only those with duration > _lSecDuration.  _lSecDuration is in secs whereas we need to compare against ms.
            if(_lSecDuration > 0) {
                oSql.addWhere("dtexitwp - dtenterwp > " + (_lSecDuration * 1000));
            }
        }
        
        oSql.addFrom(Schema.JOB_LOG + " jl");
        oSql.addFrom(Schema.JOB + " j");
        // The join supplies stName and idjobgroup, which the filters below test.
        oSql.addWhere("jl.idjob=j.idjob");
        
        //If we need specific jobs then ignore the job name search pattern, partition id and job group.
        if(_lJobId != -1) {
            oSql.addWhere("jl.idjob=" + _lJobId);
            oSql.addWhere("j.idjob=" + _lJobId);
        } else {
        
          //If we need those jobs with specific names. Wild cards can only happen if there is no job_id.
          if(_stSearchPattern != null) {
            //Escape single quotes so the pattern stays a string literal.
            String stPattern = _stSearchPattern.replace("'", "''");
               
            if(_iWildCard == NO_WILD_CARD) { //No wild cards.
                oSql.addWhere("j.stName='" + stPattern +"'");
            } else if(_iWildCard == LEFT_WILD_CARD) { //Left wild card
                oSql.addWhere("j.stName like '%" + stPattern +"'");
            } else if(_iWildCard == RIGHT_WILD_CARD) { //Right wild card.
                oSql.addWhere("j.stName like '" + stPattern +"%'");
            } else if(_iWildCard == BOTH_WILD_CARD) { //Both wild cards.
                oSql.addWhere("j.stName like '%" + stPattern +"%'");
            } else if(_iWildCard == NUMBER_SEARCH) {
                // Uses the digit string itself as a job id.
                oSql.addWhere("j.idJob=" + _stSearchPattern);
            }
          }
          
          //If we need specific partition.
          if(_lPartitionId != -1) {
              oSql.addWhere("iresgrp=" + _lPartitionId );
          }
          
          //If we need specific job group.
          if(_lJobGroupId != -1) {
              oSql.addWhere("j.idjobgroup=" + _lJobGroupId);
          }
        }
        
        PreparedStatement pstmt = null;
        
        try {
            //Executte the query. Sets the start date and end date to the sql statement.
            pstmt = _oCon.getJdbcConnection().prepareStatement(oSql.toString());
            // Both dates must be non-null.
            pstmt.setLong(1, _dtStart.getTime());
            pstmt.setLong(2, _dtEnd.getTime());
            Debug.print_3(oSql.toString(),this);
            
            ResultSet rs = pstmt.executeQuery();
            
            //Let's populate the result set into a model object. Returning the populated model.
            StatsSummaryModel oModel = new StatsSummaryModel();
            // The aggregate query returns one row. A missing row leaves the model at its zero
            // defaults.
            if (rs.next()) {
             oModel.iRecordCount = rs.getInt("TOTALCOUNT");
             
             //Populate average and max times for the requested query type.
             if(_iQueryType == 1 || _iQueryType == 2) {
               // AVG can be fractional. The cast truncates it, so 1500.7 ms becomes 1500.
               // getDouble reads SQL NULL as 0.
               oModel.lAvgRunToSched = (long)rs.getDouble("RUN_DUR");
               oModel.lMaxRunToSched = (long)rs.getDouble("RUN_MAX");
             } 
             
             if(_iQueryType == 1 || _iQueryType == 3) {
               oModel.lAvgQueueToStart = (long)rs.getDouble("Q_DUR");
               oModel.lMaxQueueToStart = (long)rs.getDouble("Q_MAX");
             }
             
             if(_iQueryType == 1 || _iQueryType == 4) {
               oModel.lAvgStartToEnd = (long)rs.getDouble("JP_DUR");
               oModel.lMaxStartToEnd = (long)rs.getDouble("JP_MAX");
             }
            }
            
            //No matching records, so all times are zero.
            if(oModel.iRecordCount == 0 ) {
               oModel.lAvgRunToSched = 0;
               oModel.lMaxRunToSched = 0;
               oModel.lAvgQueueToStart = 0;
               oModel.lMaxQueueToStart = 0;
               oModel.lAvgStartToEnd = 0;
               oModel.lMaxStartToEnd = 0;
            }
            
           return oModel;
        } finally {
            // Closing the statement also closes its ResultSet. The connection stays open and
            // belongs to the caller.
            if ( pstmt != null ) pstmt.close();
        }
    }
}

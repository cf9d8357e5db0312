/*
 * Lists job runs from Schema.JOB_LOG joined to Schema.JOB as StatsWbStatusModel objects. Runs are
 * limited to a dtrun range and to iexitstatus equal to STATE_FAILURE, and optionally by duration
 * thresholds, run id, name or id filters. The constructor stores the criteria and, when no job id
 * is given, parses the search pattern's leading and trailing '*' into a wild-card mode and a
 * stripped pattern. execute turns that state into SQL, binds the date range and any name pattern,
 * and maps each row. _iQueryType picks the durations to select and filter: 1 takes all three, 2
 * the run-to-schedule, 3 the queue and 4 the start-to-end duration.
 */
package dranovel.jobserver.core.view;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import dranovel.common.db.DbConnection;
import dranovel.common.db.SqlBuilder;
import dranovel.common.util.Debug;
import dranovel.jobserver.util.DateUtil;
import dranovel.jobserver.util.Schema;

public class RunStatsDetailReader
{
	private static final int NO_WILD_CARD       = 0;
	private static final int LEFT_WILD_CARD     = 1;
	private static final int RIGHT_WILD_CARD    = 2;
	private static final int BOTH_WILD_CARD     = 4;
	private static final int NUMBER_SEARCH      = 5;

    private DbConnection    _oCon          	   = null;
    private int             _iQueryType  	   = 1;
    private long            _lSecDuration      = 0;
    private Date            _dtStart           = null;
    private Date            _dtEnd             = null;
    private String          _stSearchPattern   = null;
    private long            _lJobId            = -1;
    private long            _lPartitionId      = -1;
    private long            _lJobGroupId       = -1;
    /**
     * Set only when lJobId is -1; with a job id it keeps 0 (NO_WILD_CARD) and execute does not
     * read it.
     */
    private int             _iWildCard;
    private boolean         _bIgnoreFailures   = true;
    private boolean         _bIgnoreManualJobRuns = false;
    private long            _lRunIdStart       = -1;
    private int             _iMaxRecToRead     = -1;

    public RunStatsDetailReader(DbConnection oCon,
                           int iQueryType,
                           long    lSecDuration,
                           Date    dtStart,
                           Date    dtEnd,
                           String  stSearchPattern,
                           long    lJobId,
                           long    lPartitionId,
                           long    lJobGroupId,
                           boolean bIgnoreFailures,
                           boolean bIgnoreManualJobRuns,
                           long    lRunIdStart,
                           int     iMaxRecToRead )
    {
        _oCon 			 = oCon;
        _iQueryType      = iQueryType;
        _lSecDuration    = lSecDuration;
        _dtStart         = dtStart;
        _dtEnd           = dtEnd;
        _stSearchPattern = stSearchPattern;        
        _lJobId          = lJobId;
        _lPartitionId    = lPartitionId;
        _lJobGroupId     = lJobGroupId;
        _bIgnoreFailures = bIgnoreFailures;
        _bIgnoreManualJobRuns = bIgnoreManualJobRuns;
        _lRunIdStart     = lRunIdStart;
        _iMaxRecToRead   = iMaxRecToRead;

        // The pattern is parsed only when no job id is given, and in that case it must not be
        // null, because startsWith is called on it.
        if ( lJobId == -1 )
        {
            boolean bLeftWildCard = stSearchPattern.startsWith("*");
            boolean bRightWildCard = stSearchPattern.endsWith("*");
            _iWildCard = NO_WILD_CARD;

            // A lone '*' is tested first because it also starts and ends with '*', and stripping
            // both ends of a one-character string would throw. It leaves the pattern null, so
            // execute adds no name condition.
            if(stSearchPattern.equals("*"))
            {
                stSearchPattern = null;
            }
            else
            if ( bLeftWildCard && bRightWildCard )
            {
                    _iWildCard = BOTH_WILD_CARD;
                    // For "*load*" this keeps "load", which execute later binds as "%load%".
                    stSearchPattern = stSearchPattern.substring(1,stSearchPattern.length()-1);
            }
            else
            if ( bLeftWildCard )
            {
                    _iWildCard = LEFT_WILD_CARD;
                    stSearchPattern = stSearchPattern.substring(1,stSearchPattern.length());
            }
            else
            if ( bRightWildCard )
            {
                    _iWildCard = RIGHT_WILD_CARD;
                    // For "load*" this keeps "load", which execute later binds as "load%".
                    stSearchPattern = stSearchPattern.substring(0,stSearchPattern.length()-1);
            }
            else 
            if ( stSearchPattern.matches("[0-9]+" ))
            {
            	_iWildCard = NUMBER_SEARCH;
            }
            _stSearchPattern = stSearchPattern;
        }
     }

  private RunStatsDetailReader()
	{
	}

    public ArrayList execute() throws SQLException
    {
        SqlBuilder oSqlBuilder = new SqlBuilder();
        String stPatternValue = null;

        oSqlBuilder.addSelect("j.stname AS JOBSTNAME, j.idjob AS MYIDJOB, idrun, dtrun /*, iresgrp*/");

        // execute binds these two placeholders at indexes 1 and 2, and a name pattern, when
        // present, at index 3, so no other placeholder may come before them.
        oSqlBuilder.addWhere("dtrun >= ? AND dtrun < ? ");
        oSqlBuilder.addWhere("iexitstatus="+OpStatusModel.STATE_FAILURE);
        // Together with the descending idrun order, this returns the runs just older than the
        // given run id.
        if( _lRunIdStart != -1 )
        {
            oSqlBuilder.addWhere("idrun < "+_lRunIdStart);
        }
        if ( _bIgnoreManualJobRuns )
        {
        	oSqlBuilder.addWhere("istatus=1");
        }
        // When failures are not ignored, the rows are further limited to iexitreason 1 or 2.
        if ( !_bIgnoreFailures )
        {
			oSqlBuilder.addWhere("(iexitreason=1 OR iexitreason=2)");
		}

        if ( _iQueryType == 1 || _iQueryType == 2 )
        {
            oSqlBuilder.addSelect("dtrun - dtsched AS RUN_DUR");
            // Durations are stored in milliseconds, so the threshold in seconds is scaled: 30
            // seconds becomes "dtrun - dtsched > 30000". A threshold of zero or less adds no
            // condition.
            if ( _lSecDuration > 0 )
            {
                oSqlBuilder.addWhere("dtrun - dtsched > "+(_lSecDuration*1000));
            }
        }
        // For query type 1 each selected duration gets its own threshold condition, so a row must
        // exceed the threshold in all three.
        if ( _iQueryType == 1 || _iQueryType == 3 )
        {
            oSqlBuilder.addSelect("dtenterwp - dtenterq AS Q_DUR");
            if ( _lSecDuration > 0 )
                oSqlBuilder.addWhere("dtenterwp - dtenterq > "+(_lSecDuration*1000));
        }
        if ( _iQueryType == 1 || _iQueryType==4 )
        {
            oSqlBuilder.addSelect("dtexitwp - dtenterwp AS JP_DUR");
            if ( _lSecDuration > 0 )
                oSqlBuilder.addWhere("dtexitwp - dtenterwp > "+(_lSecDuration*1000));
        }

        //from clause
        oSqlBuilder.addFrom(Schema.JOB_LOG+" jl");
        oSqlBuilder.addFrom(Schema.JOB+" j");
        //join
        oSqlBuilder.addWhere("jl.idjob=j.idjob");

        // With a job id both tables are filtered by it, and the name pattern, partition and job
        // group are not used.
        if(_lJobId!=-1L)	// Job Id  Search
        {
            oSqlBuilder.addWhere("jl.idjob="+_lJobId);
            oSqlBuilder.addWhere("j.idjob="+_lJobId);
        }
        else //No Job Id (i generall match by name (pattern).
        {
            if ( _stSearchPattern != null )
            {
                // the pattern is passed as a statement parameter
                if ( _iWildCard == NO_WILD_CARD )
                {
                    // Names are bound as a parameter rather than concatenated. The exact match
                    // uses '=', and the wild-card cases use LIKE with '%' where the '*' stood.
                    oSqlBuilder.addWhere("j.stName=?");
                    stPatternValue = _stSearchPattern;
                }
                else
                    if ( _iWildCard == LEFT_WILD_CARD )
                    {
                        oSqlBuilder.addWhere("j.stName like ?");
                        stPatternValue = "%" + _stSearchPattern;
                    }
                    else
                        if ( _iWildCard == RIGHT_WILD_CARD )
                        {
                            oSqlBuilder.addWhere("j.stName like ?");
                            stPatternValue = _stSearchPattern + "%";
                        }
                        else
                            if ( _iWildCard == BOTH_WILD_CARD )
                            {
                                oSqlBuilder.addWhere("j.stName like ?");
                                stPatternValue = "%" + _stSearchPattern + "%";
                            }
                            else
                            	if(_iWildCard == NUMBER_SEARCH)
                            	{
                              // The digits-only pattern is written into the SQL itself, so
                              // stPatternValue stays null and no third parameter is bound.
                              oSqlBuilder.addWhere("j.idJob="+_stSearchPattern);
                            	}
            }

            if (_lPartitionId!=-1L)// partition
            {
                oSqlBuilder.addWhere("iresgrp="+_lPartitionId);
            }
            if (_lJobGroupId!=-1L)//Job Group
            {
                oSqlBuilder.addWhere("j.idjobgroup="+_lJobGroupId);
            }
        }
        // Newest runs come first, so a row limit from _iMaxRecToRead keeps the highest run ids.
        oSqlBuilder.addOrderBy("idrun desc");

        PreparedStatement stmt = null;
        try
        {
            stmt = _oCon.getJdbcConnection().prepareStatement(oSqlBuilder.toString());
            if(_iMaxRecToRead!=-1)
            {
                stmt.setMaxRows(_iMaxRecToRead);
            }
            // The range is bound as epoch milliseconds with setLong, matching the millisecond
            // values in dtrun; both dates must be non-null.
            stmt.setLong(1, _dtStart.getTime());
            stmt.setLong(2, _dtEnd.getTime());
            if(stPatternValue != null)
            {
                stmt.setString(3, stPatternValue);
            }

            Debug.print_3(oSqlBuilder.toString(), this);
            ResultSet oResultSet = stmt.executeQuery();

            // populate the Model
            ArrayList models = new ArrayList();
            StatsWbStatusModel oModel = null;
            while( oResultSet.next()  )// Iterate over the Result Set
            {
                oModel = new StatsWbStatusModel();
                //times and durations in the db are in milliseconds
                oModel.dtRun  = DateUtil.getTimestamp(oResultSet.getLong("DTRUN"));

                oModel.stJobName = oResultSet.getString("JOBSTNAME");
                oModel.idJob = oResultSet.getLong("MYIDJOB");
                oModel.idRun = oResultSet.getLong("IDRUN");
                // Each duration alias is read only for the query types that selected it, since
                // reading an alias absent from the SELECT would fail; the other duration fields
                // are left unset.
                if ( _iQueryType == 1 || _iQueryType == 2 )
                {
                    oModel.lRunToSchedDuration = oResultSet.getLong("RUN_DUR");
                }
                if ( _iQueryType == 1 || _iQueryType == 3 )
                {
                    oModel.lQueueToStartDuration = oResultSet.getLong("Q_DUR");
                }
                if ( _iQueryType == 1 || _iQueryType == 4 )
                {
                    oModel.lStartToEndDuration = oResultSet.getLong("JP_DUR");
                }
                models.add(oModel);
            }
            return models;
        }
        finally
        {
            if(stmt != null)
            {
                stmt.close();
            }
        }
    }
}

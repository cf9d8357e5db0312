/*
 * Builds one SELECT on Schema.NODE_STATUS from the state set by the chosen constructor, runs it in
 * execute and keeps the outcome for the getters. In list mode the mapped rows go to _oList; in
 * count mode, when _bOnlyCountRecords is set, a single number goes to _iRecordCount. execute must
 * run before getModel or getRecordCount, which otherwise return an empty list and 0. A second
 * execute adds its rows to the same list. Without a start date the query reads the rows that share
 * the latest dtstart in the table instead of a date range.
 */
package dranovel.jobserver.core.view;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.LinkedList;

import dranovel.common.db.DbConnection;
import dranovel.common.db.SqlBuilder;
import dranovel.common.util.Debug;
import dranovel.jobserver.util.Schema;

/**
 * Reads Schema.NODE_STATUS rows either as a list of models or as a single count, depending on the
 * constructor used.
 */
public class NodeStatusReader {

    // *****************
    // CONSTANTS
    // *****************

    private static String _stTableName = Schema.NODE_STATUS;

    //*****************
    // Attributes
    //*****************

    private DbConnection     _oCon            = null;
    /**
     * Copied into a java.sql.Date from the caller's millisecond value, so later changes to the
     * caller's Date do not reach the query; execute turns it back into a Timestamp with the full
     * time of day.
     */
    private Date 		     _dtStart         = null;	// start date param
    private Date 		     _dtEnd           = null;	// end date param
    
    private LinkedList<NodeStatusModel> _oList = new LinkedList<>();
    private ResultSet        _oResultSet      = null;
    private long             _lRunId          = -1L;
    private long             _lNodeId         = -1L;
    /**
     * The value -1 means no row limit; any other value is passed to setMaxRows.
     */
    private int				 _iMaxRecordsToRead = -1;
	private boolean          _bOnlyCountRecords = false;
    private int              _iRecordCount    = 0;

    //*****************
    // Contructors
    //*****************

    public NodeStatusReader(DbConnection oCon, java.util.Date startDate, java.util.Date endDate, long lRunId, int iMaxRecordsToRead)
    {
        _oCon                = oCon;
        // When startDate is given, endDate must be given too, because execute binds both
        // timestamps whenever _dtStart is set.
        if(startDate!=null)
        {
            _dtStart             = new Date(startDate.getTime());
        }
        if(endDate!=null)
        {
            _dtEnd               = new Date(endDate.getTime());
        }
        _lRunId              = lRunId;
        _iMaxRecordsToRead   = iMaxRecordsToRead;
    }

    public NodeStatusReader(DbConnection oCon, java.util.Date startDate, java.util.Date endDate)
    {
    	_oCon			     = oCon;
		// This form selects count mode with no run id bound and no row limit.
		_bOnlyCountRecords   = true;
        if(startDate!=null)
        {
			_dtStart             = new Date(startDate.getTime());
        }
        if(endDate!=null)
        {
            _dtEnd               = new Date(endDate.getTime());
        }
        _lRunId              = -1L;
        _iMaxRecordsToRead   = -1;
    }

    /**
     * No dates are set, so execute reads the rows with the latest dtstart, in list mode.
     */
    public NodeStatusReader(DbConnection oCon)
    {
        _oCon                = oCon;
    }

    private NodeStatusReader()
    {
    }

    // ******************
	// Mandatory Methods
	// ******************

    public void execute() throws SQLException
    {
        SqlBuilder oSqlBuilder = new SqlBuilder();

        if(_bOnlyCountRecords)
        {
            oSqlBuilder.addSelect("COUNT(idrun) AS RECCOUNT");
        }
        else
        {
            oSqlBuilder.addSelect("*");
        }		
        oSqlBuilder.addFrom(_stTableName);
        if(_dtStart!=null)
        {
            // The run id bound applies only together with a date range: with a run id of 500, only
            // rows with idrun 499 and below are read.
            if(_lRunId!=-1L)
            {
                oSqlBuilder.addWhere("idrun < "+_lRunId);
            }
            // The range is half-open. A start at midnight of one day and an end at midnight of the
            // next covers exactly that day, and a row stamped at the second midnight falls only
            // into the following range.
            oSqlBuilder.addWhere("dtstart >= ? AND dtstart < ? ");
            if(!_bOnlyCountRecords)			
            {
                oSqlBuilder.addOrderBy("idrun desc");
            }
        }
        else
        {
            // The subquery picks the table's latest dtstart, so every row tied at that instant is
            // returned; this branch adds no ordering.
            oSqlBuilder.addWhere("dtstart = (SELECT"+
                                    " max(dtstart)"+
                                    " FROM "+_stTableName+")");
        }

        PreparedStatement stmt = null;
        try
        {

            stmt = _oCon.getJdbcConnection().prepareStatement(oSqlBuilder.toString());
            if(_iMaxRecordsToRead!=-1)
				stmt.setMaxRows(_iMaxRecordsToRead);
            if(_dtStart!=null)
            {
                // Indexes 1 and 2 belong to the two placeholders of the date clause, which is the
                // only clause with placeholders.
                stmt.setTimestamp(1, new Timestamp(_dtStart.getTime()));
                stmt.setTimestamp(2, new Timestamp(_dtEnd.getTime()));
            }

            Debug.print_3(oSqlBuilder.toString(), this);
            _oResultSet = stmt.executeQuery();
			
			NodeStatusModel oModel = null;
            if(!_bOnlyCountRecords)
            {			
                while ( _oResultSet.next())
                {
                    oModel = new NodeStatusModel();

                    oModel.idRun 		   = _oResultSet.getLong("idrun".toUpperCase());
                    oModel.idNode  		   = _oResultSet.getLong("idnode".toUpperCase());
                    oModel.dtStart 		   = _oResultSet.getTimestamp("dtstart".toUpperCase());
					oModel.dtEnd   		   = _oResultSet.getTimestamp("dtexit".toUpperCase());
                    oModel.iExitStatus 	   = _oResultSet.getInt("iexitstatus".toUpperCase());
					oModel.iJProcState     = _oResultSet.getInt("ijprocstate".toUpperCase());
					oModel.iJSchedState    = _oResultSet.getInt("ijschedstate".toUpperCase());
					oModel.iManualStart    = _oResultSet.getInt("imanualstart".toUpperCase());
					oModel.stHostname      = _oResultSet.getString("sthostname".toUpperCase());

                    _oList.add(oModel);
                }
            }
            else
            {
                // The count query yields at most one row here; if next() returns false the count
                // stays 0.
                if(_oResultSet.next())
                {
                    _iRecordCount = _oResultSet.getInt("RECCOUNT");
                }
            }

        }
        finally
        {
            if(stmt != null)
            {
                stmt.close();
            }
        }
    }

    public LinkedList<NodeStatusModel> getModel()
    {
        return _oList;
    }

    public int getRecordCount()
    {
        return _iRecordCount;
    }
}

/*
 * Reads the queue table once, in the constructor, into a list of PerQueueModel. It reads either
 * every row or only one resource group's rows, sorted by iorder ascending. getPerQueueModelList
 * returns that snapshot.
 */
package dranovel.jobserver.core.flow.dba;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import dranovel.common.db.DbConnection;
import dranovel.common.db.SqlBuilder;
import dranovel.jobserver.util.Schema;

public class PerQueueReader {
    private static String _stTableName = Schema.QUEUE;

    private DbConnection _oCon = null;
    /**
     * A value of -1 means no group filter, so every queue row is read.
     */
    private long _lGrpId = -1;
    private ArrayList _oList = null;

    public PerQueueReader(DbConnection aoCon, long alGrpId) throws SQLException {
        _oCon = aoCon;
        _lGrpId = alGrpId;
        init();
    }
    
    public PerQueueReader(DbConnection aoCon) throws SQLException {
        _oCon = aoCon;
        init();
    }

    private void init() throws SQLException {
        SqlBuilder oBuild = new SqlBuilder(); 
        Statement oStmt = null;
        ResultSet oRs = null;

        oBuild.addSelect("idjob");
        oBuild.addSelect("idrun");
        oBuild.addSelect("iresgrp");
        oBuild.addSelect("iorder");
        oBuild.addSelect("ifreeze");
        oBuild.addFrom(_stTableName);  
        if (_lGrpId != -1) { 
            // The group id is added to the WHERE text as a literal.
            oBuild.addWhere("iresgrp="+_lGrpId);
        }
        // Rows come back sorted by ascending iorder. Because PerQueueModel negates the order, the
        // getOrder() values descend through the list.
        oBuild.addOrderBy("iorder");

        try { 
            oStmt = _oCon.getJdbcConnection().createStatement();
            oRs = oStmt.executeQuery(oBuild.toString());
            _oList = new ArrayList();
            PerQueueModel oModel = null;
            while (oRs.next()) {
                // Columns are read by their upper-cased names. "iFreeze" upper-cases to the same
                // name as the selected "ifreeze".
                oModel = new PerQueueModel(oRs.getLong("idrun".toUpperCase()),
                   oRs.getLong("idjob".toUpperCase()),
                   oRs.getLong("iresgrp".toUpperCase()),
                   oRs.getInt("iorder".toUpperCase()),
                   oRs.getInt("iFreeze".toUpperCase()));
                _oList.add(oModel);
            }
        }
        finally { 
            if (oStmt != null) { 
                oStmt.close();
            }
        }

    }
    
    /**
     * Returns the list built at construction. It is never reloaded, so queue changes made later
     * are not reflected.
     */
    public ArrayList getPerQueueModelList() throws SQLException {
        return _oList;
    }
}

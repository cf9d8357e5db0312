package dranovel.jobserver.core.flow.dba;

import java.sql.SQLException;
import java.sql.Statement;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

/**
 * Pauses or resumes every job, or only those of one resource group, in a single statement. Pausing
 * moves tstatus 3 to 1 and resuming moves 1 to 3; rows with any other status are left alone.
 * Each instance runs once.
 */
public class MassStateUpdate implements DbAction {
    private static final String _stJobTableName = Schema.JOB;
    private DbConnection _oDbCon = null;
    private long _lGrpId = -1; // this means no grp
    private boolean _bPause = false;
    private boolean _bAlreadyUpdated = false;

    public MassStateUpdate(DbConnection aoDbCon, boolean abPause) {
        _oDbCon = aoDbCon;
        _bPause = abPause;
    }

    public MassStateUpdate(DbConnection aoDbCon, boolean abPause, long alGrp) {
        _oDbCon = aoDbCon;
        _bPause = abPause;
        _lGrpId = alGrp;
    }

    private MassStateUpdate() {
    }

    public void execute() throws SQLException {
        if (_bAlreadyUpdated) { 
            throw new RuntimeException("State Already Updated");
        }
        _bAlreadyUpdated = true;
        Statement oStmt = null;
        StringBuffer stBuff = new StringBuffer();

        stBuff.append("UPDATE " + _stJobTableName);
        if (_bPause) { 
            stBuff.append(" SET tstatus=1");
        } else { 
            stBuff.append(" SET tstatus=3");
        }

        stBuff.append(" WHERE");
        
        if (_bPause) {
            stBuff.append(" tstatus=3");
        } else { 
            stBuff.append(" tstatus=1");
        }
        // -1 skips the group filter, so a group whose id is -1 cannot be targeted on its own.
        if (_lGrpId != -1) { 
            stBuff.append(" AND iresourcegrp=" + _lGrpId);
        }

        try {
            oStmt = _oDbCon.getJdbcConnection().createStatement();
            oStmt.executeUpdate(stBuff.toString());
        }
         finally {
            if (oStmt != null){ 
                oStmt.close();
            }
        }
    }


}

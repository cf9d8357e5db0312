package dranovel.jobserver.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import dranovel.common.db.DbConnection;

/**
 * Id sequences: one Schema.SEQKEEPER row (type, val) per core.flow.SeqType, val = last id given.
 */
public class SeqKeeper {
    private SeqKeeper() {
    }

    /**
     * Raises the row of this type by one and returns the new value. The update locks the row, so
     * connections and processes never get the same value. On an auto-commit connection both
     * statements run in one transaction committed here; otherwise they join the caller's
     * transaction.
     */
    public static long getNextSeq(DbConnection oDbCon, int iType) throws SQLException {
        Connection oCon = oDbCon.getJdbcConnection();
        boolean bAutoCommit = oCon.getAutoCommit();
        PreparedStatement oStmt = null;
        ResultSet oRs = null;
        boolean bDone = false;
        try {
            if (bAutoCommit) {
                oCon.setAutoCommit(false);
            }
            oStmt = oCon.prepareStatement("UPDATE " + Schema.SEQKEEPER + " SET val=val+1 WHERE type=?");
            oStmt.setInt(1, iType);
            if (oStmt.executeUpdate() != 1) {
                throw new SQLException("No sequence row for type " + iType + " in " + Schema.SEQKEEPER);
            }
            oStmt.close();
            oStmt = oCon.prepareStatement("SELECT val FROM " + Schema.SEQKEEPER + " WHERE type=?");
            oStmt.setInt(1, iType);
            oRs = oStmt.executeQuery();
            oRs.next();
            long lVal = oRs.getLong(1);
            if (bAutoCommit) {
                oCon.commit();
            }
            bDone = true;
            return lVal;
        } finally {
            if (oRs != null) {
                oRs.close();
            }
            if (oStmt != null) {
                oStmt.close();
            }
            if (bAutoCommit) {
                if (!bDone) {
                    oCon.rollback();
                }
                oCon.setAutoCommit(true);
            }
        }
    }
}

/*
 * Writes a job's pending custom date changes to the job date table as one DbAction. The
 * constructor sorts the models into update, insert and delete lists. execute then runs all
 * updates, then all inserts, then all deletes, each with one prepared statement reused for every
 * row and closed in a finally block. The job id is appended into the SQL text, while row ids and
 * dates are bound as parameters.
 */
package dranovel.jobserver.core.flow.dba;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;
import dranovel.jobserver.util.SeqKeeper;

public class CustomDateUpdate implements DbAction {

  private static final String _stDateTableName = Schema.JOBDATE;
  private DbConnection _oDbCon = null;
  private long _lJobId = -1;
  /**
   * Each list holds CustomDateModel items for one kind of statement, and a model lands in at most
   * one list.
   */
  private ArrayList _arCustomUpdate = new ArrayList();
  private ArrayList _arCustomInsert = new ArrayList();
  private ArrayList _arCustomDelete = new ArrayList();

  /**
   * The list is split right away, so items added to arCustom later are not seen by execute.
   */
  public CustomDateUpdate(DbConnection oDbCon, long lJobId, ArrayList arCustom) {
    _oDbCon = oDbCon;
    _lJobId = lJobId;
    setCustomDateModel(arCustom);
  }

  /**
   * A stored id with the delete flag is deleted, and a stored id without it is updated. An id of
   * -1 is inserted, unless it is flagged for delete, in which case it is skipped.
   */
  private void setCustomDateModel(ArrayList custom) {
    // need to split up the modifications
    CustomDateModel m = null;
    for (Iterator it = custom.iterator(); it.hasNext(); ) {
      m = (CustomDateModel) it.next();
      if (m.getDateId() != -1L && m.isDateToDelete()) {
        _arCustomDelete.add(m);
      } else if (m.getDateId() != -1L) { // update
        _arCustomUpdate.add(m);
      } else if (!m.isDateToDelete()) {
        _arCustomInsert.add(m);
      }
    }
  }


  public void execute() throws SQLException {

    StringBuffer sb = new StringBuffer();
    PreparedStatement oUpdateStmt = null;
    PreparedStatement oDeleteStmt = null;
    PreparedStatement oInsertStmt = null;

    CustomDateModel cd;

    // handle updates first
    if (!_arCustomUpdate.isEmpty()) {
      // Both idRec and idJob must match, so a row belonging to another job is never changed.
      sb.append("UPDATE ").append(_stDateTableName).append(" SET  dtSched=?, dtEffPrior=?, dtEff=?, dtExpire=?");
      sb.append(" WHERE idRec=? and idJob=").append(_lJobId);
      try {
        oUpdateStmt = _oDbCon.getJdbcConnection().prepareStatement(sb.toString());
        for (Iterator iter = _arCustomUpdate.iterator(); iter.hasNext(); ) {
          cd = (CustomDateModel) iter.next();
          // The schedule date must be set for updates and inserts; the three optional dates are
          // written as SQL NULL when absent.
          oUpdateStmt.setTimestamp(1, new Timestamp(cd.getScheduleDate().getTime()));

          if (cd.getEffPrior() != null) {
            oUpdateStmt.setTimestamp(2, new Timestamp(cd.getEffPrior().getTime()));
          } else {
            oUpdateStmt.setNull(2, java.sql.Types.DATE);
          }

          if (cd.getEff() != null) {
            oUpdateStmt.setTimestamp(3, new Timestamp(cd.getEff().getTime()));
          } else {
            oUpdateStmt.setNull(3, java.sql.Types.DATE);
          }

          if (cd.getExpireDate() != null) {
            oUpdateStmt.setTimestamp(4, new Timestamp(cd.getExpireDate().getTime()));
          } else {
            oUpdateStmt.setNull(4, java.sql.Types.DATE);
          }

          oUpdateStmt.setLong(5, cd.getDateId());
          // Rows run one at a time. A SQLException stops the loop with the earlier rows already
          // executed, and the statement is still closed.
          oUpdateStmt.executeUpdate();
        }
      } finally {
        if (oUpdateStmt != null) {
          oUpdateStmt.close();
        }
      }
    }
    // handle inserts
    long iInsert = -1;
    if (!_arCustomInsert.isEmpty()) {
      // The buffer is reused, so it is cleared before each statement is built.
      sb.setLength(0);
      sb.append("INSERT INTO ").append(_stDateTableName);
      sb.append(" (idJob, idRec, dtSched, dtEffPrior, dtEff, dtExpire ) ");
      sb.append("VALUES (").append(_lJobId).append(" ,?,?,?,?,?)");
      try {
        oInsertStmt = _oDbCon.getJdbcConnection().prepareStatement(sb.toString());
        for (Iterator iter = _arCustomInsert.iterator(); iter.hasNext(); ) {
          cd = (CustomDateModel) iter.next();

          // Each insert takes one new id from the sequence. The id is not written back, so the
          // model keeps -1.
          iInsert = SeqKeeper.getNextSeq(_oDbCon, 1);
          oInsertStmt.setLong(1, iInsert);
          oInsertStmt.setTimestamp(2, new Timestamp(cd.getScheduleDate().getTime()));
          if (cd.getEffPrior() != null) {
            oInsertStmt.setTimestamp(3, new Timestamp(cd.getEffPrior().getTime()));
          } else {
            oInsertStmt.setNull(3, java.sql.Types.DATE);
          }

          if (cd.getEff() != null) {
            oInsertStmt.setTimestamp(4, new Timestamp(cd.getEff().getTime()));
          } else {
            oInsertStmt.setNull(4, java.sql.Types.DATE);
          }

          if (cd.getExpireDate() != null) {
            oInsertStmt.setTimestamp(5, new Timestamp(cd.getExpireDate().getTime()));
          } else {
            oInsertStmt.setNull(5, java.sql.Types.DATE);
          }
          oInsertStmt.executeUpdate();
        }
      } finally {
        if (oInsertStmt != null) {
          oInsertStmt.close();
        }
      }
    }

    // handle deletes last
    if (!_arCustomDelete.isEmpty()) {
      sb.setLength(0);
      sb.append("DELETE FROM ").append(_stDateTableName);
      // Deletes match on the job id as well as the row id.
      sb.append(" WHERE idJob=").append(_lJobId).append(" and idRec=?");
      try {
        oDeleteStmt = _oDbCon.getJdbcConnection().prepareStatement(sb.toString());
        for (Iterator iter = _arCustomDelete.iterator(); iter.hasNext(); ) {
          cd = (CustomDateModel) iter.next();
          oDeleteStmt.setLong(1, cd.getDateId());
          oDeleteStmt.executeUpdate();
        }
      } finally {
        if (oDeleteStmt != null) {
          oDeleteStmt.close();
        }
      }
    }

  }


}

/*
 * Writes a job's supplemental schedule entries, both single dates and date ranges, to the job-date
 * table. The constructor sorts every entry of the container into insert, update or delete lists by
 * its id and delete flag. execute then runs the non-empty batches in a fixed order: date updates,
 * range updates, date inserts, range inserts, date deletes, range deletes. Each batch prepares one
 * statement, runs it once per entry and closes it. Every statement is limited to the job id given
 * at construction. This class neither commits nor rolls back, so when a batch fails, the
 * statements of earlier batches have already run on the connection.
 */
package dranovel.jobserver.core.flow.dba;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;
import dranovel.jobserver.util.SeqKeeper;

/**
 * This is an Db helper module. It inserts, updates and deletes
 * the supplemental schedule dates of a job.
 */
public class SupSchedUpdate implements DbAction {

    /**
     * Dates and ranges share this table; on insert, tRecType records each entry's own type.
     */
    private static final String _stDateTableName = Schema.JOBDATE;

    private DbConnection _oDbCon = null;
    private long _lJobId = -1L;
    /**
     * DateSchedModel entries, filled once by setModel from both the include and exclude date
     * lists.
     */
    private ArrayList _arDateUpdate = new ArrayList();
    private ArrayList _arDateInsert = new ArrayList();
    private ArrayList _arDateDelete = new ArrayList();

    /**
     * DateRangeModel entries gathered from the include-time, exclusion-time and exclusion-date
     * range lists together.
     */
    private ArrayList _arRangeUpdate = new ArrayList();
    private ArrayList _arRangeInsert = new ArrayList();
    private ArrayList _arRangeDelete = new ArrayList();


    public SupSchedUpdate(DbConnection oCon, long lJobId, SupSchedContainer oModel) {
        _oDbCon = oCon;
        _lJobId = lJobId;
        // The lists hold the container's own entry objects, so their ids and dates are read only
        // when execute runs.
        setModel(oModel);
    }

    /**
     * An entry with an id and the delete flag is deleted, and one with an id alone is updated. An
     * entry whose id is -1 goes to insert, unless it has the delete flag, in which case it is skipped.
     */
    private void setModel(SupSchedContainer oModel) {
        DateSchedModel oDate = null;
        DateRangeModel oRange = null;


        ArrayList arExDate = oModel.getExcludeDates();
        ArrayList arInDate = oModel.getIncludeDates();

        ArrayList arExTimeRange = oModel.getExTimeRange();
        ArrayList arExDateRange = oModel.getExDateRange();
        ArrayList arIncludeTimes = oModel.getIncludeTimes();

        Iterator iterator = null;

        // For example, id 42 with the delete flag goes to delete and id 42 without it goes to
        // update. Id -1 without the flag goes to insert, while id -1 with the flag is dropped
        // because it has no row to remove.
        if (arIncludeTimes != null)
            for (iterator = arIncludeTimes.iterator(); iterator.hasNext();) {
                oRange = (DateRangeModel) iterator.next();
                if (oRange.getDateId() != -1L && oRange.isDateToDelete())
                    _arRangeDelete.add(oRange);
                else if (oRange.getDateId() != -1L)
                    _arRangeUpdate.add(oRange);
                else if (!oRange.isDateToDelete())
                    _arRangeInsert.add(oRange);
            }


        if (arExDate != null)
            for (iterator = arExDate.iterator(); iterator.hasNext();) {
                oDate = (DateSchedModel) iterator.next();
                if (oDate.getDateId() != -1L && oDate.isDateToDelete())
                    _arDateDelete.add(oDate);
                else if (oDate.getDateId() != -1L)
                    _arDateUpdate.add(oDate);
                else if (!oDate.isDateToDelete())
                    _arDateInsert.add(oDate);
            }

        // Include and exclude dates share the same lists; only the type written on insert tells
        // them apart.
        if (arInDate != null)
            for (iterator = arInDate.iterator(); iterator.hasNext();) {
                oDate = (DateSchedModel) iterator.next();
                if (oDate.getDateId() != -1L && oDate.isDateToDelete())
                    _arDateDelete.add(oDate);
                else if (oDate.getDateId() != -1L)
                    _arDateUpdate.add(oDate);
                else if (!oDate.isDateToDelete())
                    _arDateInsert.add(oDate);
            }

        if (arExTimeRange != null)
            for (iterator = arExTimeRange.iterator(); iterator.hasNext();) {
                oRange = (DateRangeModel) iterator.next();
                if (oRange.getDateId() != -1L && oRange.isDateToDelete())
                    _arRangeDelete.add(oRange);
                else if (oRange.getDateId() != -1L)
                    _arRangeUpdate.add(oRange);
                else if (!oRange.isDateToDelete())
                    _arRangeInsert.add(oRange);
            }

        if (arExDateRange != null)
            for (iterator = arExDateRange.iterator(); iterator.hasNext();) {
                oRange = (DateRangeModel) iterator.next();
                if (oRange.getDateId() != -1L && oRange.isDateToDelete())
                    _arRangeDelete.add(oRange);
                else if (oRange.getDateId() != -1L)
                    _arRangeUpdate.add(oRange);
                else if (!oRange.isDateToDelete())
                    _arRangeInsert.add(oRange);
            }
    }


    /**
     * The batches run in the order updates, inserts, deletes. A failure in one batch stops the
     * later ones.
     */
    public void execute() throws SQLException {

        StringBuffer oSQL = new StringBuffer();
        PreparedStatement oUpdate = null;
        PreparedStatement oInsert = null;
        PreparedStatement oDelete = null;

        DateSchedModel oDate = null;
        DateRangeModel oRange = null;

        Iterator iterator = null;

        // Updates change only dtSched, so the stored type of an existing row stays as it was
        // inserted.
        if (!_arDateUpdate.isEmpty()) {
            oSQL.append("UPDATE " + _stDateTableName + " SET");
            oSQL.append("  dtSched=? ");
            // The row must match both idRec and this job, so an id belonging to another job
            // updates nothing.
            oSQL.append(" WHERE idRec=? and idJob=" + _lJobId);

            try {
                java.sql.Connection oCon = _oDbCon.getJdbcConnection();
                oUpdate = oCon.prepareStatement(oSQL.toString());
                for (iterator = _arDateUpdate.iterator(); iterator.hasNext();) {
                    oDate = (DateSchedModel) iterator.next();
                    oUpdate.setTimestamp(1, new Timestamp(oDate.getScheduleDate().getTime()));
                    oUpdate.setLong(2, oDate.getDateId());
                    oUpdate.executeUpdate();
                }
            } finally {
                if (oUpdate != null)
                    oUpdate.close();

            }
        }


        if (!_arRangeUpdate.isEmpty()) {
            // The buffer is reused, so it must be cleared; otherwise the new SQL would be appended
            // to the previous statement.
            oSQL.setLength(0);
            oSQL.append("UPDATE " + _stDateTableName + " SET");
            oSQL.append("  dtSched=?, dtExpire=?, tDaysWeek=? ");
            oSQL.append(" WHERE idRec=? and idJob=" + _lJobId);

            try {
                java.sql.Connection oCon = _oDbCon.getJdbcConnection();
                oUpdate = oCon.prepareStatement(oSQL.toString());
                for (iterator = _arRangeUpdate.iterator(); iterator.hasNext();) {
                    oRange = (DateRangeModel) iterator.next();
                    // getTime is called on the start date, so every range must have one; a missing
                    // end date is stored as SQL NULL.
                    oUpdate.setTimestamp(1, new Timestamp(oRange.getStartDate().getTime()));
                    if (oRange.getEndDate() != null)
                        oUpdate.setTimestamp(2, new Timestamp(oRange.getEndDate().getTime()));
                    else
                        oUpdate.setNull(2, Types.TIMESTAMP);

                    // tRecType is not in the SET list, so updates never change a range's type.
                    oUpdate.setInt(3, oRange.getDayWeekType());
                    oUpdate.setLong(4, oRange.getDateId());
                    oUpdate.executeUpdate();
                }
            } finally {
                if (oUpdate != null)
                    oUpdate.close();

            }
        }


        // iId is the running parameter index used by the range insert.
        int iId = -1;
        long lId = -1L;

        if (!_arDateInsert.isEmpty()) {
            oSQL.setLength(0);
            oSQL.append("INSERT INTO " + _stDateTableName);
            oSQL.append(" (idJob, idRec, dtSched, tRecType) ");
            oSQL.append("VALUES (" + _lJobId + " ,?,?,?)");

            try {
                java.sql.Connection oCon = _oDbCon.getJdbcConnection();
                oInsert = oCon.prepareStatement(oSQL.toString());
                for (iterator = _arDateInsert.iterator(); iterator.hasNext();) {
                    oDate = (DateSchedModel) iterator.next();
                    // Each row takes a fresh value from SeqKeeper. The value is not written back
                    // to the model, which keeps its id of -1.
                    oInsert.setLong(1, SeqKeeper.getNextSeq(_oDbCon, 1));
                    oInsert.setTimestamp(2, new Timestamp(oDate.getScheduleDate().getTime()));
                    oInsert.setInt(3, oDate.getType());
                    oInsert.executeUpdate();
                }
            } finally {
                if (oInsert != null)
                    oInsert.close();

            }
        }

        if (!_arRangeInsert.isEmpty()) {
            oSQL.setLength(0);
            oSQL.append("INSERT INTO " + _stDateTableName);
            oSQL.append(" (idJob, idRec, dtSched, dtExpire, tDaysWeek, tRecType) ");
            oSQL.append("VALUES (" + _lJobId + " ,?,?,?,?,?)");
            try {
                java.sql.Connection oCon = _oDbCon.getJdbcConnection();
                oInsert = oCon.prepareStatement(oSQL.toString());
                for (iterator = _arRangeInsert.iterator(); iterator.hasNext();) {
                    // The index restarts at 1 for each row, so parameters 1 to 5 map to idRec,
                    // dtSched, dtExpire, tDaysWeek and tRecType. The NULL branch also advances the
                    // index, so later parameters stay aligned.
                    iId = 1;
                    oRange = (DateRangeModel) iterator.next();
                    lId = SeqKeeper.getNextSeq(_oDbCon, 1);
                    oInsert.setLong(iId++, lId);
                    oInsert.setTimestamp(iId++, new Timestamp(oRange.getStartDate().getTime()));

                    if (oRange.getEndDate() != null)
                        oInsert.setTimestamp(iId++, new Timestamp(oRange.getEndDate().getTime()));
                    else
                        oInsert.setNull(iId++, Types.TIMESTAMP);

                    oInsert.setInt(iId++, oRange.getDayWeekType());
                    oInsert.setInt(iId++, oRange.getType());
                    oInsert.executeUpdate();
                }
            } finally {
                if (oInsert != null)
                    oInsert.close();

            }
        }

        // Deletes by idRec within this job; an id with no matching row affects zero rows and
        // raises no error.
        if (!_arDateDelete.isEmpty()) {
            oSQL.setLength(0);
            oSQL.append("DELETE FROM " + _stDateTableName);
            oSQL.append(" WHERE idJob=" + _lJobId + " and idRec=?");

            try {
                java.sql.Connection oCon = _oDbCon.getJdbcConnection();
                oDelete = oCon.prepareStatement(oSQL.toString());
                for (iterator = _arDateDelete.iterator(); iterator.hasNext();) {
                    oDate = (DateSchedModel) iterator.next();
                    oDelete.setLong(1, oDate.getDateId());
                    oDelete.executeUpdate();
                }
            } finally {
                if (oDelete != null)
                    oDelete.close();

            }

        }
        // Ranges are deleted with the same SQL and need their own loop only because their list
        // holds DateRangeModel entries.
        if (!_arRangeDelete.isEmpty()) {
            oSQL.setLength(0);
            oSQL.append("DELETE FROM " + _stDateTableName);
            oSQL.append(" WHERE idJob=" + _lJobId + " and idRec=?");

            try {
                java.sql.Connection oCon = _oDbCon.getJdbcConnection();
                oDelete = oCon.prepareStatement(oSQL.toString());

                for (iterator = _arRangeDelete.iterator(); iterator.hasNext();) {
                    oRange = (DateRangeModel) iterator.next();
                    oDelete.setLong(1, oRange.getDateId());
                    oDelete.executeUpdate();
                }
            } finally {
                if (oDelete != null)
                    oDelete.close();
            }
        }
    }

}

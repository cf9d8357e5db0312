/*
 * Builds and runs one parameterised SQL UPDATE on the job table for a single job, then hands the
 * job's custom dates and sup sched container to their own update actions on the same connection.
 * Only columns whose flag is set on the wrapped model's inner _oModel are written. The SQL text
 * and the bind values come from two passes over the same flags in the same order, so each
 * placeholder lines up with its value. An instance can run only once, and a second execute call
 * throws. If no flag is set, no UPDATE is sent, but the follow-up actions still run.
 */
package dranovel.jobserver.core.flow.dba;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

public class JobUpdate implements DbAction {
    /**
     * Target table for the UPDATE, taken from the shared schema constants.
     */
    private static final String _stJobTableName = Schema.JOB;
    /**
     * Separator placed between SET assignments. Its value in stComma also records that at least
     * one column was added.
     */
    private static final String REAL_COMA = ",";

    private JobModelW _oModel = null;
    private DbConnection _oDbCon = null;
    /**
     * Single-run guard. It is set before any SQL is built, so an execute that throws still uses up
     * the instance.
     */
    private boolean _bAlreadyUpdated = false;
    /**
     * Starts empty so the first assignment gets no leading comma, and holds "," once any column is
     * added. Because it is never reset, the single-run guard is what keeps the later "any
     * columns?" check correct.
     */
    private String stComma = "";
    
    /**
     * Only stores the connection and model. The flags and values are read at execute time, so
     * changes made to the model before execute still count.
     */
    public JobUpdate(DbConnection aoDbCon, JobModelW aoModel){
        _oDbCon = aoDbCon;
        _oModel = aoModel;
    }

    /**
     * Blocks outside construction without a connection and model, which execute dereferences.
     */
    private JobUpdate() {
    }
    
    /**
     * Runs three steps in order: build the SET list from the flags, bind the values in the same
     * flag order, then run createCustDates. An SQLException from the UPDATE skips createCustDates.
     */
    public void execute() throws SQLException {
        if (_bAlreadyUpdated)
            throw new RuntimeException("Job Already Updated");
        _bAlreadyUpdated = true;
        PreparedStatement oStmt = null;
        // Set only when the new status is 1. It adds a guard to the WHERE clause.
        boolean bExpedite = false;
        // JDBC parameters are 1-based, so each bind pre-increments this counter. With three flags
        // set, the values go to 1, 2 and 3.
        int iParam = 0;
        StringBuffer stBuff = new StringBuffer();

        // Example: only bName and bStatus are set, tStatus is 1 and lJobId is 42. This gives
        // "UPDATE <table> SET stname=?, tStatus=? WHERE idJob=42 AND tstatus!=2".
        stBuff.append("UPDATE " + _stJobTableName);
        stBuff.append(" SET ");

        // Name is the first candidate column, so it is appended without the stComma prefix. Every
        // later column prefixes stComma so it joins correctly whichever earlier flags were off.
        if (_oModel._oModel.bName) {
            stBuff.append("stname=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bDescr) {
            stBuff.append(stComma + " stDescr=?");
            stComma = REAL_COMA;
        }
         if (_oModel._oModel.bSched) {
            stBuff.append(stComma + " tSched=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bStatus) {
            stBuff.append(stComma + " tStatus=?");
            stComma = REAL_COMA;
            // Moving a job to status 1 is made conditional. Together with the WHERE addition
            // below, a row whose current status is 2 is left unchanged.
            if (_oModel._oModel.tStatus == 1)
                bExpedite = true;
        }
        if (_oModel._oModel.bStart) {
            stBuff.append(stComma + " dtStart=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bNext) {
            stBuff.append(stComma + " dtNext=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bLast) {
            stBuff.append(stComma + " dtLast=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bResourceGrp) {
            stBuff.append(stComma + " iresourcegrp=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bJobGroup) {
            stBuff.append(stComma + " idJobGroup=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bExpireInterval) {
            stBuff.append(stComma + " iExpireval=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bChoose) {
            stBuff.append(stComma + " iChoose=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bField0) {
            stBuff.append(stComma + " iField0=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bField1) {
            stBuff.append(stComma + " iField1=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bField2) {
            stBuff.append(stComma + " iField2=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bField3) {
            stBuff.append(stComma + " iField3=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bEndBy) {
            stBuff.append(stComma + " dtEndBy=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bEffOffset) {
            stBuff.append(stComma + " iEffOffset=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bPriorEffOffset) {
            stBuff.append(stComma + " iPriorEffOffset=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bSchedMax) {
            stBuff.append(stComma + " iSchedMax=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bSchedCounter) {
            stBuff.append(stComma + " iSchedCounter=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bSchedTotal) {
            stBuff.append(stComma + " iSchedTotal=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bRelative) {
            stBuff.append(stComma + " tRelative=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bSkip) {
            stBuff.append(stComma + " tSkip=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bDepend1) {
            stBuff.append(stComma + " stDepend1=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bDepend2) {
            stBuff.append(stComma + " stDepend2=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bDepend3) {
            stBuff.append(stComma + " stDepend3=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bAlertAddresses) {
            stBuff.append(stComma + " stAlertAddresses=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bPriority) {
            stBuff.append(stComma + " iPriority=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bWorkType) {
            stBuff.append(stComma + " iWorkType=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bJobSchedEnabled) {
            stBuff.append(stComma + " ijobschedenabled=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bJobRunMode) {
            stBuff.append(stComma + " ijobrunmode=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bAppLaunchEnabled) {
            stBuff.append(stComma + " iapplaunchenabled=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bOneAtTime) {
            stBuff.append(stComma + " toneattime=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bExpireLogging) {
            stBuff.append(stComma + " texpirelogging=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bExternalJVM) {
            stBuff.append(stComma + " tExtJvmMode=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bExtJvmMaxMem) {
            stBuff.append(stComma + " iExtJvmMaxMem=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bExtJvmUseContainerStartupListener) {
            stBuff.append(stComma + " tExtJvmUseContListener=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bExtJvmUseMule) {
            stBuff.append(stComma + " tExtJvmUseMuleLoader=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bRetired) {
            stBuff.append(stComma + " tRetired=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bRetryConfig) {
            stBuff.append(stComma + " tRetryConfig=?");
            stComma = REAL_COMA;
        }
        if (_oModel._oModel.bRetryLimit) {
            stBuff.append(stComma + " iRetryLimit=?");
            stComma = REAL_COMA;
        }

        // The job id is written into the text as a literal, not as a placeholder, so iParam counts
        // only the SET columns.
        stBuff.append(" WHERE idJob=" + String.valueOf(_oModel._oModel.lJobId));
        if (bExpedite) {
            stBuff.append(" AND tstatus!=2");
        }

        try {
            // only do an sql update if there are columns that will be updated
            if (stComma.equals(REAL_COMA)) {
                // The statement is prepared only here, after the full text is known, and only when
                // at least one column was added.
                oStmt = _oDbCon.getJdbcConnection().prepareStatement(stBuff.toString());
                if (_oModel._oModel.bName) {
                    // Binding must follow exactly the flag order used to build the SET list.
                    // Reordering either pass shifts every later value onto the wrong column.
                    oStmt.setString(++iParam, _oModel._oModel.stName);
                }
                if (_oModel._oModel.bDescr) {
                    oStmt.setString(++iParam, _oModel._oModel.stDescr);
                }
                if (_oModel._oModel.bSched) {
                    oStmt.setInt(++iParam, _oModel._oModel.tSched);
                }
                if (_oModel._oModel.bStatus) {
                    oStmt.setInt(++iParam, _oModel._oModel.tStatus);
                }
                if (_oModel._oModel.bStart) {
                    // The start, next and last dates are converted through getTime() milliseconds
                    // into java.sql.Timestamp for setTimestamp.
                    oStmt.setTimestamp(++iParam, new Timestamp(_oModel._oModel.dtStart.getTime()));
                }
                if (_oModel._oModel.bNext) {
                    oStmt.setTimestamp(++iParam, new Timestamp(_oModel._oModel.dtNext.getTime()));
                }
                if (_oModel._oModel.bLast) {
                    oStmt.setTimestamp(++iParam, new Timestamp(_oModel._oModel.dtLast.getTime()));
                }
                if (_oModel._oModel.bResourceGrp) {
                    oStmt.setLong(++iParam, _oModel._oModel.lResourceGrp);
                }
                if (_oModel._oModel.bJobGroup) {
                    oStmt.setLong(++iParam, _oModel._oModel.lJobGroup);
                }
                if (_oModel._oModel.bExpireInterval) {
                    oStmt.setLong(++iParam, _oModel._oModel.lExpireInterval);
                }
                if (_oModel._oModel.bChoose) {
                    oStmt.setInt(++iParam, _oModel._oModel.iChoose);
                }
                if (_oModel._oModel.bField0) {
                    // The four generic fields and the offset and counter values are bound with
                    // setLong.
                    oStmt.setLong(++iParam, _oModel._oModel.iField0);
                }
                if (_oModel._oModel.bField1) {
                    oStmt.setLong(++iParam, _oModel._oModel.iField1);
                }
                if (_oModel._oModel.bField2) {
                    oStmt.setLong(++iParam, _oModel._oModel.iField2);
                }
                if (_oModel._oModel.bField3) {
                    oStmt.setLong(++iParam, _oModel._oModel.iField3);
                }
                if (_oModel._oModel.bEndBy) {
                    // A null end date is written as SQL NULL of type TIMESTAMP, so a set flag can
                    // clear the column.
                    if (_oModel._oModel.dtEndBy==null) {
                        oStmt.setNull(++iParam,java.sql.Types.TIMESTAMP);
                    } else {
                        oStmt.setTimestamp(++iParam, new Timestamp(_oModel._oModel.dtEndBy.getTime()));
                    }
                }
                if (_oModel._oModel.bEffOffset) {
                    oStmt.setLong(++iParam, _oModel._oModel.lEffOffset);
                }
                if (_oModel._oModel.bPriorEffOffset) {
                    oStmt.setLong(++iParam, _oModel._oModel.lPriorEffOffset);
                }
                if (_oModel._oModel.bSchedMax) {
                    oStmt.setLong(++iParam, _oModel._oModel.lSchedMax);
                }
                if (_oModel._oModel.bSchedCounter) {
                    oStmt.setLong(++iParam, _oModel._oModel.lSchedCounter);
                }
                if (_oModel._oModel.bSchedTotal) {
                    oStmt.setLong(++iParam, _oModel._oModel.lSchedTotal);
                }
                if (_oModel._oModel.bRelative) {
                    oStmt.setLong(++iParam, _oModel._oModel.tRelative);
                }
                if (_oModel._oModel.bSkip) {
                    oStmt.setLong(++iParam, _oModel._oModel.tSkip);
                }
                if (_oModel._oModel.bDepend1) {
                    // Each of the three dependency strings and the alert addresses write a VARCHAR
                    // NULL when null, so the column can be cleared.
                    if (_oModel._oModel.stDepend1 == null) {
                        oStmt.setNull(++iParam,java.sql.Types.VARCHAR);
                    } else {
                        oStmt.setString(++iParam, _oModel._oModel.stDepend1);
                    }
                }
                if (_oModel._oModel.bDepend2) {
                    if (_oModel._oModel.stDepend2 == null) {
                        oStmt.setNull(++iParam, java.sql.Types.VARCHAR);
                    } else {
                        oStmt.setString(++iParam, _oModel._oModel.stDepend2);
                    }
                }
                if (_oModel._oModel.bDepend3) {
                    if (_oModel._oModel.stDepend3 == null) {
                        oStmt.setNull(++iParam, java.sql.Types.VARCHAR);
                    } else {
                        oStmt.setString(++iParam, _oModel._oModel.stDepend3);
                    }
                }
                if (_oModel._oModel.bAlertAddresses) {
                    if (_oModel._oModel.stAlertAddresses == null) {
                        oStmt.setNull(++iParam, java.sql.Types.VARCHAR);
                    } else {
                        oStmt.setString(++iParam, _oModel._oModel.stAlertAddresses);
                    }
                }

                if (_oModel._oModel.bPriority) {
                    oStmt.setInt(++iParam, _oModel._oModel.iPriority);
                }
                if (_oModel._oModel.bWorkType) {
                    oStmt.setInt(++iParam, _oModel._oModel.iWorkType);
                }

                if (_oModel._oModel.bJobSchedEnabled) {
                    oStmt.setInt(++iParam, _oModel._oModel.iJobSchedEnabled);
                }
                if (_oModel._oModel.bJobRunMode) {
                    oStmt.setInt(++iParam, _oModel._oModel.iJobRunMode);
                }
                if (_oModel._oModel.bAppLaunchEnabled) {
                    oStmt.setInt(++iParam, _oModel._oModel.iAppLaunchEnabled);
                }
                if (_oModel._oModel.bOneAtTime) {
                    oStmt.setInt(++iParam, _oModel._oModel.tOneAtTime);
                }
                if (_oModel._oModel.bExpireLogging) {
                    oStmt.setInt(++iParam, _oModel._oModel.tExpireLogging);
                }
                if (_oModel._oModel.bExternalJVM) {
                    oStmt.setInt(++iParam, _oModel._oModel.tExternalJVM);
                }
                if (_oModel._oModel.bExtJvmMaxMem) {
                    oStmt.setInt(++iParam, _oModel._oModel.iExtJvmMaxMem);
                }
                if (_oModel._oModel.bExtJvmUseContainerStartupListener) {
                    oStmt.setInt(++iParam, _oModel._oModel.tExtJvmUseContainerStartupListener);
                }
                if (_oModel._oModel.bExtJvmUseMule) {
                    oStmt.setInt(++iParam, _oModel._oModel.tExtJvmUseMule);
                }
                if (_oModel._oModel.bRetired) {
                    oStmt.setInt(++iParam, _oModel._oModel.tRetired);
                }
                if (_oModel._oModel.bRetryConfig) {
                    oStmt.setInt(++iParam, _oModel._oModel.tRetryConfig);
                }
                if (_oModel._oModel.bRetryLimit) {
                    oStmt.setInt(++iParam, _oModel._oModel.iRetryLimit);
                }
                // The returned row count is not checked. In the expedite case, a row in status 2
                // gives zero updated rows and no error.
                oStmt.executeUpdate();
            }
        } finally {
            if (oStmt != null) {
                // Closed in finally, so the statement is released even when binding or
                // executeUpdate throws.
                oStmt.close();
            }
        }
        // Reached whether or not any job column was updated, so custom dates and the sup sched
        // container are saved even when no job column changes.
        createCustDates();
    }

    /**
     * Custom dates are written only for a non-null, non-empty list, and the sup sched container
     * only when it is non-null. Both use this connection and lJobId, and custom dates go first.
     */
    private void createCustDates() throws SQLException {
        if (_oModel._oModel.arCustomDates != null
                && !_oModel._oModel.arCustomDates.isEmpty()) {
            CustomDateUpdate action = new CustomDateUpdate(_oDbCon,
                    _oModel._oModel.lJobId, _oModel._oModel.arCustomDates);
            action.execute();
        }
        if (_oModel._oModel.oSupSchedContainer != null) {
            SupSchedUpdate action = new SupSchedUpdate(_oDbCon,
                    _oModel._oModel.lJobId,
                    _oModel._oModel.oSupSchedContainer);
            action.execute();
        }
    }


}

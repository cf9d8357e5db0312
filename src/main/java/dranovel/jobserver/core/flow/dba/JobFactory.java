package dranovel.jobserver.core.flow.dba;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.core.view.WbStatusModel;
import dranovel.jobserver.core.view.WbStatusRunIDReader;
import dranovel.jobserver.util.Schema;

/**
 * Builds JobModelRO objects from JobReader rows; the date-loading choice made at construction goes
 * to every JobReader constructor that takes it.
 */
public class JobFactory {

    public static int WITH_DATES = 1;
    public static int WITHOUT_DATES = 2;
    private boolean _bLoadDateData = false;

    /**
     * Only WITH_DATES turns date loading on; WITHOUT_DATES or any other value leaves it off.
     */
    public JobFactory(int i) {
        if (i == WITH_DATES) {
            _bLoadDateData = true;
        }
    }

    /**
     * Same as passing WITHOUT_DATES: date data is not loaded.
     */
    public JobFactory() {
    }

    public int getNumberOfJobs(DbConnection con) throws SQLException {
        return (new JobCounter(con)).getCount();
    }

    /** The first row as a JobModelRO, or null when there is none. The reader is closed either way. */
    private static JobModelRO readFirst(JobReader jobReader) throws SQLException {
        try {
            return jobReader.next() ? new JobModelRO(jobReader.getJobModelRaw()) : null;
        }
        finally {
            jobReader.close();
        }
    }

    /** Every row as a JobModelRO, in reader order. The reader is closed either way. */
    private static ArrayList readAll(JobReader jobReader) throws SQLException {
        ArrayList arJobs = new ArrayList();
        try {
            while (jobReader.next()) {
                arJobs.add(new JobModelRO(jobReader.getJobModelRaw()));
            }
        }
        finally {
            jobReader.close();
        }
        return arJobs;
    }

    /**
     * This method returns a JobModelRO with all it's corresponding data. If
     * no matching row is found, the method will return null.
     *
     * @param con    DbConnection
     * @param lJobId long
     * @exception SQLException
     * @return JobModelRO
     */
    public JobModelRO readJobandAppFromDb(DbConnection con, long lJobId) throws
            SQLException {
        return readFirst(new JobReader(lJobId, con, _bLoadDateData));
    }

    /**
     * Same as readJobandAppFromDb but passes false as JobReader's leading flag; readAppFromDb
     * passes true.
     */
    public JobModelRO readJobFromDb(DbConnection con, long lJobId) throws
            SQLException {
        return readFirst(new JobReader(false, lJobId, con, _bLoadDateData));
    }

    public JobModelRO readAppFromDb(DbConnection con, long lJobId) throws
            SQLException {
        return readFirst(new JobReader(true, lJobId, con, _bLoadDateData));
    }

    /**
     * Returns an empty list, never null, when no rows match; elements are JobModelRO.
     */
    public ArrayList readJobListFromDb(DbConnection con) throws SQLException {
        return readAll(new JobReader(con, _bLoadDateData));
    }

    /**
     * This method reads jobs from the DB given a limited set of inputs.
     *
     * @param con        DbConnection
     * @param lStartDate long
     * @param lEndDate   long
     * @exception SQLException
     * @return ArrayList
     */
    public ArrayList readJobListFromDb(DbConnection con, long lStartDate,
                                       long lEndDate) throws SQLException {
        return readAll(new JobReader(con, lStartDate, lEndDate, _bLoadDateData));
    }

    /**
     * Every filter goes to JobReader unchanged, so how null or empty filters behave is decided
     * there.
     */
    public ArrayList searchJobsFromDb(boolean isApp, DbConnection con,
                                      String stName, String stDescr,
                                      int tStatus, long lStartDate,
                                      long lEndDate, int tSched ,
                                      Boolean retired , String failedDeps) throws
            SQLException {
        return readAll(new JobReader(isApp, con, stName, stDescr, tStatus,
                                  lStartDate, lEndDate, _bLoadDateData, tSched, retired, failedDeps
                ));
    }

     /**
      * The result of execute is taken before the finally block runs, so the reader is closed after
      * the list is built and also when execute throws.
      */
     public List<WbStatusModel> searchRunIdJobsFromDb(DbConnection con,
             long runId, String jobNameLike, long jobGrpId,
 long jobId) throws
            SQLException {
        WbStatusRunIDReader runIDReader = null;
        
        try {
            runIDReader = new WbStatusRunIDReader(con, runId, jobNameLike, jobGrpId, jobId);
            // executes the reader and returns a list of WbStatusModel
            return runIDReader.execute();       
        } finally {
            if (runIDReader != null) {
                runIDReader.close();
            } 
        } 
    }


    /**
     * This reads jobs given a collection of job ids.
     *
     * @param con   DbConnection
     * @param jobIds ArrayList of Long
     * @exception SQLException
     * @return ArrayList
     */
    public ArrayList readJobListFromDb(DbConnection con, ArrayList jobIds) throws
            SQLException {
        return readAll(new JobReader(jobIds, con, _bLoadDateData));
    }

    /**
     * This method reads jobs as well as their apps.
     *
     * @param con DbConnection
     * @param lJobId long
     * @exception SQLException
     * @return ArrayList
     */
    public ArrayList readJobAppListFromDb(DbConnection con, long lJobId) throws
            SQLException {
        // This JobReader constructor takes no date flag, so the factory's date setting has no
        // effect here.
        return readAll(new JobReader(con, lJobId));
    }

    /**
     * Determines whether job id is retired or not.
     *
     * @param con DbConnection
     * @param lJobId long
     * @exception SQLException
     * @return boolean
     */
    public boolean isJobRetired(DbConnection con, long lJobId) throws SQLException {


        boolean bReturn = false;
        Statement st = null;
        ResultSet rs = null;
        StringBuilder sb = new StringBuilder();

        // A row comes back only when tRetired is 2, which is JobModelRaw.YES; an unknown job id
        // gives false.
        sb.append("SELECT tRetired FROM ").append(Schema.JOB).append(" ");
        sb.append("WHERE idjob=").append(lJobId).append(" ");
        sb.append("AND tRetired=2");

        try {
            st = con.getJdbcConnection().createStatement();
            rs = st.executeQuery(sb.toString());
            if (rs.next()) {
                bReturn = true;
            }
        }
        finally {
            // The ResultSet is closed before the Statement that produced it.
            if (rs != null) {
                rs.close();
            }
            if (st != null) {
                st.close();
            }
        }

        return bReturn;
    }

}

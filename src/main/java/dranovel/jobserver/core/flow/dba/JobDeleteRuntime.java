/*
 * Removes a job's run history by deleting its rows from the log table and the job log table, then
 * deleting the job's directory under the server root. execute is the only entry point; it runs the
 * two deletes one after the other and then the file cleanup.
 */
package dranovel.jobserver.core.flow.dba;

import java.io.File;
import java.sql.SQLException;
import java.sql.Statement;

import dranovel.common.db.DbConnection;
import dranovel.common.util.DirectoryUtil;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.util.Schema;

public class JobDeleteRuntime implements DbAction {
    final String _stJobTableName = Schema.JOB;
    final String _stTaskTableName = Schema.TASKBEAN;
    final String _stCustDateTableName = Schema.JOBDATE;

    // op tables
    private final String _stOpBeanTable = Schema.TASKBEAN_REL;
    private final String _stOpPropTable = Schema.TB_PROP_REL;
    private DbConnection _oDbCon = null;
    private long _lJobId = -1;

    /**
     * The private no-argument constructor leaves only the connection-and-id constructor for
     * callers outside this class.
     */
    private JobDeleteRuntime() {
    }

    /**
     * Constructor takes a connection and the id of the job whose runtime
     * log data is to be deleted.
     *
     * @param con    DbConnection
     * @param lJobID long
     */
    public JobDeleteRuntime(DbConnection con, long lJobID) {
        _oDbCon = con;
        _lJobId = lJobID;
    }

    public void execute() throws SQLException {
        deleteJob();
    }

    private void deleteJob() throws SQLException {
        Statement st = null;
        String query;
        try {
            // The id is a long, so building the SQL by concatenation yields a plain number such as
            // "WHERE idjob=42".
            query = "DELETE FROM " + Schema.TB_LOG + " WHERE idjob=" + _lJobId;
            st = _oDbCon.getJdbcConnection().createStatement();
            st.executeUpdate(query);
            // Closing and nulling the statement after each delete means the finally block only
            // closes a statement whose update threw.
            st.close();
            st = null;

            query = "DELETE FROM " + Schema.JOB_LOG + " WHERE idjob=" + _lJobId;
            st = _oDbCon.getJdbcConnection().createStatement();
            st.executeUpdate(query);
            st.close();
            st = null;
        }
        finally {
            if (st != null) {
                st.close();
            }
        }

        // This runs only after both deletes succeed; if either throws, the directory is left in
        // place.
        deleteJobLogFiles(_lJobId);
    }

    private void deleteJobLogFiles(long jobId) {

        String fileSep = ResourceFactory.FILESEP;

        // For example, with root "/srv", FILESEP "/" and job 42, the path is
        // "/srv/EJS-DATA/ej-run/perm-data/42".
        StringBuilder logFilePath = new StringBuilder();
        logFilePath.append(ResourceFactory.getInstance().getRootPath());
        logFilePath.append(fileSep);
        logFilePath.append("EJS-DATA");
        logFilePath.append(fileSep);
        logFilePath.append("ej-run");
        logFilePath.append(fileSep);
        logFilePath.append("perm-data");
        logFilePath.append(fileSep);

        logFilePath.append(jobId);

        File dirFile = new File(logFilePath.toString());
        if (dirFile.exists()) {
            DirectoryUtil.deleteDirList(dirFile);
        }
    }
}

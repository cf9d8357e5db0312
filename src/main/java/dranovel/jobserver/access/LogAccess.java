/*
 * Reads server log files and runs database report readers, returning their text, records or counts
 * to callers. The three file readers build a path beneath ResourceFactory's root path, open it,
 * pull the whole file into a StringBuffer in chunks of up to 5000 characters, and wrap open or
 * read failures in ServerTxException. Most report methods take a DbConnection from
 * RemoteAppResourceProxy, run one reader from the core.view package, collect its model or record
 * count, and close the connection in a finally block whether or not the query failed. The system
 * and task log queries also keep their reader's total record count in instance fields, so
 * getTotalRecordsSysLog and getTotalRecordsTaskLog report the last such call on the same instance
 * and must be called after it.
 */
package dranovel.jobserver.access;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import dranovel.common.db.DbConnection;
import dranovel.common.util.Debug;
import dranovel.jobserver.core.view.EngineStatusModel;
import dranovel.jobserver.core.view.EngineStatusReader;
import dranovel.jobserver.core.view.OpStatusReader;
import dranovel.jobserver.core.view.RunStatsDetailReader;
import dranovel.jobserver.core.view.RunStatsSummaryReader;
import dranovel.jobserver.core.view.StatsSummaryModel;
import dranovel.jobserver.core.view.SysLogRecordReader;
import dranovel.jobserver.core.view.TaskRecordReader;
import dranovel.jobserver.core.view.WbStatusReader;
import dranovel.jobserver.util.ResourceFactory;

/**
 * This class implements accessors to various log files. They are:<br>
 * - System log<br>
 * - Task (workbench) log<br>
 * - Debug log<br>
 * - Startup log<br>
 * - Webserver log<br>
 * - Statistics
 * - Engine status log report
 * - Job status report
 * - Task bean status report
 *
 */
public class LogAccess {

    /**
     * Total reported by SysLogRecordReader.execute in getServerLogFile; it keeps its earlier value
     * when the server id is negative or the syslog file is missing.
     */
    private long _lSysLogRecordTotal = 0L;
    /**
     * Total reported by TaskRecordReader.execute in getTaskLogfile; it stays zero until that call
     * succeeds on this instance.
     */
    private long _lTaskLogRecordTotal = 0L;

    /**
     * Returns the full text of root/EJS-DATA/debug.txt; a missing file becomes a ServerTxException
     * wrapping the FileNotFoundException.
     */
    public StringBuffer getDebugLogfile() throws ServerTxException {

        ResourceFactory theRF = ResourceFactory.getInstance();
        StringBuffer strBuf = new StringBuffer();
        FileReader fReader = null;
        // The array size only sets the chunk length, not a limit: a 12000-character file is read
        // as 5000, 5000 and 2000 characters, and the next read returns -1.
        char[] byData = new char[5000];
        int iReadCount = 0;
        String fname = theRF.getRootPath() +
                ResourceFactory.FILESEP +
                "EJS-DATA" +
                ResourceFactory.FILESEP +
                "debug.txt";

        // The open has its own try, so a missing file fails before the loop starts and there is no
        // reader yet to close.
        try {
            fReader = new FileReader(fname);

        } catch (FileNotFoundException fEx) {
            throw new ServerTxException(fEx);
        }
        try {
            boolean bEnd = false;
            do {
                iReadCount = fReader.read(byData, 0, byData.length);
                // read returns -1 only at end of stream, and this break is the loop's only exit
                // because bEnd is never set to true.
                if (iReadCount == -1)
                    break;
                // Only iReadCount characters are appended, since after a short last read the rest
                // of byData still holds characters from the previous chunk.
                strBuf.append(byData, 0, iReadCount);
            }while(bEnd == false);
        } catch (IOException fEx) {
            throw new ServerTxException(fEx);
        } finally {
            // A failure while closing is ignored, so it cannot replace the assembled result or an
            // exception already on its way out.
            try {
                if (fReader != null)
                    fReader.close();
            } catch (IOException fEx) {
            }
        }

        return strBuf;

    }

    /**
     * Reads root/EJS-DATA/startup-log/<server>/startup-log.txt, where <server> is the current
     * scheduling server name from ResourceFactory, so each server keeps its own startup log; the
     * reading works as in getDebugLogfile.
     */
    public StringBuffer getStartupLogfile() throws ServerTxException {

        ResourceFactory theRF = ResourceFactory.getInstance();
        ResourceFactory rFactory = ResourceFactory.getInstance();
        String sServer = rFactory.getCurrentSchedServer();
        StringBuffer strBuf = new StringBuffer();
        FileReader fReader = null;
        char[] byData = new char[5000];
        int iReadCount = 0;
        String fname = theRF.getRootPath() +
                ResourceFactory.FILESEP +
                "EJS-DATA" +
                ResourceFactory.FILESEP +
                "startup-log" +
                ResourceFactory.FILESEP +
                sServer +
                ResourceFactory.FILESEP +
                "startup-log.txt";

        try {
            fReader = new FileReader(fname);

        } catch (FileNotFoundException fEx) {
            throw new ServerTxException(fEx);
        }
        try {
            boolean bEnd = false;
            do {
                iReadCount = fReader.read(byData, 0, byData.length);
                if (iReadCount == -1)
                    break;
                strBuf.append(byData, 0, iReadCount);
            }while(bEnd == false);
        } catch (IOException fEx) {
            throw new ServerTxException(fEx);
        } finally {
            try {
                if (fReader != null)
                    fReader.close();
            } catch (IOException fEx) {
            }
        }

        return strBuf;

    }
    /**
     * In the host's sys/app/logs folder, picks the file whose name starts with jobserver_log and
     * sorts highest, then reads it whole.
     */
    public StringBuffer getWebserverLogfile() throws ServerTxException {

        ResourceFactory theRF = ResourceFactory.getInstance();
        StringBuffer strBuf = new StringBuffer();
        // Final so the anonymous filter can write to it; it carries the best name seen across the
        // accept calls.
        final StringBuffer filename = new StringBuffer();
        FileReader fReader = null;
        char[] byData = new char[5000];
        int iReadCount = 0;
        String fname = theRF.getRootPath() +
                ResourceFactory.FILESEP +
                "sys" +
                ResourceFactory.FILESEP +
                "app" +
                ResourceFactory.FILESEP +
                "logs" +
                ResourceFactory.FILESEP +
                theRF.getHostName();

                File f = new File(fname);
                // The array that listFiles returns is not used; the filter runs once per directory
                // entry and records its choice in filename. If the folder does not exist,
                // listFiles returns null without calling the filter, which leaves filename empty.
                f.listFiles(new FilenameFilter()
                {
                    public boolean accept(File dir, String f)
                    {
                        /**
                         * Keep the name of the latest jobserver_log file
                         */
                        if(f.startsWith("jobserver_log"))
                        {
                            // The first matching name becomes the initial best.
                            if(filename.length() == 0)
                            {
                                filename.append(f);
                                return true;
                            }

                            // Names are compared as plain strings, not by file date; with
                            // jobserver_log.1 kept, jobserver_log.2 replaces it.
                            if(f.compareTo(filename.toString())>0)
                            {
                                filename.setLength(0);
                                filename.append(f);
                            }
                            return true;
                        }
                        return false;
                    }
                });

        try {
            // When no name matched, filename is empty and this opens the folder itself, which
            // FileReader rejects with FileNotFoundException, reported as ServerTxException.
            fReader = new FileReader(fname + ResourceFactory.FILESEP + filename.toString());

        } catch (FileNotFoundException fEx) {
            throw new ServerTxException(fEx);
        }
        try {
            boolean bEnd = false;
            do {
                iReadCount = fReader.read(byData, 0, byData.length);
                if (iReadCount == -1)
                    break;
                strBuf.append(byData, 0, iReadCount);
            }while(bEnd == false);
        } catch (IOException fEx) {
            throw new ServerTxException(fEx);
        } finally {
            try {
                if (fReader != null)
                    fReader.close();
            } catch (IOException fEx) {
            }
        }

        return strBuf;

    }

    /**
     * Returns one page of system log records, recCount records from startRec, for the given run
     * id; -1 asks for the run of the first engine status record.
     */
    public LinkedList getServerLogFile(long serverid, int startRec,
            int recCount) throws ServerTxException {
        /*
         * Check if the server is -1
         */
        if (serverid == -1) {
            DbConnection dbConn = null;

            try {

                dbConn = RemoteAppResourceProxy.getInstance()
                        .getDbConnection();
                // This constructor, with no filters, is the same query that
                // getEngineStatusModelMostRecent runs.
                final EngineStatusReader engineStatusReader =
                        new EngineStatusReader(dbConn);
                engineStatusReader.execute();

                final LinkedList statuses = engineStatusReader.getModel();
                // With no status rows, serverid stays -1 and the negative check below returns an
                // empty list.
                if (statuses.size() > 0) {
                    Debug.print_1("A SysLog file was found!", this);
                    serverid = ((EngineStatusModel)statuses.get(0)).idRun;

                } else {
                    Debug.print_1("No SysLog files found to read", this);

                }
            } catch (SQLException sqlEx) {
                throw new ServerTxException(sqlEx);
            } finally {
                // The connection is released before the log is read; SysLogRecordReader is not
                // given one.
                if (dbConn != null)
                    dbConn.close();
            }
        }

        Debug.print_3("Server id = " + serverid, this);
        // Any negative id, whether passed in or left over from the lookup, yields an empty list
        // and leaves the stored total untouched.
        if (serverid < 0) {
            return new LinkedList();
        }

        SysLogRecordReader rdr =
                new SysLogRecordReader(serverid, startRec, recCount);
        try {
            // execute returns the full record count, which is kept for getTotalRecordsSysLog,
            // while getModel gives only the requested page.
            this._lSysLogRecordTotal = rdr.execute();
        } catch (FileNotFoundException fEx) {
           // A missing syslog file is treated as having no records rather than as an error.
           return new LinkedList();
        } catch (Exception sqlEx) {
            // Every other exception, not only SQLException, is wrapped.
            throw new ServerTxException(sqlEx);
        }
        return rdr.getModel();
    }

    public long getTotalRecordsSysLog() {
        return this._lSysLogRecordTotal;
    }

    /**
     * Passes all five arguments to TaskRecordReader, stores the total that its execute returns,
     * and returns its model; unlike most report methods it opens no DbConnection here.
     */
    public List getTaskLogfile(long task_config_id, long fromId, long toId, int startRec, int maxRec)
            throws ServerTxException {

        final TaskRecordReader Reader =
                new TaskRecordReader(task_config_id, fromId, toId, startRec,
                        maxRec);

        try {
            this._lTaskLogRecordTotal = Reader.execute();
            // getModel is taken before the finally block closes the reader.
            return Reader.getModel();

        } catch (Exception sqlEx) {
            throw new ServerTxException(sqlEx);
        } finally {
           // The reader is built before the try, so it is never null here and is closed on both
           // success and failure.
           Reader.close();
        }
    }

    public long getTotalRecordsTaskLog() {
        return this._lTaskLogRecordTotal;
    }

    /**
     *
     * @param fromDate
     * @param toDate
     * @param serverid
     * @param maxRows
     * @return The engine status records
     * @throws ServerTxException
     */
    public LinkedList getEngineStatusModel(final Date fromDate,
            final Date toDate, final long serverid, final int maxRows)
            throws ServerTxException {
        DbConnection dbConn = null;

        try {

            dbConn = RemoteAppResourceProxy.getInstance().getDbConnection();
            // Filters by the date range and server id, and passes maxRows to the reader as the row
            // limit.
            final EngineStatusReader engineStatusReader =
                    new EngineStatusReader(dbConn, fromDate, toDate, serverid,
                            maxRows);
            engineStatusReader.execute();

            return engineStatusReader.getModel();

        } catch (SQLException sqlEx) {
            throw new ServerTxException(sqlEx);
        } finally {
            if (dbConn != null)
                dbConn.close();
        }

    }

    /**
     * Get the total record count with these parameters
     * @param fromDate
     * @param toDate
     * @return the record count
     * @throws ServerTxException
     */
    public int getEngineStatusModelCount(final Date fromDate, final Date toDate)
    throws ServerTxException {
        DbConnection dbConn = null;
        int iRecCount = 0;

        try {

            dbConn = RemoteAppResourceProxy.getInstance().getDbConnection();
            final EngineStatusReader engineStatusReader =
                    new EngineStatusReader(dbConn, fromDate, toDate);
            engineStatusReader.execute();
            // The count comes from getRecordCount after execute; this constructor receives only
            // the date range, with no server id or row limit.
            iRecCount = engineStatusReader.getRecordCount();
        } catch (SQLException sqlEx) {
            throw new ServerTxException(sqlEx);
        } finally {
            if (dbConn != null)
                dbConn.close();
        }

        return iRecCount;
    }

    /**
     * Fetch a linked list of the most recent engine status info
     * @return the most recent engine status records
     * @throws ServerTxException
     */
    public LinkedList getEngineStatusModelMostRecent()
            throws ServerTxException {

        DbConnection dbConn = null;

        try {

            dbConn = RemoteAppResourceProxy.getInstance().getDbConnection();
            // The same unfiltered reader that getServerLogFile uses to resolve serverid -1.
            final EngineStatusReader engineStatusReader =
                    new EngineStatusReader(dbConn);
            engineStatusReader.execute();

            return engineStatusReader.getModel();

        } catch (SQLException sqlEx) {
            throw new ServerTxException(sqlEx);
        } finally {
            if (dbConn != null)
                dbConn.close();
        }
    }

    /**
     * Fetch a linked list of job status info
     *
     * @return the job status records
     * @throws ServerTxException
     */
	public List getJobStatusModelSearch(     final String queue_id,
						final long task_status_id,
                                                final long task_config_id,
                                                final String task_name,
                                                final long start,
                                                final long end,
                                                final Date fromDate,
                                                final Date toDate,
                                                final boolean bCheckDate,
                                                final boolean bCheckNormalCompletion,
                                                final boolean bCheckAbnormalCompletion,
                                                final boolean bCheckStarted,
                                                final boolean bCheckReady,
                                                final boolean bCheckActive,
                                                final boolean bCheckWaiting,
                                                final boolean bCheckSkipped,
                                                final boolean bCheckNotRun,
                                                final long operator_id,
                                                final int sortField)
            throws ServerTxException {

        // Rows are copied into this list before the finally block closes the reader and the
        // connection, so the caller receives only the collected models.
        final LinkedList jobList = new LinkedList();
        WbStatusReader wbStatusReader = null;

        DbConnection dbConn = null;

        try {

            dbConn = RemoteAppResourceProxy.getInstance().getDbConnection();
	        wbStatusReader =  new WbStatusReader(dbConn,
                                                queue_id,
                                                task_status_id,
                                                task_config_id,
                                                task_name,
                                                start,
                                                end,
                                                fromDate,
                                                toDate,
                                                bCheckDate,
                                                bCheckNormalCompletion,
                                                bCheckAbnormalCompletion,
                                                bCheckStarted,
                                                bCheckReady,
                                                bCheckActive,
                                                bCheckWaiting,
                                                bCheckSkipped,
                                                bCheckNotRun,
                                                operator_id,
                                                sortField);
            wbStatusReader.execute();

            // Each call to next that returns true adds the current getModel result; an empty
            // result gives an empty list, not null.
            while (wbStatusReader.next()) {
                jobList.add(wbStatusReader.getModel());

            }
        } catch (SQLException sqlEx) {
            throw new ServerTxException(sqlEx);
        } finally {
            // The reader is closed before the connection it was built on.
            if (wbStatusReader != null)
                wbStatusReader.close();
            if (dbConn != null)
                dbConn.close();
        }
        return jobList;
    }
	/**
	 * Uses the same filters as getJobStatusModelSearch, without operator_id and sortField, and
	 * returns only getRecordCount after execute.
	 */
	public int getJobStatusModelSearchCount(
            final String queue_id,
            final long task_status_id, final long task_config_id,
            final String task_name,
            final long start,
            final long end, final Date fromDate, final Date toDate,
            final boolean bCheckDate, final boolean bCheckNormalCompletion,
            final boolean bCheckAbnormalCompletion, final boolean bCheckStarted,
            final boolean bCheckReady, final boolean bCheckActive,
            final boolean bCheckWaiting, final boolean bCheckSkipped,
            final boolean bCheckNotRun)
            throws ServerTxException {

        WbStatusReader wbStatusReader = null;

        DbConnection dbConn = null;

        try {

            dbConn = RemoteAppResourceProxy.getInstance().getDbConnection();
	        wbStatusReader =  new WbStatusReader(dbConn,
                                                queue_id,
                                                task_status_id,
                                                task_config_id,
                                                task_name,
                                                start,
                                                end,
                                                fromDate,
                                                toDate,
                                                bCheckDate,
                                                bCheckNormalCompletion,
                                                bCheckAbnormalCompletion,
                                                bCheckStarted,
                                                bCheckReady,
                                                bCheckActive,
                                                bCheckWaiting,
                                                bCheckSkipped,
                                                bCheckNotRun);
            wbStatusReader.execute();
            return wbStatusReader.getRecordCount();

        } catch (SQLException sqlEx) {
            throw new ServerTxException(sqlEx);
        } finally {
            if (wbStatusReader != null)
                wbStatusReader.close();
            if (dbConn != null)
                dbConn.close();
        }
    }


    /**
     *
     * @param task_status_id
     * @param start
     * @param end
     * @return List of OpStatusModel
     * @throws ServerTxException
     */
    public List getTaskBeanStatusModel(final long task_status_id, final long start, final long end)
    throws ServerTxException {
        // Filled from the OpStatusReader rows for task_status_id, start and end; with no rows an
        // empty list is returned.
        final LinkedList list = new LinkedList();

        DbConnection dbConn = null;
        OpStatusReader tbStatusReader = null;

        try {

            dbConn = RemoteAppResourceProxy.getInstance().getDbConnection();
            tbStatusReader =  new OpStatusReader(dbConn, task_status_id, start, end);
            tbStatusReader.execute();

            while (tbStatusReader.next()) {
                list.add(tbStatusReader.getModel());
            }

        } catch (SQLException sqlEx) {
            throw new ServerTxException(sqlEx);
        } finally {
            if (tbStatusReader != null)
                tbStatusReader.close();
            if (dbConn != null)
                dbConn.close();
        }

        return list;

    }

    /**
    * Used to fullfill the Execution Summary report
    * @param measure
    * @param measureLowLimit
    * @param fromDate
    * @param toDate
    * @param queue_id
    * @param start
    * @param end
    * @param operator_id
    * @param qtaFirst
    * @param dummy1
    * @return the summary model
    * @throws ServerTxException
    */
    public StatsSummaryModel getScheduleStatsSummaryReport
    (final int measure, final long measureLowLimit, final Date fromDate,
                final Date toDate, final String queue_id,
                final long start, final long end, final long operator_id,
                final boolean qtaFirst, final boolean dummy1)
            throws ServerTxException {


        DbConnection dbConn = null;

        try {

            dbConn = RemoteAppResourceProxy.getInstance().getDbConnection();

	        // The reader receives every argument in the order the method takes them, including
	        // dummy1.
	        RunStatsSummaryReader dr =  new RunStatsSummaryReader(dbConn,
                                measure,
                                measureLowLimit ,
                                fromDate ,
                                toDate,
                                queue_id,
	                        start,
                        end,
                        operator_id,
                        qtaFirst,
                        dummy1);

           // execute returns the summary model itself; the finally block closes the connection
           // only after execute has returned.
           return dr.execute();

        } catch (SQLException sqlEx) {
            throw new ServerTxException(sqlEx);
        } finally {
            if (dbConn != null)
                dbConn.close();
        }
    }

    /**
    * Used to fullfill the Execution Details report
    * @param measure
    * @param measureLowLimit
    * @param fromDate
    * @param toDate
    * @param queue_id
    * @param start
    * @param end
    * @param operator_id
    * @param qtaFirst
    * @param dummy1
    * @param startRec
    * @param maxRec
    * @return the detail records
    * @throws ServerTxException
    */
    public List getScheduleStatsDetailReport(final int measure,
               final long measureLowLimit, final Date fromDate,
               final Date toDate, final String queue_id,
               final long start, final long end, final long operator_id,
               final boolean qtaFirst, final boolean dummy1,
               final long startRec, final int maxRec)
    throws ServerTxException {

        DbConnection dbConn = null;

        try {

            dbConn = RemoteAppResourceProxy.getInstance().getDbConnection();

	        // Same filters as the summary report, plus startRec and maxRec to page the detail
	        // rows.
	        RunStatsDetailReader dr =  new RunStatsDetailReader(dbConn,
                                measure,
                                measureLowLimit ,
                                fromDate,
                                toDate,
                                queue_id,
	                        start,
                        end,
                        operator_id,
                        qtaFirst,
                        dummy1,
                        startRec,
                        maxRec);

           // The value that execute returns is handed straight back as the List, and the
           // connection is closed after it returns.
           return dr.execute();

        } catch (SQLException sqlEx) {
            throw new ServerTxException(sqlEx);
        } finally {
            if (dbConn != null)
                dbConn.close();
        }
    }


}

/*
 * Provides the client-side access layer for the job scheduler. It reads job and application
 * models, forecasts run dates, manages dependency rules and changes scheduler settings. Each call
 * either goes to the running job server through the remote interface from RemoteAppResourceProxy,
 * or opens a database connection from the same proxy and closes it in a finally block. Checked
 * failures are wrapped in ServerTxException, and a RemoteException also makes the proxy flag its
 * server handle for reset. Writes the running server must learn about follow one order: write
 * under a manual transaction, ask the server for its status, commit, and push the change only when
 * that status is 0; the only state kept between calls is the counter history that lets
 * getScheduleInfo page through a forecast for jobs with lSchedMax of 0 or more.
 */
package dranovel.jobserver.access;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.core.flow.DependRuleHolder;
import dranovel.jobserver.core.flow.DependencyRuleChangeException;
import dranovel.jobserver.core.flow.PersWbMaster;
import dranovel.jobserver.core.flow.SchedNextDateCalcException;
import dranovel.jobserver.core.flow.SchedulerInfo;
import dranovel.jobserver.core.flow.SystemEmailCache;
import dranovel.jobserver.core.flow.TimeKeeper;
import dranovel.jobserver.core.flow.dba.DepRuleModel;
import dranovel.jobserver.core.flow.dba.DependencyRuleCreator;
import dranovel.jobserver.core.flow.dba.DependencyRuleDelete;
import dranovel.jobserver.core.flow.dba.DependencyRuleMatchReader;
import dranovel.jobserver.core.flow.dba.DependencyRuleReader;
import dranovel.jobserver.core.flow.dba.DependencyRuleUpdate;
import dranovel.jobserver.core.flow.dba.JobFactory;
import dranovel.jobserver.core.flow.dba.JobModelRO;
import dranovel.jobserver.core.flow.dba.JobModelRaw;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.core.view.WbStatusModel;
import dranovel.jobserver.server.EJServerInf;
import dranovel.jobserver.util.DbPropUtil;
import dranovel.jobserver.util.ResourceFactory;

/**
 * Instances keep state: the forecast paging fields below persist across getScheduleInfo calls.
 * Paging through one forecast therefore needs the same instance for every call. The history is not
 * kept per job, so one list serves every job forecast through this instance.
 */
public class SchedulerAccess
{
    /**
     * Read-type codes passed as iReadType. The get methods treat only SERVER_READ specially and
     * send the request to the running server; DB_READ, FROM_API or any other value reads from the
     * database. The search methods pass the code on to JobFactory unchanged.
     */
    public static final int DB_READ = 1;
    public static final int SERVER_READ = 2;
    public static final int FROM_API = 3;

    private SimpleDateFormat _oDateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm:ss a");
    /**keeps track of history for scheduling JOB forecasting */
    private LinkedList _oJobSchedCounterHistoryList = null;
    /**
     * Index into the counter history list of the page last produced. A call with -1 resets it to
     * 0, -3 moves it back one and -4 moves it forward one.
     */
    private int _iJobSchedCounterHistoryPosition = 0;

    /**
     * One page of a counter-limited forecast. lStartCounter holds the job's run counter at the
     * start of the page, and lEndCounter holds the counter reached when the page stopped, which
     * seeds the next page. Both stay -1 until set.
     */
    public class SchedCounterHistory
    {
        public long lStartCounter = -1;
        public long lEndCounter = -1;
    }

    /**
     * Returns all scheduled job models, from the live server when iReadType is SERVER_READ or
     * otherwise from the database through JobFactory.
     */
    public ArrayList getJobModelListRO(int iReadType) throws ServerTxException, ServerStateException
    {
        ArrayList result = null;
        if (iReadType == SERVER_READ)
        {
            try
            {
                result = RemoteAppResourceProxy.getInstance().getEJServerInf().getSchedJobModelList();
            }
            catch (RemoteException x)
            {
                // A remote failure also calls flagEJServerInfReset on the proxy before the
                // exception is wrapped. The ContainerException branch below wraps without that
                // call; the same split is used by every server call in this class.
                RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
                throw new ServerTxException(x);
            }
            catch (ContainerException x)
            {
                throw new ServerTxException(x);
            }
        }
        else
        {
            // A new JobFactory is made for each call, here with the default constructor, unlike
            // the single-job reads that pick WITH_DATES or WITHOUT_DATES.
            DbConnection connection = null;
            JobFactory factory = new JobFactory();
            try
            {
                connection = RemoteAppResourceProxy.getInstance().getDbConnection();
                result = factory.readJobListFromDb(connection);
            }
            catch (SQLException sqlEx)
            {
                throw new ServerTxException(sqlEx);
            }
            finally
            {
                // Closing in finally releases the connection on success and on SQLException alike;
                // every database path in this class follows the same pattern.
                if (connection != null)
                    connection.close();
            }
        }
        return (result);
    }

    /**
     * Same as the one-argument version but limited to the range startId to endId. The bounds go
     * unchanged to the server or to JobFactory, which decide how the bounds are applied.
     */
    public ArrayList getJobModelListRO(long startId, long endId, int iReadType) throws ServerTxException, ServerStateException
    {
        ArrayList result = null;
        if (iReadType == SERVER_READ)
        {
            try
            {
                result = RemoteAppResourceProxy.getInstance().getEJServerInf().getSchedJobModelList(startId, endId);
            }
            catch (RemoteException x)
            {
                RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
                throw new ServerTxException(x);
            }
            catch (ContainerException x)
            {
                throw new ServerTxException(x);
            }
        }
        else
        {
            DbConnection connection = null;
            JobFactory factory = new JobFactory();
            try
            {
                connection = RemoteAppResourceProxy.getInstance().getDbConnection();
                result = factory.readJobListFromDb(connection, startId, endId);
            }
            catch (SQLException sqlEx)
            {
                throw new ServerTxException(sqlEx);
            }
            finally
            {
                if (connection != null)
                    connection.close();
            }
        }
        return (result);
    }

    /**
     * Reads the application entries of one job from the database only; this method has no server
     * path, so it takes no read type.
     */
    public ArrayList getJobAppModelListRO(long jobId) throws ServerTxException
    {
        ArrayList result = null;
        DbConnection connection = null;
        JobFactory factory = new JobFactory();
        try
        {
            connection = RemoteAppResourceProxy.getInstance().getDbConnection();
            result = factory.readJobAppListFromDb(connection, jobId);
        }
        catch (SQLException sqlEx)
        {
            throw new ServerTxException(sqlEx);
        }
        finally
        {
            if (connection != null)
                connection.close();
        }
        return (result);
    }

    /**
     * Counts the jobs in the database through JobFactory, on a connection opened and closed within
     * the call.
     */
    public int getNumberOfJobs() throws ServerTxException
    {
        int result = 0;
        DbConnection connection = null;
        JobFactory factory = new JobFactory();
        try
        {
            connection = RemoteAppResourceProxy.getInstance().getDbConnection();
            result = factory.getNumberOfJobs(connection);
        }
        catch (SQLException sqlEx)
        {
            throw new ServerTxException(sqlEx);
        }
        finally
        {
            if (connection != null)
                connection.close();
        }
        return (result);
    }

    /**
     * Searches run ids for status rows in the database. pLastRun, pSearch and the low and high
     * range go to JobFactory as given, without the wildcard parsing that searchJobModelListRO
     * applies.
     */
    public List<WbStatusModel> searchRunIdForJobModelListRO(long pLastRun, String pSearch, long lRangeLow, long lRangeHi) throws ServerTxException
    {
        List result = null;
        DbConnection connection = null;
        JobFactory oJobFactory = new JobFactory();
        try
        {
            connection = RemoteAppResourceProxy.getInstance().getDbConnection();
            result = oJobFactory.searchRunIdJobsFromDb(connection, pLastRun, pSearch, lRangeLow, lRangeHi);
        }
        catch (SQLException sqlEx)
        {
            throw new ServerTxException(sqlEx);
        }
        finally
        {
            if (connection != null)
            {
                connection.close();
            }
        }
        return (result);
    }

    /**
     * Plain search without the max option, running filter, date columns or order field; all
     * parsing of the search text happens in the private overload.
     */
    public ArrayList searchJobModelListRO(String search, String idGroup, long startId, long endId, int iReadType) throws ServerTxException
    {
        return searchJobModelListRO(false, search, idGroup, startId, endId, iReadType, null, false, null);
    }
    /**
     * Same search as searchJobModelListRO, but the job dates are read as well.
     */
    public ArrayList searchJobModelListROWithDates(String search, String idGroup, long startId, long endId, int iReadType) throws ServerTxException
    {
        return searchJobModelListRO(false, search, idGroup, startId, endId, iReadType, null, true, null);
    }

    /**
     * Public form that exposes bByMax, the running filter and the order field, while always
     * reading without dates.
     */
    public ArrayList searchJobModelListRO(boolean bByMax, String search, String idGroup, long startId, long endId, int iReadType, Boolean bRunning, String orderField) throws ServerTxException
    {
        return searchJobModelListRO(bByMax, search, idGroup, startId, endId, iReadType, bRunning, false, orderField);
    }

    /**
     * Turns the search text into a mode code for JobFactory and strips any '*' before the query.
     * Worked cases: "*" gives a null search with mode 0; "*ab*" gives "ab" with 4; "*ab" gives
     * "ab" with 1; "ab*" gives "ab" with 2; "12,34" keeps its text with mode 6; "12,ab" gives 0;
     * "123" gives 5; "ab" stays 0. The branches are tried in this order, so text with a leading or
     * trailing '*' is never treated as an id list.
     */
    private ArrayList searchJobModelListRO(boolean bByMax, String search, String idGroup, long startId, long endId, int iReadType, Boolean bRunning, boolean bDates, String orderField) throws ServerTxException
    {
        ArrayList result = null;
        // search mode: 0 normal, 1 leading '*', 2 trailing '*', 4 both, 5 single id, 6 id list
        int iFlag = 0;
        // search must not be null, because startsWith is called on it before any check.
        boolean bStart = search.startsWith("*");
        boolean bEnd = search.endsWith("*");
        // The lone "*" must be caught before the both-ends branch. It starts and ends with '*',
        // and substring(1, 0) on it would throw StringIndexOutOfBoundsException.
        if (search.equals("*"))
        {
            search = null;
        }
        else if (bStart && bEnd)
        {
            // "**" also lands here and leaves an empty search string with mode 4.
            iFlag = 4;
            search = search.substring(1, search.length() - 1);
        }
        else if (bStart)
        {
            iFlag = 1;
            search = search.substring(1, search.length());
        }
        else if (bEnd)
        {
            iFlag = 2;
            search = search.substring(0, search.length() - 1);
        }
        else if (search.indexOf(',') != -1)
        {
            // split drops trailing empty strings, so "12,34," yields two tokens and "," alone
            // yields none, which leaves bAllTokens true and gives mode 6. An empty token in the
            // middle, as in "12,,34", also passes because "[0-9]*" accepts the empty string.
            String[] tokens = search.split(",");
            boolean bAllTokens = true;
            for (int i = 0; i < tokens.length; i++)
            {
                if (tokens[i].matches("[0-9]*") == false)
                {
                    bAllTokens = false;
                    break;
                }
            }
            if (bAllTokens)
                iFlag = 6;
            else
                iFlag = 0;
        }
        else if (search.matches("[0-9]*"))
        {
            // Because "[0-9]*" also matches the empty string, an empty search text reaches this
            // branch and gets mode 5.
            iFlag = 5;
        }
        DbConnection connection = null;
        JobFactory factory = null;
        // The dates flag only chooses the JobFactory variant. The mode, range, read type, running
        // filter and order field go to searchJobsFromDb the same way in both cases.
        if (bDates)
        {
            factory = new JobFactory(JobFactory.WITH_DATES);
        }
        else
        {
            factory = new JobFactory(JobFactory.WITHOUT_DATES);
        }
        try
        {
            connection = RemoteAppResourceProxy.getInstance().getDbConnection();
            result = factory.searchJobsFromDb(bByMax, connection, search, idGroup, iFlag, startId, endId, iReadType, bRunning, orderField);
        }
        catch (SQLException sqlEx)
        {
            throw new ServerTxException(sqlEx);
        }
        finally
        {
            if (connection != null)
                connection.close();
        }
        return (result);
    }

    /**
     * Reads one job from the live server for SERVER_READ, or otherwise from the database with
     * dates included. The result is returned without a null check, unlike the job read in
     * getScheduleInfo.
     */
    public JobModelRO getJobModelRO(long jobid, int iReadType) throws ServerTxException, ServerStateException
    {
        JobModelRO result = null;
        if (iReadType == SERVER_READ)
        {
            try
            {
                result = RemoteAppResourceProxy.getInstance().getEJServerInf().getSchedJobModel(jobid);
            }
            catch (RemoteException x)
            {
                RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
                throw new ServerTxException(x);
            }
            catch (ContainerException x)
            {
                throw new ServerTxException(x);
            }
        }
        else
        {
            DbConnection connection = null;
            JobFactory factory = new JobFactory(JobFactory.WITH_DATES);
            try
            {
                connection = RemoteAppResourceProxy.getInstance().getDbConnection();
                result = factory.readJobFromDb(connection, jobid);
            }
            catch (SQLException sqlEx)
            {
                throw new ServerTxException(sqlEx);
            }
            finally
            {
                if (connection != null)
                    connection.close();
            }
        }
        return (result);
    }

    /**
     * Reads one application entry by its id from the database with dates, whatever read type the
     * caller uses elsewhere.
     */
    public JobModelRO getAppModelRO(long appid) throws ServerTxException, ServerStateException
    {
        JobModelRO result = null;
        DbConnection connection = null;
        JobFactory factory = new JobFactory(JobFactory.WITH_DATES);
        try
        {
            connection = RemoteAppResourceProxy.getInstance().getDbConnection();
            result = factory.readAppFromDb(connection, appid);
        }
        catch (SQLException sqlEx)
        {
            throw new ServerTxException(sqlEx);
        }
        finally
        {
            if (connection != null)
                connection.close();
        }
        return (result);
    }


    /**
     * Same database read as getJobModelRO but without the dates, and with no server path.
     */
    public JobModelRO getJobModelNoDatesRO(long jobid) throws ServerTxException
    {
        JobModelRO result = null;
        DbConnection connection = null;
        JobFactory factory = new JobFactory(JobFactory.WITHOUT_DATES);
        try
        {
            connection = RemoteAppResourceProxy.getInstance().getDbConnection();
            result = factory.readJobFromDb(connection, jobid);
        }
        catch (SQLException sqlEx)
        {
            throw new ServerTxException(sqlEx);
        }
        finally
        {
            if (connection != null)
                connection.close();
        }
        return (result);
    }

    /**
     * Forecast for a model already in hand. The id -1 tells the worker overload not to read the
     * job from the database.
     */
    public List getScheduleInfo(JobModelRO job, Date dateFrom, Date dateTo, long lCmd) throws ServerTxException, InternalAppWarningException
    {
        return getScheduleInfo(-1, job, dateFrom, dateTo, lCmd);
    }

    /**
     * Forecast by id. The null model makes the worker overload load the job, with dates, from the
     * database.
     */
    public List getScheduleInfo(long jobId, Date dateFrom, Date dateTo, long lCmd) throws ServerTxException, InternalAppWarningException
    {
        return getScheduleInfo(jobId, null, dateFrom, dateTo, lCmd);
    }

    /**
     * Returns cloned Date objects for the runs the job's schedule produces between dateFrom and
     * dateTo. Only a job whose raw status is 3 gets a forecast; any other status gives an empty
     * list. When lSchedMax is 0 or more, lCmd chooses the page: -1 starts over, -2 repeats the
     * page at the current position, -3 goes back one page and -4 goes forward one. The counter
     * history records where each page started and ended.
     */
    public List getScheduleInfo(long jobId, JobModelRO jobModel, Date dateFrom, Date dateTo, long lCmd) throws ServerTxException, InternalAppWarningException
    {
        ArrayList result = null;
        DbConnection connection = null;
        // A supplied model takes precedence over the id. Only an id given without a model leads to
        // a database read, and a job missing there is reported as not found.
        if (jobId != -1 && jobModel == null)
        {
            JobFactory factory = new JobFactory(JobFactory.WITH_DATES);
            try
            {
                connection = RemoteAppResourceProxy.getInstance().getDbConnection();
                jobModel = factory.readJobFromDb(connection, jobId);
                if (jobModel == null)
                {
                    throw new ServerTxException("Job not found: job id=" + jobId);
                }
            }
            catch (SQLException sqlEx)
            {
                throw new ServerTxException(sqlEx);
            }
            finally
            {
                if (connection != null)
                    connection.close();
            }
        }
        else if (jobModel == null)
        {
            // Reached when the id is -1 and no model was given.
            throw new ServerTxException("Internal Error: job id=" + jobId);
        }
        result = new ArrayList();
        // The flag and any counter changes below are written on the raw object that the model
        // returns, and that same object is then handed to TimeKeeper.
        JobModelRaw raw = jobModel.getJobModelRaw();
        raw.bScheduler = true;
        if (raw.tStatus != 3)
            return (result);
        TimeKeeper keeper = new TimeKeeper(raw);
        // calNext starts at the current time. It serves both as the "now" used to test the
        // requested range and as the point from which the next run is calculated.
        Calendar calNext = Calendar.getInstance();
        boolean bFirstTime = true;
        SchedCounterHistory oCounterHist = null;
        // A negative lSchedMax skips the counter paging, so the forecast runs until the keeper
        // goes inactive or passes dateTo.
        if (raw.lSchedMax >= 0)
        {
            //check the historical counter.
            if (_oJobSchedCounterHistoryList == null)
            {
                // The history list is created on the first limited forecast, and only that call
                // sets oCounterHist without a command. On later -1 calls oCounterHist stays null,
                // so the stored start counter is not rewritten and only the position is reset.
                _oJobSchedCounterHistoryList = new LinkedList();
                oCounterHist = new SchedCounterHistory();
                _oJobSchedCounterHistoryList.add(oCounterHist);
            }

            // Worked example: on the first call the list holds one entry, and -1 stores the job's
            // counter, say 5, as its start. A later -4 moves the position to 1, finds no entry
            // there, and starts a new entry from entry 0's end counter, say 9. raw.lSchedCounter
            // becomes 9, so the new page continues where the first stopped. A -3 after that moves
            // back to 0 and restores 5.
            if (lCmd == -1)
            {
                if (oCounterHist != null)
                    oCounterHist.lStartCounter = raw.lSchedCounter;
                _iJobSchedCounterHistoryPosition = 0;
            }
            else if (lCmd == -2)
            {
                // -2 reuses the entry at the current position, so the same page is produced again
                // from its recorded start counter.
                oCounterHist = (SchedCounterHistory)_oJobSchedCounterHistoryList.get(_iJobSchedCounterHistoryPosition);
                raw.lSchedCounter = oCounterHist.lStartCounter;
            }
            else if (lCmd == -3)
            {
                // The position moves before the lookup, and the entry at the new position supplies
                // the start counter.
                _iJobSchedCounterHistoryPosition--;
                oCounterHist = (SchedCounterHistory)_oJobSchedCounterHistoryList.get(_iJobSchedCounterHistoryPosition);
                raw.lSchedCounter = oCounterHist.lStartCounter;
            }
            else if (lCmd == -4)
            {
                _iJobSchedCounterHistoryPosition++;
                if (_iJobSchedCounterHistoryPosition > (_oJobSchedCounterHistoryList.size() - 1))
                {
                    // Moving past the last entry appends a new page whose start is the previous
                    // page's end counter. oCounterHist stays set so the page's end can be recorded
                    // when the forecast stops.
                    oCounterHist = new SchedCounterHistory();
                    raw.lSchedCounter = ((SchedCounterHistory)_oJobSchedCounterHistoryList.get(_iJobSchedCounterHistoryPosition - 1)).lEndCounter;
                    _oJobSchedCounterHistoryList.add(oCounterHist);
                    oCounterHist.lStartCounter = raw.lSchedCounter;
                }
                else
                {
                    // A page already visited is replayed from its saved start. oCounterHist stays
                    // null, so that page's recorded end is left as it was.
                    raw.lSchedCounter = ((SchedCounterHistory)_oJobSchedCounterHistoryList.get(_iJobSchedCounterHistoryPosition)).lStartCounter;
                }
            }

            // Once the counter has reached the limit there is nothing left to forecast and the
            // empty list is returned. The end counter is still recorded for a first page or a
            // newly appended page, so later paging has a value to start from.
            if (raw.lSchedCounter >= raw.lSchedMax)
            {
                //maxed
                //if this is the first time (CMD -1) then set the end counter value
                if (lCmd == -1 && _oJobSchedCounterHistoryList.size() == 1 && oCounterHist != null)
                {
                    oCounterHist.lEndCounter = raw.lSchedCounter;
                }
                else if (lCmd == -4 && oCounterHist != null)
                {
                    //this is the next listing -- and it is the furthest it has gone, set the end counter
                    oCounterHist.lEndCounter = raw.lSchedCounter;
                }
                return (result);
            }
        }
        // There are four cases. When the range contains now, the keeper's next run date is added
        // if it falls within dateFrom inclusive and dateTo exclusive, and the calculation
        // continues from now. A next run after dateTo gives an empty list. A next run inside the
        // range is added and becomes the starting point. A next run before dateFrom makes dateFrom
        // the starting point.
        if (dateFrom.getTime() <= calNext.getTimeInMillis() && dateTo.getTime() >= calNext.getTimeInMillis())
        {
            // the requested range contains the current time
            if (keeper.getNextRunDate().getTime() >= dateFrom.getTime() && keeper.getNextRunDate().getTime() < dateTo.getTime())
            {
                result.add(keeper.getNextRunDate().clone());
            }
        }
        else if (keeper.getNextRunDate().getTime() > dateTo.getTime())
        {
            return (result);
        }
        else if (keeper.getNextRunDate().getTime() >= dateFrom.getTime() && keeper.getNextRunDate().getTime() <= dateTo.getTime())
        {
            //add first calculated date
            result.add(keeper.getNextRunDate().clone());
            raw.dtNext = (Date)keeper.getNextRunDate().clone();
            calNext = Calendar.getInstance();
            calNext.setTime(raw.dtNext);
            calNext.getTime();
        }
        else
        {
            // When the next run lies before the range, raw.dtNext and calNext move to dateFrom, so
            // the loop starts at the beginning of the requested range instead of at the earlier
            // run date.
            raw.dtNext = (Date)dateFrom.clone();
            calNext = Calendar.getInstance();
            calNext.setTime(raw.dtNext);
            calNext.getTime();
        }
        // Each pass asks the keeper for the run after calNext and adds it while the keeper is
        // active and the date is no later than dateTo. The loop ends only by returning or by an
        // exception.
        while (true)
        {
            // From the second pass on, calNext must move strictly forward to the previous result.
            // If the keeper's next run is not after calNext, the loop could not progress, so the
            // forecast fails instead.
            if (!bFirstTime)
            {
                if (calNext.getTimeInMillis() >= keeper.getNextRunDate().getTime())
                {
                    //the next run date did not advance -- the pattern is invalid
                    throw new ServerTxException("Bad Scheduling Pattern rules - Forecast failed for jobid=" + raw.lJobId);
                }
                calNext.setTimeInMillis(keeper.getNextRunDate().getTime());
            }
            bFirstTime = false;
            try
            {
                // A calculation failure becomes an InternalAppWarningException that keeps only the
                // message, not a ServerTxException.
                keeper.updateNextRun(calNext);
            }
            catch (SchedNextDateCalcException e)
            {
                throw new InternalAppWarningException(e.getMessage());
            }
            // dateTo is inclusive here, while the containing-now case above excludes it for the
            // first date.
            if (keeper.isActive() && keeper.getNextRunDate().getTime() <= dateTo.getTime())
            {
                result.add(keeper.getNextRunDate().clone());
            }
            else
            {
                // Passing dateTo or the keeper going inactive ends the page. For limited jobs the
                // counter reached is stored as the page's end, under the same conditions as in the
                // maxed case above.
                if (raw.lSchedMax >= 0)
                {
                    //if this is the first time (CMD -1) then set the end counter value
                    if (lCmd == -1 && _oJobSchedCounterHistoryList.size() == 1 && oCounterHist != null)
                    {
                        oCounterHist.lEndCounter = raw.lSchedCounter;
                    }
                    else if (lCmd == -4 && oCounterHist != null)
                    {
                        //this is the next listing -- and it is the furthest it has gone, set the end counter
                        oCounterHist.lEndCounter = raw.lSchedCounter;
                    }
                }
                return (result);
            }
        }
    }

    //server connection required.
    public Object[] getSchedSleepTimeInfoRO() throws ServerTxException, ServerStateException
    {
        // Returns the server's sleep-time information as given. There is no database fallback, so
        // an unreachable server ends in an exception.
        try
        {
            return (RemoteAppResourceProxy.getInstance().getEJServerInf().getSchedSleepTimeInfo());
        }
        catch (RemoteException x)
        {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
            throw new ServerTxException(x);
        }
        catch (ContainerException x)
        {
            throw new ServerTxException(x);
        }
    }

    //server connection required.
    public void reloadAllJobs() throws ServerTxException, ServerStateException
    {
        try
        {

            // Asks the running server to reload its jobs; nothing is read or written locally.
            RemoteAppResourceProxy.getInstance().getEJServerInf().reloadAllJobs();
        }
        catch (RemoteException x)
        {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
            throw new ServerTxException(x);
        }
        catch (ContainerException x)
        {
            throw new ServerTxException(x);
        }
    }

    //server connection required.
    public void addDependRule(String stName, String stDescr, String stType, boolean bState, Date dtStart, Date dtEnd) throws ServerTxException
    {
        // Builds the model for a new rule with every settable field flagged. tState is 1 when
        // bState is true and 2 otherwise. The name and description pass through
        // DbPropUtil.trimField with limits 64 and 255. The rule is then stored and the server is
        // informed.
        DbConnection connection = null;
        DepRuleModel dependModel = null;
        int iCheckState = -1;
        stName = DbPropUtil.trimField(stName, 64);
        dependModel = new DepRuleModel(stName);
        dependModel.bDescr = true;
        dependModel.bType = true;
        dependModel.bState = true;
        dependModel.bStart = true;
        dependModel.bEnd = true;
        if (bState)
        {
            dependModel.tState = 1;
        }
        else
        {
            dependModel.tState = 2;
        }
        stDescr = DbPropUtil.trimField(stDescr, 255);
        dependModel.stDescr = stDescr;
        dependModel.stType = stType;
        dependModel.dtStart = dtStart;
        dependModel.dtEnd = dtEnd;

        try
        {
            // The server interface is fetched before the connection is opened, so a failure to
            // obtain it ends the call before any database work.
            EJServerInf ejInf = RemoteAppResourceProxy.getInstance().getEJServerInf();
            connection = RemoteAppResourceProxy.getInstance().getDbConnection();
            // With auto-commit off, the insert stays uncommitted while the server status is
            // awaited, and it can still be rolled back if that step throws.
            connection.getJdbcConnection().setAutoCommit(false);
            new DependencyRuleCreator(connection, dependModel).execute();
            //check server status
            iCheckState = ejInf.getServerStatusAndWait();
            // Only status 0 leads to pushing the rule to the running server; any other status
            // still commits, so the rule is stored in both cases. The commit comes first, so the
            // database already holds the rule when the server receives it.
            if (iCheckState == 0)
            {
                connection.getJdbcConnection().commit();
                ejInf.addRule(dependModel);
            }
            else
            {
                connection.getJdbcConnection().commit();
            }
            // The action is logged only after the commit and the optional push have both returned.
            RemoteAppResourceProxy.getInstance().logAction(14, stName, null);
        }
        catch (SQLException sqlEx)
        {
            // Each failure path rolls back the open transaction, logs a failed rollback instead of
            // throwing it, and rethrows the original cause wrapped in ServerTxException.
            try
            {
                if (connection != null)
                    connection.getJdbcConnection().rollback();
            }
            catch (SQLException ex2)
            {
                SysLog.getInstance().logError(ex2);
            }

            throw new ServerTxException(sqlEx);
        }
        catch (RemoteException x)
        {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
            try
            {
                if (connection != null)
                    connection.getJdbcConnection().rollback();
            }
            catch (SQLException ex2)
            {
                SysLog.getInstance().logError(ex2);
            }
            throw new ServerTxException(x);
        }
        catch (DependencyRuleChangeException depEx)
        {
            try
            {
                connection.getJdbcConnection().rollback();
            }
            catch (SQLException ex2)
            {
                SysLog.getInstance().logError(ex2);
            }
            throw (new ServerTxException(depEx));
        }
        catch (ContainerException x)
        {
            try
            {
                if (connection != null)
                    connection.getJdbcConnection().rollback();
            }
            catch (SQLException ex2)
            {
                SysLog.getInstance().logError(ex2);
            }
            throw new ServerTxException(x);
        }
        finally
        {
            if (connection != null)
            {
                connection.close();
            }
        }
    }

    //server connection required.
    public void changeDependRule(String stName, String stDescr, boolean bState, Date dtStart, Date dtEnd) throws ServerTxException
    {
        DbConnection connection = null;
        DepRuleModel dependModel = null;
        int iCheckState = -1;

        // Same flow as addDependRule, but as an update: bType is not set, and the name is used as
        // given without trimming.
        dependModel = new DepRuleModel(stName);
        dependModel.bDescr = true;
        dependModel.bState = true;
        dependModel.bStart = true;
        dependModel.bEnd = true;
        if (bState)
        {
            dependModel.tState = 1;
        }
        else
        {
            dependModel.tState = 2;
        }
        stDescr = DbPropUtil.trimField(stDescr, 255);
        dependModel.stDescr = stDescr;
        dependModel.dtStart = dtStart;
        dependModel.dtEnd = dtEnd;
        try
        {
            EJServerInf ejInf = null;
            ejInf = RemoteAppResourceProxy.getInstance().getEJServerInf();
            connection = RemoteAppResourceProxy.getInstance().getDbConnection();
            connection.getJdbcConnection().setAutoCommit(false);
            new DependencyRuleUpdate(connection, dependModel).execute();
            //check server status
            iCheckState = ejInf.getServerStatusAndWait();
            // As in addDependRule, a status of 0 adds the server push after the commit, and any
            // other status only commits.
            if (iCheckState == 0)
            {
                connection.getJdbcConnection().commit();
                ejInf.changeDependRule(dependModel);
            }
            else
            {
                connection.getJdbcConnection().commit();
            }
            RemoteAppResourceProxy.getInstance().logAction(15, stName, null);
        }
        catch (SQLException sqlEx)
        {
            try
            {
                if (connection != null)
                    connection.getJdbcConnection().rollback();
            }
            catch (SQLException ex2)
            {
                SysLog.getInstance().logError(ex2);
            }

            throw new ServerTxException(sqlEx);
        }
        catch (RemoteException x)
        {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
            try
            {
                if (connection != null)
                    connection.getJdbcConnection().rollback();
            }
            catch (SQLException ex2)
            {
                SysLog.getInstance().logError(ex2);
            }
            throw new ServerTxException(x);
        }
        catch (DependencyRuleChangeException depEx)
        {
            try
            {
                connection.getJdbcConnection().rollback();
            }
            catch (SQLException ex2)
            {
                SysLog.getInstance().logError(ex2);
            }
            throw (new ServerTxException(depEx));
        }
        catch (ContainerException x)
        {
            try
            {
                if (connection != null)
                    connection.getJdbcConnection().rollback();
            }
            catch (SQLException ex2)
            {
                SysLog.getInstance().logError(ex2);
            }
            throw new ServerTxException(x);
        }
        finally
        {
            if (connection != null)
            {
                connection.close();
            }
        }
    }

    //server connection required.
    public void changeDependRule(DepRuleModel dependModel) throws ServerTxException
    {
        DbConnection connection = null;
        int iCheckState = -1;

        // Uses a model built by the caller. Only its description is trimmed here, and the trimmed
        // value is written back into that same object.
        dependModel.stDescr = DbPropUtil.trimField(dependModel.stDescr, 255);
        try
        {
            EJServerInf ejInf = null;
            ejInf = RemoteAppResourceProxy.getInstance().getEJServerInf();
            connection = RemoteAppResourceProxy.getInstance().getDbConnection();
            connection.getJdbcConnection().setAutoCommit(false);
            new DependencyRuleUpdate(connection, dependModel).execute();
            //check server status
            iCheckState = ejInf.getServerStatusAndWait();
            if (iCheckState == 0)
            {
                connection.getJdbcConnection().commit();
                ejInf.changeDependRule(dependModel);
            }
            else
            {
                connection.getJdbcConnection().commit();
            }
            RemoteAppResourceProxy.getInstance().logAction(15, dependModel.stName, null);
        }
        catch (SQLException sqlEx)
        {
            try
            {
                if (connection != null)
                    connection.getJdbcConnection().rollback();
            }
            catch (SQLException ex2)
            {
                SysLog.getInstance().logError(ex2);
            }

            throw new ServerTxException(sqlEx);
        }
        catch (RemoteException x)
        {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
            try
            {
                if (connection != null)
                    connection.getJdbcConnection().rollback();
            }
            catch (SQLException ex2)
            {
                SysLog.getInstance().logError(ex2);
            }
            throw new ServerTxException(x);
        }
        catch (DependencyRuleChangeException depEx)
        {
            try
            {
                if (connection != null)
                    connection.getJdbcConnection().rollback();
            }
            catch (SQLException ex2)
            {
                SysLog.getInstance().logError(ex2);
            }
            throw (new ServerTxException(depEx));
        }
        catch (ContainerException x)
        {
            try
            {
                if (connection != null)
                    connection.getJdbcConnection().rollback();
            }
            catch (SQLException ex2)
            {
                SysLog.getInstance().logError(ex2);
            }
            throw new ServerTxException(x);
        }
        finally
        {
            if (connection != null)
            {
                connection.close();
            }
        }
    }

    /**
     * Deletes a rule from the database only; unlike the add and change methods, the running server
     * is not told. The boolean from DependencyRuleDelete is returned as is.
     */
    public boolean deleteDependRule(String name) throws ServerTxException
    {
        DbConnection connection = null;
        boolean bResult = false;
        try
        {
            connection = RemoteAppResourceProxy.getInstance().getDbConnection();
            connection.getJdbcConnection().setAutoCommit(false);
            // The delete runs in its own transaction, so a SQLException rolls it back before being
            // wrapped.
            bResult = new DependencyRuleDelete(connection, name).execute();
            connection.getJdbcConnection().commit();

            RemoteAppResourceProxy.getInstance().logAction(16, name, null);

        }
        catch (SQLException sqlEx)
        {
            try
            {
                if (connection != null)
                    connection.getJdbcConnection().rollback();
            }
            catch (SQLException ex2)
            {
                SysLog.getInstance().logError(ex2);
            }
            throw new ServerTxException(sqlEx);
        }
        finally
        {
            if (connection != null)
            {
                connection.close();
            }
        }
        return (bResult);
    }

    /**
     * Reads a single rule by name through DependencyRuleReader and returns the result without a
     * not-found check.
     */
    public DepRuleModel getDependRule(String rule) throws ServerTxException
    {
        DbConnection connection = null;
        DepRuleModel result = null;
        try
        {
            connection = RemoteAppResourceProxy.getInstance().getDbConnection();
            result = new DependencyRuleReader(connection).read(rule);
        }
        catch (SQLException sqlEx)
        {
            throw new ServerTxException(sqlEx);
        }
        finally
        {
            if (connection != null)
            {
                connection.close();
            }
        }
        return (result);
    }

    /**
     * Reads all rules through DependencyRuleReader.readAll on a single connection.
     */
    public ArrayList getDependRuleAll() throws ServerTxException
    {
        DbConnection connection = null;
        ArrayList result = null;
        try
        {
            connection = RemoteAppResourceProxy.getInstance().getDbConnection();
            result = new DependencyRuleReader(connection).readAll();
        }
        catch (SQLException sqlEx)
        {
            throw new ServerTxException(sqlEx);
        }
        finally
        {
            if (connection != null)
            {
                connection.close();
            }
        }
        return (result);
    }

    /**
     * Asks DependencyRuleMatchReader whether the given date, rule, window and group are suspended,
     * and returns its String answer unchanged.
     */
    public String isSuspended(Date date, String rule, String window, String idGroup) throws ServerTxException
    {
        DbConnection connection = null;
        String result = null;
        DependencyRuleMatchReader reader = null;
        try
        {
            connection = RemoteAppResourceProxy.getInstance().getDbConnection();
            reader = new DependencyRuleMatchReader(connection, date, rule, window, idGroup);
            result = reader.isSuspended();
        }
        catch (SQLException sqlEx)
        {
            throw new ServerTxException(sqlEx);
        }
        finally
        {
            if (connection != null)
            {
                connection.close();
            }
        }
        return (result);
    }

    /**
     * Each call fills a new holder from the database; nothing is cached in this class.
     */
    public DependRuleHolder getDependRuleHolder() throws ServerTxException
    {
        DbConnection connection = null;
        DependRuleHolder result = new DependRuleHolder();
        try
        {
            connection = RemoteAppResourceProxy.getInstance().getDbConnection();
            result.loadFromDb(connection);
        }
        catch (SQLException sqlEx)
        {
            throw new ServerTxException(sqlEx);
        }
        finally
        {
            if (connection != null)
            {
                connection.close();
            }
        }
        return (result);
    }

    /**
     * Reads the scheduler settings from the running server only, with the same remote error
     * handling as the other server calls.
     */
    public SchedulerInfo getSchedulerInfo() throws ServerTxException, ServerStateException
    {
        SchedulerInfo result = null;
        try
        {
            result = RemoteAppResourceProxy.getInstance().getEJServerInf().getSchedulerInfo();
        }
        catch (RemoteException x)
        {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
            throw new ServerTxException(x);
        }
        catch (ContainerException x)
        {
            throw new ServerTxException(x);
        }
        return (result);
    }

    /**
     * Sends the settings object to the running server only; nothing is saved locally here.
     */
    public void setSchedulerInfo(SchedulerInfo infoObj) throws ServerTxException, ServerStateException
    {
        try
        {
            RemoteAppResourceProxy.getInstance().getEJServerInf().setSchedulerInfo(infoObj);
        }
        catch (RemoteException x)
        {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
            throw new ServerTxException(x);
        }
        catch (ContainerException x)
        {
            throw new ServerTxException(x);
        }
    }

    /**
     * Changes the default scan thread count. When the server status is 0, the server is updated
     * first and then the value is saved; otherwise only the save happens. A ServerTxException from
     * the save propagates as is, even after the server may already have the new size.
     */
    public void setDefaultSchedulerThreadSize(int size) throws ServerTxException
    {
        try
        {
            int iCheckState = 0;
            EJServerInf ejInf = RemoteAppResourceProxy.getInstance().getEJServerInf();
            //check server status
            iCheckState = ejInf.getServerStatusAndWait();
            if (iCheckState == 0)
            {
                ejInf.setDefaultSchedulerThreadSize(size);
                saveDefaultSchedulerThreadSize(size);
            }
            else
            {
                saveDefaultSchedulerThreadSize(size);
            }
            // String.valueOf("Default") yields "Default" as the logged target, in place of a
            // partition id.
            RemoteAppResourceProxy.getInstance().logAction(18, String.valueOf("Default"), "Scan Threads=" + size);
        }
        catch (RemoteException x)
        {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
            throw new ServerTxException(x);
        }
        catch (ContainerException x)
        {
            throw new ServerTxException(x);
        }

    }

    /**
     * Reads SchedulerDefaultThreadSize from the product configuration and falls back to 2 when it
     * is missing, not a number or not positive. For example, "4" gives 4, "0" or "-1" gives 2, and
     * "abc" gives 2.
     */
    public int getDefaultSchedulerThreadSize()
    {
        String stVal = ResourceFactory.getInstance().getProdConfigProperty("SchedulerDefaultThreadSize", "2");
        int val = 2;
        try
        {
            val = Integer.parseInt(stVal);
            if (val <= 0)
            {
                val = 2;
            }
        }
        catch (NumberFormatException nfEx)
        {
            val = 2;
        }
        return (val);
    }

    /**
     * Stores one partition's thread count in the database. Like the dependency rule writes, it
     * then commits and pushes the value to the server only when the server status is 0.
     */
    public void setSchedulerThreadSize(long partitionId, int size) throws ServerTxException
    {
        DbConnection connection = null;
        PersWbMaster partition = new PersWbMaster();
        try
        {
            EJServerInf ejInf = RemoteAppResourceProxy.getInstance().getEJServerInf();
            connection = RemoteAppResourceProxy.getInstance().getDbConnection();
            connection.getJdbcConnection().setAutoCommit(false);
            // The write stays uncommitted until the server status returns.
            partition.setSchedulerSize(connection, partitionId, size);
            int iCheckState = ejInf.getServerStatusAndWait();
            if (iCheckState == 0)
            {
                connection.getJdbcConnection().commit();
                ejInf.setSchedulerThreadSize(partitionId, size);
            }
            else
            {
                connection.getJdbcConnection().commit();
            }
            RemoteAppResourceProxy.getInstance().logAction(18, String.valueOf(partitionId), "Scan Threads=" + size);
        }
        catch (RemoteException x)
        {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
            throw new ServerTxException(x);
        }
        catch (ContainerException x)
        {
            throw new ServerTxException(x);
        }
        catch (SQLException sqlEx)
        {
            try
            {
                if (connection != null)
                    connection.getJdbcConnection().rollback();
            }
            catch (SQLException ex2)
            {
                SysLog.getInstance().logError(ex2);
            }
            throw new ServerTxException(sqlEx);
        }
        finally
        {
            if (connection != null)
            {
                connection.close();
            }
        }
    }

    /**
     * Same flow as setSchedulerThreadSize, for the partition's on or off state.
     */
    public void setSchedulerState(long lPartitionId, boolean bState) throws ServerTxException
    {
        DbConnection connection = null;
        PersWbMaster partition = new PersWbMaster();
        try
        {
            EJServerInf ejInf = RemoteAppResourceProxy.getInstance().getEJServerInf();
            connection = RemoteAppResourceProxy.getInstance().getDbConnection();
            connection.getJdbcConnection().setAutoCommit(false);
            // A SQLException here, including one from commit, is rolled back and wrapped. Remote
            // and container failures are wrapped without a rollback before the connection is
            // closed.
            partition.setSchedulerState(connection, lPartitionId, bState);
            int iCheckState = ejInf.getServerStatusAndWait();
            if (iCheckState == 0)
            {
                connection.getJdbcConnection().commit();
                ejInf.setSchedulerState(lPartitionId, bState);
            }
            else
            {
                connection.getJdbcConnection().commit();
            }
            RemoteAppResourceProxy.getInstance().logAction(18, String.valueOf(lPartitionId), "state=" + bState);
        }
        catch (RemoteException x)
        {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
            throw new ServerTxException(x);
        }
        catch (ContainerException x)
        {
            throw new ServerTxException(x);
        }
        catch (SQLException sqlEx)
        {
            try
            {
                if (connection != null)
                    connection.getJdbcConnection().rollback();
            }
            catch (SQLException ex2)
            {
                SysLog.getInstance().logError(ex2);
            }
            throw new ServerTxException(sqlEx);
        }
        finally
        {
            if (connection != null)
            {
                connection.close();
            }
        }
    }
    
    /**
     * Switches the super scheduler on the server, then logs action 25 for on or 26 for off. No log
     * entry is written if the server call throws.
     */
    public void setSuperSchedulerState(boolean on) throws ServerTxException, ServerStateException
    {
        try
        {
            RemoteAppResourceProxy.getInstance().getEJServerInf().setSuperSchedulerState(on);
            if (on)
                RemoteAppResourceProxy.getInstance().logAction(25, null, null);
            else
                RemoteAppResourceProxy.getInstance().logAction(26, null, null);
        }
        catch (RemoteException x)
        {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
            throw new ServerTxException(x);
        }
        catch (ContainerException x)
        {
            throw new ServerTxException(x);
        }    
    }
    
    /**
     * Server-only query with no local fallback.
     */
    public boolean isSuperSchedulerEnabled() throws ServerTxException, ServerStateException
    {
        try
        {
            return (RemoteAppResourceProxy.getInstance().getEJServerInf().isSuperSchedulerEnabled());
        }
        catch (RemoteException x)
        {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
            throw new ServerTxException(x);
        }
        catch (ContainerException x)
        {
            throw new ServerTxException(x);
        }    
    }
    
    /**
     * Read from ResourceFactory's settings, with no server or database call.
     */
    public boolean isEnvironmentSchedPerPartitionEnabled()
    {
        return (ResourceFactory.getInstance().getSchedulerPerPartition());
    }
    
    /**
     * Saves the default thread size through SystemEmailCache. The connection comes from
     * ResourceFactory's driver rather than from RemoteAppResourceProxy, unlike every other
     * database call here. Auto-commit is left as the connection has it.
     */
    private void saveDefaultSchedulerThreadSize(int size) throws ServerTxException
    {
        DbConnection connection = null;

        try
        {
            connection = ResourceFactory.getInstance().getDriver().getDbConnection();

            SystemEmailCache.getInstance().updateSchedDefaultThreadSize(connection, size);
        }
        catch (SQLException sqlEx)
        {
            throw new ServerTxException("Not able to save property changes", sqlEx);
        }
        finally
        {
            if (connection != null)
                connection.close();
        }
    }
}

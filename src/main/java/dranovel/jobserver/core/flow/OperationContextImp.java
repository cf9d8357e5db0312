/*
 * Per-task context handed to a tasklet through TaskletInputContext. It reads the task's identity,
 * retry flag and cookie maps from OpData and reports to the owning RunContextImp. The flow engine
 * must call initialize before use, since getID, getName and the cookie lookups dereference the
 * data it stores. The object carries the task's mutable state: disabled and failure flags, flags
 * copied from associated source tasklets, input and output beans, and start and finish times.
 * logMsgToDb raises error and warning flags from log record levels and reports each one once to
 * the run's thread counter. The task's log file handler is created on the first call to
 * getFileHandler and released by closeHandler.
 */
package dranovel.jobserver.core.flow;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.nortera.bundle.workflow.JobContext;
import org.nortera.bundle.workflow.Tasklet;
import org.nortera.bundle.workflow.TaskletFailureException;
import org.nortera.bundle.workflow.TaskletInputContext;
import org.nortera.bundle.workflow.TaskletProcessingError;

import dranovel.jobserver.core.log.CompressLogHandler;
import dranovel.jobserver.util.ResourceFactory;

public final class OperationContextImp implements TaskletInputContext, Serializable {
    private WbState _oWbState = null;

    private boolean _bDisabled = false;
    private boolean _bSourceFailure = false;
    private boolean _bSourceError = false;
    private boolean _bSourceWarning = false;
    private boolean _bFailure = false;
    /**
     * Set only by logMsgToDb, on the first SEVERE or WARNING record respectively, and never
     * cleared afterwards.
     */
    private boolean _bError = false;            // Internal Use Only
    private boolean _bWarn = false;             // Internal Use Only
    private Object _oOutputBean = null;
    private Object _oInputBean = null;
    private Date _oOpStartTime = null;
    private Date _oOpFinishTime = null;
    /**
     * Cached array form of _oSourceTaskletList, built on the first call to getAssociatedTasklets.
     */
    private long[] _lSourceTaskletAr = null;
    private ArrayList<Long> _oSourceTaskletList = null;
    private boolean _bErrorWarnFailure = false;
    private int _iMsgCount = 0;
    private Handler _oFileHandler = null;

    private Throwable _oSubException = null;

    private RunContextImp _oRunSession = null;
    private OpData _oData = null;

    OperationContextImp() {

    }

    /**
     * A task is marked disabled when its model's enabled value is anything other than 1, such as 0
     * or 2. An enabled value of 1 leaves _bDisabled as it was.
     */
    void initialize(WbState oWbState, OpData oData, RunContextImp oRunSession) {
       this._oRunSession = oRunSession;
       this._oData = oData;
       this._oWbState = oWbState;

       if(_oData.getTaskModelRO().getEnabled() != 1) {
          _bDisabled = true;
       }
    }

    Date getStartTime() {
       return _oOpStartTime;
    }

    void setStartTime(Date oOpStartTime) {
       this._oOpStartTime = oOpStartTime;
    }

    Date getFinishTime() {
       return _oOpFinishTime;
    }

    void setFinishTime(Date oOpFinishTime) {
       this._oOpFinishTime = oOpFinishTime;
    }

    @Override
    public long getID() {
       return _oData.getTaskModelRO().getId();
    }

    @Override
    public long getOrder() {
       return _oData.getTaskModelRO().getSequence();
    }

    @Override
    public String getName() {
       return _oData.getTaskModelRO().getName();
    }

    @Override
    public String getDescription() {
       return _oData.getTaskModelRO().getDescription();
    }

    boolean isDisabled() {
       return _bDisabled;
    }

    void setDisabled(boolean bDisabled) {
       this._bDisabled = bDisabled;
    }

    void setErrorWarnFailure() {
       this._bErrorWarnFailure = true;
    }

    boolean isErrorWarnFailure() {
       return this._bErrorWarnFailure;
    }

    boolean isError() {
       return _bError;
    }

    boolean isWarn() {
       return _bWarn;
    }

    void setFailure(boolean bFailure) {
       this._bFailure = bFailure;
    }

    boolean isFailure() {
       return _bFailure;
    }

    Object getOutputBean() {
       return _oOutputBean;
    }

    void setOutputBean(Object oMyBean) {
       this._oOutputBean = oMyBean;
    }

    @Override
    public Object getInputBean() {
       return this._oInputBean;
    }

    void setInputBean(Object oInputBean) {
       this._oInputBean = oInputBean;
    }

    @Override
    public boolean isAssociationFailure() {
       return _bSourceFailure;
    }

    void setSourceFailure() {
       this._bSourceFailure = true;
    }

    @Override
    public boolean isAssociationError() {
       return this._bSourceError;
    }

    void setSourceError() {
       this._bSourceError = true;
    }

    @Override
    public boolean isAssociationWarning() {
       return _bSourceWarning;
    }

    void setSourceWarning() {
       this._bSourceWarning = true;
    }

    @Override
    public long[] getAssociatedTasklets() {
       // The array is built once from the list, so a list passed to setSourceTasklets after this
       // first call is not reflected. The list must be set before the first call, because its size
       // is read here.
       if(_lSourceTaskletAr == null) {
          _lSourceTaskletAr = new long[_oSourceTaskletList.size()];
          int i = 0;
          for (Iterator oIter = _oSourceTaskletList.iterator(); oIter.hasNext();) {
              Long oSourceTasklet = (Long)oIter.next();
              _lSourceTaskletAr[i] = oSourceTasklet.longValue();
              i++;
          }
       }

       return _lSourceTaskletAr;
    }

    void setSourceTasklets(ArrayList<Long> oArray) {
       this._oSourceTaskletList = oArray;
    }

    /**
     * Pre-increment, so the first call returns 1 and each later call returns one more.
     */
    public int getNextLogMsgSeq() {
        return ++_iMsgCount;
    }

    /**
     * Synchronized so that concurrent first callers create only one handler.
     */
    public synchronized Handler getFileHandler() {
       if(_oFileHandler == null) {
          setupLogging();
       }

       return _oFileHandler;
    }

    private synchronized void setupLogging() {
       // The run session is initialised before the log path is built from the run's id, run id and
       // this task's id.
       _oRunSession.init();
       try {
           _oFileHandler = new CompressLogHandler(
                   ResourceFactory.getInstance().getTaskLogFilePath(_oRunSession.getID(),
                                                                   _oRunSession.getRunID(),
                                                                   getID()));
       } catch (IOException oEx) {
           // The IOException is wrapped in the unchecked TaskletProcessingError, so callers of
           // getFileHandler receive it without a throws clause.
           throw new TaskletProcessingError("", oEx);
       }
    }

    @Override
    public void logMsgToDb(LogRecord oRecord) {
            Level oMsgLvl = oRecord.getLevel();
            int iErrCnt = 0;
            boolean bUpdate = false;

            // For example, the first SEVERE record sets _bError, passes an error count of 1 and
            // requests an update only if the run is not already in error. A second SEVERE record
            // is dropped by this outer test. An INFO record reaches the final else and returns
            // without reporting anything.
            if(!(oMsgLvl.equals(Level.SEVERE) && _bError) && !(oMsgLvl.equals(Level.WARNING) && _bWarn)) {   // Filter out subsequent message of same level
               if(!_bError && oMsgLvl.equals(Level.SEVERE)) {
                     _bError = true;
                     iErrCnt = 1;
                     if(!_oRunSession.isError())
                        bUpdate = true;
               }else if(!_bWarn && oMsgLvl.equals(Level.WARNING)) {
                     _bWarn = true;
                     if(!_oRunSession.isWarning())
                        bUpdate = true;
               }else {
                     return;
               }
               // Immediate inform Run of error and warn (used for persistent update)
               _oRunSession.getThreadCounter().logTaskErrorWarning(this, _oRunSession, iErrCnt, bUpdate);
            }
    }

    public void closeHandler() {
        if(_oFileHandler != null)
            _oFileHandler.close();
    }

    /**
     * Checkpoints the owning run.
     */
    @Override
    public void deathCheckpoint() {
        // Delegates to the owning run's checkpoint.
        _oRunSession.checkpoint();
    }

    public void setSubException(Throwable oExcept) {
        this._oSubException = oExcept;
    }

    public Throwable getSubException() {
        return this._oSubException;
    }

    @Override
    public JobContext getJobContext() {
      return this._oRunSession;
    }

    @Override
    public String getCookie(String stName, Tasklet.Scope oScope)
                                        throws TaskletFailureException {
      String stValue = null;
      // RUN_SCOPE reads the run cookie map, and any other scope is treated as job scope. Each
      // lookup synchronizes on its map, and a null map yields null.
      if(oScope == Tasklet.Scope.RUN_SCOPE) {
        Map oRunMap = _oData.getRunCookieMap();
        if(oRunMap == null) {
          return null;
        }else {
          synchronized (oRunMap) {
            // The value is cast to String, so a non-String value stored under the name throws
            // ClassCastException.
            stValue = (String)oRunMap.get(stName);
          }
        }
      }else {       // Job Scope Cookie
        Map oJobMap;
        try{
           oJobMap = _oData.getJobCookieMap();
        }catch (Exception ex) {
           // Any failure in obtaining the job cookie map reaches the tasklet as a checked
           // TaskletFailureException.
           throw new TaskletFailureException("Not able to access job cookie",ex);
        }
        if(oJobMap == null) {
          return null;
        }else {
          synchronized(oJobMap) {
            stValue = (String)oJobMap.get(stName);
          }
        }
      }

      return stValue;
    }

    @Override
    public boolean isRetry() {
       return _oData.isRetryTaskletRun();
    }
}

/*
 * Runs the tasks of one job run in sequence order, grouping adjacent tasks with the same sequence
 * number into a block. `doIt` walks the task list from `WbState`; a one-task block runs on the
 * calling thread, and a larger block starts one `OpThread` per task and then joins them all.
 * `runOperation` does the work for a single task: it loads the task's class loader handler, builds
 * the tasklet and its beans, maps outputs of earlier tasks (kept in `_arOutputList`) into the
 * input bean, and calls `onExecute`. In its `finally`, `runOperation` records exit status and
 * reason in the shared run context and reports the exit to the `ThreadCounter`. `doIt` turns
 * whatever propagates into a job exit status and reason, and always reports it through
 * `decPoolSize`. `_ii`, `_arOutputList` and the session are serialized, so after `threadRestart`
 * the loop continues at the stored index instead of starting over.
 */
package dranovel.jobserver.core.flow;

import java.io.IOException;
import java.io.Serializable;
import java.security.AllPermission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.nortera.bundle.workflow.JobDeathException;
import org.nortera.bundle.workflow.JobExitException;
import org.nortera.bundle.workflow.Tasklet;
import org.nortera.bundle.workflow.TaskletApprovalException;
import org.nortera.bundle.workflow.TaskletFailureException;
import org.nortera.bundle.workflow.TaskletProcessingError;

import dranovel.common.util.Debug;
import dranovel.jobserver.core.flow.dba.BlobUtil;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.core.log.WbLogThreadLocal;
import dranovel.jobserver.util.MailAlertHelper;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.util.TBCLServerCache;
import dranovel.jobserver.util.TBClassloadHandler;

public class WbThread implements JobJumpStarter, Serializable {
    /**
     * Wrapper of the thread running this job; `getThreadGroup` and `markThreadForDestruction`
     * delegate to it and need it to be set first.
     */
    private RawRunThread _oRawRunThread = null;
    private WbState _oWbState = null;

    /**
     * Operation contexts of the tasks that finished, were disabled or were replayed in this run,
     * in the order added. The list is synchronized because concurrent `OpThread`s add to it;
     * `generateInputBean` reads copies of it to find source outputs.
     */
    private List _arOutputList = Collections.synchronizedList(new ArrayList());
    /**
     * Index into `_arOpDataList`. At the top of the loop it is the first task of the current
     * block, after the peek loop it is the block's last task, and it then moves past the block. It
     * is serialized, so a restart resumes here.
     */
    private int _ii = 0;
    /**
     * Set only by the `WbState` constructor; `threadRestart` then ignores the manager and counter
     * it is given and builds a fresh one-slot counter.
     */
    private boolean _bOneTimeJP = false;

    /**
     * Run context shared by every task of this run; it is created lazily in `doIt` and nulled by
     * `resetThread`.
     */
    private RunContextImp _oSession = null;
    /**
     * Per thread, since the tasks of a concurrent block each set up and use their own handler.
     */
    private static final ThreadLocal<TBClassloadHandler> _oCLHandler = new ThreadLocal<TBClassloadHandler>();
    /**
     * Transient, so after deserialization it is null until `threadRestart` supplies or rebuilds
     * it.
     */
    private transient ThreadCounter _oCountMonitor = null;
    private transient Object _oSyncObj = new Object();
    /**
     * True only between `threadRestart` and the first `runOperation`, which clears it and skips
     * the enter call for the task that had already been entered before serialization.
     */
    private transient boolean _bDeserialzing = false;
    private transient WbManager _oWbMgr = null;

    private transient List _arOpDataList = null;
    private transient BeanIOMapper _oBeanIoMapper = null;

    /**
     * Job exit status and reason reported by `doIt`'s `finally`; 3 and 0 stand until a branch of
     * `doIt` overwrites them, and `resetThread` restores these same defaults.
     */
    private transient int _iWbExitStatus = 3;
    private transient int _iWbExitReason = 0;


    /**
     * Returns false until `doIt` has created the session, and again after `resetThread`.
     */
    public boolean isMarkedForDeath() {
        if (_oSession == null) return false;
        return _oSession.isMarkedForDeath();
    }

    public String getKillUsername() {
        if (_oSession == null) return null;
        return _oSession.getKillUsername();
    }

    public Date getKillTime() {
        if (_oSession == null) return null;
        return _oSession.getKillTime();
    }

    public void setWbState(WbState wbState) {
        _oWbState = wbState;
    }

    public RawRunThread getRawRunThread() {
        return _oRawRunThread;
    }

    public void setRawRunThread(RawRunThread rawRunThread) {
        _oRawRunThread = rawRunThread;
    }

    public ThreadGroup getThreadGroup() {
        return _oRawRunThread.getThreadGroup();
    }

    /**
     * Runs one task of a concurrent block in its own thread group. Any `Throwable` is stored in
     * `opThreadDataEx` instead of escaping, so `doIt` can inspect it after `join`.
     */
    protected class OpThread extends Thread {
        Throwable opThreadDataEx = null;
        OpData opDataThread = null;


        private OpThread() {
            super();
        }

        protected OpThread(ThreadGroup group, OpData opData) {
            // Thread name is built from run id and task id, e.g. run 7 and task 12 give
            // "TaskBean_7_12".
            super(group, "TaskBean_" + _oWbState.getRunId() + "_" + opData.getTaskModelRO().getId());
            opDataThread = opData;
        }

        public void run() {
            try {
                runOperation(opDataThread);
            } catch (Throwable e) {
                opThreadDataEx = e;
            }
        }
    }

    /**
     * Pooled constructor: the state is supplied later through `setWbState`, and the session is
     * created by `doIt`.
     */
    public WbThread(WbManager mgr, ThreadCounter counter) {
        _oCountMonitor = counter;
        _oWbMgr = mgr;
    }
    /**
     * Synchronized on this instance, so two `go` calls on the same object run one after the other.
     */
    public synchronized void go() {
        doIt();
    }

    /**
     * `_oWbMgr` is still null at this point, so the counter is built with a null manager and
     * `addToWbManager` registers nothing.
     */
    public WbThread(WbState wbState) {
        _bOneTimeJP = true;
        _oWbState = wbState;

        _oCountMonitor = new ThreadCounter(_oWbMgr, 1, 1, 1, false);
    }

    private WbThread() {
        super();
    }

    /**
     * Rebinds the transient fields after deserialization, then reruns `doIt` from the stored
     * `_ii`. For one-time instances the arguments are ignored and a fresh one-slot counter is
     * used.
     */
    public void threadRestart(WbManager mgr, ThreadCounter counter) {

        _bDeserialzing = true;
        if (_bOneTimeJP) {
            _oCountMonitor = new ThreadCounter(_oWbMgr, 1, 1, 1, false) ;
            _oWbMgr = null;
        } else {
            _oCountMonitor = counter;
            _oWbMgr = mgr;
        }
        doIt();
    }

    public boolean isOnetimeJP() {
        return _bOneTimeJP;
    }

    /**
     * Mutable flag holder, so that `generateInputBean` can hand several source flags back to its
     * caller.
     */
    protected class ErrorDep {
        private boolean bIsFailure = false;
    }

    /**
     * Runs one task end to end and always records its outcome in the `finally`. Before returning
     * or throwing, the task's context is added to `_arOutputList` on the disabled, replayed and
     * executed paths. A failure before the tasklet can execute surfaces as
     * `InternalOpFailureException`.
     */
    private void runOperation(OpData opData) throws InternalOpFailureException {

        // Defaults: status 1 and reason 0. The catches below set status 2 on failures, 4 on a kill
        // and 5 on an approval request; a disabled task gets status 3, and a normal execution sets
        // reason 1.
        int iExitStatus = 1;
        int iExitReason = 0;
        OperationContextImp opContext = null;
        Tasklet dataOp = null;
        Object oInputBean = null;
        Object oOutputBean = null;
        long taskId = -1;
        String exitCondStr = null;
        TaskResponseImp taskResponse = null;

        try {
            try {
                opContext = new OperationContextImp();
                // Binds the context to this thread, so that log output on this thread during the
                // task is tied to it.
                WbLogThreadLocal.setOpContext(opContext);
                taskId = opData.getTaskModelRO().getId();
                ErrorDep errDep = new ErrorDep();
                ErrorDep failDep = new ErrorDep();
                ErrorDep warnDep = new ErrorDep();

                opContext.initialize(_oWbState, opData, _oSession);

                // if WbThread is reconnecting after deserialize, the task was already entered
                if (_bDeserialzing == false) {
                    // A task that already completed in an earlier run is entered through the retry
                    // path with its stored status model, instead of being entered as new.
                    if (opData.isCompletedRunTasklet()) {
                        _oCountMonitor.enterTaskRetry(opData, _oSession, _oWbState.getNodeID(), opData.getRetryOpStatusModel());
                    } else {
                        _oCountMonitor.enterTask(opData, _oSession, _oWbState.getNodeID());
                    }
                } else {
                    // Cleared on first use, so only the task that was in progress at serialization
                    // skips the enter call.
                    _bDeserialzing = false;
                }


                List permissionList = getPermissionList(opData);
                // Must run before `createOperation` and the bean factories, which read the
                // thread-local handler that this call fills.
                setupClassLoader(opData.getTaskModelRO().getType(), permissionList, opData.getTaskModelRO().isUseMuleApi());
                // `execStage` records the last step begun, so that the catch below can choose its
                // message. For example, an exception in `generateInputBean` occurs at stage 3 and
                // becomes "Error creating InputBean: …".
                int execStage = 1;
                try {
                    dataOp = createOperation();

                    execStage = 2;
                    oOutputBean = createOutputBean();
                    if (opData.isCompletedRunTasklet()) {
                        if (opData.getRetryOutputBean() != null) {
                            // The stored output bean is read with the handler's class loader, so
                            // its classes resolve from the tasklet's jar.
                            oOutputBean = BlobUtil.readJavaBeanFromCharArray(opData.getRetryOutputBean(), _oCLHandler.get().getClazzLoader());
                        }
                    }

                    taskResponse = new TaskResponseImp(_oWbState, _oCountMonitor, taskId, opData);
                    taskResponse.setOutputBean(oOutputBean);

                    execStage = 3;
                    ArrayList oArrayList = new ArrayList(); // ids of the source tasklets
                    // `oArrayList` collects the ids of related source tasks; only input type 4
                    // fills it.
                    oInputBean = generateInputBean(dataOp, opData, failDep, errDep, warnDep, oArrayList);
                    if (failDep.bIsFailure) {
                        opContext.setSourceFailure();
                    }
                    if (errDep.bIsFailure) {
                        opContext.setSourceError();
                    }
                    if (warnDep.bIsFailure) {
                        opContext.setSourceWarning();
                    }
                    opContext.setSourceTasklets(oArrayList);



                    execStage = 4;
                    if (opData.isCompletedRunTasklet()) {
                        if (opData.getRetryInputBean() != null) {
                            // For a replayed task the stored input bean replaces the mapped one,
                            // but the mapping above has already run and set the source flags.
                            oInputBean = BlobUtil.readJavaBeanFromCharArray(opData.getRetryInputBean(), _oCLHandler.get().getClazzLoader());
                        }
                    }
                    persistInputJavaBean(opContext, opData, oInputBean);
                    execStage = 5;


                    opContext.setInputBean(oInputBean);
                    opContext.setOutputBean(oOutputBean);
                    // A replayed task is not executed again. It takes its times from the stored
                    // model, and the `finally` then takes its status and reason from that model
                    // too.
                    if (opData.isCompletedRunTasklet()) {
                        // Already completed in an earlier run, take the times recorded back then
                        _arOutputList.add(opContext);
                        opContext.setStartTime(opData.getRetryOpStatusModel().dtEnter);
                        opContext.setFinishTime(opData.getRetryOpStatusModel().dtExit);
                        return;
                    }

                } catch (Throwable t) {
                    String errorMessage = null;

                    if (execStage == 1) {
                        errorMessage = "Error when creating Tasklet: " + t.getMessage();
                    } else if (execStage == 2) {
                        errorMessage = "Error creating OutputBean: " + t.getMessage();
                    } else if (execStage == 3) {
                        errorMessage = "Error creating InputBean: " + t.getMessage();
                    } else if (execStage == 4) {
                        errorMessage = "Internal error when creating Tasklet: " + t.getMessage();
                    } else {
                        errorMessage = "Problem persisting input JavaBean: " + t.getMessage();
                    }
                    logTaskBeanFailureToLogFile("Tasklet Failure", t);
                    // Every setup failure is wrapped, so the outer `InternalOpFailureException`
                    // catch logs it and sets status 2, reason 5.
                    throw new InternalOpFailureException(errorMessage, t);
                }

                // A disabled task still goes into `_arOutputList` so that later tasks see it. Its
                // start and finish are the same instant, and its reason stays 0.
                if (opContext.isDisabled()) {

                    _arOutputList.add(opContext);
                    // disabled
                    iExitStatus = 3;
                    Date dateForDisable = new Date();
                    opContext.setStartTime(dateForDisable);
                    opContext.setFinishTime(dateForDisable);
                    return;
                }

                opContext.setStartTime(new Date());
                // The `finally` joins threads the tasklet started in this thread group and records
                // the context even if `onExecute` throws, so the finish time covers those threads.
                try {
                    dataOp.onExecute(opContext, taskResponse);
                } finally {
                    joinWithSubThreads(opContext, opData);
                    _arOutputList.add(opContext);
                    opContext.setFinishTime(new Date());
                }
                // this will raise the exception if any threads were joined in the task
                if (opContext.getSubException() != null) {
                    // Thrown only after the context is recorded, so a sub-thread failure reaches
                    // the same catches as a direct one.
                    throw opContext.getSubException();
                }
                // normal exit
                iExitReason = 1;

            } catch (TaskletFailureException e) {
                // `errorDep` 1 makes the failure stop the job: it is logged without an alert and
                // rethrown with reason 4. Any other value gives reason 3, logs the failure, sends
                // one alert mail and returns, so the job goes on to the next block.
                iExitStatus = 2;
                if (opData.getTaskModelRO().getErrorDep() == 1) {
                    logTaskBeanFailureToLogFile(e.getMessage(), e, false);
                    iExitReason = 4;
                    exitCondStr = e.getMessage();
                    throw e;
                } else {
                    logTaskBeanFailureToLogFile(e.getMessage(), e);
                    iExitReason = 3;
                    exitCondStr = e.getMessage();
                    MailAlertHelper.sendJobEmailAlert(_oWbState, "Failure in Tasklet - Job will continue processing",e);
                    return;
                }
            } catch (InternalOpFailureException e) {
                exitCondStr = e.getMessage();
                iExitReason = 5;
                iExitStatus = 2;
                logTaskBeanFailureToLogFile("Tasklet Failure", e, false);
                throw e;
            } catch (TaskletProcessingError e) {
                exitCondStr = e.getMessage();
                iExitReason = 5;
                iExitStatus = 2;
                logTaskBeanFailureToLogFile("Tasklet Failure", e, false);
                throw e;
            } catch (JobExitException e) {
                // Status stays 1; only the reason marks a requested job exit.
                iExitReason = 2;
                Debug.print_1("Tasklets wants to exit", e, this);
                throw e;
            } catch (JobDeathException e) {
                iExitStatus = 4;
                iExitReason = 6;
                exitCondStr = "Internal kill: " + e.getMessage();
                Debug.print_1("Tasklet killed by user", e, this);
                throw e;
            } catch (TaskletApprovalException e) {
                iExitStatus = 5;
                Debug.print_1("Tasklet needs approval", e, this);
                exitCondStr = e.getMessage();
                throw e;
            }  catch (Error e) {
                iExitReason = 5;
                iExitStatus = 2;
                Debug.print_1("Serious Error happened", e, this);
                exitCondStr = e.getMessage();
                logTaskBeanFailureToLogFile("Tasklet Failure", e, false);
                throw e;
            } catch (Throwable e) {
                iExitReason = 5;
                iExitStatus = 2;
                Debug.print_1("Serious Exception - will exit Job", e, this);
                exitCondStr = e.getMessage();
                logTaskBeanFailureToLogFile("Tasklet Failure", e, false);
                // Wrapped with an empty message, so `doIt`'s `finishStr` ends up as "".
                throw new InternalOpFailureException("", e);
            }
        } finally {
            // Runs on every path, including the early returns for replayed and disabled tasks.
            boolean error = false;
            // For a replayed task the stored status and reason override whatever was set above.
            if (opData.isCompletedRunTasklet()) {
                iExitReason = opData.getRetryOpStatusModel().iExitReason;
                iExitStatus = opData.getRetryOpStatusModel().iExitStatus;
                if (opData.getRetryJavaLog() != null) {
                    try {
                        BlobUtil.writeJavaLogFileFromArray(opData.getRetryJavaLog(), _oWbState.getRunId(), _oWbState.getId(), taskId);
                    } catch (IOException ie) {
                        // log it and keep going - and try to update as much data as possible
                        SysLog.getInstance().logError("Problem saving tb-{}.txt fie for job id: " + _oWbState.getId() + ", run id: " + _oWbState.getRunId(), ie);

                    }
                }
            }

            if (iExitStatus == 2) {
                opContext.setFailure(true);
                // `error` is true only when the session was not yet in error at this check; it is
                // passed to `exitTask` and then sets the session's error flag.
                if (_oSession.isError() == false) {
                    error = true;
                }
            }
            // A summary is appended for every task that reaches this point, including disabled and
            // replayed ones.
            TaskResultSummary taskOutputSummary = new TaskResultSummary(opData, opContext, taskResponse);
            taskOutputSummary.setExitCondition(iExitReason);
            taskOutputSummary.setExitStatus(iExitStatus);
            _oSession.getTaskletOutputSummaryList().add(taskOutputSummary);

            // Tasks replayed from an earlier run keep their stored result, so only tasks run now
            // report an exit to the counter.
            if (opData.isCompletedRunTasklet() == false) {
                try {
                    _oCountMonitor.exitTask(opContext, _oSession, iExitStatus, iExitReason, exitCondStr, error, taskOutputSummary.getCustomStatusCode(), taskOutputSummary.getCustomStatusMessage());

                } catch (InternalOpFailureException ioex) {
                    SysLog.getInstance().logError("Server Shutdown requested, but getting error not allowing us to gracefully terminate Job status - will have to get cleaned up on restart " +
                            "job id: " + _oWbState.getId() + ", run id: " + _oWbState.getRunId(), ioex);
                }
            }
            if (error || opContext.isError()) {
                _oSession.setError();
            }
            if (opContext.isWarn()) {
                _oSession.setWarn();
            }
            // The output bean is saved whatever the outcome; `persistOutputJavaBean` logs its own
            // errors, so nothing it raises replaces the exception in flight.
            persistOutputJavaBean(opContext, opData);

            opContext.closeHandler();
        }
    }



    /**
     * Runs all blocks from `_ii` to the end of the list. Each exception type maps to a job exit
     * status and reason, and the `finally` always reports the result to the counter and deletes
     * the stored `WbState`. For example, a stopping `TaskletFailureException` ends as status 3,
     * reason 3, with one alert mail.
     */
    private void doIt() {

        WbState wbStateForDeletion;
        String finishStr = null;
        try {
            Debug.print_3("doIt: enter", this);
            // After a restart the deserialized session is kept, so job properties are not appended
            // a second time.
            if (_oSession == null) {
                _oSession = new RunContextImp();
                _oSession.appendToAttributeMap(_oWbState.getJobProperties());
            }

            addToWbManager(_oWbState);

            _oSession.setState(_oWbState, _oCountMonitor);
            WbLogThreadLocal.setRunContext(_oSession);

            _arOpDataList = _oWbState.getOpDataList();
            _oBeanIoMapper = new BeanIOMapper();

            // An empty task list ends with status 3, reason 0. The `return` still runs the
            // `finally`, so the counter is told.
            if (_arOpDataList.size() == 0) {
                Debug.print_1("No Tasks found", this);
                _iWbExitStatus = 3;
                _iWbExitReason = 0;
                finishStr = "No Tasklets specified for this Job";
                return;
            }

            // Go through each operation data
            List currentBlockOpDataList = new ArrayList();
            List threadList = new ArrayList();
            Thread thread = null;

            int iOpDatSize = _arOpDataList.size();

            while (_ii < iOpDatSize) {
                // Called once per block, before any task of that block starts.
                _oSession.checkpoint();

                currentBlockOpDataList.clear();
                thread = null;
                OpData opData = (OpData) _arOpDataList.get(_ii);
                JobThreadGroup subThreads = null;
                int currSeq = opData.getTaskModelRO().getSequence();

                // tasks sharing a sequence number form one block
                currentBlockOpDataList.add(opData);
                while (_ii + 1 < _arOpDataList.size()) {
                    OpData opDataForwardPeek = (OpData) _arOpDataList.get(_ii + 1);
                    if (currSeq == opDataForwardPeek.getTaskModelRO().getSequence()) {
                        _ii++;
                        currentBlockOpDataList.add(opDataForwardPeek);
                    } else {
                        break;
                    }
                }

                if (currentBlockOpDataList.size() > 1) {
                    // Launch each task of the block in its own thread
                    for (int ii2 = 0; ii2 < currentBlockOpDataList.size(); ii2++) {
                        // Each concurrent task gets its own `JobThreadGroup`, which
                        // `joinWithSubThreads` later reads from the running thread.
                        subThreads = new JobThreadGroup("Concurrent_TaskBean_" + ((OpData)currentBlockOpDataList.get(ii2)).getTaskModelRO().getId());
                        thread = new OpThread(subThreads, (OpData) currentBlockOpDataList.get(ii2));
                        thread.start();
                        threadList.add(thread);
                    }

                    // Join the threads and collect their failures
                    Exception jobExitEx = null;
                    // Every thread of the block is joined before any failure is thrown. An
                    // approval request or a general exception replaces an earlier one, while an
                    // exit or kill is kept only if nothing was recorded yet. For example, exit
                    // from task A and failure from task B rethrow B's failure. An `Error` stored
                    // by a thread is not caught here and leaves the loop at once.
                    for (Iterator iter = threadList.iterator(); iter.hasNext();) {
                        OpThread thread1 = (OpThread) iter.next();
                        thread1.join();
                        if (thread1.opThreadDataEx != null) {
                            try {
                                throw thread1.opThreadDataEx;
                            } catch (TaskletApprovalException ta) {
                                // since this is concurrrency, is always a failure
                                Debug.print_1("Stopping processing cause concurrent tasks can't ask for approval", ta, this);
                                jobExitEx = new InternalJobFailureException("Stopping processing cause concurrent tasks can't ask for approval");
                            } catch (JobExitException e) {
                                // keep an earlier exception if there is one
                                if (jobExitEx == null) {
                                    jobExitEx = e;
                                }
                            } catch (JobDeathException e) {
                                if (jobExitEx == null) {
                                    jobExitEx = e;
                                }
                            } catch (Exception e) {
                                jobExitEx = e;
                            }
                        }
                    }
                    if (jobExitEx != null) {
                        throw jobExitEx;
                    }
                } else {
                    // single thread - run in this thread
                    runOperation(opData);
                }
                // Moves past the last task of the block just run.
                _ii++;
            }
            // All blocks finished: status 2, reason 1.
            _iWbExitStatus = 2;
            _iWbExitReason = 1;
        } catch (TaskletApprovalException wbispe) {
            // Approval leaves the reason unchanged; status 5 keeps the runtime directory and calls
            // `addToPending` in the `finally`.
            finishStr = wbispe.getMessage();
            _iWbExitStatus = 5;
            return;
        } catch (JobExitException wbifce) {
            finishStr = wbifce.getMessage();
            _iWbExitReason = 2;
            _iWbExitStatus = 2;
            return;
        } catch (TaskletFailureException wbifce) {
            finishStr = wbifce.getMessage();
            _iWbExitReason = 3;
            _iWbExitStatus = 3;
            MailAlertHelper.sendJobEmailAlert(_oWbState, "Failure in Tasklet - Job exiting",wbifce);
            return;
        } catch (JobDeathException e) {
            finishStr = "Internal kill: " + e.getMessage();
            _iWbExitReason = 5;
            _iWbExitStatus = 4;
            return;
        } catch (TaskletProcessingError e) {
            finishStr = e.getMessage();
            _iWbExitReason = 4;
            _iWbExitStatus = 3;
            SysLog.getInstance().logErrorRaw("Internal Error in running job id: " + _oWbState.getId() + ", run id: " + _oWbState.getRunId(), e);
            MailAlertHelper.sendJobEmailAlert(_oWbState, "Internal Error during Job processing", e);
            return;
        } catch (InternalOpFailureException internalOpFailureException) {
            finishStr = internalOpFailureException.getMessage();
            _iWbExitReason = 4;
            _iWbExitStatus = 3;
            SysLog.getInstance().logErrorRaw("Internal Error in running job id: " + _oWbState.getId() + ", run id: " + _oWbState.getRunId(), internalOpFailureException);
            MailAlertHelper.sendJobEmailAlert(_oWbState, "Internal Error during Tasklet processing",internalOpFailureException);
            return;
         } catch (InternalJobFailureException e) {
            finishStr = e.getMessage();
            _iWbExitReason = 4;
            _iWbExitStatus = 3;
            SysLog.getInstance().logErrorRaw("Internal Error in running job id: " + _oWbState.getId() + ", run id: " + _oWbState.getRunId(), e);
            MailAlertHelper.sendJobEmailAlert(_oWbState, "Internal Error during Job processing",e);
            return;
        } catch (Error exitEx) {
            finishStr = exitEx.getMessage();
            _iWbExitReason = 4;
            _iWbExitStatus = 3;
            SysLog.getInstance().logErrorRaw("Internal Error in running job id: " + _oWbState.getId() + ", run id: " + _oWbState.getRunId(), exitEx);
            MailAlertHelper.sendJobEmailAlert(_oWbState, "Encountered Job failure during processing",exitEx);
            // `ThreadDeath` is rethrown after reporting, so the thread can still stop; the
            // `finally` runs first.
            if (exitEx instanceof ThreadDeath) {
                throw exitEx;
            }
            return;
        } catch (Throwable t) {
            finishStr = t.getMessage();
            _iWbExitReason = 4;
            _iWbExitStatus = 3;
            SysLog.getInstance().logErrorRaw("Internal Error in running job id: " + _oWbState.getId() + ", run id: " + _oWbState.getRunId(), t);
            MailAlertHelper.sendJobEmailAlert(_oWbState, "Encountered Job failure during processing",t);
            return;
        } finally {
          // status 5: waiting for approval
          if (_iWbExitStatus != 5) {
              removeRuntimeDir();
            }
            wbStateForDeletion = _oWbState;
            try {
                // Reports the final status, reason, message and user exit values. A failure here
                // is logged, so the stored state is still deleted below.
                _oCountMonitor.decPoolSize(this, _oWbState, _iWbExitStatus, _iWbExitReason, finishStr, _oSession.getUserExitStatus(), _oSession.getUserExitMsg());
            } catch (InternalJobFailureException e) {
                SysLog.getInstance().logErrorRaw("Shutdown requested, but getting error not allowing us to gracefully terminate Job status - will have to get cleanedup up " +
                        "job id: " + _oWbState.getId() + ", run id: " + _oWbState.getRunId(), e);
            }
            // The persisted state of this run is deleted by run id; a failed delete is only
            // logged.
            if (!BlobUtil.deleteJobRunWbState(_oWbState.getRunId())) {
                SysLog.getInstance().logError("Internal Error deleting WbState run id: " + _oWbState.getRunId());
            }
            wbStateForDeletion.oneAtTimeJobFinishCheck();
            if (_iWbExitStatus == 5) {
                addToPending();
            }
        }
    }




    void addToWbManager(WbState state) {
        if (_oWbMgr != null)
            _oWbMgr.addWb(state);
    }


    /**
     * Reads the tasklet from the handler that `setupClassLoader` stored for the current thread, so
     * both must run on the same thread.
     */
    private Tasklet createOperation() throws Exception {

        Tasklet tasklet;


        tasklet = _oCLHandler.get().getTaskBeanService();
        return tasklet;
    }

    private Object createOutputBean () throws Exception {
        return _oCLHandler.get().getDefaultOutputBean();
    }


    private Object createInputBean () throws Exception {
        return _oCLHandler.get().getDefaultInputBean();
    }


    /**
     * First reconciles the stored bean with the class that the code now declares. Both missing
     * gives null; a stored bean without a class, or of a different class, throws; a class without
     * a stored bean gets a default instance. Then, by input type, it maps earlier outputs into
     * that bean and sets the source flags.
     */
    private Object generateInputBean(Tasklet op, OpData opData, ErrorDep failColl, ErrorDep errColl, ErrorDep warnColl, ArrayList oArrayList) throws Exception {

        Class oInputBeanClass = null;
        Object oInputBean = null;

        oInputBeanClass = _oCLHandler.get().getInputBeanClazz();
        oInputBean = getInputBean(opData, oInputBeanClass);
        if (oInputBean == null && oInputBeanClass == null) {
            return null;
        } else if (oInputBean != null && oInputBeanClass == null) {
           throw new Exception("Code inputBean is null while the db inputBean is not. Need to edit the GUI to null out db inputBean");
        } else {
            if (oInputBean == null && oInputBeanClass != null) {
                oInputBean = createInputBean();
            } else if (oInputBean != null && oInputBeanClass != null && oInputBean.getClass().equals(oInputBeanClass) == false) {
                throw new Exception ("Code inputBean is not compatible with db inputBean. Need to edit the GUI to sync db with code.");
            }
        }

        int sequence = opData.getTaskModelRO().getSequence();
        if (opData.getTaskModelRO().getInputType() == 1) {
            // no input mapping
            return oInputBean;
        } else if (opData.getTaskModelRO().getInputType() == 3) {
            // map from all preceding tasks
            for (Iterator iter = new ArrayList(_arOutputList).iterator(); iter.hasNext();) {
                OperationContextImp operationContext = (OperationContextImp)iter.next();
                // Only contexts with an order below this task's sequence are read. Siblings of the
                // same concurrent block, which add to _arOutputList meanwhile (so each loop walks a
                // copy), are never sources.
                if (operationContext.getOrder() < opData.getTaskModelRO().getSequence()) {
                    if (operationContext.isFailure()) {
                        errColl.bIsFailure = true;
                    }
                    // Input types 2 and 3 skip mapping only when both beans are null; type 4 skips
                    // it when either is null.
                    if (operationContext.getOutputBean() == null && oInputBean == null) {
                        // nothing to do
                    } else {
                        _oBeanIoMapper.mapNameExtended(operationContext.getOutputBean(), oInputBean);
                    }
                }
            }
        } else if (opData.getTaskModelRO().getInputType() == 2) {
            // map from the previous sequence only
            for (Iterator iter = new ArrayList(_arOutputList).iterator(); iter.hasNext();) {
                OperationContextImp operationContext = (OperationContextImp)iter.next();
                // Input type 2 reads only the sequence just before, e.g. a task at sequence 5
                // reads contexts whose order is 4.
                if (operationContext.getOrder() == opData.getTaskModelRO().getSequence() - 1) {
                    if (operationContext.isFailure()) {
                      errColl.bIsFailure = true;
                    }
                    if (operationContext.getOutputBean() == null && oInputBean == null) {
                       // nothing to do
                    } else {
                       _oBeanIoMapper.mapNameExtended(operationContext.getOutputBean(), oInputBean);
                    }
                }
            }
        } else if (opData.getTaskModelRO().getInputType() == 4) {
            // map from the explicitly related tasks
            OpRelData opRelData = null;
            for (Iterator iter = new ArrayList(_arOutputList).iterator(); iter.hasNext();) {
                OperationContextImp operationContext = (OperationContextImp)iter.next();
                // Type 4 skips disabled tasks and any task with no relation entry for this task.
                if (operationContext.getOrder() < opData.getTaskModelRO().getSequence() && operationContext.isDisabled() == false) {
                    long id = operationContext.getID();
                    opRelData = opData.getOpRelData(id);
                    if (opRelData == null) {
                        // not a source of join mapping
                        continue;
                    } else {
                        if (operationContext.isFailure()) {
                          failColl.bIsFailure = true;
                        }
                        if (operationContext.isError()) {
                            errColl.bIsFailure = true;
                        }
                        if (operationContext.isWarn()) {
                            warnColl.bIsFailure = true;
                        }
                        // The source id is recorded even when no mapping happens below.
                        oArrayList.add(new Long(id));
                        if (operationContext.getOutputBean() == null || oInputBean == null) {
                           // nothing to do
                        } else {
                            // Mapping types 1 and 2 both map by property name, and type 3 uses the
                            // custom in/out name lists; any other value maps nothing.
                            if (opRelData.getInputMappingType() == 1) {
                                _oBeanIoMapper.mapNameExtended(operationContext.getOutputBean(), oInputBean);
                            } else if (opRelData.getInputMappingType() == 2) {
                                _oBeanIoMapper.mapNameExtended(operationContext.getOutputBean(), oInputBean);
                            } else if (opRelData.getInputMappingType() == 3) {
                                _oBeanIoMapper.mapCustomExtended(operationContext.getOutputBean(), oInputBean, opRelData.getCustomPropNameListIn(), opRelData.getCustomPropNameListOut());
                            }
                        }
                    }
                }
            }
        }
        return oInputBean;
    }


    /**
     * Returns null when there are no stored bytes or no declared class; otherwise the bytes are
     * read as a bean with that class passed to the reader.
     */
    private Object getInputBean(OpData opData, Class inputBeanClazz) throws Exception {
        if (opData.getTaskModelRO().getInputBeanCharArray() == null ||
                inputBeanClazz == null) {
            return null;
        }
        return BlobUtil.readJavaBeanFromCharArray(opData.getTaskModelRO().getInputBeanCharArray(), inputBeanClazz);
    }

    private int getStatusFromLogging() {
        return 0;
    }

    private void persist() {
    }

    /**
     * Sets the thread's context class loader, so tasklet code resolves classes from its own jar.
     * The thread's handler also gives the loader that restores retry beans.
     */
    private synchronized void setupClassLoader (String jarName, List permissionList, boolean oldAPI) throws InternalOpFailureException {
        try {
            // The handler comes from the server cache for this jar name, permission list and API
            // flag. The method is synchronized on this `WbThread`, so `OpThread`s of one block
            // take turns here, while each thread keeps its own handler.
            _oCLHandler.set(TBCLServerCache.getInstance().getHandler(jarName,permissionList,oldAPI));
            Thread.currentThread().setContextClassLoader(_oCLHandler.get().getClazzLoader());
        } catch (Exception e) {
            throw new InternalOpFailureException("Problem loading Tasklet from jar", e);
        }
    }

    private void setupLogging() {
    }

    private void addToPending() {

    }

    private void setupPersistentDir (){

    }

    private void setupRuntimeDir (){

    }

    private void removeRuntimeDir() {
        _oSession.cleanupRunttimeDir();
    }

    /**
     * Waits until every other thread in the current thread group and its subgroups has ended.
     * Joining is skipped when the task setting is 2, or when it is 0 and the global setting is
     * off. The loop enumerates again after each pass because joined threads may have started new
     * ones.
     */
    private void joinWithSubThreads(OperationContextImp opContext, OpData opData) throws InternalOpFailureException {
        // 2: joining disabled for the task, 0: use the global setting
        if (opData.getTaskModelRO().getThreadJoin() == 2 ||
                (opData.getTaskModelRO().getThreadJoin() == 0 &&
                    ResourceFactory.getInstance().getTaskBeanThreadJoin() == false)) {
            return;
        }

        JobThreadGroup selfJoinThreadGroup = (JobThreadGroup) Thread.currentThread().getThreadGroup();
        if (selfJoinThreadGroup == null) {
            // nothing to do
            return;
        }
        int activeCount = -1;
        int arrSize = -1;
        Thread[] threadArr = null;
        while (true) {
            activeCount = selfJoinThreadGroup.activeCount();
            // A count of 1 means only the calling thread is left, so the emptied subgroups are
            // destroyed.
            if (activeCount == 1) {
                // done
                // remove sub thread groups since they are complete
                selfJoinThreadGroup.destroySubThreadGroups();
                return;
            }
            // join with client created sub threads
            threadArr = new Thread[activeCount];
            // The recursive enumeration also returns threads in subgroups; the calling thread is
            // skipped so it never joins itself.
            arrSize = selfJoinThreadGroup.enumerate(threadArr, true);
            for (int ii = 0; ii < arrSize; ii++) {
                if (threadArr[ii] != null && threadArr[ii].equals(Thread.currentThread()) == false) {
                    try {
                        threadArr[ii].join();
                    } catch (InterruptedException e) {
                        SysLog.getInstance().logError("Problem joining threads back job id: " + _oWbState.getId() + ", run id: " + _oWbState.getRunId(), e);
                        // An interrupt while joining becomes a task failure, which
                        // `runOperation`'s catch gives status 2, reason 5.
                        throw new InternalOpFailureException("Problem joining threads back", e);
                    }
                }
            }
        }
    }


    /**
     * Returns a new list with one `AllPermission`, whatever the task.
     */
    private List getPermissionList(OpData opData) {
        // every tasklet currently gets AllPermission
        List permissionList = new LinkedList();
        permissionList.add(new AllPermission());

        return permissionList;
    }

    public WbState getWbState() {
        return _oWbState;
    }

    public ThreadCounter getThreadCounter() {
       return _oCountMonitor;
    }


    /**
     * Clears per-run state so the instance can take another job; the counter, manager and raw
     * thread are kept. `_arOutputList` is cleared in place rather than replaced.
     */
    public void resetThread() {

        _oWbState = null;

        _arOutputList.clear();
        _ii = 0;
        _bOneTimeJP = false;

        _oSession = null;
        _oSyncObj = new Object();
        _bDeserialzing = false;

        _arOpDataList = null;
        _oBeanIoMapper = null;

        _iWbExitStatus = 3;
        _iWbExitReason = 0;


    }

    public void markThreadForDestruction() {
        _oRawRunThread.destroyThread();
    }

    public void setShutdownQuick() {

    }
    public void setShutdownGraceful() {

    }
    /**
     * Delegates to the session, so it needs `doIt` to have created one first.
     */
    public void setKill(String username) {
        _oSession.setKill(username);

    }


    public boolean isExternalJVMImpl() {
        return false;
    }

    /**
     * Logs at `SEVERE` to the "jobserver-internal" logger and mails an alert only when the flag is
     * true. Any exception is swallowed, so a logging failure never changes a task's outcome.
     */
    private void logTaskBeanFailureToLogFile(String msg, Throwable t, boolean bAlerated) {
        try {
            Logger.getLogger("jobserver-internal").log(Level.SEVERE, msg, t);
            if (bAlerated == true) {
                MailAlertHelper.sendJobEmailAlert(_oWbState, msg,t);
            }

        } catch (Exception e) {
          // Nothing we could do
        }
    }

    /**
     * Logs without an alert mail.
     */
    private void logTaskBeanFailureToLogFile(String msg, Throwable t) {
        logTaskBeanFailureToLogFile(msg, t, false);
    }

    /**
     * `IOSave` 1 or 2 skips the input bean. Together with the output rule below, 1 saves neither
     * bean, 2 only the output, 3 only the input, and any other value both. A failure propagates
     * into `runOperation`'s setup catch.
     */
    private void persistInputJavaBean(OperationContextImp opContext, OpData opData, Object javaBean) throws Exception {
        if (javaBean == null) {
            return;
        }
        if (opData.getTaskModelRO().getIOSave() == 1 ||
                opData.getTaskModelRO().getIOSave() == 2) {
            // do nothing
        } else {
            _oSession.getPersistentPath();
            BlobUtil.createInputJavaBean(javaBean, _oWbState.getId(), _oWbState.getRunId(), opContext.getID());
        }
    }

    /**
     * Called from `runOperation`'s `finally`, so write errors are logged rather than thrown; a
     * null output bean is not written.
     */
    private void persistOutputJavaBean(OperationContextImp opContext, OpData opData) {
        Object javaBean = opContext.getOutputBean();
        if (javaBean == null) {
            return;
        }
        if (opData.getTaskModelRO().getIOSave() == 1 ||
                opData.getTaskModelRO().getIOSave() == 3) {
            // do nothing
        } else {
            try {
                _oSession.getPersistentPath();
                BlobUtil.createOutputJavaBean(javaBean, _oWbState.getId(), _oWbState.getRunId(), opContext.getID());
            } catch (Exception e) {
                // keep going, but log the error
                logTaskBeanFailureToLogFile("Internal error persisting output JavaBean", e);
            }
        }
    }

}

/*
 * Runs one job in a separate JVM by launching a platform start script with the job's run id,
 * resource group, memory limit and extra JVM options, then waits for the script and maps its exit
 * value onto thread-pool bookkeeping. go() registers the job state and calls execProcess, then
 * chooses between success, shutdown, kill, retry and failure handling. Two IOProcessHandler
 * threads drain the child's output and error streams while it runs, and their buffers are logged
 * once both are joined. Kill and shutdown requests reach the child as one text command on its
 * standard input, and _oSyncObject orders them against launch and cleanup of _oShellProcess.
 */
package dranovel.jobserver.core.flow;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Date;

import dranovel.common.util.Debug;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.util.ResourceFactory;

public class JobVMThread implements JobJumpStarter {
  private static final String JVM_JOB_START_SCRIPT_UNIX = "runjobproc.sh";
  private static final String JVM_JOB_START_SCRIPT_WIN  = "runjobproc.bat";
  /**
   * Sentinel exit value that stays in place when the child never reports one, for example when
   * exec fails; it is nonzero and not above 7, so go() never takes the success path or the retry
   * path for it.
   */
  private static final int DEFAULT_NO_RETURN_VAL = -99999;

  /*****************/
  /* inner classes */
  /*****************/
  public class IOProcessHandler extends Thread {
    private Reader _oBufferedReader = null;
    private InputStreamReader _oInputReader = null;
    private InputStream __inStream;
    private StringBuffer __outBuf = new StringBuffer();
    /**
     * Holds the last IOException from reading or closing, so a close failure overwrites an earlier
     * read failure.
     */
    private Throwable __ex = null;

    /**
     * reads all data of the given stream into an internal buffer
     * @param butInstream InputStream to read from
     */
    public IOProcessHandler(InputStream butInstream ) {
      __inStream = butInstream;
    }

    public StringBuffer getBuffer() {
      return __outBuf;
    }

    public Throwable getExcepThrown() {
      return __ex;
    }

    @Override
    public void run() {
      Debug.print_1("run: Enter", this);
      int iRetValue = 0;
      _oInputReader = new InputStreamReader(__inStream);
      _oBufferedReader = new BufferedReader(_oInputReader);
      char[] carBuffer = new char[256];
      try {
        // read returns the number of chars placed in the buffer, which can be under 256; only that
        // many are appended, and -1 marks end of stream.
        while ((iRetValue = _oBufferedReader.read(carBuffer, 0, 256)) != -1) {
          __outBuf.append(carBuffer, 0, iRetValue);
        }
      } catch (IOException e) {
        __ex = e;
      } finally {
        // The readers are closed even after a read error, so the stream handed in is released when
        // run ends.
        closeStreams();
      }
      Debug.print_1("run: Exit", this);
    } // end run

    public void closeStreams() {
      Debug.print_1("closeStreams: Enter", this);
      if (_oBufferedReader != null) {
        try {
          _oBufferedReader.close();
        } catch (IOException ne) {
          __ex = ne;
        }
      }
      if (_oInputReader != null) {
        try {
          _oInputReader.close();
        } catch (IOException ne) {
          __ex = ne;
        }
      }
      Debug.print_1("closeStreams: Exit", this);
    } // end closeStream
  } // end class IOProcessHandler

  /****************/
  /* data members */
  /****************/
  private final Object _oSyncObject = new Object();
  private Process _oShellProcess = null; // represents child job process
  private InputStream _oStdErrorStream = null;
  private InputStream _StdOutStream = null;
  private IOProcessHandler _oStdinStreamHandler = null;
  private IOProcessHandler _oStderrStreamHandler = null;
  private PrintWriter _oStdoutWriter = null;
  /**
   * Set from the child's exit value inside execProcess; go() reads it only after execProcess
   * returns.
   */
  private int _iExitValue = DEFAULT_NO_RETURN_VAL;

  private WbState _oWbState = null;
  private RawRunThread _oRawThread = null;
  private ThreadCounter _oCountMonitor = null;
  private WbManager _oWbMgr = null;

  /**
   * These flags make go() skip its normal failure handling: either shutdown flag makes it return
   * at once, and the death flag routes it to kill reporting.
   */
  private boolean _bIsMarkedForShutdownQuick = false;
  private boolean _bIsMarkedForShutdownGraceful = false;
  private boolean _bIsMarkedForDeath = false;
  private Date _bDateMarkedForDeath = null;
  private String _stUserMarkedForDeath = null;

  private JobVMThread() {
    super();
  }

  public JobVMThread(WbManager oWbMgr, ThreadCounter oCountMonitor) {
    _oCountMonitor = oCountMonitor;
    _oWbMgr = oWbMgr;
  }

  /**
   * Runs the whole job life cycle on the caller's thread; setWbState must have been called first,
   * since nearly every branch dereferences _oWbState.
   */
  @Override
  public void go() {
    try {
      if (_oWbMgr != null) _oWbMgr.addWb(_oWbState);

      execProcess();

      // An exit value of 0 is the only success case.
      if (_iExitValue == 0) {
        _oCountMonitor.decPoolSizeNoDatabaseLogging(this);
      } else {
        // A nonzero exit after a shutdown request returns with no pool bookkeeping and also skips
        // the finish check after the try block.
        if (_bIsMarkedForShutdownQuick) {
          return;
        } else if (_bIsMarkedForShutdownGraceful) {
          return;
        } else if (_bIsMarkedForDeath) {
          // Kill reporting comes before the pool decrement and uses the user and time recorded by
          // setKill.
          _oCountMonitor.exitKillTaskBlind(_oWbState.getRunId(), _oWbState.getId(), _stUserMarkedForDeath, _bDateMarkedForDeath);
          _oCountMonitor.decPoolSize(this, _oWbState, 4, 5, null);
        } else {
          // Retry is considered only when the job state and the server configuration both allow it
          // and the exit value is above 7; for example, exit 12 with both enabled goes on to look
          // up the scheduled job, while exit 5 goes straight to the error path.
          if (_oWbState.isRetryConfig() && ResourceFactory.getInstance().isRetryJVMFailedJob() && _iExitValue > 7) {
            // only retry if the scheduled job still has a retry configuration
            WbFacade wbFacade = SuperScheduler.getInstance().getJob(_oWbState.getId());
            int iLastDate = 0;
            if (wbFacade != null) {
              iLastDate = wbFacade.getRetryConfig();
            }

            // Even on the retry path, node servers, and scheduled jobs that are not found or whose
            // retry setting reads 0 (iLastDate stays 0), fall back to plain failure.
            if (ResourceFactory.getInstance().isNodeServer() || !_oWbState.isRetryConfig() || iLastDate == 0) {
              SysLog.getInstance().logError("Internal error when running JVM job id: " + _oWbState.getId() + ", job run id: " + _oWbState.getRunId() + ", exit val: " + _iExitValue);
              _oCountMonitor.decPoolSize(this, _oWbState, 3, 4, "Error during external JVM job processing");
              _oCountMonitor.exitFailureTaskBlind(_oWbState.getRunId(), _oWbState.getId());
            } else {
              SysLog.getInstance().logWarn("Internal problem (will attempt retry) when running JVM job id: " + _oWbState.getId() + ", job run id: " + _oWbState.getRunId() + ", exit val: " + _iExitValue);
              _oCountMonitor.decPoolSizeRetry(this, _oWbState, 7, 4, "Error during external JVM job processing");
              _oCountMonitor.exitFailureTaskBlind(_oWbState.getRunId(), _oWbState.getId());
              // The retry path returns here, so the finish check after the try block does not run.
              return;
            }
          } else {
            SysLog.getInstance().logError("Internal error when running JVM job id: " + _oWbState.getId() + ", job run id: " + _oWbState.getRunId() + ", exit val: " + _iExitValue);
            _oCountMonitor.decPoolSize(this, _oWbState, 3, 4, "Error during external JVM job processing");
            _oCountMonitor.exitFailureTaskBlind(_oWbState.getRunId(), _oWbState.getId());
          }
        }
      }
    } catch (InternalJobFailureException e) {
      // intentionally ignored
    } catch (Throwable e) {
      // Any other throwable, including one from execProcess or from the pool calls above, is
      // reported as a failure with its message; errors from that reporting are only logged.
      try {
        _oCountMonitor.decPoolSize(this, _oWbState, 3, 4, e.getMessage());
        _oCountMonitor.exitFailureTaskBlind(_oWbState.getRunId(), _oWbState.getId());
      } catch (InternalOpFailureException e1) {
        SysLog.getInstance().logError("Internal Error running JVM job run id: " + _oWbState.getRunId(), e1);
      } catch (InternalJobFailureException e1) {
        SysLog.getInstance().logError("Internal Error running JVM job run id: " + _oWbState.getRunId(), e1);
      }
    }
    // Reached after success, kill, plain failure or a caught throwable, but not after the shutdown
    // or retry returns.
    if (_oWbState.isExternalJVM()) {
      _oWbState.oneAtTimeJobFinishCheck();
    }
  }

  @Override
  public void setShutdownQuick() {
    // The first of quick or graceful shutdown wins and later calls of either are ignored; the flag
    // is set even when no process is running.
    if (_bIsMarkedForShutdownQuick) return;
    if (_bIsMarkedForShutdownGraceful) return;

    _bIsMarkedForShutdownQuick = true;
    rmiShutdown();
  }

  @Override
  public void setShutdownGraceful() {
    if (_bIsMarkedForShutdownQuick) return;
    if (_bIsMarkedForShutdownGraceful) return;

    _bIsMarkedForShutdownGraceful = true;
    rmiShutdown();
  }

  @Override
  public void setKill(String stUsername) {
    // Shares the lock with execProcess and processCleanup, so a kill is sent only while a child
    // process exists; a kill before launch or after cleanup is ignored and leaves the job
    // unmarked.
    synchronized (_oSyncObject) {
      if (_oShellProcess == null) return;
      if (_bIsMarkedForDeath) return;

      _bIsMarkedForDeath = true;
      _bDateMarkedForDeath = new Date();
      _stUserMarkedForDeath = stUsername;
      rmiKill();
    }
  }

  /** getWbState
   * accessor for job state management object
   * @return WbState the wba
   */
  @Override
  public WbState getWbState() {
    return _oWbState;
  }

  @Override
  public void setWbState(WbState oWbState) {
    _oWbState = oWbState;
  }

  @Override
  public RawRunThread getRawRunThread() {
    return _oRawThread;
  }

  @Override
  public void setRawRunThread(RawRunThread oRawThread) {
    _oRawThread = oRawThread;
  }

  /** getThreadGroup
   * nice API method to get thread-pool (of type ThreadGroup) that generated this thread instance
   * designed as a shortcut
   * @return ThreadGroup - thread pool for generation of this thread instance
   */
  @Override
  public ThreadGroup getThreadGroup() {
    // Delegates to the raw thread, so setRawRunThread must have been called first.
    return _oRawThread.getThreadGroup();
  }

  @Override
  public void markThreadForDestruction() {
    _oRawThread.destroyThread();
  }

  /** isMarkedForDeath
   * indicates if this job has been marked for death
   * @return boolean true=marked for death, false=otherwise
   */
  @Override
  public boolean isMarkedForDeath() {
    return _bIsMarkedForDeath;
  }

  @Override
  public String getKillUsername() {
    return _stUserMarkedForDeath;
  }

  @Override
  public Date getKillTime() {
    return _bDateMarkedForDeath;
  }

  @Override
  public ThreadCounter getThreadCounter() {
    return _oCountMonitor;
  }

  /**
   * Launches the start script, waits for it, joins both stream readers, cleans up, then logs any
   * captured output; returns true once the process was started, false when the job was already
   * marked for death or exec failed.
   */
  private boolean execProcess() {
    boolean bSuccess = false;
    _oStdinStreamHandler = null;
    _oStderrStreamHandler = null;

    synchronized (_oSyncObject) {
      if (_bIsMarkedForDeath) return false;
      String stJVMJobStartScript = "";
      String stPathToToolBin = ResourceFactory.getInstance().getRootPath()
          + ResourceFactory.FILESEP + "bin" + ResourceFactory.FILESEP + "toolbin"
          + ResourceFactory.FILESEP;
      // The file separator picks the script: "/" selects the shell script, anything else the batch
      // file.
      if (ResourceFactory.FILESEP.equals("/")) {
        stJVMJobStartScript = stPathToToolBin + JVM_JOB_START_SCRIPT_UNIX;
      } else {
        stJVMJobStartScript = stPathToToolBin + JVM_JOB_START_SCRIPT_WIN;
      }

      // default false; not passed on to the start script
      String stUseContainerListener = "false";
      if (_oWbState.isExtJvmUseContainerStartupListener()) {
        stUseContainerListener = "true";
      }

      // default is no max memory size
      String stExtMaxMem = "nill";
      // A size of -1 means no limit, and the script then receives the text "nill" in place of a
      // size, as it does for empty JVM options.
      if (_oWbState.getExtMaxMemSize() != -1) {
        stExtMaxMem = String.valueOf(_oWbState.getExtMaxMemSize());
      }

      String stExtVMParams = null;
      if (_oWbState.getExtOtherJvmOptions() == null || _oWbState.getExtOtherJvmOptions().trim().length() == 0) {
        stExtVMParams = "nill";
      } else {
        stExtVMParams = _oWbState.getExtOtherJvmOptions();
      }

      // command: run jobproc
      String[] acmdExec = new String[5];
      // The script expects this fixed argument order: script path, run id, resource group, memory
      // size, JVM options.
      acmdExec[0] = stJVMJobStartScript; //job starter program
      acmdExec[1] = String.valueOf(_oWbState.getRunId());
      acmdExec[2] = String.valueOf(_oWbState.getResourceGroup());
      acmdExec[3] = stExtMaxMem;
      // On Microsoft platforms every space in the options is replaced by the marker text, so the
      // fifth argument reaches the batch script with no spaces in it.
      if (stExtVMParams.contains(" ") && (ResourceFactory.getInstance().isMicrosoft())) stExtVMParams = stExtVMParams.replaceAll(" ", "ggggg");
      acmdExec[4] = stExtVMParams;

      try {
        _oShellProcess = Runtime.getRuntime().exec(acmdExec);
        bSuccess = true;
        Debug.print_1("Ext JVM CMD executed", this);
        _StdOutStream = _oShellProcess.getInputStream(); // input stream
        _oStdErrorStream = _oShellProcess.getErrorStream(); // error stream
        _oStdinStreamHandler = new IOProcessHandler(_StdOutStream);
        _oStderrStreamHandler = new IOProcessHandler(_oStdErrorStream);
        // Both readers start right after exec so that neither pipe fills up while waitFor blocks
        // below.
        _oStdinStreamHandler.start();
        _oStderrStreamHandler.start();
        Debug.print_1("Ext JVM All Stream readers started", this);
      } catch (IOException e) {
        SysLog.getInstance().logError("Error running JVM job run id: " + _oWbState.getRunId(), e);
      } finally {
        // When exec failed there are no streams or readers to clean up, so the method returns
        // before waiting.
        if (!bSuccess) {
          return false; // don't close if never opened
        }
      }
    } // end synch
    // The wait runs outside the lock so setKill and the shutdown setters can write to the child's
    // input while it runs.
    try {
      // wait for the start script to complete
      try {
        _oShellProcess.waitFor();
        // Cleanup runs after the stream readers are joined below. It closes the streams, destroys
        // the process and clears _oShellProcess.
        _iExitValue = _oShellProcess.exitValue();
      } catch (Throwable e) {
        SysLog.getInstance().logWarn("JobVMThread run id: " + _oWbState.getRunId(), e);
      }

      // wait for the stream readers to finish
      if (_oStdinStreamHandler != null) {
        // Joining both readers before cleanup means the buffers hold all output and the streams
        // are not closed under a reader still inside read.
        _oStdinStreamHandler.join();
      }

      if (_oStderrStreamHandler != null) {
        _oStderrStreamHandler.join();
      }
      processCleanup();

      // Standard output is logged only when the exit value is 5 or more and there was output or a
      // read error; standard error below is logged whenever it has either.
      if (_oStdinStreamHandler != null
          && (_oStdinStreamHandler.getExcepThrown() != null || _oStdinStreamHandler.getBuffer().length() > 0) && _iExitValue >= 5) {
        SysLog.getInstance().logWarn("Std Out from JVM job run id: " + _oWbState.getRunId() + ": " + _oStdinStreamHandler.getBuffer().toString());
      }

      if (_oStderrStreamHandler != null
          && (_oStderrStreamHandler.getExcepThrown() != null || _oStderrStreamHandler.getBuffer().length() > 0)) {
        String stErrorMsg = "";
        if (_oStderrStreamHandler.getBuffer() != null) {
          stErrorMsg = _oStderrStreamHandler.getBuffer().toString();
        }
        SysLog.getInstance().logError("Std Error from JVM job run id: " + _oWbState.getRunId() + ": " + stErrorMsg, _oStderrStreamHandler.getExcepThrown());
      }
    } catch (InterruptedException e) {
      SysLog.getInstance().logError("Error running JVM job run id: " + _oWbState.getRunId(), e);
    }
    return bSuccess;
  }

  /**
   * Closes the handlers' readers before the raw process streams, then the command writer if one
   * was created.
   */
  private void closeStreams() throws IOException {
    Debug.print_1("closeStreams: Enter", this);
    if (_oStderrStreamHandler != null) {
      _oStderrStreamHandler.closeStreams();
    }
    if (_oStdinStreamHandler != null) {
      _oStdinStreamHandler.closeStreams();
    }
    if (_oStdErrorStream != null) {
      _oStdErrorStream.close();
      _oStdErrorStream = null;
    }
    if (_StdOutStream != null) {
      _StdOutStream.close();
      _StdOutStream = null;
    }
    if (_oStdoutWriter != null) {
      _oStdoutWriter.close();
    }
  }

  /**
   * Frees up all process resources
   */
  private void processCleanup() {
    // Holding the lock keeps a concurrent kill or shutdown from writing to a process being
    // destroyed; clearing _oShellProcess makes later kill and shutdown calls return early.
    synchronized (_oSyncObject) {
      if (_oShellProcess != null) {
        try {
          closeStreams();
          _oShellProcess.destroy();
          _oShellProcess = null;
        } catch (IOException e) {
          SysLog.getInstance().logError("Error running JVM job run id: " + _oWbState.getRunId(), e);
        }
      }
    }
  }

  private void rmiKill() {
    // The writer is created only once, so only the first of kill or shutdown reaches the child;
    // this runs under setKill's lock, which has already checked that the process exists.
    if (_oStdoutWriter == null) {
      _oStdoutWriter = new PrintWriter(_oShellProcess.getOutputStream());
      _oStdoutWriter.println("kill");
      _oStdoutWriter.flush();
    }
  }

  private void rmiShutdown() {
    synchronized (_oSyncObject) {
      // No command is sent when no process is running or it has already been cleaned up.
      if (_oShellProcess == null) return;
      if (_oStdoutWriter == null) {
        _oStdoutWriter = new PrintWriter(_oShellProcess.getOutputStream());
        _oStdoutWriter.println("shutdown");
        _oStdoutWriter.flush();
      }
    }
  }

  @Override
  public boolean isExternalJVMImpl() {
    return true;
  }
}

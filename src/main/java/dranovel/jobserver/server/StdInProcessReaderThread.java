package dranovel.jobserver.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import dranovel.common.util.Debug;

/**
 * reads data send trough standard io
 */
public class StdInProcessReaderThread 
extends Thread {
  private BufferedReader    __oBufferedReader = null;
  private InputStreamReader __oInputReader    = null;
  private InputStream       __inStream    = null;
  
  private String            __outBuf      = null;
  private Throwable         __ex     = null;
  
  private StdInProcessReaderThread() {}

  /**
   * Constructor
   * @param inStream stream the command is read from
   */
  public StdInProcessReaderThread(InputStream inStream) {
    this.__inStream = inStream;
  }

  /**
   * Returns the read message
   * @return message or <code>null</code>
   */
  public String getMessage() {
    return this.__outBuf;
  }

  /**
   * Returns the exception caught while reading or closing
   * @return exception or <code>null</code>
   */
  public Throwable getExcepThrown() {
    return this.__ex;
  }

  /**
   * Reads one command line (*shutdown* or *kill*) and runs the matching exit
   */
  public void run()
  {
   Debug.print_1("run: Enter", this);
   __oInputReader = new InputStreamReader(__inStream);
   __oBufferedReader = new BufferedReader(__oInputReader);
   
   try {
        // Reads exactly one line. "kill" and "shutdown" must match exactly, with no trimming or
        // case folding; any other text calls exitFailure.
        __outBuf = __oBufferedReader.readLine();
        if ("kill".equals(__outBuf)) {
          (new ExtJVMShutdownThread()).exitKill();
        } else if ("shutdown".equals(__outBuf)) {
          (new ExtJVMShutdownThread()).exitShutdown();
        } else {
          System.err.println("Unrecognized command to shutdown JVMThread cmd: " + __outBuf);
          (new ExtJVMShutdownThread()).exitFailure();
        }
    } 
    catch (IOException e) {
      // Kept for getExcepThrown instead of rethrown. A later close failure overwrites it.
      __ex = e;
    }
    finally {
      this.closeStreams();
    }
   Debug.print_1("run: Exit", this);
  }

  /**
   * Closes all io channel and stream
   */
  public void closeStreams() {
    Debug.print_1("closeStreams: Enter", this);

    // Closing the BufferedReader also closes the wrapped reader and the caller's stream. The
    // second close then has no effect, per Closeable.
    if (this.__oBufferedReader != null) {
      try { __oBufferedReader.close(); }
      catch (IOException e) { __ex = e; }
    }
    if (this.__oInputReader != null) {
      try { __oInputReader.close(); }
      catch (IOException e) { __ex = e; }
    }

    Debug.print_1("closeStreams: Exit", this);
  }

}

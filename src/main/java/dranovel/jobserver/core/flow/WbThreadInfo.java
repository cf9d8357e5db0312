/*
 * Ties a job run's WbState to a map of TaskMsgStatus keyed by task id, letting callers flag
 * per-task errors or warnings, and holds a lazily requested print stream that is closed at
 * finalization.
 */
package dranovel.jobserver.core.flow;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.Map;

public class WbThreadInfo
  implements Serializable
{

  /**
   * Transient, so a deserialized copy returns null from getWbState.
   */
  private transient WbState wbstate = null;
  private PrintStream printstream = null;
  private Map _oMap = null;


  public WbThreadInfo(WbState wbstate, Map map)
  {
    this.wbstate = wbstate;
    _oMap = map;
  }

  private WbThreadInfo()
  {
  }

  public WbState getWbState()
  {
    return wbstate;
  }
  
  public void setError(long taskid)
  {
    // A task id with no map entry gives null here and a NullPointerException on the next line.
    TaskMsgStatus tms = (TaskMsgStatus) _oMap.get(new Long(taskid));
    tms.errors = true;
  }

  public void setWarning(long taskid)
  {
    TaskMsgStatus tms = (TaskMsgStatus) _oMap.get(new Long(taskid));
    tms.warnings = true;
  }

  synchronized public PrintStream getPrintStream()
  {
    if (printstream == null)
    {
      createPrintStream();
    }
    return printstream;
  }

  private void createPrintStream()
  {
  }

  @Override
  protected void finalize()
    throws  Throwable
  {
    if (printstream != null)
    {
      printstream.close();
    }
  }


}

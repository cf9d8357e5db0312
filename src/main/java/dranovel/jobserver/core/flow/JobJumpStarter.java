package dranovel.jobserver.core.flow;

import java.util.Date;

/**
 * 
 * 
 * <p>Title: JobJumpStarter</p>
 * <p>Description: Interface the JobServer has to know to manipulate real Job thread</p>
 * 
 */
public interface JobJumpStarter {
  /**
   * JobThreadGroup checks a dying thread for this type and uses its WbState and ThreadCounter to
   * release its pool slot.
   */
  public boolean isExternalJVMImpl();
  public void go();
  public void setShutdownGraceful();
  public void setShutdownQuick();
  public void setKill(String sKillExecuted);
  public RawRunThread getRawRunThread();
  public void setRawRunThread(RawRunThread oRawRunThread);
  public WbState getWbState();  
  public void setWbState(WbState oState);
  public ThreadGroup getThreadGroup();
  public ThreadCounter getThreadCounter();
  public boolean isMarkedForDeath();
  public void markThreadForDestruction();
  public String getKillUsername();
  public Date getKillTime();

}

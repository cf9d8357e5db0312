package dranovel.jobserver.core.view;

import java.io.Serializable;
import java.util.Date;

/**
 * Row of the engine log table. As EngineStatusReader maps them, dtIdle holds the dtstart column
 * and dtStart holds dtschedstart.
 */
public class EngineStatusModel implements Serializable {

	public long idRun = -1;
	
	public Date dtStart = null;

	public Date dtIdle = null;

	public Date dtEnd = null;

	public int iExitStatus = -1;
	
	public int iJProcState = 1;
	
	public int iJSchedState = 1;
	
	/**
	 * The way the engine started
	 */
	public int iManualStart = 1;
	/**
	 * the hostname where this was running
	 */
	public String stHostname = null;
	
}

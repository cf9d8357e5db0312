/*
 * Serializable holder for one Schema.NODE_STATUS row, filled field by field by NodeStatusReader;
 * ids and exit status stay -1 until a row is read, and dtEnd is loaded from the DTEXIT column.
 */
package dranovel.jobserver.core.view;

import java.io.Serializable;
import java.util.Date;

public class NodeStatusModel implements Serializable
{	
    public long 		idNode		  = -1;
    public long 		idRun		  = -1;
 	public Date         dtStart       = null;
 	public Date         dtEnd         = null;
    public int          iExitStatus   = -1;
    public int          iJProcState   = 1;
    public int          iJSchedState  = 1;
    public int          iManualStart  = 1;
    public String       stHostname    = null;
    
}

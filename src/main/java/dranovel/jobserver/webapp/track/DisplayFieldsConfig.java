/*
 * Holds the on/off flags for the optional columns of the job report table. The initializer turns
 * on only the JVM run option, custom status code and custom status message columns.
 * DisplayWindowAdapter reads and writes these fields directly.
 */
package dranovel.jobserver.webapp.track;

public class DisplayFieldsConfig {

	boolean 
		bJobID, 
		bUserName,
		bSchedDate,	
		bEnterQueueDate,		
		bBeginExecutionDate,
		bStartMode,
		bDomainRunIn,
		bExternalJVM,
		bUserExitStatus,
		bUserExitMsg,
		bFailMsg,
		bKillMsg,
		bAgentRunIn;
	
	{
	bJobID = false;
	bUserName = false;
	bSchedDate = false;
	bEnterQueueDate = false;
	bBeginExecutionDate = false;
	bStartMode = false;
	bDomainRunIn = false;
	bExternalJVM = true;
	bUserExitStatus = true;
	bUserExitMsg = true;
	bFailMsg = false;
	bKillMsg = false;
	bAgentRunIn = false;
	}	
	}

/*
 * Builds the subject, the body and, for job alerts, the recipient list of an alert email. The
 * input is one of three kinds: a web application error with an optional user name, an engine
 * error, or a failed job's state. Each public constructor fixes the type, and buildEmail then runs
 * the matching private builder, which fills the fields that getSubject and getBody return; until
 * then both return null. Each body lists the time, the host name, any non-empty message and the
 * full stack trace of any throwable.
 */
package dranovel.jobserver.core.flow;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import dranovel.jobserver.util.ResourceFactory;

public class EmailPack{
	/**
	 * Type codes stored in _iType and compared in buildEmail.
	 */
	public static int JOB_ERROR_EMAIL = 1;
	public static int SYSTEM_ERROR_EMAIL = 2;
	public static int WEBAPP_ERROR_EMAIL = 3;
	
	private int _iType = JOB_ERROR_EMAIL;
	private Date _dtTime = null;
	private String _stMsg = null;
	private Throwable _oThrown = null;
	/**
	 * Chooses Error or Warning in the web application and engine texts. The job constructor leaves
	 * it true, and the job text does not read it.
	 */
	private boolean _bIsError = true;
    private String _stUsername = null;
    private WbState _oWbState = null;

	
	
	private String _stSubject = null;
	private String _stBody = null;
	
    /**
     * Filled only by the job builder; it stays null when the job has no alert addresses.
     */
    private List _oToAddressList = null;
	
	private EmailPack() {
	}

	/**
	 * Web application alert; a null user name is left out of the body. The time must not be null,
	 * because every builder calls its toString.
	 */
	public EmailPack(String stUsername, 
                     String stMsg, 
                     Throwable oThrown,
                     Date dtTime, 
                     boolean bIsError){
                
        this._iType = EmailPack.WEBAPP_ERROR_EMAIL;
        
        this._stUsername = stUsername;
        this._stMsg = stMsg;
		this._oThrown = oThrown;
		this._dtTime = dtTime;
		this._bIsError = bIsError;
	}
	
	
	/**
	 * Engine alert, with no user name and no job.
	 */
	public EmailPack(String stMsg, 
			         Throwable oThrown,
			         Date dtTime, 
			         boolean bIsError){
		
		this._iType = EmailPack.SYSTEM_ERROR_EMAIL;
	
		this._stMsg = stMsg;
		this._oThrown = oThrown;
		this._dtTime = dtTime;
		this._bIsError = bIsError;
	}

	/**
	 * Job alert; the job state must be non-null because the job builder and the group and
	 * partition getters read it.
	 */
	public EmailPack(WbState oJob, String stMsg, Throwable oThrown,
			Date dtTime){
		
		this._iType = EmailPack.JOB_ERROR_EMAIL;
		this._stMsg = stMsg;
		this._oThrown = oThrown;
		this._dtTime = dtTime;
		this._oWbState = oJob;
	}
	
	
	public int getType(){
		return this._iType;
	}
	
	public String getSubject(){
		return this._stSubject;
	}
	
	public String getBody(){
		return this._stBody;
	}
	
	/**
	 * Meaningful only for job-type packs, since only the job constructor sets the job state.
	 */
	public long getGroupId(){
		return this._oWbState.getJobGroup();
	}
	
	public long getPartitionId(){
		return this._oWbState.getResourceGroup();
	}
	

	public List getToAddressList() {
		return _oToAddressList;
	}

	/**
	 * An unknown type builds nothing, so subject and body stay null.
	 */
	public void buildEmail(){
		if (_iType == WEBAPP_ERROR_EMAIL){
			buildWebAppEmailAlert();
		}
        else if (_iType == SYSTEM_ERROR_EMAIL) {
			buildSystemEmailAlert();
		}
        else if (_iType == JOB_ERROR_EMAIL) {
			buildJobEmailAlert();
		}
	}
	
    	
    private void buildWebAppEmailAlert(){
        StringBuffer sb = new StringBuffer();

        String stAlertLevel = "Error";
        if (!this._bIsError) stAlertLevel = "Warning";
        
        sb.append("JobServer Application " + stAlertLevel + " Alert: \n\n");

        if (this._stUsername != null) {
            sb.append("username: " + this._stUsername + "\n\n");   
        }
        
        sb.append("Time: " + this._dtTime.toString() + "\n\n");
        sb.append("Hostname: " + ResourceFactory.getInstance().getHostName() + "\n\n");

        if ((this._stMsg != null) && (!this._stMsg.equals(""))){
            sb.append("Message:\n");
            sb.append(this._stMsg);
            sb.append("\n");
        }
        
        if (this._oThrown != null) {
            sb.append("Exception:\n");

            // Renders the full stack trace, including causes, into a string for the body.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            this._oThrown.printStackTrace(pw);
            pw.flush();
            String st = sw.getBuffer().toString();
            sb.append(st);
            pw.close();
        }
        
        this._stSubject = "JS App "+ stAlertLevel +" Alert:";
        this._stBody = sb.toString();
        
    }
    
	private void buildSystemEmailAlert(){
		StringBuffer sb = new StringBuffer();

        String stAlertLevel = "Error";
        if (!this._bIsError) stAlertLevel = "Warning";
        
        sb.append("JobServer Engine " + stAlertLevel + " Alert \n\n");
        sb.append("Time: " + this._dtTime.toString() + "\n\n");
        sb.append("Hostname: " + ResourceFactory.getInstance().getHostName() + "\n\n");

        if ((this._stMsg != null) && (!this._stMsg.equals(""))){
            sb.append("Message:\n");
            sb.append(this._stMsg);
            sb.append("\n");
        }
        
        if (this._oThrown != null){
             sb.append("Exception:\n");

			 StringWriter sw = new StringWriter();
			 PrintWriter pw = new PrintWriter(sw);
			 this._oThrown.printStackTrace(pw);
			 pw.flush();
			 String st = sw.getBuffer().toString();
			 sb.append(st);
			 pw.close();
         }
                
		this._stSubject = "JS Engine "+ stAlertLevel +" Alert:";
		this._stBody = sb.toString();
		
	}
	
	private void buildJobEmailAlert(){
		
		long lId = this._oWbState.getId();
		long lPartId = this._oWbState.getResourceGroup();
		long lJobGroup = this._oWbState.getJobGroup();
		String stName = this._oWbState.getName();
		long lRunId = this._oWbState.getRunId();
		
		StringBuffer sb = new StringBuffer();

		sb.append("JobServer Job Alert \n\n");
		sb.append("Time: " + this._dtTime.toString() + "\n\n");
		sb.append("Hostname: " + ResourceFactory.getInstance().getHostName()
				+ "\n\n");
		sb.append("Job Name: " + stName + "\n");
		sb.append("Job ID: " + lId + "\n");
		sb.append("Job Run ID: " + lRunId + "\n");
		sb.append("Job Group ID: " + lJobGroup + "\n");
		sb.append("Partition ID: " + lPartId + "\n\n");

		if ((this._stMsg != null) && (!this._stMsg.equals(""))) {
			sb.append("Message:\n");
			sb.append(this._stMsg);
			sb.append("\n");
		}
		
		// Output exception details if needed
		if (this._oThrown != null) {
			
			sb.append("\nException Details:\n");
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			this._oThrown.printStackTrace(pw);
			pw.flush();
			String st = sw.getBuffer().toString();
			sb.append(st);
			pw.close();
		}
		
		this._stSubject = "JS Job Alert:";
		this._stBody = sb.toString();
		
        // Splits the job's comma-separated addresses without trimming, so "ops, dev" gives "ops"
        // and " dev". An empty string yields no tokens, and the list then stays null. Calling
        // buildEmail again appends the same addresses a second time.
        if (_oWbState.getAlertAddresses() != null) {
            StringTokenizer st = new StringTokenizer(this._oWbState.getAlertAddresses(), ",");
            while(st.hasMoreTokens()) {
                if (this._oToAddressList == null)
                    this._oToAddressList = new ArrayList();
                this._oToAddressList.add(st.nextToken());
            }
        }		
	}
	
}

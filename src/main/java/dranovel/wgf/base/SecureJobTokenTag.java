/*
 * JSP tag that marks the session as job-secured for the job and task named by the js_jobid and
 * js_taskid request parameters. It also registers that pair in a session-wide JobMuleEndPointACL.
 * The ACL object is created by the first such tag in a session and reused afterwards, and a pair
 * that is already registered is not loaded again.
 */
package dranovel.wgf.base;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import dranovel.jobserver.util.JobMuleEndPointACL;

public final class SecureJobTokenTag extends TagSupport {

    public int doStartTag() throws JspException {
        return SKIP_BODY;
    }

    public int doEndTag() throws JspException {
    
        String jobidStr = pageContext.getRequest().getParameter("js_jobid");
        String taskidStr = pageContext.getRequest().getParameter("js_taskid");
      
        // Both parameters must be present and numeric; otherwise parseLong throws
        // NumberFormatException before anything is stored in the session.
        long jobid = Long.parseLong(jobidStr);
        long taskid = Long.parseLong(taskidStr);
            
        // Flag that this session has job security enabled
        pageContext.getSession().setAttribute("job_security_prefix_" + jobidStr + "_" + taskidStr, "yes");
        
        JobMuleEndPointACL jobAcl = (JobMuleEndPointACL) 
        			pageContext.getSession().getAttribute("muleclient_endpoint_acl");
        
        // On first use the ACL holder is created and stored under muleclient_endpoint_acl, so
        // later requests in the same session find and extend it.
        if(jobAcl==null) {
        	        	
        	Set acls = loadEndpointACLSet(jobid, taskid);
            
            jobAcl = new JobMuleEndPointACL();
            jobAcl.addJob(jobid, taskid, acls);
            
            pageContext.getSession().setAttribute("muleclient_endpoint_acl", jobAcl);
            
        } else {
        	// Add the job's ACL set if it is not yet known
        	if(!jobAcl.containsJob(jobid, taskid)) {
        		jobAcl.addJob(jobid, taskid, loadEndpointACLSet(jobid, taskid));
        	}
        }
                            
    	return EVAL_PAGE;    	
    }       
    
    private Set loadEndpointACLSet(long jobid, long taskid) {
    	
    	Set acls = new HashSet();
    	// TODO Implement this
    	return acls;
    }
}

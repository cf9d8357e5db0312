/*
 * JSP tag that prints one value selected by its name attribute. The value is either the logged-in
 * user's name from the session's AuthKey, or the instance type or display name stored in the
 * servlet context.
 */
package dranovel.wgf.base;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import dranovel.wgf.acl.AuthKey;

public final class SimpleInfoWriterTag extends TagSupport {

	private static final String USERNAME = "username";	
	private static final String JS_ENV_INSTANCE_TYPE = "instance_type";
	private static final String JS_ENV_INSTANCE_DISPLAY_NAME = "instance_display_name";
	
	private String name = null;	
	
    public String getName() {
        return name;
    }
    
    public void setName(String _name) {
        name = _name;
    }	
    
    public int doStartTag() throws JspException {
        return SKIP_BODY;
    }
    
    public int doEndTag() throws JspException {
    
        String value = null;
        
        // Names are matched case-sensitively, and an unknown name or an absent context attribute
        // leaves value null, so nothing is printed.
        if (getName().equals(USERNAME)) {
            
        	// When username is requested, the session must hold AUTHKEY_SESSION_ATTRIB; otherwise
        	// the getUser call throws NullPointerException.
        	AuthKey autorec = (AuthKey) pageContext.getSession().getAttribute("AUTHKEY_SESSION_ATTRIB");
        	value = autorec.getUser().getName();                        
        }
        else if (getName().equals(JS_ENV_INSTANCE_TYPE)) {
        		value = (String) pageContext.getServletContext().getAttribute("JS_ENV_INSTANCE_TYPE");
        }
        else if (getName().equals(JS_ENV_INSTANCE_DISPLAY_NAME)) {
    		value = (String) pageContext.getServletContext().getAttribute("JS_ENV_INSTANCE_DISPLAY_NAME");
        }
        
        if(value!=null)
	        try {
	            pageContext.getOut().print(value);
	        }
	        catch (IOException ex) {
	            throw new JspException(ex.toString());
	        }
        
        return EVAL_PAGE;
    }
    
}

/*
 * JSP tag that writes one per-request fragment, chosen by its sectionName attribute. For "body" it
 * prints the request attribute js_htmlinject as stored. For "title" it HTML-escapes the
 * js_weblettitle request parameter and prints that. The tag has no body, all output happens in
 * doEndTag, and the rest of the page is always evaluated.
 */
package dranovel.wgf.base;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public final class NorteraInjectDynamicTag extends TagSupport {

	private static final String BODY = "body";
	private static final String TITLE = "title";
	
	private String sectionName = null;
	
	/**
	 * @return the sectionName
	 */
	public String getSectionName() {
		return sectionName;
	}

	/**
	 * @param sectionName the sectionName to set
	 */
	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

    public int doStartTag() throws JspException {
        return SKIP_BODY;
    }

    public int doEndTag() throws JspException {
    
        try {
        	
            String outStr = "";
            
            // Names are matched case-sensitively, so "Body" prints nothing. sectionName must be
            // set, or the equals call throws NullPointerException.
            if(getSectionName().equals(BODY)) {
            	
            	outStr = (String) pageContext.getRequest().getAttribute("js_htmlinject");
            		            	
            }
            else if(getSectionName().equals(TITLE)) {
            	
            	String name = pageContext.getRequest().getParameter("js_weblettitle");
            	// A missing parameter falls back to a fixed title, but an empty one stays empty
            	// and so prints nothing.
            	if(name==null) name = "NorteRa Weblet";
            	outStr = escapeHtml(name);
            	
            }
            	
            
            // A null or empty result prints nothing, which covers an absent js_htmlinject
            // attribute and an unknown section name.
            if(outStr!=null && outStr.length()>0)                      
            	pageContext.getOut().print(outStr);
            
        }
        catch (IOException ex) {
            throw new JspException(ex.toString());
        }
                    
    	return EVAL_PAGE;    	
    }        

    /**
     * Replaces the five HTML-special characters with entities and leaves all others unchanged; for
     * example Tom & "Jerry" becomes Tom &amp; &quot;Jerry&quot;.
     */
    private static String escapeHtml(String text) {
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}

/*
 * JSP tag that prints the doctype, head or body markup declared for a weblet in an optional
 * nortera.xml descriptor. doEndTag picks the section by sectionName, ignoring case. It calls
 * readXMLFile, which parses the descriptor through NorteraXMLReader and stores each trimmed
 * section as a page-scope attribute, then prints the matching attribute. Several instances of the
 * tag on one page share a single parse through these pageContext attributes. Any failure while
 * reading or printing is rethrown as a JspException that carries only the exception text.
 */
package dranovel.wgf.base;

import java.io.File;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import dranovel.jobserver.util.ResourceFactory;

public final class NorteraInjectStaticTag extends TagSupport {
    
    private static final String DOCTYPE = "docType";
    private static final String HEAD = "head";
    private static final String BODY = "body";
       
    /**
     * Loading placeholder printed for the body section when the descriptor is missing or declares
     * no body element.
     */
    private static final String DEFAULT_BODY = 
    	"<div id='go-loadingdiv'>\n" +
		"<table width='100%' height='30%'>" +
        "  <tbody>" +
        "   <tr>" +
        "    <td valign='middle' align='center'>" +
        "     <div align='center' valign='middle' width='100%'>" +
        "      <img src='images/busy_bigrotation2.gif' alt='Loading......' />" +
        "     </div>" +
        "      </td>" +
        "    </tr>" +
        "  </tbody>" +
        " </table>" +
		"</div>";
    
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
            String outStr = null;
            
            // Each branch calls readXMLFile before reading its attribute, so the doctype, head and
            // body tags may appear on the page in any order.
            if(getSectionName().equalsIgnoreCase(DOCTYPE)) {                
                readXMLFile();
                outStr = (String) pageContext.getAttribute("js__nortera_doctype");                                           
            }
            else if(getSectionName().equalsIgnoreCase(HEAD)) {
                readXMLFile();
                outStr = (String) pageContext.getAttribute("js__nortera_head");
            } else if(getSectionName().equalsIgnoreCase(BODY)) {
                readXMLFile();
                outStr = (String) pageContext.getAttribute("js__nortera_body");
                // If the XML document does not exist/define a <body> tag
                if(outStr==null) outStr = DEFAULT_BODY;                        
            }
            
            // Doctype and head print nothing when absent, and an unrecognised sectionName also
            // leaves outStr null and prints nothing.
            if(outStr!=null)                      
                pageContext.getOut().print(outStr);
            
        }
        catch (Exception ex) {
            throw new JspException(ex.toString());
        }
                    
        return EVAL_PAGE;       
    }   
    
    /**
     * Read the xml that can be optionally associated with this weblet, to determine
     * the html/header tags that should be included within the page    
     */
    private void readXMLFile() throws Exception {
        
        // The flag is page-scoped, so a successful read happens once per page, even when the
        // descriptor was missing or yielded no result.
        if(pageContext.getAttribute("js__nortera_file_read")!=null)
            return;
        
        String webletdir = pageContext.getRequest().getParameter("js_webletdir");
        
        ResourceFactory factory = ResourceFactory.getInstance();
        //we have to normalize the path             
        if(ResourceFactory.FILESEP.equals("\\") && webletdir != null)
            webletdir = webletdir.replace('/', '\\');
        
        // With a root of /srv and js_webletdir a/b on a '/' system, the path is
        // /srv/sys/app/webapps/jobserver/a/b/nortera.xml; on a '\' system a/b first becomes a\b.
        String nortera_path =
                        factory.getRootPath() +
                        ResourceFactory.FILESEP + "sys" +
                        ResourceFactory.FILESEP + "app" +
                        ResourceFactory.FILESEP + "webapps" +
                        ResourceFactory.FILESEP + "jobserver" +                        
                        ResourceFactory.FILESEP + webletdir +
                        ResourceFactory.FILESEP + "nortera.xml";
             
        File nortera_descriptor = new File(nortera_path);               
        NorteraXMLResult webletdesc = null;
                    
        // Without a descriptor, webletdesc stays null, so no section attributes are set and the
        // body section falls back to DEFAULT_BODY.
        if(nortera_descriptor.exists()) {                                    
            webletdesc = new NorteraXMLReader(nortera_descriptor).execute();        
        }            
        
        // An exception from the parse leaves this method before this line, so the flag stays unset
        // and a later tag on the same page tries the read again.
        pageContext.setAttribute("js__nortera_file_read", "true");
        
        if(webletdesc!=null) {
            
            // Only sections present in the descriptor become attributes, trimmed of the
            // surrounding whitespace the parser passed through.
            if(webletdesc.getDoctype()!=null)
                pageContext.setAttribute("js__nortera_doctype", webletdesc.getDoctype().trim());
                
            if(webletdesc.getHead()!=null)                 
                pageContext.setAttribute("js__nortera_head", webletdesc.getHead().trim());
                
            if(webletdesc.getBody()!=null)                 
                pageContext.setAttribute("js__nortera_body", webletdesc.getBody().trim());                
        }    
    }    
}

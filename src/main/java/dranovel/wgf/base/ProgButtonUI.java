package dranovel.wgf.base;

import echopoint.ui.PushButtonUI;
import echopoint.util.QuoterKit;

import nextapp.echoservlet.EchoServer;
import nextapp.echoservlet.RenderingContext;

/**
 * Script action for progbutton requires that the ProgressIcon is properly placed on the page.
 * See {@link dranovel.wgf.base.ProgButton} for more details 
 */
public class ProgButtonUI extends PushButtonUI {
	
	   public String getScriptAction(RenderingContext rc) {
	       
	       ProgButton pb = (ProgButton) getComponent();
	       
	       String callbackScript = super.getScriptAction(rc);
	       
	       if(!pb.isEnabled())
	           return callbackScript;

	       StringBuffer script = new StringBuffer();
	       if(pb.getMessage()!=null) {
	           script.append("if (!confirm('");
	           script.append(QuoterKit.quoteJ(pb.getMessage(),'\'')); 
	           script.append("')) { return true;} ");
	       }

	       // Show the progress icon before the callback runs
	       script.append("document.getElementById('wgf_prog_icon').style.visibility='visible';");
	       
	       script.append(callbackScript);
	       
	       return script.toString();	       
	   }
	    
	    /**
	     * Registers the ProgButtonUI class with the synchronization system.  This should
	     * be called once before the library is used.  This can be done, for example, by
	     * an application when it is being initialized or by using a static initializer:
	     * <p>
	     * <code>
	     * static { ProgButtonUI.register(); }
	     * </code>
	     */
	    public static void register() {
	        EchoServer.loadPeerBindings("dranovel.wgf.base.ProgButton");
	    }
	    
}

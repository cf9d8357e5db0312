package dranovel.wgf.base;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import nextapp.echoservlet.ComponentPeer;
import nextapp.echoservlet.EchoServer;
import nextapp.echoservlet.RenderingContext;
import nextapp.echoservlet.html.Element;

/**
 * Renders the progress icon as an initially hidden div holding a busy image.
 * The icon is redrawn whenever a property of its component changes.
 */
public class ProgressIconUI extends ComponentPeer implements 
				PropertyChangeListener {
	
    public void propertyChange(PropertyChangeEvent arg0) {        
        redraw();        
    }
    
    /**
     * Registers the ProgressIconUI class with the synchronization system.  This should
     * be called once before the library is used.  This can be done, for example, by
     * an application when it is being initialized or by using a static initializer:
     * <p>
     * <code>
     * static { ProgressIconUI.register(); }
     * </code>
     */
    public static void register() {
        EchoServer.loadPeerBindings("dranovel.wgf.base.ProgressIcon");
    }
   
    public void registered() {
        getComponent().addPropertyChangeListener(this);
    }
    
    public void render(RenderingContext rc,Element e) {
    
        ProgressIcon pi = (ProgressIcon) getComponent();
  
        Element root = new Element("div");
        root.addAttribute("id", pi.getCompId());
        root.addAttribute("style", 
        					"position:absolute; " + 
        					"left:15; " + 
        					"top:15; " +
        					"visibility:hidden");      
            
        Element busyDiv = new Element("div");
        busyDiv.addAttribute("style", 
        					"border-style:solid; " + 
        					"border-width: 1; " + 
        					"padding:4 17;" +
        					"background:#EEEEEE");
        root.add(busyDiv);
       
        Element busyImage = new Element("img");
        busyImage.setClosingTagRequired(false);
        busyImage.addAttribute("alt", "Loading.....");
        busyImage.addAttribute("src", "images/busy_bigrotation2.gif");
        busyDiv.add(busyImage);
        
        e.add(root);       
    }
    
    public void unregistered() {        
        getComponent().removePropertyChangeListener(this);        
    }

}

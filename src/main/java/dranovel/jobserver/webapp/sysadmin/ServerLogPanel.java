/*
 * Builds the server runtime log view in two steps: the public constructor only stores the admin
 * instance, and initComponents later adds a help panel and then a core panel built from that same
 * stored instance.
 */
package dranovel.jobserver.webapp.sysadmin;

import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.LazyContainer;

//--------------------------------------------------------------------------------------
class ServerLogPanel extends LazyContainer
{

    /**
     * Set only by the public constructor and read in initComponents to build the core panel.
     */
    private SysAdminInstance _oAppInstance    = null           ;

    //hide default constructor

    private ServerLogPanel ()
    {

    }

    //------------------------------------------------------------------------------
    public ServerLogPanel
    (SysAdminInstance oAppInstance)
    {
        super(LazyContainer.WEAK_REF);
        _oAppInstance = oAppInstance;
    } // end of constructor

    public void initComponents ()
    {
        HelpPanel objHelpPanel = new HelpPanel("help-docs/serverRuntimeLog-help.html", 580, 570);
	this.add(objHelpPanel);
	
        //build the core panel        
        ServerLogPanelCore oCorePanel = new ServerLogPanelCore(_oAppInstance);
        // Added after the help panel, so it follows the help in this container's child order.
        this.add(oCorePanel);
    }
} // end of class ServerLogPanel
//--------------------------------------------------------------------------------------

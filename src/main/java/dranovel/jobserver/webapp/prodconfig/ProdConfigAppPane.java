/*
 * Builds the tabbed content of the product configuration window: installation, license and system
 * information tabs, in that display order. The license tab is chosen once, at construction, from
 * the Muftah held by ResourceFactory. LicensePanelTab is used when isStandardProduct is true, and
 * LicenseProPanelTab otherwise. Every tab receives the same ProdConfigInstance.
 */
package dranovel.jobserver.webapp.prodconfig;

import echopoint.TabbedPane;

import nextapp.echo.ContentPane;
import nextapp.echo.Insets;
import nextapp.echo.Panel;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.webapp.common.LookFeel;

/**
 * Content pane holding the product configuration tabs.
 *
 */
class ProdConfigAppPane extends ContentPane  implements ActionListener {
    
    private ProdConfigInstance  _oAppInstance = null;

    public ProdConfigAppPane (ProdConfigInstance oAppInstance) {
        
        super();
        setInsets(new Insets(10,10));
        
        _oAppInstance           =   oAppInstance;

        this.setScrollBarPolicy(0);
        TabbedPane oTabPane                         =   new TabbedPane(1); 
        oTabPane.setBackground(LookFeel.APP_BG_COLOR);
        oTabPane.setWidth(Integer.MAX_VALUE);
        oTabPane.setHeight(-1);
        oTabPane.setScrollBarPolicy(0);
         
        this.add(oTabPane);
        
        SystemInfoPanelTab  oContent1       =   new SystemInfoPanelTab(_oAppInstance);

        InstallationPanelTab  oContent2      =   new InstallationPanelTab(_oAppInstance);

        // license tab depends on the product edition
        Panel  oContent3 = null;
        
        // Checked only here, so the pane never swaps license tabs later. Both candidates extend
        // Panel, so either fits oContent3.
        if ( ResourceFactory.getInstance().getMuftah().isStandardProduct() == true ) {	
        	oContent3 = new LicensePanelTab(_oAppInstance);
        }
        else
        {
        	oContent3 = new LicenseProPanelTab(_oAppInstance);
        }
        
        
        // Add following tab panes to the TabbedPane.
        oTabPane.add(" Installation "        ,  oContent2);
        // Tabs appear in the order they are added here, not the order they were constructed, so
        // System Info shows last although it is built first.
        oTabPane.add(" License "             ,  oContent3);
        oTabPane.add(" System Info "         ,  oContent1);
        


    }
    
    public void actionPerformed(ActionEvent e) {
        
    } //end actionPerformed()
    
  
}// end class

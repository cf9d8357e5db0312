/*
 * Reads the job id and mode from the page's GWTAppParams dictionary, falling back to 0, sets up
 * the client config, shows the demo container and hides the loading element.
 */
package dranovel.jobserver.gwtapp.demoapp.client.ui;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.i18n.client.Dictionary;
import com.google.gwt.user.client.ui.RootPanel;

import jjax.client.ui.ClientConfig;

/**
 * TODO Application Override 
 * This class represents EntryPoint of GWT interface
 * 
 *
 */

public class DemoAppEntryPoint implements EntryPoint {
	
	public void onModuleLoad(){
		
		Dictionary oDict = Dictionary.getDictionary("GWTAppParams");
		long lJobId = 0;
		int iMode = 0;
		
		// One try covers both parses, so a bad jobid also leaves mode at 0.
		try{
			lJobId = Long.parseLong(oDict.get("jobid"));
			iMode = Integer.parseInt(oDict.get("mode"));
			oDict.get("context");
			oDict.get("logoffURI");
		}catch(Exception e){}
		
		//Initialize
		ClientConfig.initInstance("jobserver", null, null);
		
		DemoAppContainer oContainer = new DemoAppContainer(lJobId, iMode); 
		RootPanel.get().add(oContainer);
		oContainer.load();
		
		//Turn off loading div
		RootPanel.get("go-loadingdiv").setVisible(false);
		
	}
	
}

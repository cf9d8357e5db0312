/*
 * Builds a small form with a name box, a seconds box and a Hi button, and on each click sends both
 * values to the applet-run remote service, showing the returned string in an alert. The
 * constructor only attaches the empty main panel, so load() must run afterwards to add the rows.
 * Each click creates a fresh async worker that both issues the call and, as the callback, receives
 * its result.
 */
package dranovel.jobserver.gwtapp.appletrun.client.ui;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import dranovel.jobserver.gwtapp.appletrun.client.rpc.AppletRunAsyncHelper;
import dranovel.jobserver.gwtapp.share.client.ui.JSAsyncWorker;

/**
 * Entry Point Container, a GWT composite object tree root 
 *
 */

public class AppletRunnerContainer extends Composite implements ClickListener {

	private VerticalPanel _oMainPanel = new VerticalPanel();
	private TextBox _oSleepTextBox = new TextBox();
	private TextBox _oNameTextBox = new TextBox();
	
	//Default constructor is not used
	private AppletRunnerContainer(){}

	/**
	 * Wraps the still empty main panel, so nothing is visible until load() runs.
	 */
	public AppletRunnerContainer(long aJobId, int aMode){
		
		//Non-default CTR
		
		//Init
		initWidget(_oMainPanel);

	}
	
	public void load(){
		
		HorizontalPanel oHolderPanel = new HorizontalPanel();
		oHolderPanel.add(new Label("Your Name Please: "));
		oHolderPanel.add(_oNameTextBox);
		
		_oMainPanel.add(oHolderPanel);
		
		oHolderPanel = new HorizontalPanel();
		oHolderPanel.add(new Label("Sec to Sleep: "));
		oHolderPanel.add(_oSleepTextBox);
		
		_oMainPanel.add(oHolderPanel);
		
		Button oBtHello = new Button("Hi");
		oBtHello.addClickListener(this);
		
		_oMainPanel.add(oBtHello);
		
	}
	
	/**
	 * Button Click Event Handler
	 */
	public void onClick(Widget sender) {
		
		((JSAsyncWorker)new JSAsyncWorker(){
			
			protected boolean serviceCall(){
				int iSec = 3;
				try{
					String sInput = _oSleepTextBox.getText();
					// Empty input keeps the default of 3 seconds, and text that fails to parse,
					// such as "abc", is swallowed and also leaves 3.
					if (sInput != null && sInput.length() > 0){
						iSec = Integer.parseInt(sInput);
					}
				}catch(Exception ex){
					//Eat and assign to default
				}
				//To the service call
				AppletRunAsyncHelper.getInstance().getAsync().helloWorld(_oNameTextBox.getText(), iSec, this);
				return true;
			}

			protected boolean onServiceSuccess(Object oResult){
				//Show only
				Window.alert("Result: " + oResult.toString());
				
				//Done
				return true;
			}
			
		}).execute();
	}
}

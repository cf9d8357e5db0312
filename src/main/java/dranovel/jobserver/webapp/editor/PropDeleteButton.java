package dranovel.jobserver.webapp.editor;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import nextapp.echo.Button;
import nextapp.echo.Color;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.access.TaskBeanAccess;
import dranovel.jobserver.core.flow.OpRelData;
import dranovel.jobserver.webapp.common.AppFailureException;
import dranovel.jobserver.webapp.common.AppLog;

/**
 * This is a button that is popped up in a custom I/O mapping panel that allows
 * the user to delete an I/O property mapping relationship.
 */
public class PropDeleteButton extends Button implements ActionListener {
   
   private long _lCurrentJobId = -1;
   private long _lTaskId = -1;
   private long _lOutputTaskId = -1;
   
   private String _stInPropName = null;
   private String _stOutPropName = null;
   
   /**
    * The in-place list edits below are meant to change the data that the window reads again when
    * it repopulates.
    */
   private HashMap _oOpRelDataMap = null;
   
   private InOutMappingWindow _oOuterWindow = null;  //the window that holds this button
   
   private PropDeleteButton () {
	  //this class cannot be instantiated directly without the
	  //outer window reference
   }
   
   public PropDeleteButton (long lCurrentJobId,
		                    long lTaskId,
		                    long lOutputTaskId,
		                    String stInPropName,
		                    String stOutPropName,                         
		                    InOutMappingWindow oOuterWindow) {
	  
	  //save base references
	  _lCurrentJobId = lCurrentJobId;
	  _lTaskId = lTaskId;
	  _lOutputTaskId = lOutputTaskId;
	  _stInPropName = stInPropName;
	  _stOutPropName = stOutPropName;
	  
	  //save the window's hashmap reference of task relationships
	  _oOpRelDataMap = oOuterWindow.getInputTaskOpRelDataMap();
	  
	  //save the outer window reference
	  _oOuterWindow = oOuterWindow;
	  
	  //define the button characteristics
	  setForeground (Color.RED);
	  setText(" x");
	  
	  //add listener to handle button press
	  addActionListener(this);
   }
   
   /**
    * This is the action event handler for the delete button
    */
   public void actionPerformed(ActionEvent oActionEvent) {
	  
	  //remove the previous message
	  if (_oOuterWindow._oMsgError.isVisible()) {
		 _oOuterWindow._oMsgError.setVisible(false);
	  }
	  
	  List _oInList = new LinkedList();
	  // The server call takes lists, so each name is wrapped as a one-element list.
	  _oInList.add (_stInPropName);
	  
	  List _oOutList = new LinkedList();
	  _oOutList.add (_stOutPropName);
	  
	  //delete the relationship from this I/O mapping
	  TaskBeanAccess oTaskBeanAccess = new TaskBeanAccess();
	  try {
		 oTaskBeanAccess.rmvInputMapPropsTX (_lCurrentJobId, 
                                             _lTaskId, 
                                             _lOutputTaskId, 
                                             _oInList, 
                                             _oOutList);
	  }
	  catch (ServerTxException oEx) {
	  	 AppLog.logMsg(_oOuterWindow._oMsgError, oEx);
	  	 return;
	  }
	  
	  //now remove the relationship from the HashMap structure
	  OpRelData oData = (OpRelData) _oOpRelDataMap.get(new Long(_lOutputTaskId));
	  
	  // The two lists are parallel: entry i of in maps to entry i of out, so both must lose the
	  // same index.
	  List in = oData.getCustomPropNameListIn();
	  List out = oData.getCustomPropNameListOut();
      
      //check for the match (there should be one)
      //remove the one with the index as it corresponds
      for (int i = 0; i < in.size(); i++) {
    	 // Only the first matching pair is removed, and the break stops the loop before the
    	 // removal can shift the indices.
    	 if (_stInPropName.equals((String)in.get(i)) &&
    	     _stOutPropName.equals((String)out.get(i))) {
    		 
    		 in.remove(i);
    		 out.remove(i);
    		 break;
    	 }
      }

	  //reset the panel now that relationship has been deleted
	  _oOuterWindow.resetIOGrid();
	  
	  //renter the property mapping info back into the custom properties
	  try {
		 _oOuterWindow.populateFromOutputIntoIOGridCustom();
	  }
	  catch (AppFailureException oEx) {
	  	 AppLog.logMsg(_oOuterWindow._oMsgError, oEx);
	  }
   }
}

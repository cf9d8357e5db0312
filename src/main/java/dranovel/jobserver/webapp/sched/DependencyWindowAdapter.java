/*
 * Opens a pop-up window where the dependency rules of one job are chosen with a pick list, and
 * writes the choice back to the job. setupWindow builds a new window on each constructor, reopen
 * or popToTop call and registers it with the parent's app instance. It then fills the lists
 * through generateModel, which splits all rules from SchedulerAccess against the parent panel's
 * _oDependencyList. Saving copies the right-hand list into depend1 to depend3, updates the job,
 * then reloads the parent panel and the lists. The adapter also listens to the window and drops
 * its reference when the window is closed.
 */
package dranovel.jobserver.webapp.sched;

import echopoint.PickList;
import echopoint.PushButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nextapp.echo.Button;
import nextapp.echo.ContentPane;
import nextapp.echo.DefaultListModel;
import nextapp.echo.Filler;
import nextapp.echo.Label;
import nextapp.echo.ListBox;
import nextapp.echo.ListModel;
import nextapp.echo.Panel;
import nextapp.echo.Window;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;
import nextapp.echo.event.WindowEvent;
import nextapp.echo.event.WindowListener;

import dranovel.jobserver.access.InternalAppWarningException;
import dranovel.jobserver.access.JobAccess;
import dranovel.jobserver.access.SchedulerAccess;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.access.UserAccess;
import dranovel.jobserver.core.acl.RegionView;
import dranovel.jobserver.core.flow.dba.DepRuleModel;
import dranovel.jobserver.core.flow.dba.JobModelW;
import dranovel.jobserver.webapp.common.AppBaseException;
import dranovel.jobserver.webapp.common.AppErrorLabel;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppStatusLabel;
import dranovel.jobserver.webapp.common.AppWarningException;
import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.WebAppFailureRuntimeException;

/**
 * Dependency widget (non-Javadoc)
 */
public class DependencyWindowAdapter 
    implements ActionListener, WindowListener {
    
    // buttons
    private Button _oSaveBtn = new PushButton("Save");
    /**
     * These buttons and their listeners live as long as the adapter, and each window built by
     * setupWindow reuses the same instances.
     */
    private Button _oRefreshBtn = new PushButton("Refresh"); 
    private Button _oCloseBtn = new PushButton("Close");
    
    // errors and status messages
    private AppErrorLabel _oErrorMsg = new AppErrorLabel();
    private AppStatusLabel _oStatusMsg = new AppStatusLabel();

    /**
     * Current pop-up. It is null after Close, windowClosing or removeWindow, and each setupWindow
     * call replaces it with a new one.
     */
    private Window _oPopupWindow = null;
    /**
     * The left list holds available rule names and the right list holds the rules chosen for the
     * job; the order of the right list decides depend1 to depend3 on save.
     */
    private PickList _oPickList = new PickList();

    private ConfigSchedRulePanel _oParentWidget = null;

    /**
     * Job whose dependency fields are written on save; reopen can point the adapter at another
     * job.
     */
    private long _lJobId = -1;

    private DependencyWindowAdapter() {
        super();
    }

    public DependencyWindowAdapter(ConfigSchedRulePanel oParentWidget, long lJobId) {
        super();
        
        _oParentWidget = oParentWidget;
        _lJobId = lJobId;
        _oCloseBtn.addActionListener(this);
        _oRefreshBtn.addActionListener(this);
        _oSaveBtn.addActionListener(this);

        setupWindow();
    }

    /**
     * Reuses this adapter for another job by building a new window for it.
     */
    public void reopen(long lJobId) {
        
        _lJobId = lJobId;
        setupWindow();
        
        
    }

    /**
     * A missing window and a hidden window both count as closed.
     */
    public boolean isWindowClosed() {
        
        if( _oPopupWindow == null ) {          
            return true;
        }
        
        if( _oPopupWindow.isVisible() == true ) {          
            return false;
        }
        
        return true;
    }
    
    /**
     * Closes the current window through userClose and builds a fresh one, which reloads both lists
     * from the server; a window must exist when this is called.
     */
    public void popToTop() {
        _oPopupWindow.userClose();
        setupWindow();
    }

    /**
     * Hides both messages first so only the outcome of this click is shown.
     */
    public synchronized void actionPerformed(ActionEvent e) {

        _oErrorMsg.hide();
        _oStatusMsg.hide();
        if (e.getSource() == _oCloseBtn ) {

            if (_oPopupWindow != null) {

                // Disposing the window and dropping the reference lets isWindowClosed report true
                // and lets removeWindow skip it.
                _oPopupWindow.dispose();
                _oPopupWindow = null;
            }
        } 
        else if (e.getSource() == _oRefreshBtn ) {

            try {

                generateModel();
            } 
            catch (ServerTxException e1) {
                AppLog.logMsg(_oErrorMsg, e1);
            }
        } 
        else if (e.getSource() == _oSaveBtn ) {

            // Save writes the job, then reloads the parent rule panel and this pick list and shows
            // the status label. If saveChanges throws, none of these steps run and the error goes
            // to the error label.
            try {

                saveChanges();

                // regenerate main panel
                _oParentWidget.generateModel();
                generateModel();
                _oStatusMsg.show();
            } 
            catch (AppBaseException e1) {                
                // send errors to page error box
                AppLog.logMsg(_oErrorMsg, e1);
            } 
            catch (ServerTxException e1) {                
                // send errors to page error box
                AppLog.logMsg(_oErrorMsg, e1);
            }
        }

        return;
    }

    public void removeWindow() {
        
        // Only a visible window is disposed; a hidden one keeps its reference.
        if (_oPopupWindow != null && _oPopupWindow.isVisible()) {

            _oPopupWindow.dispose();
            _oPopupWindow = null;
        }

        return;
    }
    
    public void windowClosed(WindowEvent e) {
        windowEvent(e);
    }

    /**
     * Disposes the window and clears the reference whenever the user closes it, so a later reopen
     * starts a new window.
     */
    public void windowClosing(WindowEvent e) {
        windowEvent(e);
        if (_oPopupWindow != null) {

            _oPopupWindow.dispose();
        }

        _oPopupWindow = null;

        return;
    }

    public void windowEvent(WindowEvent e) {
        WindowEvent e1 = e;

    }

    public void windowOpened(WindowEvent e) {
        
        windowEvent(e);
        return;
    }

    /**
     * Builds a new 450 by 350 window on every call, titled with the instance's selected job name,
     * then lays out the help panel, the pick list and the buttons and loads the lists.
     */
    private void setupWindow() {
        
        String strLabel = null;

        strLabel = "Dependency Rules [" + 
            _oParentWidget._oAppInstance.getSelectedJobName() + "]";

        _oPopupWindow = new Window(strLabel);
        _oPopupWindow.setDefaultCloseOperation(1);
        _oPopupWindow.setVisible(true);
        _oPopupWindow.addWindowListener(this);
        _oPopupWindow.setWidth(450);
        _oPopupWindow.setHeight(350);

        ContentPane cp = new ContentPane();
        cp.setBackground(LookFeel.APP_BG_COLOR);
        _oPopupWindow.setContent(cp);

        Panel mainCol = new Panel();
        mainCol.setHorizontalAlignment(4);
        cp.add(mainCol);

        Label label;

        mainCol.setHorizontalAlignment(4);
        mainCol.add(new HelpPanel("help-docs/jobSchedDependencyRule-help.html", 580, 570));
        mainCol.add(Filler.createVerticalStrut(20));

        label = new Label("Dependency Rule Selection");
        label.setFont(LookFeel.TABLE_HEADER_FONT);
        mainCol.add(label);
        mainCol.add(Filler.createVerticalStrut(20));

        mainCol.add(_oPickList);
        _oPickList.setLeftTitle("Available Rules");
        _oPickList.setRightTitle("Selected Rules");
        ListBox list = new ListBox();
        list.setWidth(170);
        _oPickList.setLeftListBox(list);
        list = new ListBox();
        list.setWidth(170);
        _oPickList.setRightListBox(list);

        mainCol.add(Filler.createVerticalStrut(20));
        mainCol.add(_oRefreshBtn);
        mainCol.add(Filler.createHorizontalStrut(5));
        
        UserAccess oUA = new UserAccess();
        try {
            
            // Save is offered only to users with the editor right; others can still refresh and
            // close.
            if (oUA.haveRightsToRegionCache(RegionView.REGION_SCHED_EDITOR)) {
            
                mainCol.add(_oSaveBtn);
                mainCol.add(Filler.createHorizontalStrut(5));
            }
        }
        catch (ServerTxException e1) {

            // trigger error box
            throw new WebAppFailureRuntimeException("Problem accessing rights info", e1);
        }

        mainCol.add(_oCloseBtn);

        mainCol.add(Filler.createVerticalStrut(5));
        mainCol.add(_oErrorMsg);
        mainCol.add(_oStatusMsg);

        // setup dep rule list
        try {
            // Load failures are shown in the window's error label instead of stopping the window
            // from being created.
            generateModel();
        }
        catch (ServerTxException e1) {
            
            // send errors to page error box
            AppLog.logMsg(_oErrorMsg, e1);
        } 

        // link to instance for global event processing
        _oParentWidget._oAppInstance.addWindow(_oPopupWindow);

        return;
    }

    /**
     * generate model for screen (non-Javadoc)
     */
    private void generateModel() throws ServerTxException {
        
        // Every rule from getDependRuleAll that is not in the parent's current selection goes
        // left, and the parent's selection goes right as it stands, so a selected name missing
        // from the full list still shows on the right. For example, rules A, B, C and D with
        // selection [B] give right [B] and left [A, C, D].
        SchedulerAccess oSa = new SchedulerAccess();
        DefaultListModel sHightListModel = null;
        DefaultListModel sLowListModel = null;

        List dependRuleList = null;

        dependRuleList = oSa.getDependRuleAll();

        // The parent panel's list is only read here; the right list model is built from the
        // separate array returned by toArray.
        ArrayList selectList = _oParentWidget._oDependencyList;
        ArrayList nonSelectList = new ArrayList();

        DepRuleModel dRow = null;

        // iterate over lookups to find current selected 
        Iterator iter = dependRuleList.iterator();
        while (iter.hasNext()) {

            dRow = (DepRuleModel) iter.next();
            if (selectList.indexOf(dRow.stName) == -1) {

                nonSelectList.add(dRow.stName);
            }
        }

        dRow = null;
        iter = null;
        
        // move selected to right
        if( selectList.isEmpty() ) {
            sHightListModel = new DefaultListModel();
        }
        else {        
            sHightListModel = new DefaultListModel(selectList.toArray());
        }
        _oPickList.getRightListBox().setModel(sHightListModel);
        
        sHightListModel = null;
        
        // move non selected to left
        if( nonSelectList.isEmpty() ) {
            sLowListModel = new DefaultListModel();
        }
        else {        
            sLowListModel = new DefaultListModel(nonSelectList.toArray());
        }        
        _oPickList.getLeftListBox().setModel(sLowListModel);

        return;
    }


    /**
     * saving the selected dependency rules to the job (non-Javadoc)
     * 
     * @throws AppWarningException
     */
    private void saveChanges() throws ServerTxException, AppWarningException {
        
        // A JobModelW for _lJobId gets all three dependency fields cleared, then filled from the
        // right list in order. For example, [X, Y] saves depend1 X, depend2 Y and depend3 null.
        JobAccess oJa = new JobAccess();

        JobModelW oJob = null;
        ListModel sListBoxModel = null;
        
        oJob = new JobModelW(_lJobId);
        oJob.setDepend1(null);
        oJob.setDepend2(null);
        oJob.setDepend3(null);
        
        sListBoxModel = _oPickList.getRightListBox().getModel();
        String selRule = null;

        for (int index = 0; index < sListBoxModel.size(); index++) {

            selRule = (String)sListBoxModel.get(index);
            if ( index == 0 ) {
                oJob.setDepend1(selRule);
            }
            else if ( index == 1 ) {
                oJob.setDepend2(selRule);
            }
            else if ( index == 2 ) {
                oJob.setDepend3(selRule);
            }
            else {            
                // A fourth selected rule throws before updateJobTX runs, so nothing is saved for
                // that attempt.
                throw(new AppWarningException("Can't add more than three rules - additional rules trunicated")); 
            }
        }

        // Server warnings are rewrapped as AppWarningException, which actionPerformed sends to the
        // error label.
        try {
            // save job
            oJa.updateJobTX(oJob, 2);
        }
        catch (InternalAppWarningException e) {
            throw(new AppWarningException(e));    
        }

        return;
    }

}

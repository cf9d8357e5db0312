package dranovel.jobserver.webapp.sysadmin;

import echopoint.PushButton;

import nextapp.echo.Filler;
import nextapp.echo.Insets;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.SelectField;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.webapp.common.AppTitlePanel;
import dranovel.wgf.base.CardLayoutContainer;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.SelectableViewListener;

/**
 * <p>
 * This class represents the GUI for managing Job Groups. It
 * offers controls for Add/Rmv and Edit Job Groups.
 * </p>
 * <p>
 * The General layout of the panel is a text label and a SelectField.
 * The SelectField is used to select the function view displayed in the 
 * Panel.
 * </p> 
 *
 */
class JobGroupPanelTab extends Panel implements ActionListener, SelectableViewListener
{
    private Object[] objtest = null;
    private CardLayoutContainer _oCardLayout = null;
    
    /**
     * These strings also serve as the card view names. They must match the names passed to addView
     * and the comparisons in actionPerformed.
     */
    private String[] arLogTypes = {"Edit Groups", "Add/Rmv Groups"}; 

    private JobGroupEditPanel _oJGroupEditPanel = null;
    private JobGroupConfigPanel _oAddRmvPanel = null;
    
    private SelectField     _oChooser = null;
    private PushButton      _oRefreshBtn = null;
     
    private SysAdminInstance _oAppInstance = null;
   
    /**
     * The UI is built lazily, on the first selection of this tab.
     */
    private boolean _bGuiInitialized = false;
    
    /**
     * Constructor
     * 
     * @param a_oAppInstance The SysAdminInstance associated with our
     *        application.
     */
    public JobGroupPanelTab(SysAdminInstance a_oAppInstance)
    {
        
        _oAppInstance = a_oAppInstance;
    }
    
    /**
     * @param a_bSelectState True if we are now selected.
     * 
     * @see dranovel.wgf.base.SelectableViewListener#selectionChange(boolean)
     */
    public void selectionChange(boolean a_bSelectState)
    {
        // Built only on the first selection. Later selections reuse the existing components, so
        // deselecting and reselecting never adds them twice.
        if((a_bSelectState == true) && (_bGuiInitialized == false))
        {
             _bGuiInitialized = true;
             initGUI();
        }
    }
    
    /**
     * Generate the UI
     */
    private void initGUI()
    {   
       // Spacer and Panel Title
        add(Filler.createVerticalStrut(5));
       
       add(new AppTitlePanel("Manage Job Groups"));
       // Detail Area
       setHorizontalAlignment(2);
       add(Filler.createVerticalStrut(5));
      
       // DETAIL AREA
       setInsets(new Insets(10,10));
       // LABEL
       add(new Label(" Choose Function:"));
       
       // Function Selection
       add(Filler.createVerticalStrut(1));
       _oChooser = new SelectField(arLogTypes);
       _oChooser.addActionListener(this);
       add(_oChooser);
       
       // Card Layout Panel
       _oCardLayout = new CardLayoutContainer();
       
       _oJGroupEditPanel = new JobGroupEditPanel(_oAppInstance);
       _oCardLayout.addView(_oJGroupEditPanel,"Edit Groups");
       
       _oAddRmvPanel = new JobGroupConfigPanel(_oAppInstance);
       _oCardLayout.addView(_oAddRmvPanel,"Add/Rmv Groups");
       // Starts on the edit view, matching the chooser's first entry.
       _oCardLayout.selectView("Edit Groups");
       
       // HELP
       
       add(new HelpPanel("help-docs/jobGroup-help.html",580,570));

       // add card layout
       
       add(_oCardLayout);
    }

    /**
     * Called when an Event occurs.
     * 
     * @param a_oEvent The Event.
     */
    public void actionPerformed(ActionEvent a_oEvent)
    { 
        // _oChooser is created and gets this listener only in initGUI, so events arrive only after
        // it exists.
        String selected_item = (String) _oChooser.getSelectedItem();
        if(selected_item.equals("Edit Groups"))
        {
            if(a_oEvent.getSource() == _oRefreshBtn)
            { 
                // call update on our cardlayout container
                // so that it reloads the contents.
                _oCardLayout.update();
            } else
            {
                _oCardLayout.selectView("Edit Groups");
            }
        } else if(selected_item.equals("Add/Rmv Groups"))
        {
            if(a_oEvent.getSource() == _oRefreshBtn)
            {
                _oCardLayout.update();
            } else
            {    
                _oCardLayout.selectView("Add/Rmv Groups");
            }
        } 
    }
}

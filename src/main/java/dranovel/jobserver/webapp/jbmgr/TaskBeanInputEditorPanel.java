/*
 * Edits the input parameter definitions of the selected task bean and switches its title, caption
 * and help page depending on whether the bundle has a service class. The constructor only builds
 * the layout, with an empty title, an empty help container and an empty customizer. Content is
 * loaded by selectionChange(true) when the selection changed, or by Refresh. Both call
 * generateModel, which clears and reloads the customizer, then runs getBundleInfo to fill
 * _stSelectedTaskBeanName and _bIsTasklet. Callers copy that name into the label afterwards,
 * because generateModel itself never touches _oBeanNameLabel.
 */
package dranovel.jobserver.webapp.jbmgr;

import echopoint.PushButton;
import echopoint.Separator;

import nextapp.echo.Color;
import nextapp.echo.Container;
import nextapp.echo.Filler;
import nextapp.echo.Font;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.util.TBCLCache;
import dranovel.jobserver.util.TBClassloadException;
import dranovel.jobserver.util.TBClassloadHandler;
import dranovel.jobserver.webapp.common.AppTitlePanel;
import dranovel.jobserver.webapp.common.InputTaskBeanCustomizerPanel;
import dranovel.jobserver.webapp.common.TaskBeanLoadException;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.ProgButton;
import dranovel.wgf.base.SelectableViewListener;

/**
 * GUI for editing all TaskBean input parameter definitions.
 *
 */
public class TaskBeanInputEditorPanel extends Panel implements ActionListener,
        SelectableViewListener {
    // ----- Instance Variables
    private JbMgrInstance _oAppInstance = null;
    private PushButton _oMainBtn = null;
    private PushButton _oRefreshBtn = null;
    /**
     * Cached bean id, compared by reference in selectionChange, the same way as in the runtime
     * viewer.
     */
    private String _stSelectedTaskBean = null;
    private String _stSelectedTaskBeanName = "Not found";

    /**
     * Set true by getBundleInfo only when the handler has a service class; reset at the start of
     * every generateModel.
     */
    private boolean _bIsTasklet = false;
    /** Title Panel. */
    private AppTitlePanel _oAppTitlePanel = new AppTitlePanel("");
    /** GUI label. */
    private Label _oWebletGUILabel = new Label();
    /**
     * After a successful load it holds exactly one of the two help panels below; it stays empty
     * until then.
     */
    private Container _oHelpContainer = new Container();
    private Panel _oAppHelpPanel = new HelpPanel("help-docs/jbmgrAppDesigner-help.html", 580, 570);
    private Panel _oCustomizerHelpPanel = new HelpPanel(
            "help-docs/jbmgrInputEditor-help.html", 580, 570);

    private InputTaskBeanCustomizerPanel _oInputBeanContainer =
            new InputTaskBeanCustomizerPanel();

    private Label _oBeanNameLabel = new Label();
    private Label _oMsgError = new Label();

    private static final Font BOLD_FONT = new Font(Font.ARIAL, 1, 12);

    /** Constructor. */
    @SuppressWarnings("unused")
    private TaskBeanInputEditorPanel() {}

    /**
     * Parametized Constructor.
     * @param oAppInstance - Capsule reference.
     */
    public TaskBeanInputEditorPanel(JbMgrInstance oAppInstance) {
        _oAppInstance = oAppInstance;

        setHorizontalAlignment(2);

        // ----- Help
        add(_oHelpContainer);
        add(Filler.createVerticalStrut(5));

        // ----- Title
        add(_oAppTitlePanel);
        add(Filler.createVerticalStrut(20));

        // ----- Back Buton
        _oMainBtn = new PushButton("<-- Back");
        _oMainBtn.addActionListener(this);
        add(_oMainBtn);
        add(Filler.createHorizontalStrut(10));

        // ----- Refresh Button
        _oRefreshBtn = new ProgButton("Refresh");
        _oRefreshBtn.addActionListener(this);
        add(_oRefreshBtn);
        add(Filler.createHorizontalStrut(20));
        
        // ----- Error Message Label
        _oMsgError.setVisible(false);
        _oMsgError.setForeground(Color.RED);
        add(_oMsgError);
        add(Filler.createVerticalStrut(20));

        // ----- Name Label
        Label oNameLabel = new Label("Bundle Name: ");
        _oBeanNameLabel.setFont(BOLD_FONT);
        add(oNameLabel);
        add(_oBeanNameLabel);
        add(Filler.createVerticalStrut(20));

        // -------- GUI Panel
        Panel oGUIPanel = new Panel();
        oGUIPanel.setHorizontalAlignment(4);
        oGUIPanel.add(_oWebletGUILabel);
        add(oGUIPanel);
        // --- Separator
        Separator oBar3 = new Separator();
        add(oBar3);

        add(Filler.createVerticalStrut(3));
        // Stays empty until generateModel loads a customizer into it.
        add(_oInputBeanContainer);
    }

    /**
     * Respond to user Back-button or an Refresh button.
     */
    @Override
    public synchronized void actionPerformed(ActionEvent oEvent) {
        // This clears the text but leaves visibility alone; a Refresh hides the label again inside
        // generateModel.
        _oMsgError.setText("");

        if (oEvent.getSource() == _oMainBtn) {
            _oAppInstance.selectView("main");
        } else if (oEvent.getSource() == _oRefreshBtn) {
            generateModel();
            // Must follow generateModel, because the name is only refreshed inside getBundleInfo.
            _oBeanNameLabel.setText(_stSelectedTaskBeanName);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * dranovel.wgf.base.SelectableViewListener#selectionChange(boolean)
     */
    @Override
    public void selectionChange(boolean bSelected) {
        if (bSelected) {
            // Only a changed (by reference) or never-set selection reloads; reselecting the same
            // bean keeps the current customizer.
            if (_stSelectedTaskBean == null
                    || _stSelectedTaskBean != _oAppInstance.getSelectedTaskBean()) {
                if (_oMsgError.isVisible()) {
                    _oMsgError.setVisible(false);
                }
                _stSelectedTaskBean = _oAppInstance.getSelectedTaskBean();
                generateModel();
                _oBeanNameLabel.setText(_stSelectedTaskBeanName);
            }
        }

    }

    /**
     * Generate Model that will be used to display the GUI.
     */
    private void generateModel() {
        if (_oMsgError.isVisible()) {
            _oMsgError.setVisible(false);
        }
        // Resetting here stops a previous bean's tasklet flag from carrying over to one without a
        // service class.
        _bIsTasklet = false;
        // Clear GUI from previous selected item
        _oInputBeanContainer.clearGui();

        String stTaskBeanName = _stSelectedTaskBean;

        try {
            // Render the new GUI.
            _oInputBeanContainer.loadCustomizer(stTaskBeanName);
            // Errors that getBundleInfo shows stay visible, because the label was hidden at the
            // start of this method, not after.
            getBundleInfo();
            if (_bIsTasklet) {
                _oAppTitlePanel.setTitle("Tasklet Customizer");
                _oWebletGUILabel.setText("(Design Time Customizer for Tasklet)");
                _oHelpContainer.removeAll();
                _oHelpContainer.add(_oCustomizerHelpPanel);
            } else {
                _oAppTitlePanel.setTitle("App Component");
                _oWebletGUILabel.setText("(Weblet GUI)");
                _oHelpContainer.removeAll();
                _oHelpContainer.add(_oAppHelpPanel);
            }
        } catch (TaskBeanLoadException e) {
            _oMsgError.setVisible(true);
            _oMsgError.setText("Error Accessing Bundle: " + e.getMessage());
        }
    }

    /**
     * bClloadError becomes true only after getHandler and getName succeed. The catch uses it to
     * tell a failed lookup (MANIFEST.MF message, then return) from a TBClassloadException thrown
     * by a later step (plain "Error: " message).
     */
    private void getBundleInfo() {
        TBClassloadHandler oTBHandler = null;
        boolean bClloadError = false;
        try {
            oTBHandler = TBCLCache.getInstance()
                    .getHandler(_stSelectedTaskBean);
            _stSelectedTaskBeanName = oTBHandler.getName();
            bClloadError = true;
            // A non-null service class makes generateModel show the tasklet customizer title and
            // help instead of the app component ones.
            if (oTBHandler.getServiceClazz() != null) {
                _bIsTasklet = true;
            }
        } catch (TBClassloadException e) {
            // Both failure paths reset the name, so the label never shows the name of a bundle
            // that failed to load.
            _stSelectedTaskBeanName = "Not found";
            if (!bClloadError) {
                _oMsgError.setVisible(true);
                _oMsgError
                        .setText("Error: Problem reading MANIFEST.MF file in MFB bundle: "
                                + e.getMessage());
                return;
            }
            _oMsgError.setVisible(true);
            _oMsgError.setText("Error: " + e.getMessage());

        }
    }

}

/*
 * Shows a runtime viewer for the task bean currently selected in the shared JbMgrInstance. The
 * constructor builds a fixed layout (help, title, Back and Refresh buttons, a hidden red error
 * label, the bundle name and a view container) and renders the viewer once. When the view is
 * selected again with a different selection, selectionChange re-reads the bean and its name and
 * renders again; Refresh re-renders the cached bean without re-reading the name.
 * _stSelectedTaskBean and _stSelectedTaskBeanName carry the last selection between these calls,
 * and generateViewer always works from the cached bean.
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
import dranovel.jobserver.webapp.common.RuntimeJavaBeanViewerPanel;
import dranovel.jobserver.webapp.common.TaskBeanLoadException;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.ProgButton;
import dranovel.wgf.base.SelectableViewListener;
import dranovel.wgf.base.WebLog;

public class RuntimeViewerPanel extends Panel implements SelectableViewListener, ActionListener {
    private static final Font TITLE_FONT = new Font(Font.ARIAL, 1, 14);
    private static final Font BOLD_FONT = new Font(Font.ARIAL, 1, 12);
    private JbMgrInstance _oAppInstance = null;
    private PushButton _oMainBtn = null;
    private PushButton _oRefreshBtn = null;
    /**
     * Last bean rendered; selectionChange compares it by reference with the app's current
     * selection to decide whether to rebuild.
     */
    private String _stSelectedTaskBean = null;
    /**
     * Stays "Not found" after construction when the handler lookup fails, because the
     * constructor's catch leaves it untouched.
     */
    private String _stSelectedTaskBeanName = "Not found";
    /**
     * Holds at most one RuntimeJavaBeanViewerPanel, because generateViewer empties it before
     * adding a new one.
     */
    private Container _oViewContainer = new Container();
    private Label _oErrorMsg = new Label();
    private Label _oBeanNameLabel = new Label();

    @SuppressWarnings("unused")
    private RuntimeViewerPanel() {}

    public RuntimeViewerPanel(JbMgrInstance appInstance) {
        _oAppInstance = appInstance;

        setHorizontalAlignment(2);

        // ----- Help
        add(new HelpPanel("help-docs/jbmgrRuntimeViewer-help.html", 580, 570));
        add(Filler.createVerticalStrut(5));

        // ----- Get Bundle Info
        try {
            // The name is resolved before _stSelectedTaskBean is cached, so the bean id is read
            // from the app instance twice here.
            _stSelectedTaskBeanName = TBCLCache.getInstance().getHandler(_oAppInstance.getSelectedTaskBean()).getName();
        } catch (TBClassloadException e) {
        }
        _stSelectedTaskBean = _oAppInstance.getSelectedTaskBean();

        // ----- Panel Title
        Panel oTitlePane = new Panel();
        oTitlePane.setHorizontalAlignment(4);
        Label oTitle = new Label("Tasklet Runtime Viewer");
        oTitle.setFont(TITLE_FONT);
        oTitlePane.add(oTitle);
        add(oTitlePane);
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

        // ----- Error Message Label
        _oErrorMsg.setForeground(Color.RED);
        _oErrorMsg.setVisible(false);
        add(_oErrorMsg);
        add(Filler.createVerticalStrut(20));

        // ----- Name Label
        Label oNameLabel = new Label("Bundle Name: ");
        _oBeanNameLabel.setFont(BOLD_FONT);
        add(oNameLabel);
        add(_oBeanNameLabel);
        // Set once here; after this only selectionChange updates the label, and Refresh leaves it
        // as it is.
        _oBeanNameLabel.setText(_stSelectedTaskBeanName);
        add(Filler.createVerticalStrut(20));

        // -------- Panel
        Panel oGUIPanel = new Panel();
        oGUIPanel.setHorizontalAlignment(4);
        oGUIPanel.add(new Label("(Runtime Viewer for Tasklet)"));
        add(oGUIPanel);
        // --- Seperator
        Separator oBar3 = new Separator();
        add(oBar3);
        // -------- Viewer container
        add(_oViewContainer);
        // Renders from the _stSelectedTaskBean cached above, so the panel shows content before any
        // selectionChange call.
        generateViewer();
    }

    /*
     * (non-Javadoc)
     * 
     * @see dranovel.wgf.base.SelectableViewListener#selectionChange (boolean)
     */
    @Override
    public void selectionChange(boolean bSelected) {
        if (bSelected) {
            // != compares references, so an equal id held in a different String instance still
            // triggers a rebuild; a null cache always rebuilds.
            if (_stSelectedTaskBean == null
                    || _stSelectedTaskBean != _oAppInstance.getSelectedTaskBean()) {
                if (_oErrorMsg.isVisible()) {
                    _oErrorMsg.setVisible(false);
                }
                _stSelectedTaskBean = _oAppInstance.getSelectedTaskBean();
                try {
                    // Unlike the constructor, a failed lookup resets the name to "Not found", so
                    // the previous bundle's name is not left on screen.
                    _stSelectedTaskBeanName = TBCLCache.getInstance().getHandler(_oAppInstance.getSelectedTaskBean()).getName();
                } catch (TBClassloadException e) {
                    _stSelectedTaskBeanName = "Not found";
                }
                _oBeanNameLabel.setText(_stSelectedTaskBeanName);
                // Deselection (bSelected false) and an unchanged selection both skip this, leaving
                // the current viewer in place.
                generateViewer();
                
            }
        }

    }

    /**
     * Generate GUI for TaskBean
     */
    private void generateViewer() {
        if (_oErrorMsg.isVisible()) {
            _oErrorMsg.setVisible(false);
        }
        // Removing the old viewer first keeps exactly one viewer, or none after a failure.
        _oViewContainer.removeAll();
        RuntimeJavaBeanViewerPanel oViewer = new RuntimeJavaBeanViewerPanel();
        try {
            // loadViewer runs before the add, so on TaskBeanLoadException the container stays
            // empty and only the error label shows.
            oViewer.loadViewer(_stSelectedTaskBean);
            _oViewContainer.add(oViewer);
        } catch (TaskBeanLoadException ex) {
            _oErrorMsg.setVisible(true);
            _oErrorMsg.setText("Error: " + ex.getMessage());
            // The same message is shown to the user and logged through WebLog together with the
            // exception.
            WebLog.getInstance().logError("Error: " + ex.getMessage(), ex);
       }
    }

    /*
     * (non-Javadoc)
     * 
     * @see nextapp.echo.event.ActionListener#actionPerformed(nextapp.echo.event. ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent oEvent) {
        // Back switches to the "main" view and keeps the cached selection; Refresh re-renders that
        // same bean.
        if (oEvent.getSource() == _oMainBtn) {
            _oAppInstance.selectView("main");
        } else if (oEvent.getSource() == _oRefreshBtn) {
            generateViewer();
        }

    }
}

/*
 * Shows the output view of the currently selected bundle inside the card layout, with Back and
 * Refresh buttons above it. At construction the selected bundle name is fetched through
 * JbMgrInstance and shown in a label. generateViewer then puts a newly built
 * OutputJavaBeanViewerPanel into a holding container. _stSelectedTaskBean is the one piece of
 * state shared by the constructor, selectionChange and Refresh. Re-showing the view may replace
 * that name, while Refresh always reuses it. A failed load is reported in a red label and the web
 * log instead of being thrown.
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

import dranovel.jobserver.webapp.common.OutputJavaBeanViewerPanel;
import dranovel.jobserver.webapp.common.TaskBeanLoadException;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.ProgButton;
import dranovel.wgf.base.SelectableViewListener;
import dranovel.wgf.base.WebLog;

/**
 * PushButton panel and container for Output custom GUI.
 */
public class OutputViewerPanel extends Panel
        implements SelectableViewListener, ActionListener {

    private static final Font TITLE_FONT =
            new Font(Font.ARIAL, 1, 14);
    private static final Font BOLD_FONT =
            new Font(Font.ARIAL, 1, 12);

    private JbMgrInstance _oAppInstance = null;
    private PushButton _oMainBtn = null;
    private PushButton _oRefreshBtn = null;
    /**
     * Name the current viewer was built for; passed to loadViewer, and replaced only in
     * selectionChange.
     */
    private String _stSelectedTaskBean = null;
    /**
     * Emptied at the start of every generateViewer call, so it never holds more than one viewer
     * panel.
     */
    private Container _oViewContainer = new Container();
    /**
     * Starts hidden and is shown only when loading throws TaskBeanLoadException.
     */
    private Label _oErrorMsg = new Label();
    private Label _oBeanNameLabel = new Label();

    private OutputViewerPanel() {
    }

    public OutputViewerPanel(JbMgrInstance aAppInstance) {
        _oAppInstance = aAppInstance;

        setHorizontalAlignment(2);

        add(new HelpPanel("help-docs/jbmgrOutputViewer-help.html", 580, 570));

        add(Filler.createVerticalStrut(5));

        // Fetched before the name label and the first generateViewer call, both of which depend on
        // it; it comes from the main panel's list selection.
        _stSelectedTaskBean = _oAppInstance.getSelectedTaskBean();

        Panel oTopInfo = new Panel();
        oTopInfo.setHorizontalAlignment(4);
        Label oOutputViewerLabel = new Label("Output Viewer");
        oOutputViewerLabel.setFont(TITLE_FONT);
        oTopInfo.add(oOutputViewerLabel);
        add(oTopInfo);

        Filler oSpace0 = Filler.createVerticalStrut(20);
        add(oSpace0);

        _oMainBtn = new PushButton("<-- Back");
        _oMainBtn.addActionListener(this);
        add(_oMainBtn);

        Filler oSpace = Filler.createHorizontalStrut(10);
        add(oSpace);

        _oRefreshBtn = new ProgButton("Refresh");
        _oRefreshBtn.addActionListener(this);
        add(_oRefreshBtn);

        _oErrorMsg.setForeground(Color.RED);
        _oErrorMsg.setVisible(false);
        add(_oErrorMsg);

        Filler oSpace3 = Filler.createVerticalStrut(20);
        add(oSpace3);


        Label oBeanLabel = new Label("Bundle Selected: ");
        oBeanLabel.setFont(BOLD_FONT);
        add(oBeanLabel);
        add(_oBeanNameLabel);
        _oBeanNameLabel.setText(_stSelectedTaskBean);

        Filler oSpace1 = Filler.createVerticalStrut(20);
        add(oSpace1);

        Panel oFooterPanel2 = new Panel();
        oFooterPanel2.setHorizontalAlignment(4);
        oFooterPanel2.add(new Label("(Output Viewer GUI)"));
        add(oFooterPanel2);

        add(new Separator());

        add(_oViewContainer);
        // Called after the container is on the panel, so the initial viewer is displayed when the
        // view is first built.
        generateViewer();
    }

    @Override
    public void selectionChange(boolean aSelected) {
        // Deselection is ignored; the inner test compares String references, so a newly created
        // name String from getSelectedTaskBean also triggers a rebuild.
        if (aSelected) {
            //When the view is selected, re-read the selected bundle and rebuild the viewer.
            if ((_stSelectedTaskBean == null) || (_stSelectedTaskBean
                    != _oAppInstance.getSelectedTaskBean())) {
                if (_oErrorMsg.isVisible()) {
                    _oErrorMsg.setVisible(false);
                }
                _stSelectedTaskBean = _oAppInstance.getSelectedTaskBean();
                _oBeanNameLabel.setText(_stSelectedTaskBean);
                generateViewer();
            }
        }
    }

    private void generateViewer() {
        if (_oErrorMsg.isVisible()) {
            _oErrorMsg.setVisible(false);
        }
        // Without this, each Refresh would add another viewer under the previous one.
        _oViewContainer.removeAll();

        OutputJavaBeanViewerPanel oViewerPanel = new OutputJavaBeanViewerPanel();
        try {
            oViewerPanel.loadViewer(_stSelectedTaskBean);
            _oViewContainer.add(oViewerPanel);
        } catch (TaskBeanLoadException taskletLoadE) {
            // When loading fails the container is left empty, and the message and log entry carry
            // the exception text.
            _oErrorMsg.setVisible(true);
            _oErrorMsg.setText("Error: " + taskletLoadE.getMessage());
            WebLog.getInstance().logError("Error: " + taskletLoadE.getMessage(), taskletLoadE);
        }
    }

    @Override
    public void actionPerformed(ActionEvent aEvent) {
        // Back to select view
        if (aEvent.getSource() == _oMainBtn) {
            // Switches back to the view registered as "main", the bundle list.
            _oAppInstance.selectView("main");
        } // Refresh viewer
        else if (aEvent.getSource() == _oRefreshBtn) {
            // Reuses the cached bundle name; the list selection is not consulted again.
            generateViewer();
        }
    }
}

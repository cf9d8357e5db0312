/*
 * Opens and manages one pop-up window that shows the runtime log of one agent, chosen by clicking
 * an AgentViewRunningJobButton that has this adapter as its action listener. The first click
 * builds the window; a later click while it is open points the same window at the clicked agent
 * and brings it to the front. Each time, a new AgentServerLogPanel goes into the shared summary
 * container. That panel is given this adapter, so it can call changeContentToDetail to swap in a
 * detail view and show the Back button; clicking Back restores the log panel. Closing the window
 * clears the popup reference, so the next click builds a fresh window.
 */
package dranovel.jobserver.webapp.sysadmin;

import echopoint.PushButton;

import nextapp.echo.Component;
import nextapp.echo.Container;
import nextapp.echo.ContentPane;
import nextapp.echo.Filler;
import nextapp.echo.Label;
import nextapp.echo.Window;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;
import nextapp.echo.event.WindowEvent;
import nextapp.echo.event.WindowListener;

import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.jobserver.webapp.common.NameValueLabel;
import dranovel.wgf.base.AuthInstance;

public class AgentViewRuntimeLogAdapter implements ActionListener, WindowListener {
    private AuthInstance _oAppInstance = null;
    /**
     * Holds -1 until the first button click copies an agent ID in; later clicks compare against it
     * to decide whether the hostname must change.
     */
    private long _lAgent = -1;
    private String _stAgentHostname = null;
    private Window _oAgentStartupPopup = null;
    private ContentPane _oTopPopupContentPane = null;
    private Container _oMainSummaryGridContainer = null;
    private Container _oDetailContainer = null;
    /**
     * The error label, the title and the Back button are created once and reused, so each new
     * window adds these same instances to its fresh content pane.
     */
    private Label _oErrorMsg = new Label();
    private PushButton _oBackBtn = new PushButton("<-- Back");
    private NameValueLabel _oTitle = new NameValueLabel();
    private AgentViewRunningJobButton _oButton = null;

    /**
     * The log panel last built by generateJpJobGrid, kept so Back can put it back after a detail
     * view has replaced it.
     */
    private AgentServerLogPanel _oRuntimePanel = null;

    private AgentViewRuntimeLogAdapter() {
    }

    public AgentViewRuntimeLogAdapter(AuthInstance oAppInstance) {
        _oAppInstance = oAppInstance;
    }

    /// ACTIONLISTENER INTERFACE METHODS ///
    public synchronized void actionPerformed(ActionEvent oE) {
        // Any click hides a previously shown error before the new action is handled.
        if (_oErrorMsg.isVisible()) {
            _oErrorMsg.setVisible(false);
        }

        if (oE.getSource() instanceof AgentViewRunningJobButton) {
            _oButton = (AgentViewRunningJobButton) oE.getSource();
            createPopupWindow(_oButton);
        }
        else if (oE.getSource() == _oBackBtn) {
            _oMainSummaryGridContainer.removeAll();
            _oMainSummaryGridContainer.add(_oRuntimePanel);
            _oBackBtn.setVisible(false);
        } else if (oE.getActionCommand().equals("job_close")) {
            _oAgentStartupPopup.userClose();
        }
    }
    /// END ACTIONLISTENER INTERFACE METHODS ///

    /// WINDOWLISTENER INTERFACE METHODS ///
    public void windowClosed(WindowEvent oE) {
    }

    /**
     * Dropping the window reference makes isWindowClosed return true and makes the next agent
     * click build a new window instead of reusing the closed one.
     */
    public void windowClosing(WindowEvent oE) {
        _oAgentStartupPopup = null;
        resetComponents();
    }

    public void windowOpened(WindowEvent oE) {
    }
    /// END WINDOWLISTENER INTERFACE METHODS ///

    // is window closed? //
    public boolean isWindowClosed() {
        if (_oAgentStartupPopup == null) {
            return true;
        } else {
            return false;
        }
    }

    // close any open pop-up windows //
    public void closeWindow() {
        if (_oAgentStartupPopup != null) {
            _oAgentStartupPopup.userClose();
        }
    }

    /**
     * Only the containers of the closed window are released; the reused widgets, the last agent ID
     * and the last log panel stay as they are.
     */
    private void resetComponents() {
        _oTopPopupContentPane = null;
        _oMainSummaryGridContainer = null;
    }

    private void createPopupWindow(AgentViewRunningJobButton oButton) {
        // A null popup means no window is open, so the whole component tree is built; otherwise
        // the open window is pointed at the clicked agent.
        if (_oAgentStartupPopup == null) {
            _lAgent = oButton.getAgentID();
            _stAgentHostname = oButton.getAgentHostname();

            _oAgentStartupPopup = new Window("Agent Runtime Log: " + oButton.getAgentHostname());
            _oAgentStartupPopup.setDefaultCloseOperation(3);

            _oAgentStartupPopup.setVisible(true);
            _oAgentStartupPopup.addWindowListener(this);

            _oAgentStartupPopup.setWidth(650);
            _oAgentStartupPopup.setHeight(650);


            _oTopPopupContentPane = new ContentPane();
            _oAgentStartupPopup.setContent(_oTopPopupContentPane);
            _oTopPopupContentPane.setBackground(LookFeel.APP_BG_COLOR);

            // The container must exist before generateJpJobGrid runs, because that method fills
            // it.
            _oMainSummaryGridContainer = new Container();

            _oTopPopupContentPane.add(_oErrorMsg);
            _oErrorMsg.setVisible(false);

            generateJpJobGrid();

            PushButton closeBtn = new PushButton("Close");
            closeBtn.setActionCommand("job_close");
            closeBtn.addActionListener(this);

            _oTopPopupContentPane.add(Filler.createVerticalStrut(5));
            _oTitle.setName("Agent Runtime Log:");
            _oTitle.setText(_stAgentHostname);
            _oTopPopupContentPane.add(_oTitle);
            _oTopPopupContentPane.add(Filler.createVerticalStrut(10));

            _oTopPopupContentPane.add(closeBtn);

            _oTopPopupContentPane.add(Filler.createHorizontalStrut(7));

            _oTopPopupContentPane.add(_oBackBtn);
            _oBackBtn.setVisible(false);
            // The same Back button serves every window this adapter opens, so removing the
            // listener before adding it keeps this adapter registered once; without this, each
            // reopen would add another listener.
            _oBackBtn.removeActionListener(this);
            _oBackBtn.addActionListener(this);

            _oTopPopupContentPane.add(Filler.createVerticalStrut(10));

            _oTopPopupContentPane.add(_oMainSummaryGridContainer);

            _oAppInstance.addWindow(_oAgentStartupPopup);
        } else {
            _oAgentStartupPopup.setTitle("Agent Runtime Log: " + oButton.getAgentHostname());

            // The agent ID and the hostname are replaced together, and only when a different agent
            // was clicked; the window title always takes the clicked button's hostname.
            if (oButton.getAgentID() != _lAgent) {
                _lAgent = oButton.getAgentID();
                _stAgentHostname = oButton.getAgentHostname();
            }

            _oTitle.setText(_stAgentHostname);
            _oMainSummaryGridContainer.removeAll();
            generateJpJobGrid();

            _oAgentStartupPopup.toFront();
        }
    }

    /**
     * Builds a new AgentServerLogPanel for the current agent on every call and replaces whatever
     * the container held, including a detail view.
     */
    private void generateJpJobGrid() {
        _oRuntimePanel = new AgentServerLogPanel(_oAppInstance, this, _lAgent, _stAgentHostname);
        _oMainSummaryGridContainer.removeAll();
        _oMainSummaryGridContainer.add(_oRuntimePanel);
    }

    /**
     * Replaces the container's content with the given component and shows Back; _oRuntimePanel
     * still holds the log panel, so Back can restore it.
     */
    public void changeContentToDetail(Component oComp) {
        _oMainSummaryGridContainer.removeAll();
        _oMainSummaryGridContainer.add(oComp);
        _oBackBtn.setVisible(true);
    }
}

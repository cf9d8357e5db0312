package dranovel.jobserver.webapp.rights;

import nextapp.echo.ContentPane;
import nextapp.echo.Filler;
import nextapp.echo.Insets;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.webapp.common.AppTitlePanel;
import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.wgf.base.CardLayoutContainer;

/**
 * Top-level content pane: a title followed by a card layout whose "main" view is the
 * RightsMainPanel, selected at start.
 */
class RightsAppPane extends ContentPane implements ActionListener {

  private RightsInstance _oAppInstance = null;

  private RightsMainPanel _oRightsMainPanel = null;

  private CardLayoutContainer _oCardLayout = null;

  public RightsAppPane(RightsInstance oAppInstance) {

    setInsets(new Insets(10, 10));

    _oAppInstance = oAppInstance;

    setBackground(LookFeel.APP_BG_COLOR);
    add(Filler.createVerticalStrut(5));
    add(new AppTitlePanel("User Rights Management"));

    //
    // create card layout
    //
    _oCardLayout = new CardLayoutContainer();
    add(_oCardLayout);

    //
    // creat the main sub panel and add it to the Card Layout container
    //
    _oRightsMainPanel = new RightsMainPanel(_oAppInstance);
    // "main" is also the view name JobRightsPanel's Back button passes to selectView.
    _oCardLayout.addView(_oRightsMainPanel, "main");

    //
    // pick our starting point
    _oCardLayout.selectView("main");

  }

  // -------------------------------------------- //
  // Implement ActionListener
  //
  public void actionPerformed(ActionEvent e) {

    // no actions are handled by this pane
  }

  public CardLayoutContainer getCardLayoutContainer() {
    return _oCardLayout;
  }

  /**
   * Delegates to the main panel, which the constructor always creates, so this never sees a null
   * panel.
   */
  public String getSelectedUser() {

    return _oRightsMainPanel.getSelectedUser();
  }
}

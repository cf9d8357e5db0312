package dranovel.jobserver.webapp.jbmgr;

import nextapp.echo.ContentPane;
import nextapp.echo.Insets;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.wgf.base.CardLayoutContainer;
import dranovel.wgf.base.ProgressIcon;

/**
 * Container for JbMgrCardPanel and Job Bundle Manager Menu.
 */
class JbMgrAppPane extends ContentPane implements ActionListener {

private JbMgrInstance _oAppInstance = null;
private JbMgrMainPanel _oJbMgrMainPanel = null;
private CardLayoutContainer _oCardLayout = null;

/**
 * The main panel is registered first, as "main". JbMgrMainPanel adds the other views later, by
 * name, on demand.
 */
public JbMgrAppPane(JbMgrInstance aAppInstance) {

//General insets for padding around the edges of the app window
setInsets(new Insets(10,10));

ProgressIcon oProg = new ProgressIcon();
add(oProg);

_oAppInstance = aAppInstance;

setBackground(LookFeel.APP_BG_COLOR);

//CARD LAYOUT.
//Add a card panel to container, and add available views
_oCardLayout = new CardLayoutContainer();
add(_oCardLayout);

//******JbMgrMainPanel
_oJbMgrMainPanel = new JbMgrMainPanel(_oAppInstance);
// "main" is also the name the viewer panels' Back buttons select.
_oCardLayout.addView(_oJbMgrMainPanel, "main");

//DEFAULT VIEW
_oCardLayout.selectView("main");
}

@Override
public void actionPerformed(ActionEvent aEvent) {
    //empty to make class instantiable
}

//get reference to card layout container
public CardLayoutContainer getCardLayoutContainer() {
    return _oCardLayout;
}

/**
 * This delegates to the main panel, which needs a selected list row or the lookup fails.
 */
public String getSelectedTaskBean(){
    return _oJbMgrMainPanel.getSelectedTaskBean();
}

}

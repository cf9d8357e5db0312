/*
 * Builds the bundle manager window: an outer pane holding the title pane, then an inner pane
 * containing the JbMgrAppPane, whose card layout hosts the views. selectView, addView and
 * getSelectedTaskBean all delegate to that app pane, so init must run before any of them is
 * called.
 */
package dranovel.jobserver.webapp.jbmgr;

import nextapp.echo.Component;
import nextapp.echo.ContainerPane;
import nextapp.echo.Panel;
import nextapp.echo.Window;

import dranovel.jobserver.webapp.common.EJobTitlePane;
import dranovel.wgf.base.AuthEchoServer;
import dranovel.wgf.base.AuthInstance;

/**
 * Job Bundle Manager Tool
 */
class JbMgrInstance extends AuthInstance {

private Window window;
private JbMgrAppPane _oMainAppPane = null;

public JbMgrInstance(AuthEchoServer aAuthEchoServer) {
    super(aAuthEchoServer);
}

@Override
public Window init() {
    window = new Window("Tasklet/Weblet Bundles");

    ContainerPane oOuterContPane = new ContainerPane();
    oOuterContPane.setOrientation(1);

    ContainerPane oTopContPane = new ContainerPane();

    //Title pane at the top of the app window
    oTopContPane.add(new EJobTitlePane(this, "Tasklet/Weblet Bundles",
    "jbmgr2","jbmgr2"));

    ContainerPane oMainContPane = new ContainerPane();
    oMainContPane.setOrientation(0);

    // Passing this lets the app pane and its panels call back into selectView, addView and
    // getSelectedTaskBean.
    _oMainAppPane = new JbMgrAppPane(this);
    oMainContPane.add(_oMainAppPane);

    //************FINISH
    oOuterContPane.add(oTopContPane);
    oOuterContPane.add(oMainContPane);

    window.setContent(oOuterContPane);

    return window;
}

/**
 * Returns the card layout's result unchanged; the main panel treats null as a view that has not
 * been added yet.
 */
public Component selectView(String aViewName) {
    return _oMainAppPane.getCardLayoutContainer().selectView(aViewName);
}

public void addView(Panel aContent, String aViewName) {
    _oMainAppPane.getCardLayoutContainer().addView(aContent, aViewName);
}

public String getSelectedTaskBean(){
   return _oMainAppPane.getSelectedTaskBean();
}
}

/*
 * Echo application instance for one tracking-report session. init builds the main window around a
 * TrackReportAppPane and stores a per-session lock object in the session. The servlet synchronizes
 * each later request from that session on this lock. destoryApp ends the application through the
 * Echo server context.
 */
package dranovel.jobserver.webapp.track;

import nextapp.echo.Window;
import nextapp.echo.event.WindowEvent;
import nextapp.echo.event.WindowListener;
import nextapp.echoservlet.ServerContext;

import dranovel.wgf.acl.UserThreadLocal;
import dranovel.wgf.base.AuthEchoServer;
import dranovel.wgf.base.AuthInstance;

class TrackReportInstance extends AuthInstance implements WindowListener {

    private Window _oMainWindow = null;
    private Object _oSyncObj = new Object();
    private TrackReportServlet _oTrackReportServlet = null;

    public TrackReportInstance(AuthEchoServer oAuthServlet) {
        super(oAuthServlet);
        _oTrackReportServlet = (TrackReportServlet) oAuthServlet;
    }

    public TrackReportServlet getTrackReportServlet() {
        return _oTrackReportServlet;
    }

    @Override
    public Window init() {
        _oMainWindow = new Window("Tasklet Summary Report");
        // This must be stored before later requests arrive, because the servlet looks it up under
        // this key to serialize processing for the session.
        UserThreadLocal.getRequest().getSession().setAttribute("js_track_sync_obj", _oSyncObj);
        TrackReportAppPane appPane = new TrackReportAppPane(this);
        _oMainWindow.setContent(appPane);
        _oMainWindow.setDefaultCloseOperation(3);
        _oMainWindow.setVisible(true);
        _oMainWindow.addWindowListener(this);
        _oMainWindow.setWidth(755);
        _oMainWindow.setHeight(425);
        return _oMainWindow;
    }

    public Window getMainWindow() {
        return _oMainWindow;
    }

    public void windowClosed(WindowEvent arg0) {
        _oMainWindow.dispose();
    }

    public void windowClosing(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    @Override
    public void destoryApp() {
        // If no server context is stored, nothing happens. Otherwise it exits to the URI held in
        // the AUTH_EXIT_FAST_URI attribute.
        ServerContext oServerContext =
            (ServerContext) getAttribute("nextapp.echoservlet.ServerContext");
        if (oServerContext != null) {
            oServerContext.exit((String) getAttribute("AUTH_EXIT_FAST_URI"));
        }
    }


}

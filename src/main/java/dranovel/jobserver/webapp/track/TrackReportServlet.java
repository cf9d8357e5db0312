/*
 * Servlet front end for the tracking report. Before each request is handed to Echo, it copies the
 * job name, job id, run id and server-running request parameters into session attributes. It keys
 * them with the version tag taken from the "tr_ver" init parameter, so TrackReportAppPane can read
 * them back. Copying the parameters and Echo's handling of the request both run while holding the
 * session's lock object.
 */
package dranovel.jobserver.webapp.track;

import echopoint.ui.Installer;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nextapp.echo.EchoInstance;

import dranovel.wgf.base.AuthEchoServer;

public class TrackReportServlet extends AuthEchoServer {

    private String _stTrackReportInstanceVerTag = null;

    static {
        // Registers the EchoPoint components once, when the class loads.
        Installer.register();
    }
    
    public TrackReportServlet() {
        super();
    }

    public EchoInstance newInstance() {
        return new TrackReportInstance(this);
    }

    @Override
    public void process(HttpServletRequest request, HttpServletResponse response) throws IOException,
                                                                                        ServletException {
        // The tag is resolved lazily on the first request. A missing or blank "tr_ver", such as "
        // " (trimmed length 0), becomes the empty string, so the keys are then the bare names.
        if (_stTrackReportInstanceVerTag == null) {
            String stVer = getServletConfig().getInitParameter("tr_ver");
            if (stVer != null && stVer.trim().length() > 0) {
                _stTrackReportInstanceVerTag = stVer;
            } else {
                _stTrackReportInstanceVerTag = "";
            }
        }
        Object syncObj = request.getSession().getAttribute("js_track_sync_obj");
        // Until the instance's init has stored the shared lock, each request locks a fresh object,
        // so such requests are not serialized with each other.
        if (syncObj == null) {
            syncObj = new Object();
        }
        synchronized (syncObj) {
            String stJobName = request.getParameter("js_jnm");
            String stJobId = request.getParameter("js_jid");
            String stRunId = request.getParameter("js_rid");
            String stIsSrvRunning = request.getParameter("js_rng");

            // a parameter missing from the request leaves the current value in the session alone

            if (stJobName != null) {
                request.getSession().setAttribute("js_jnm" + getTrackReportInstanceVerTag(), stJobName);
            }
            if (stJobId != null) {
                request.getSession().setAttribute("js_jid" + getTrackReportInstanceVerTag(), stJobId);
            }
            if (stRunId != null) {
                request.getSession().setAttribute("js_rid" + getTrackReportInstanceVerTag(), stRunId);
            }

            if (stIsSrvRunning != null) {
                request.getSession().setAttribute("js_rng" + getTrackReportInstanceVerTag(), stIsSrvRunning);
            }

            // Called inside the lock, after the attributes are written, so Echo sees this
            // request's values.
            super.process(request, response);
        }
    }

    public String getTrackReportInstanceVerTag() {
        return _stTrackReportInstanceVerTag;
    }

}

/*
 * Launches GWT weblets for web requests. GET and POST both go through process, which sends an
 * "anyid" request to the internal viewer path, an "id" request to the application path, and
 * anything else to the error page. The application path loads the application, checks that
 * launching is enabled and that the user may access it, and takes the last task's type. When the
 * applet is not statically compiled it is compiled through the compile queue, and the request is
 * then forwarded to nortera.jsp with a built query string. Both forwarding paths record the job
 * and task in the session before forwarding, and each checked failure they catch is logged and
 * shown through handleError.
 */
package dranovel.jobserver.webapp.sys;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.nortera.bundle.client.rpc.impl.MapWebletViewerEnums;
import org.nortera.bundle.client.ui.Weblet;

import dranovel.jobserver.access.SchedulerAccess;
import dranovel.jobserver.access.ServerStateException;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.access.TaskBeanAccess;
import dranovel.jobserver.access.UserAccess;
import dranovel.jobserver.core.flow.dba.JobModelRO;
import dranovel.jobserver.core.flow.dba.TaskModelRO;
import dranovel.jobserver.util.JobMuleEndPointACL;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.util.TBCLCache;
import dranovel.jobserver.util.TBClassloadException;
import dranovel.jobserver.util.TBClassloadHandler;
import dranovel.jobserver.webapp.common.TaskBeanLoadException;
import dranovel.wgf.acl.AuthKey;
import dranovel.wgf.acl.User;
import dranovel.wgf.acl.UserThreadLocal;
import dranovel.wgf.base.WebLog;

public class MuleFacesAppStarterServlet extends HttpServlet {

	/**
	 * anyid is tested first, so a request carrying both anyid and id takes the internal viewer
	 * path.
	 */
	public final void process(HttpServletRequest req, HttpServletResponse res)
		throws IOException, ServletException {

		// handle INTERNAL_APPLET_VIEWER request
		String stTestAnyID = req.getParameter("anyid");
		if (stTestAnyID!=null) {
			processInternalAppletViewer(req, res, stTestAnyID);
			return;
		}

		String stTestAppID = req.getParameter("id");
		if (stTestAppID!=null) {
			processApp(req, res, stTestAppID);
			return;
		}

		handleError(new MFaceAppletAccessException("Invalid Request"), req, res);

	}
	/**
	 * Job counterpart of processApp: it accepts only work type 1, sends -1 as the effective date,
	 * and forwards to a path built from the weblet directory value instead of html/nortera.jsp.
	 */
	private void processJob(HttpServletRequest req, HttpServletResponse res)
		throws IOException, ServletException {
		// HTTP param: jobid
		try {
			String stUserName="";
			long lJobID = Long.parseLong(req.getParameter("jobid"));

			SchedulerAccess sa = new SchedulerAccess();

			JobModelRO jmro = sa.getJobModelRO(lJobID, 1);

			// work type 1: job
			if ((jmro!=null) && (jmro.getWorkType()==1)) {
				// dont do anything
			}
			else {
				throw new MFaceAppletAccessException("Job ID not valid");
			}

			// 1: not available, 2: requires a logged-in user
			int iEnabled = jmro.getAppLaunchEnabled();
			// Only 1 and 2 are acted on; any other value lets the launch go ahead with an empty
			// user name.
			switch (iEnabled) {
				case 1: throw new MFaceAppletAccessException("Job not available");
				case 2: {
					// ensure user is set
					HttpSession sess = req.getSession();
					AuthKey ak = (AuthKey)sess.getAttribute("AUTHKEY_SESSION_ATTRIB");
					if (ak==null) {
						// redirect to jsp access
						String stRedirectTo="access?action=gohome&startloc=app%3Fid%3D" + lJobID;
						res.sendRedirect(stRedirectTo);
						return;
					}
					else {
						// validate user only
						User user = ak.getUser();
						if (user.isRightsAllGroups()) {
							// do nothin
						}
						else {
							UserAccess ua = new UserAccess();
							if (ua.haveRightsToJob(user.getName(),lJobID)) {
								// do nothin
							}
							else {
								throw new MFaceAppletAccessException("User does not have rights to access Job");
							}
						}
						// The user name comes from the thread-local, not from the session key, and
						// is set only in the login-required case.
						stUserName = UserThreadLocal.getUsername();
					}
				}
			}

			TaskBeanAccess tba = new TaskBeanAccess();
			List<TaskModelRO> mTasks = tba.getAllTaskModel(lJobID, true);
			TaskModelRO oLastTask = null;
			// Only the last task of the list is kept; an empty list leaves null, which is reported
			// as not configured.
			Iterator<TaskModelRO> it = mTasks.iterator();
			while (it.hasNext()) {
				oLastTask = it.next();
			}
			if (oLastTask==null) {
				throw new MFaceAppletAccessException("Job not configured with a Weblet");
			}
			String stJobType = oLastTask.getType();

			ResourceFactory resORC = ResourceFactory.getInstance();
			TBClassloadHandler hndlr = TBCLCache.getInstance().getHandler(stJobType);
			String stWebDirName = "www";
			if (!hndlr.isStaticGwtAppletCompile()) {
				// compile, if needed
				if (hndlr.isAppletNeedsGWTCompile()) {
					GWTCompilerQueueThread gwt = GWTCompilerQueueThread.getInstance();
					gwt.pleaseCompileApplet(hndlr);
				}
				stWebDirName = "www-dynamic";
			}

			long lTaskID = oLastTask.getId();
            int iMode = MapWebletViewerEnums.getWebletInt(Weblet.Mode.EDIT);
            long lEffDateEpoch = -1L;
            String stFSX = "/";
            String stWebletDirName = "www-gwt";
            stWebletDirName += stFSX + stJobType;
            // The separator never equals either directory name, so it is always appended. With
            // type T, www-dynamic and customizer class C, the result is
            // www-gwt/T/www-dynamic/C/C.nocache.js.
            if (!stFSX.equals(stWebDirName)) {stWebletDirName += stFSX;}
            stWebletDirName += stWebDirName;
            stWebletDirName += stFSX + hndlr.getCustomizerClass();
            stWebletDirName += stFSX + hndlr.getCustomizerClass() + ".nocache.js";


            // Values are joined as they are, with no URL encoding.
            String stURL = "js_appjobtype=" + 0;
            stURL += "&";
            stURL += "js_uitype=weblet";
            stURL += "&";
            stURL += "js_username=" + stUserName;
            stURL += "&";
            stURL += "js_jobid=" + lJobID;
            stURL += "&";
            stURL += "js_runid=-1";
            stURL += "&";
            stURL += "js_taskid=" + lTaskID;
            stURL += "&";
            stURL += "js_mode=" + iMode;
            stURL += "&";
            stURL += "js_effdate=" + lEffDateEpoch;
            stURL += "&";
			stURL += "js_tasktype=" + stJobType;
            stURL += "&";
            stURL += "js_webletdir=" + stWebletDirName;

            String stFWD = stWebletDirName + stFSX + "nortera.jsp?" + stURL;
			// Set before forwarding so the JSP sees it on the same request.
			req.setAttribute("AUTH_JSP_AUTHORIZATION", "yes");
			req.getRequestDispatcher(stFWD).forward(req, res);
		}
        catch (TBClassloadException ee) {
			WebLog.getInstance().logError(ee);
			handleError(ee,req,res);
		}
        catch (ServerTxException ee) {
			WebLog.getInstance().logError(ee);
			handleError(ee,req,res);
		}
        catch (ServerStateException ee) {
			WebLog.getInstance().logError(ee);
			handleError(ee,req,res);
		}
		catch (TaskBeanLoadException ee) {
			WebLog.getInstance().logError(ee);
			handleError(ee,req,res);
		}
		catch (MFaceAppletAccessException ee) {
			WebLog.getInstance().logError(ee);
			handleError(ee,req,res);
		}
	}
	private void processInternalAppletViewer(HttpServletRequest req, HttpServletResponse res, String stTestAnyID)
		throws IOException, ServletException {
		try {
			// A non-numeric anyid raises NumberFormatException, which the last catch turns into
			// "Application ID not valid".
			long lTaskID = Long.parseLong(stTestAnyID);

			HttpSession sess = req.getSession();
			AuthKey ak = (AuthKey)sess.getAttribute("AUTHKEY_SESSION_ATTRIB");

			// Unlike processApp, this path never redirects to a login; it needs an existing
			// session key.
			if (ak==null) {
				throw new MFaceAppletAccessException("Invalid Session");
			}

			// An ID of -1 skips the rights check, so any logged-in session may pass with it.
			if (lTaskID!=-1) {
				User user = ak.getUser();
				if (!user.isRightsAllGroups()) {
					UserAccess ua = new UserAccess();
					if (!ua.haveRightsToJob(user.getName(),Long.parseLong(stTestAnyID))) {
						throw new MFaceAppletAccessException("User does not have rights to access Job/App");
					}
				}
			}

			// js_superarg carries the whole query string for the JSP. The fields needed here are
			// read out of it with getSuperArgParam, and the string is forwarded unchanged.
			String stSuperArg = req.getParameter("js_superarg");
			String stURL = null;
			String stWebDirName = null;
			String stJobType = null;
			String stUITemplate = null;
			String stJobID = null;
			String stTaskID = null;

			if (stSuperArg==null) {throw new MFaceAppletAccessException("Invalid Request");}

			stURL = stSuperArg;
            stWebDirName = getSuperArgParam("js_webletdir", stSuperArg);
            stJobType = getSuperArgParam("js_tasktype", stSuperArg);
            stUITemplate = getSuperArgParam("js_uitype", stSuperArg);

			stJobID = getSuperArgParam("js_jobid", stSuperArg);
			// The js_jobid inside js_superarg must equal anyid as text, so the rights checked
			// above belong to the job being forwarded. anyid 42 passes with js_jobid=42 and fails
			// with js_jobid=042.
			if ((stJobID==null) || (!stTestAnyID.equals(stJobID))) {
				throw new MFaceAppletAccessException("Invalid Request: missing jobid");
			}

			stTaskID = getSuperArgParam("js_taskid",stSuperArg);
			if (stTaskID==null) {
				throw new MFaceAppletAccessException("Invalid Request: missing taskid");
			}

			if ((stWebDirName==null) || (stUITemplate==null)) {throw new MFaceAppletAccessException("Invalid Request");}

            String stFWD = "html/nortera.jsp?" + stURL;

			TBClassloadHandler hndlr = TBCLCache.getInstance().getHandler(stJobType);
			String stGWTFQCN = null;
			if (stUITemplate.equals("weblet")) {stGWTFQCN=hndlr.getCustomizerClass();}
			else if (stUITemplate.equals("inputviewer")) {stGWTFQCN=hndlr.getInputViewerClass();}
			else if (stUITemplate.equals("outputviewer")) {stGWTFQCN=hndlr.getOutputViewerClass();}
			else {stGWTFQCN=hndlr.getRuntimeViewerClass();}

			// A compile is only considered when the handler marks the requested UI type as not
			// statically compiled. An unknown uitype matches no branch here and never compiles.
			boolean bNeedToCompile = false;
			if (stUITemplate.equals("weblet") && !hndlr.isStaticGwtAppletCompile()) {bNeedToCompile=true;}
			else if (stUITemplate.equals("inputviewer") && !hndlr.isStaticGwtInputViewerCompile()) {bNeedToCompile=true;}
			else if (stUITemplate.equals("outputviewer") && !hndlr.isStaticGwtOutputViewerCompile()) {bNeedToCompile=true;}
			else if (stUITemplate.equals("runtimeviewer") && !hndlr.isStaticGwtRuntimeViewerCompile()) {bNeedToCompile=true;}

			// The second test per type asks the handler whether a compile is still needed; each
			// compile call blocks until the queue has finished that name.
			if (bNeedToCompile) {
				if (stUITemplate.equals("weblet")) {
					if (hndlr.isAppletNeedsGWTCompile()) {
						GWTCompilerQueueThread gwt = GWTCompilerQueueThread.getInstance();
						gwt.pleaseCompileApplet(hndlr);
					}
				}
				else if (stUITemplate.equals("inputviewer")) {
					if (hndlr.isInputViewerNeedsGWTCompile()) {
						GWTCompilerQueueThread gwt = GWTCompilerQueueThread.getInstance();
						gwt.pleaseCompileInputViewer(hndlr);
					}
				}
				else if (stUITemplate.equals("outputviewer")) {
					if (hndlr.isOutputViewerNeedsGWTCompile()) {
						GWTCompilerQueueThread gwt = GWTCompilerQueueThread.getInstance();
						gwt.pleaseCompileOutputViewer(hndlr);
					}
				}
				else if (stUITemplate.equals("runtimeviewer")) {
					if (hndlr.isRuntimeViewerNeedsGWTCompile()) {
						GWTCompilerQueueThread gwt = GWTCompilerQueueThread.getInstance();
						gwt.pleaseCompileRuntimeViewer(hndlr);
					}
				}
			}
			req.setAttribute("AUTH_JSP_AUTHORIZATION", "yes");

			// Session rights are granted before the forward so the JSP already finds them. A
			// non-numeric js_taskid ends here in the NumberFormatException catch.
			grantRightsToSession(req, Long.parseLong(stJobID), Long.parseLong(stTaskID));

			req.getRequestDispatcher(stFWD).forward(req, res);
		}
		catch (TaskBeanLoadException ee) {
			WebLog.getInstance().logError(ee);
			handleError(ee,req,res);
		}
		catch (TBClassloadException ee) {
			WebLog.getInstance().logError(ee);
			handleError(ee,req,res);
		}
		catch (ServerTxException ee) {
			WebLog.getInstance().logError(ee);
			handleError(ee,req,res);
		}
		catch (MFaceAppletAccessException ee) {
			WebLog.getInstance().logError(ee);
			handleError(ee,req,res);
		}
		catch (NumberFormatException ee) {
			handleError(new MFaceAppletAccessException("Application ID not valid"),req,res);
		}

	}
	private void processApp(HttpServletRequest req, HttpServletResponse res, String stTestAppID)
		throws IOException, ServletException {

		try {
			String stUserName="";
			// A non-numeric id raises NumberFormatException, which the last catch reports as
			// "Application ID not valid".
			long lAppID = Long.parseLong(stTestAppID);

			SchedulerAccess sa = new SchedulerAccess();

			JobModelRO jmro = sa.getAppModelRO(lAppID);

			// work type 2: application
			if ((jmro!=null) && (jmro.getWorkType()==2)) {
				// dont do anything
			}
			else {
				throw new MFaceAppletAccessException("Application ID not valid");
			}

			// 1: not available, 2: requires a logged-in user
			int iEnabled = jmro.getAppLaunchEnabled();
			switch (iEnabled) {
				case 1: throw new MFaceAppletAccessException("Application not available");
				case 2: {
					// ensure user is set
					HttpSession sess = req.getSession();
					AuthKey ak = (AuthKey)sess.getAttribute("AUTHKEY_SESSION_ATTRIB");
					if (ak==null) {
						// redirect to jsp access
						String stRedirectTo="access?action=gohome&startloc=app%3Fid%3D" + lAppID;
						res.sendRedirect(stRedirectTo);
						return;
					}
					else {
						// validate user only
						User user = ak.getUser();
						if (user.isRightsAllGroups()) {
							// do nothin
						}
						else {
							UserAccess ua = new UserAccess();
							if (ua.haveRightsToJob(user.getName(),lAppID)) {
								// do nothin
							}
							else {
								throw new MFaceAppletAccessException("User does not have rights to access Application");
							}
						}
						stUserName = UserThreadLocal.getUsername();
					}
				}
			}

			TaskBeanAccess tba = new TaskBeanAccess();
			List<TaskModelRO> mTasks = tba.getAllTaskModel(lAppID, true);
			TaskModelRO oLastTask = null;
			Iterator<TaskModelRO> it = mTasks.iterator();
			while (it.hasNext()) {
				oLastTask = it.next();
			}
			if (oLastTask==null) {
				throw new MFaceAppletAccessException("Application not configured with a Weblet");
			}
			String stJobType = oLastTask.getType();

			TBClassloadHandler hndlr = TBCLCache.getInstance().getHandler(stJobType);
			String stWebDirName = "www";
			if (!hndlr.isStaticGwtAppletCompile()) {
				// compile, if needed
				if (hndlr.isAppletNeedsGWTCompile()) {
					GWTCompilerQueueThread gwt = GWTCompilerQueueThread.getInstance();
					gwt.pleaseCompileApplet(hndlr);
				}
				stWebDirName = "www-dynamic";
			}

			long lTaskID = oLastTask.getId();
			String stHTMLInject = oLastTask.getHtmlInject();
			String stWebletTitle = oLastTask.getName();
			// The stored HTML reaches the page as a request attribute, not through the URL.
			if ((stHTMLInject!=null) && (stHTMLInject.trim().length() > 0)) {
				req.setAttribute("js_htmlinject", stHTMLInject.trim());
			}
			if ((stWebletTitle!=null) && (stWebletTitle.trim().length() > 0)) {
				// A title "My App" becomes My+App. The title is encoded only when it is non-blank,
				// which is also the only case in which it is added to the query string below.
				stWebletTitle = URLEncoder.encode(stWebletTitle.trim(),"UTF-8");
			}
            int iMode = MapWebletViewerEnums.getWebletInt(Weblet.Mode.EDIT);
			Calendar oNowCal = Calendar.getInstance();
			// Effective date of the task bean as of now; without a calendar the value stays 0,
			// while processJob sends -1.
			Calendar oTBEffDateCal = tba.getTaskBeanCurrentEpochCalendar(lAppID,lTaskID,oNowCal);
			long lEffDateEpoch = 0;
			if (oTBEffDateCal!=null) {
				lEffDateEpoch = oTBEffDateCal.getTimeInMillis();
			}
            ResourceFactory resFct = ResourceFactory.getInstance();
			String stFSX = "/";
            String stWebletDirName = "www-gwt";
            stWebletDirName += stFSX + stJobType;
            if (!stFSX.equals(stWebDirName)) {stWebletDirName += stFSX;}
            stWebletDirName += stWebDirName;
            stWebletDirName += stFSX + hndlr.getCustomizerClass();
            stWebletDirName += stFSX + hndlr.getCustomizerClass() + ".nocache.js";


            String stURL = "js_appjobtype=" + 0;
            stURL += "&";
            stURL += "js_uitype=weblet";
            stURL += "&";
            stURL += "js_username=" + stUserName;
            stURL += "&";
            stURL += "js_jobid=" + lAppID;
            stURL += "&";
            stURL += "js_runid=-1";
            stURL += "&";
            stURL += "js_taskid=" + lTaskID;
            stURL += "&";
            stURL += "js_mode=" + iMode;
            stURL += "&";
            stURL += "js_effdate=" + lEffDateEpoch;
            stURL += "&";
			stURL += "js_tasktype=" + stJobType;
			stURL += "&";
			if ((stWebletTitle!=null) && (stWebletTitle.trim().length() > 0)) {
				stURL += "js_weblettitle=";
				stURL += stWebletTitle + "&";
			}
            stURL += "js_webletdir=" + stWebletDirName;
			String stFWD = "html/nortera.jsp?" + stURL;
			req.setAttribute("AUTH_JSP_AUTHORIZATION", "yes");
			// The grants cover this application and its last task, the same pair sent as js_jobid
			// and js_taskid.
			grantRightsToSession(req,lAppID,lTaskID);
			req.getRequestDispatcher(stFWD).forward(req, res);
		}
		catch (TBClassloadException ee) {
			WebLog.getInstance().logError(ee);
			handleError(ee,req,res);
		}
        catch (ServerTxException ee) {
			WebLog.getInstance().logError(ee);
			handleError(ee,req,res);
		}
        catch (ServerStateException ee) {
			WebLog.getInstance().logError(ee);
			handleError(ee,req,res);
		}
		catch (TaskBeanLoadException ee) {
			WebLog.getInstance().logError(ee);
			handleError(ee,req,res);
		}
		catch (MFaceAppletAccessException ee) {
			WebLog.getInstance().logError(ee);
			handleError(ee,req,res);
		}
		catch (NumberFormatException ee) {
			handleError(new MFaceAppletAccessException("Application ID not valid"),req,res);
		}
	}
	/**
	 * Only the exception message reaches the page, stored in an ErrorBean under
	 * simple_jsp_error_bean before forwarding to simpleError.jsp.
	 */
	private void handleError(Exception ee, HttpServletRequest req, HttpServletResponse res) throws ServletException,IOException {
		ErrorBean eb = new ErrorBean();
		eb.setErrorMsg(ee.getMessage());
		req.setAttribute("simple_jsp_error_bean", eb);
		req.getRequestDispatcher("html/simpleError.jsp").forward(req,res);
	}

	public void init() throws ServletException {
	}

	public final void doGet(HttpServletRequest req, HttpServletResponse res)
		throws IOException, ServletException {

		process(req, res);
	}

	public final void doPost(HttpServletRequest req, HttpServletResponse res)
		throws IOException, ServletException {

		process(req, res);
	}

	public void destroy() {
	}
	/**
	 * Splits on & and returns the value of the first pair whose name matches; for example,
	 * js_taskid in "js_jobid=42&js_taskid=7" gives 7. Because the value is the second =-separated
	 * token, "a=b=c" yields b and "a=" yields null. Nothing is URL-decoded.
	 */
	private String getSuperArgParam(String stParamName, String stSuperArg) {
		StringTokenizer st = new StringTokenizer(stSuperArg,"&");
		while (st.hasMoreElements()) {
			String stToken = st.nextToken();
			if (stToken.startsWith(stParamName + "=")) {
				StringTokenizer st2 = new StringTokenizer(stToken,"=");
				st2.nextToken();
				return st2.hasMoreTokens() ? st2.nextToken() : null;
			}
		}
		return null;
	}
	/**
	 * Endpoint set for one job and task, read afresh through TaskBeanAccess on each call.
	 */
	private Set loadEndpointACLSet(long lJobID, long lTaskID) throws ServerTxException {
		TaskBeanAccess tba = new TaskBeanAccess();
		return tba.getMuleEndpointsAsSet(lJobID,lTaskID);
	}
	/**
	 * Sets a general flag and a per-pair flag in the session, for example job_security_prefix_42_7
	 * for job 42 and task 7. When both IDs are real, the endpoint set is added to one
	 * JobMuleEndPointACL per session, so the endpoints of every job opened in that session
	 * accumulate.
	 */
	private void grantRightsToSession(HttpServletRequest req, long lJobID, long lTaskID)
		throws ServerTxException {
		// webapp security
		req.getSession().setAttribute("job_security_token","yes");
		req.getSession().setAttribute("job_security_prefix_" + lJobID + "_" + lTaskID,"yes");

		// With -1 for either ID only the flags are set, and no endpoints are loaded.
		if ((lJobID!=-1) && (lTaskID!=-1)) {
			JobMuleEndPointACL oACL = (JobMuleEndPointACL)req.getSession().getAttribute("muleclient_endpoint_acl");
			if (oACL==null) {
				// get them
				Set oACLSet = loadEndpointACLSet(lJobID,lTaskID);
				oACL = new JobMuleEndPointACL();
				oACL.addJob(lJobID,lTaskID,oACLSet);
				req.getSession().setAttribute("muleclient_endpoint_acl",oACL);
			}
			else {
				// update them
				Set oACLSet = loadEndpointACLSet(lJobID,lTaskID);
				oACL.addJob(lJobID,lTaskID,oACLSet);
			}
		}
	}
}

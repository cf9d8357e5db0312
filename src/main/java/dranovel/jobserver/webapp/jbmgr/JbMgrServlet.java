package dranovel.jobserver.webapp.jbmgr;

import echopoint.ui.Installer;

import nextapp.echo.EchoInstance;

import dranovel.wgf.base.AuthEchoServer;

/**
 * Echo servlet of the Tasklet/Weblet Bundles app.
 */
public class JbMgrServlet extends AuthEchoServer
{

	static
	{
		Installer.register();
	}

	public EchoInstance newInstance()
	{
		return(new JbMgrInstance(this));
	}
}

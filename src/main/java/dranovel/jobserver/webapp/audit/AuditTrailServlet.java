package dranovel.jobserver.webapp.audit;

import echopoint.ui.Installer;

import nextapp.echo.EchoInstance;

import dranovel.wgf.base.AuthEchoServer;

/**
 * Echo servlet of the Audit Trail app.
 */
public class AuditTrailServlet extends AuthEchoServer
{

	static
	{
		Installer.register();
	}

	public EchoInstance newInstance()
	{
		return(new AuditTrailInstance(this));
	}
}

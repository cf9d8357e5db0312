/*
 * Echopoint peers are registered at class load; each newInstance call returns a fresh
 * SchedInstance bound to this servlet.
 */
package dranovel.jobserver.webapp.sched;

import echopoint.ui.Installer;

import nextapp.echo.EchoInstance;

import dranovel.wgf.base.AuthEchoServer;

/**
 * Echo servlet of the Job Scheduler.
 */
public class SchedServlet extends AuthEchoServer
{

	static
	{
		Installer.register();
	}

	public EchoInstance newInstance()
	{
		return(new SchedInstance(this));
	}
}

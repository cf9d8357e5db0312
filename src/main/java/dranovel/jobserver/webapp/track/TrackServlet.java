/*
 * Registers echopoint peers when loaded, and builds a new TrackInstance tied to this servlet on
 * every newInstance call.
 */
package dranovel.jobserver.webapp.track;

import echopoint.ui.Installer;

import nextapp.echo.EchoInstance;

import dranovel.wgf.base.AuthEchoServer;

/**
 * Echo servlet of the Job Tracker.
 */
public class TrackServlet extends AuthEchoServer
{

	static
	{
		Installer.register();
	}

	public EchoInstance newInstance()
	{
		return(new TrackInstance(this));
	}
}

package dranovel.jobserver.webapp.editor;

import echopoint.ui.Installer;

import nextapp.echo.EchoInstance;

import dranovel.wgf.base.AuthEchoServer;

/**
 * Echo servlet of the App Builder: the job editor in application mode.
 */
public class AppBuilderServlet extends AuthEchoServer
{

	static
	{
		Installer.register();
	}

	public EchoInstance newInstance()
	{
		return(new EditorInstance(this, true));
	}
}

/*
 * Registers echopoint peers once at class load, then hands Echo a new EditorInstance for each
 * instance requested.
 */
package dranovel.jobserver.webapp.editor;

import echopoint.ui.Installer;

import nextapp.echo.EchoInstance;

import dranovel.wgf.base.AuthEchoServer;

/**
 * Echo servlet of the Job Designer.
 */
public class EditorServlet extends AuthEchoServer
{

	static
	{
		Installer.register();
	}

	public EchoInstance newInstance()
	{
		return(new EditorInstance(this));
	}
}

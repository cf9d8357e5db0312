/*
 * Registers echopoint peers once when the class loads, then gives Echo a fresh ProdConfigInstance
 * on each newInstance call.
 */
package dranovel.jobserver.webapp.prodconfig;

import echopoint.ui.Installer;

import nextapp.echo.EchoInstance;

import dranovel.wgf.base.AuthEchoServer;

/**
 * Echo servlet of the Product Configuration app.
 */
public class ProdConfigServlet extends AuthEchoServer
{

	static
	{
		Installer.register();
	}

	public EchoInstance newInstance()
	{
		return(new ProdConfigInstance(this));
	}
}

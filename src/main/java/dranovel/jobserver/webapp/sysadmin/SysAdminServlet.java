/*
 * Registers the Installer once at class load and creates a new SysAdminInstance, bound to this
 * servlet, for each newInstance call.
 */
package dranovel.jobserver.webapp.sysadmin;

import echopoint.ui.Installer;

import nextapp.echo.EchoInstance;

import dranovel.wgf.base.AuthEchoServer;

/**
 * Extends AuthEchoServer to allow user authentication.
 *
 */
public class SysAdminServlet extends AuthEchoServer
{
   
    static 
	{
       Installer.register();
    }


	public EchoInstance newInstance()
	{
		return(new SysAdminInstance(this));
	}
}

package dranovel.jobserver.access;

import java.rmi.RemoteException;

import dranovel.jobserver.server.EJServerInf;

/**
*	Access to turn on debug and related functions on EJBServer.
**/
public class DebugAccess
{
	/**
	 * Holds no state. Every call looks up the EJServerInf interface again through
	 * RemoteAppResourceProxy.
	 */
	public DebugAccess()
	{
	}

	/**
	*	Does the container support debug (non production).
	*/
	public boolean getDebugCompiled()
		throws ContainerException
	{
		try 
		{
			EJServerInf serverInf = RemoteAppResourceProxy.getInstance().getEJServerInf();
			// A null interface means the container could not be reached. It is reported as a
			// ContainerException, the same type used for remote failures.
			if(serverInf == null)
				throw new ContainerException("Container not available - RMI/RMID problem.");
			return serverInf.getDebugCompiled();
		}
		catch(RemoteException rex) 
		{
			// Flag the cached interface for reset before rethrowing, so a later lookup can get a
			// fresh one after a RemoteException. Every method here follows this order.
			RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
			throw new ContainerException(rex);
		}
	}

	/**
	*	Are debug messages being logged
	*	Settable at runtime.
	*/
	public boolean getDebug()
		throws ContainerException
	{
		try 
		{
			EJServerInf serverInf = RemoteAppResourceProxy.getInstance().getEJServerInf();
			if(serverInf == null)
				throw new ContainerException("Container not available - RMI/RMID problem.");
			return serverInf.getDebug();
		}
		catch(RemoteException rex) 
		{
			RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
			throw new ContainerException(rex);
		}
	}

	/**
	*	Turn on\off debug messages at runtime
	*	Settable at runtime.
	*/
	public void setDebug(boolean b) 
		throws ContainerException
	{
		try 
		{
			EJServerInf serverInf = RemoteAppResourceProxy.getInstance().getEJServerInf();
			if(serverInf == null)
				throw new ContainerException("Container not available - RMI/RMID problem.");
			// The change is made on the server, so it affects all clients of that container.
			serverInf.setDebug(b);
		}
		catch(RemoteException rex) 
		{
			RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
			throw new ContainerException(rex);
		}
	}

	/**
	*	Return the level of debug that shall be logged.
	*	Settable at runtime.
	*/
	public int getLevel()
		throws ContainerException
	{
		try 
		{
			EJServerInf serverInf = RemoteAppResourceProxy.getInstance().getEJServerInf();
			if(serverInf == null)
				throw new ContainerException("Container not available - RMI/RMID problem.");
			return serverInf.getLevel();
		}
		catch(RemoteException rex) 
		{
			RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
			throw new ContainerException(rex);
		}
	}

	/**
	*	Set the level of debug that shall be logged.
	*	Settable at runtime.
	*/
	public void setLevel(int level) 
		throws ContainerException
	{
		try 
		{
			EJServerInf serverInf = RemoteAppResourceProxy.getInstance().getEJServerInf();
			if(serverInf == null)
				throw new ContainerException("Container not available - RMI/RMID problem.");
			// The level is passed as given, with no range check on this side.
			serverInf.setLevel(level);
		}
		catch(RemoteException rex) 
		{
			RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
			throw new ContainerException(rex);
		}
	}

	/**
	*	Return the files that shall be debugged.
	*	This list can be reasonably used to reduce the volume
	*	of tracing.
	*/
	public String getDebugClasses() 
		throws ContainerException
	{
		try 
		{
			EJServerInf serverInf = RemoteAppResourceProxy.getInstance().getEJServerInf();
			if(serverInf == null)
				throw new ContainerException("Container not available - RMI/RMID problem.");
			return serverInf.getDebugClasses();
		}
		catch(RemoteException rex) 
		{
			RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
			throw new ContainerException(rex);
		}
	}

	/**
	*	Set the files that shall be debugged.
	*	This list can be reasonably used to reduce the volume
	*	of tracing.
	*/
	public void setDebugClasses(String filesToDebug)
		throws ContainerException
	{
		try 
		{
			EJServerInf serverInf = RemoteAppResourceProxy.getInstance().getEJServerInf();
			if(serverInf == null)
				throw new ContainerException("Container not available - RMI/RMID problem.");
			// filesToDebug is passed unchanged. Its format is read by the server, not by this
			// class.
			serverInf.setDebugClasses(filesToDebug);
		}
		catch(RemoteException rex) 
		{
			RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
			throw new ContainerException(rex);
		}
	}
}

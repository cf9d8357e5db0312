package dranovel.jobserver.access;

import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import dranovel.jobserver.server.JVMManagerInf;
import dranovel.jobserver.util.ResourceFactory;

/**
 * Class to provide RPC resource handling on behalf of the application.
 */

public final class ExtJVMAppResourceProxy
{
    /**
     * Static access only.
     */
    private ExtJVMAppResourceProxy()
    {
	}

	/**
	 * Looks up the partition's external JVM manager in the RMI registry at the configured host and
	 * port. For example, partition 42 is "JOBSERVER-EJVM-42".
	 */
	public static JVMManagerInf getJVMManagerInf(long aPartitionId) throws ContainerException
	{
	   ResourceFactory.getInstance();
	   JVMManagerInf remRef = null;
	   Registry recentReg;
	   Remote registryHandle;
	   //Name the partition's external JVM is bound under in the RMI registry
	   String jvmName = "JOBSERVER" + "-EJVM-" + aPartitionId;
	   String hostname;
	   int rmi;

	   try
	   {
		  hostname = ResourceFactory.getInstance().getHostName();
		  rmi = ResourceFactory.getInstance().getRmiPort();
		  recentReg = LocateRegistry.getRegistry(hostname, rmi);

		  registryHandle = recentReg.lookup(jvmName);

		  remRef = (JVMManagerInf) registryHandle;

		  return remRef;

	   }
	   catch (Exception e)
	   {
		  // Any failure, including lookup or cast, becomes a ContainerException naming the JVM.
		  throw new ContainerException("JobServerJVM " + jvmName +" not available - " + e.getMessage(), e);
	   }
	}

}

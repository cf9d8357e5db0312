/*
 * Server-side RMI skeleton for JVMManagerImp. It resolves which of the two operations was
 * requested, releases the argument stream, invokes the operation and writes a normal result.
 */
package dranovel.jobserver.server;

import java.io.IOException;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class JVMManagerImp_Skel implements Skeleton {
    private static final Operation[] operations = {
	new Operation("void kill()"),
	new Operation("void shutdown()")
    };
    
    private static final long interfaceHash = -1616247765883868715L;
    
    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
	throws Exception
    {
	// A negative opnum means the caller named the method by hash. Each known hash maps to index 0
	// (kill) or 1 (shutdown), and any other hash is rejected. A non-negative opnum is accepted
	// only when the interface hash matches.
	if (opnum < 0) {
	    if (hash == -556565808393701815L) {
		opnum = 0;
	    } else if (hash == -7207851917985848402L) {
		opnum = 1;
	    } else {
		throw new UnmarshalException("invalid method hash");
	    }
	} else {
	    if (hash != interfaceHash)
		throw new SkeletonMismatchException("interface hash mismatch");
	}
	
	JVMManagerImp server = (JVMManagerImp) obj;
	switch (opnum) {
	case 0:
	{
	    call.releaseInputStream();
	    server.kill();
	    try {
		// Passing true marks a normal return; since both operations are void, nothing else is
		// written.
		call.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 1:
	{
	    call.releaseInputStream();
	    server.shutdown();
	    try {
		call.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	default:
	    throw new UnmarshalException("invalid method number");
	}
    }
    
    public Operation[] getOperations() {
	// Returns a copy so callers cannot alter the shared static array.
	return (Operation[]) operations.clone();
    }
    
}

/*
 * Holds the run context and operation context of the current thread, and EJHandler uses the
 * operation context to pick a per-operation file handler over the system handler.
 */
package dranovel.jobserver.core.log;

import dranovel.jobserver.core.flow.OperationContextImp;
import dranovel.jobserver.core.flow.RunContextImp;

public class WbLogThreadLocal
{
    /**
     * Because this is inheritable, a thread started later gets the context objects its creating
     * thread holds when it starts.
     */
    private static InheritableThreadLocal tLocalRunContext =
                    new InheritableThreadLocal();

    private static InheritableThreadLocal tLocalOpContext =
                    new InheritableThreadLocal();

    public static RunContextImp getRunContext()
    {
        return ( RunContextImp ) tLocalRunContext.get();
    }
    public static void setRunContext( RunContextImp oRunContext)
    {
       tLocalRunContext.set( oRunContext );
    }

    //operation context...
    public static OperationContextImp getOpContext()
    {
        return ( OperationContextImp ) tLocalOpContext.get();
    }
    public static void setOpContext( OperationContextImp oOpContext)
    {
       tLocalOpContext.set( oOpContext );
    }
}

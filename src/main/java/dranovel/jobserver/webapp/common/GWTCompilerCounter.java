/*
 * Lazily created singleton that hands out increasing counts starting at 1. Both methods are
 * synchronized, so concurrent callers in one process never receive the same number.
 */
package dranovel.jobserver.webapp.common;

public class GWTCompilerCounter
{
    private static GWTCompilerCounter _oSelf = null;

    private long _oCounter = 0;

    private GWTCompilerCounter()
    {
    }

    public static synchronized GWTCompilerCounter getInstance()
    {
        if (_oSelf == null) _oSelf = new GWTCompilerCounter();

        return _oSelf;
    }

    public synchronized long getNextCount()
    {
        return ++_oCounter;
    }
}

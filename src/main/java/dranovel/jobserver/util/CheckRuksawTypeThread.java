/*
 * Forces a scheduler or agent process to shut down once its license-dependent run time has passed.
 * start() maps the license type to a maximum duration and starts the thread only for PRODUCT-DEV,
 * PRODUCT-QA or DEMO. run() then calls loop() repeatedly; each pass waits a day on this object's
 * monitor and then compares the time since construction to that duration. When the duration is
 * exceeded, the node instance or the super scheduler is told to shut down. shutdownThread() clears
 * the active flag and wakes the waiting thread so run() can end.
 */
package dranovel.jobserver.util;

import dranovel.jobserver.core.flow.SuperScheduler;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.server.NodeInstance;

public class CheckRuksawTypeThread extends Thread {
    private boolean _bActive = true;
    public static final long _lSleepTime = 86400000L;// 1000 * 60 * 60 * 24; // 24 hours
    // after this many millis after start of server, restart
    public static final long _lRestartDurationDev = 518400000L;//1000 * 60 * 60 * 24 * 6; // 6 days
    /**
     * The value is beyond the int range, so the L suffix is required; 3888000000 = 45 × 86400000.
     */
    public static final long _lRestartDurationQA = 3888000000L;//1000 * 60 * 60 * 24 * 45; // 45 days
    public static final long _lRestartDurationDemo = 864000000L;//1000 * 60 * 60 * 24 * 10; // 10 days
    /**
     * Zero until start() picks a duration; it stays zero when start() returns early, but then
     * run() never executes.
     */
    private long _lRestartDurationMaster = 0;
    /**
     * Set when the object is constructed, not when start() runs, so elapsed time counts from
     * construction.
     */
    private long _lStartTime = System.currentTimeMillis();

    public void run() {
        while (_bActive) {
            loop();
        }
    }

    public void start() {
        if (ResourceFactory.getInstance().getMuftah().getLicenseTypeInfo().equals(
                "PRODUCT-DEV")) {
            _lRestartDurationMaster = _lRestartDurationDev;
        } else if (ResourceFactory.getInstance().getMuftah().getLicenseTypeInfo().equals("PRODUCT-QA")) {
            _lRestartDurationMaster = _lRestartDurationQA;
        } else if (ResourceFactory.getInstance().getMuftah().getLicenseTypeInfo().equals("DEMO")) {
            _lRestartDurationMaster = _lRestartDurationDemo;
        } else {
            // Any other license type leaves the thread unstarted, so no shutdown is ever forced.
            return;
        }
        super.start();
    }

    /**
     * Synchronized so wait() may be called; wait releases the monitor, which lets shutdownThread()
     * enter and call notifyAll().
     */
    private synchronized void loop() {
        try {
            if (!_bActive) return;
            wait(_lSleepTime); // wait for 24 hours

            // Checked only after each wake-up, so shutdown happens at the first check past the
            // deadline; for a Dev license, 518400000 ms is six 86400000 ms waits, so about the
            // sixth check.
            if (System.currentTimeMillis() > (_lStartTime + _lRestartDurationMaster)) {
                // The duration identifies the license: anything other than Dev or QA here can only
                // be Demo, since start() allows no other value.
                if (_lRestartDurationMaster == _lRestartDurationDev) {
                    SysLog.getInstance().logWarn("Shutting down JS Scheduler/Agent: This is a Development license and requires restart after 6 days");
                } else if (_lRestartDurationMaster == _lRestartDurationQA) {
                    SysLog.getInstance().logWarn("Shutting down JS SchedulerAgent: This is a QA license and requires restart after 45 days");
                } else {
                    SysLog.getInstance().logWarn("Shutting down JS Scheduler/Agent: This is a Demo license and requires restart after 10 days");
                }
                // Node servers are flagged to stop, while other processes shut the scheduler down
                // directly; each happens only if that singleton exists.
                if (ResourceFactory.getInstance().isNodeServer()) {
                    if (NodeInstance.getInstance() != null) {
                        NodeInstance.getInstance().setShutdownNow();
                    }
                } else {
                    if (SuperScheduler.getInstance() != null) {
                        SuperScheduler.getInstance().shutDown();
                    }
                }
            }

        } catch (InterruptedException ie) {
            // fall through
        } catch (Throwable t) {
            // Any other failure is logged and swallowed, so run() keeps looping.
            SysLog.getInstance().logError("Problem during unauthorized JS instance detection checking", t);
        }
    }

    public synchronized void shutdownThread() {
        _bActive = false;
        notifyAll();
    }
}

/*
 * Ends a web server JVM once its license-dependent run time has passed, reusing the sleep time and
 * durations defined on CheckRuksawTypeThread. start() picks the duration from the license type and
 * starts the thread only for PRODUCT-DEV, PRODUCT-QA or DEMO. run() repeats loop(), which waits a
 * day on this object's monitor and then exits the process if the time since construction exceeds
 * the duration. shutdownThread() clears the flag and wakes the waiter.
 */
package dranovel.jobserver.util;

import dranovel.jobserver.core.log.SysLog;
import dranovel.wgf.base.WebLog;

public class CheckRuksawWebTypeThread extends Thread {
    private boolean _bActive = true;
    private long _lRestartDurationMaster = 0;
    private long _lStartTime = System.currentTimeMillis();

    public void run() {
        while (_bActive) {
            loop();
        }
    }

    public void start() {
        if (ResourceFactory.getInstance().getMuftah().getLicenseTypeInfo().equals(
                "PRODUCT-DEV")) {
            _lRestartDurationMaster = CheckRuksawTypeThread._lRestartDurationDev;
        } else if (ResourceFactory.getInstance().getMuftah().getLicenseTypeInfo().equals("PRODUCT-QA")) {
            _lRestartDurationMaster = CheckRuksawTypeThread._lRestartDurationQA;
        } else if (ResourceFactory.getInstance().getMuftah().getLicenseTypeInfo().equals("DEMO")) {
            _lRestartDurationMaster = CheckRuksawTypeThread._lRestartDurationDemo;
        } else {
            // Other license types never start the thread.
            return;
        }
        super.start();
    }

    private synchronized void loop() {
        try {
            if (!_bActive) return;
            // A notifyAll() from shutdownThread() ends this wait early; the deadline check still
            // runs once before run() sees the cleared flag.
            wait(CheckRuksawTypeThread._lSleepTime); // 24 hours

            if (System.currentTimeMillis() > (_lStartTime + _lRestartDurationMaster)) {
                if (_lRestartDurationMaster == CheckRuksawTypeThread._lRestartDurationDev) {
                    WebLog.getInstance().logWarn("Shutting down JS WebServer: This is a Development instance and requires restart after 6 days");
                } else if (_lRestartDurationMaster == CheckRuksawTypeThread._lRestartDurationQA) {
                    WebLog.getInstance().logWarn("Shutting down JS WebServer: This is a QA instance and requires restart after 45 days");
                } else {
                    WebLog.getInstance().logWarn("Shutting down JS WebServer: This is a Demo instance and requires restart after 10 days");
                }
                // Exits the whole JVM with status 0 rather than stopping individual services.
                System.exit(0);
            }

        } catch (InterruptedException ie) {
            // fall through
        } catch (Throwable t) {
            // Warnings go to WebLog, but unexpected failures are logged through SysLog, and the
            // loop then continues.
            SysLog.getInstance().logError("Problem during unauthorized JS instance detection checking", t);
        }
    }

    public synchronized void shutdownThread() {
        _bActive = false;
        notifyAll();
    }
}

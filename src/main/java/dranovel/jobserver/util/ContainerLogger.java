/*
 * Provides one process-wide java.util.logging logger named js_container_log. One of the two
 * initialize methods must run first, and only the first call has effect; until then getInstance()
 * returns null. The logger sends INFO and above to the given handler, plus an email handler when
 * one is supplied, and does not forward records to parent handlers.
 */
package dranovel.jobserver.util;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import dranovel.jobserver.core.log.ExternalJVMJobServerLogHandler;

public class ContainerLogger extends Logger {
    public static final String CONTAINER_LOGGER = "js_container_log";

    private static ContainerLogger _oSelf = null;
    private static boolean _bInitialized = false;

    public static ContainerLogger getInstance() {
        return _oSelf;
    }

    private ContainerLogger(Handler oHandler, EmailHandler oEmailHandler) {
        super(CONTAINER_LOGGER, null);
        this.setUseParentHandlers(false);
        setLevel(Level.INFO);
        addHandler(oHandler);
        if (oEmailHandler != null) {
            addHandler(oEmailHandler);
        }
        //this can only happen once
        LogManager.getLogManager().addLogger(this);
    }

    public static void initialize(Handler oHandler, EmailHandler oEmailHandler) {
        if (!_bInitialized) {
            _bInitialized = true;
            _oSelf = new ContainerLogger(oHandler, oEmailHandler);
        }
    }

    public static void initializeForExternalJVM(ExternalJVMJobServerLogHandler oHandler) {
        if (!_bInitialized) {
            _bInitialized = true;
            _oSelf = new ContainerLogger(oHandler, null); // no email handling
        }
    }

}

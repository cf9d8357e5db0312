/*
 * Holds one process-wide access point for database resources, system settings and the server's
 * standard file locations. initInstance() must be called before getInstance() returns anything but
 * null, and later calls are ignored. The database getters delegate to
 * ResourceFactory.getInstance() on each call, and the file getters build paths under its root path
 * separated by ResourceFactory.FILESEP. They only construct File objects and create nothing on
 * disk.
 */
package dranovel.jobserver.util;

import java.io.File;
import java.sql.SQLException;

import dranovel.common.db.DbConnection;
import dranovel.common.db.DbManager;
import dranovel.common.db.DbPoolMgr;
import dranovel.jobserver.access.DomainProcAccess;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.server.EJServerInf;

public final class EJobServerProxy {
    private static EJobServerProxy _oInstance = null;
    private ResourceFactory _oResFactory = null;
    private EJServerInf _oEJServerInf = null;

    public static void initInstance(ResourceFactory oResFactory) {
        if (_oInstance != null) return;
        _oInstance = new EJobServerProxy(oResFactory);
    }

    public static EJobServerProxy getInstance() {
        return _oInstance;
    }

    private EJobServerProxy(ResourceFactory oResFactory) {
        _oResFactory = oResFactory;
    }

    private EJobServerProxy() {

    }

    public void flagEJServerInfReset() {
        _oEJServerInf = null;
    }

    public DbManager getDbDriver() {
        return ResourceFactory.getInstance().getDriver();
    }

    public DbPoolMgr getDbPool() {
        return ResourceFactory.getInstance().getPool();
    }

    /**
     * Takes a connection from the pool returned by getDbPool(); pool failures surface as
     * SQLException.
     */
    public DbConnection getDbConnection() throws SQLException {
        return getDbPool().getDbConnection();
    }

    public boolean isSchedulerPerParition() throws ServerTxException {
        // Creates a new DomainProcAccess on each call and reads the setting from its read-only
        // system details.
        return (new DomainProcAccess()).getSystemDetailsRO().isSchedulerPerPartition();
    }

    public File getStartLogFile() {
        // With root R, FILESEP '/' and current scheduler server S1, this gives
        // R/EJS-DATA/startup-log/S1/startup-log.txt.
        return new File(ResourceFactory.getInstance().getRootPath() + ResourceFactory.FILESEP
                + "EJS-DATA" + ResourceFactory.FILESEP
                + "startup-log" + ResourceFactory.FILESEP
                + ResourceFactory.getInstance().getCurrentSchedServer() + ResourceFactory.FILESEP + "startup-log.txt");
    }

    public File getDebugLogFile() {
        return new File(ResourceFactory.getInstance().getRootPath() + ResourceFactory.FILESEP
                + "EJS-DATA" + ResourceFactory.FILESEP
                + "debug-log" + ResourceFactory.FILESEP
                + ResourceFactory.getInstance().getCurrentSchedServer() + ResourceFactory.FILESEP + "debug.txt");
    }

    /**
     * Resolves to <root>/nortera.
     */
    public File getTaskBeanRepositoryDir() {
        return new File(ResourceFactory.getInstance().getRootPath() + ResourceFactory.FILESEP + "nortera");
    }

    public File getTaskBeanPersistentDir(long lTaskBeanTypeId) {
        // For type id 42 the path is <root>/EJS-DATA/ej-run/perm-data/42/data-run, giving one
        // directory per task bean type.
        return new File(ResourceFactory.getInstance().getRootPath() + ResourceFactory.FILESEP
                + "EJS-DATA" + ResourceFactory.FILESEP
                + "ej-run" + ResourceFactory.FILESEP
                + "perm-data" + ResourceFactory.FILESEP + lTaskBeanTypeId + ResourceFactory.FILESEP + "data-run");
    }

    public File getAgentStartLogFile(String agentName) {
        // Uses the same startup-log folder as getStartLogFile(), but keyed by the given agent name
        // instead of the current server, with the file startup-agent-log.txt.
        return new File(ResourceFactory.getInstance().getRootPath() + ResourceFactory.FILESEP
                + "EJS-DATA" + ResourceFactory.FILESEP
                + "startup-log" + ResourceFactory.FILESEP
                + agentName + ResourceFactory.FILESEP + "startup-agent-log.txt");
    }
}

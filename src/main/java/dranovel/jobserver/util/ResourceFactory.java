/*
 * Holds one process-wide configuration object for a server process running in one of five roles:
 * job server, agent, external JVM, web server or tool. initInstance creates the single instance
 * with a root path and a role. After that, exactly one role-specific entry point must run:
 * webServletConfig, serverConfigPart1 followed by serverConfigPart2, externalJVMConfig, or
 * toolConfig. These entry points read js.* system properties and the optional files under
 * <root>/conf, build the DbManager driver and the DbPoolMgr pool, check that the database and the
 * install directory carry the same sync tag, and load the database-backed caches, the node
 * identity and the time zone. After initialization the getters serve settings, file paths,
 * primary/secondary sched-server state and shared class loader or Mule references, until
 * closeInstance destroys the pool and clears the singleton.
 */
package dranovel.jobserver.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;

import org.apache.log4j.PropertyConfigurator;
import org.mule.api.MuleContext;
import org.mule.module.client.MuleClient;

import dranovel.common.db.DbConnection;
import dranovel.common.db.DbManager;
import dranovel.common.db.DbManagerHsql;
import dranovel.common.db.DbManagerMysql;
import dranovel.common.db.DbManagerMysql2;
import dranovel.common.db.DbManagerOracle;
import dranovel.common.db.DbManagerOracle2;
import dranovel.common.db.DbManagerPostgresql;
import dranovel.common.db.DbPoolMgr;
import dranovel.common.util.Debug;
import dranovel.common.util.DirectoryUtil;
import dranovel.jobserver.access.RemoteAppResourceProxy;
import dranovel.jobserver.core.flow.GroupPartitionEmailCache;
import dranovel.jobserver.core.flow.SystemEmailCache;
import dranovel.jobserver.core.log.EJHandler;
import dranovel.jobserver.core.log.StartupLog;
import dranovel.jobserver.core.view.JSSystemInfoModel;
import dranovel.jobserver.core.view.JSSystemInfoReader;
import dranovel.jobserver.core.view.JSSystemInfoWriter;
import dranovel.jobserver.core.view.NodeEngineModel;
import dranovel.jobserver.core.view.NodeEngineReader;
import dranovel.jobserver.muleutil.MuleClientInitializeSetup;
import dranovel.wgf.base.WebLog;

public class ResourceFactory {

    /**
     * Database driver type codes. loadSettings accepts only ORACLE2, ORACLE, HSQL, PSQL, MYSQL and
     * MYSQL2 in js.dbDriverType, and createDriver has a branch for each of these six. DB2,
     * INFORMIX and MSOFT pass neither check. Note that MSQL holds the string "MYSQL".
     */
    public static final String ORACLE2 = "ORACLE2";
    public static final String ORACLE = "ORACLE";
    public static final String DB2 = "DB2";
    public static final String INFORMIX = "INFORMIX";
    public static final String MSOFT = "MSOFT";
    public static final String HSQL = "HSQL";
    public static final String PSQL = "PSQL";
    public static final String MSQL = "MYSQL";
    public static final String MSQL2 = "MYSQL2";

    /**
     * loadLdapSettings reads no property for the version, so _tLdapVersion keeps its VERSION3
     * default.
     */
    public static enum LdapVersion {
        VERSION2, VERSION3
    };

    /**
     * Chosen from the ldapSecurity property. Only the exact values securetls, securessl and
     * clientcert change it, so "basic" or any unknown text leaves BASIC.
     */
    public static enum LdapSecurity {
        BASIC, SECURE_TLS, SECURE_SSL, CLIENT_CERT
    };

    public static enum LdapUsernameFormat {
        WEB, WIN, SIMPLE
    };

    public static enum LdapJsProtocol {
        P1
    };

    /**
     * Chosen from ldapUserSearchScope using the exact lowercase values base, one, sub and subtree.
     * An unknown value keeps the SUB default.
     */
    public static enum LdapUserSearchScope {
        BASE, ONE, SUB, SUBTREE
    };

    /**
     * The role given to initInstance decides which configuration entry point may run. Each entry
     * point throws if the role does not match. JVMSERVER also turns on the external-JVM flag in
     * the constructor, and AGENT is the only role for which isNodeServer returns true.
     */
    public static enum RFactoryType {
        JOBSERVER, AGENT, JVMSERVER, WEBSERVER, TOOL
    };

    /**
     * Every path built in this class joins its parts with this separator. isMicrosoft treats any
     * separator other than "/" as Windows.
     */
    public static final String FILESEP = System.getProperty("file.separator");

    public static final String SYSTEM_CONFIG_FILE = "system-config.properties";
    /**
     * Both files are resolved as <root>/conf/<name>. Each one is optional: when it is missing, the
     * loader returns and the related fields keep their defaults.
     */
    public static final String PRODUCT_CONFIG_FILE = "product-config.properties";
    public static final String LDAP_CONFIG_FILE = "ldap.properties";
    /**
     * DATA DIR ROOTS ARE UNDER <rootpath>/EJS-DATA
     */
    public static final String EJS_LOG_DIR_ROOT = "EJS-DATA";
    /**
     * Unlike the other directory names, the job bean directory sits directly under the root path
     * and not under EJS-DATA, as getTaskBeanRepositoryDir shows.
     */
    public static final String JOBBEAN_DIR = "nortera";
    public static final String SYS_LOG_DIR = "sys-log";
    public static final String NODE_LOG_DIR = "node-log";
    public static final String STARTUP_LOG_DIR = "startup-log";
    public static final String STARTUP_NODE_LOG_DIR = "node-startup-log";
    public static final String STARTUP_LOG_FILE = "startup-log.txt";
    public static final String STARTUP_AGENT_LOG_FILE = "startup-agent-log.txt";
    /**
     * SYS_LOG_FILE and TASKBEAN_LOG_FILE are file name prefixes. An ID and ".txt" are appended to
     * them, for example sys-log-42.txt or tb-9.txt.
     */
    public static final String SYS_LOG_FILE = "sys-log-";
    public static final String EJ_DATA_DIR = "ej-run";
    public static final String PERM_DIR = "perm-data";
    public static final String TMP_DIR = "tmp-data";
    public static final String DATA_RUN_DIR = "data-run";
    public static final String RUN_LOG_DIR = "run-log";
    public static final String TASKBEAN_LOG_FILE = "tb-";
    public static final String DEBUG_DIR = "debug-log";
    public static final String DEBUG_FILE = "debug.txt";
    public static final String DEBUG_NODE_FILE = "debug-node.txt";
    public static final String DEBUG_WEB_FILE = "debug-web.txt";
    /**
     * The blob directories are two-level relative paths built with the platform separator, for
     * example ej-blob/job on Unix and ej-blob\job on Windows.
     */
    public static final String JOBBEAN_BLOB_DIR = "ej-blob" + FILESEP + "job";
    public static final String PERQ_BLOB_DIR = "ej-blob" + FILESEP + "perq";
    public static final String JOB_BLOB_DIR = "ej-blob" + FILESEP + "jobstate";

    public static final String RMI_NODE_SERVER = "JSNODESERVER"; // node binding
    public static final String RMI_EJ_SERVER = "JOBSERVER"; // node binding
    public static final String RMI_BOOT_EJ_SERVER = "BOOTEJSERVER"; // node binding
    
    /**
     * Set only by the constructor. Every entry point compares it against its own allowed roles
     * before doing anything else.
     */
    private RFactoryType _oResourceFactoryType = null;
    /**
     * Holds js.agentPort. It stays -1 when that property is absent, and getNodeWebServerUrl then
     * builds a URL with port -1.
     */
    private int _iNodeRmiPort = -1;
    private boolean _bNodeOnly = false;
    /**
     * The value -99 means no node row has been applied yet. isNode returns false while the value
     * is -99, and getNodeID substitutes -1 or -2 for it on the primary or secondary sched server.
     */
    private long _lNodeID = -99;
    private String _stNodeName = null;
    private int _iNodeMaxMem = -1;
    private String _stNodeOtherJvmOptions = null;
    private boolean _bWebServerNodeManualShutdown = false;
    private boolean _bPutNodeIdleAtStartup = false;
    private boolean _bWebServerPreStopFlag = false;
    /**
     * Set only when js.useMule is exactly "true". Every Mule-related getter first checks this
     * flag, so the product-config Mule settings have no effect while it is false.
     */
    private boolean _bUseMule = false;
    
    private boolean _bIsSSLEnabled = false;
    private String _stServerHostName = null;
    private int _iRmiPort = -1;
    private int _iWebServerHttpPort = -1;
    private int _iWebServerShutdownPort = -1;
    private int _iWebServerSoapPort = -1;
    private int _iDatabasePort = -1;
    private String _stWebServerJvmOptions = null;
    private String _stContainerJvmOptions = null;
    private String _stDatabaseJvmOptions = null;
    private String _stInstanceVersion = null;
    private String _stPrimarySchedServer = null;
    private String _stSecondarySchedServer = null;
    /**
     * Starts equal to the primary sched server, or to this host when no primary is configured.
     * setCurrentSchedServerToPrimary and setCurrentSchedServerToSecondary switch it later, and
     * isPrimaryActive and isClientOnCurrentSchedServer read it.
     */
    private String _stCurrentSchedServer = null;
    private boolean _bIsWebletModeOnly = false;
    private boolean _bIsDbLockingSupported = false;
    /**
     * Run-once guards for loadLdapSettings and loadSettings. They are set before any reading
     * starts, so a load that throws part-way is not retried on this instance. cleanup leaves them
     * set; only a new instance, after closeInstance, reloads.
     */
    private boolean _bLoadLdapSettingsLoaded = false;
    private boolean _bLoadSettingsLoaded = false;
    private boolean _bUseChildFirstCL = true;
    private boolean _bUseMuleCLForTasklet = true;
    /**
     * When js.clearPW is "false", this turns off. The database, LDAP bind, trust store and key
     * store passwords then go through PWShufflerUtil.unwackUsingDes before they are stored.
     */
    private boolean _bClearPW = true;
    /**
     * LDAP settings
     */
    private boolean _bIsLdapAuth = false;
    private LdapJsProtocol _tLdapJsProtocol = LdapJsProtocol.P1;
    private String _stLdapServer = null;
    private int _iLdapPort = -1;
    private LdapVersion _tLdapVersion = LdapVersion.VERSION3;
    private LdapSecurity _tLdapSecurity = LdapSecurity.BASIC;
    private String _stLdapLoginDN = null;
    private String _stLdapPass = null;
    private String _stLdapDefaultDomain = null;
    /**
     * Replaced only by a non-empty ldapPasswordName property.
     */
    private String _stLdapPasswordName = "@bind@";
    private String _stLdapSearchBase = null;
    private String _stLdapSearchFilter = null;
    private String _stLdapSearchAtt = null;
    private LdapUserSearchScope _tLdapUserSearchScope = LdapUserSearchScope.SUB;
    private String _stLdapUserFirst = null;
    private String _stLdapUserLast = null;
    private String _stLdapUserEmail = null;
    private String _stLdapAdminEmail = null;
    /**
     * Only the exact value "false" in ldapAllowOnlyLocal clears this flag.
     */
    private boolean _bLdapAllowOnlyLocal = true;
    private String _stLdapTrustStore = null;
    private String _stLdapTrustPass = null;
    private String _stLdapKeyStore = null;
    private String _stLdapKeyPass = null;
    private String _stLdapKeyType = null;
    private String _stLdapCustomProp = null;
    
    /**
     * Set by toolConfigSkipSyncTagCheck and never reset, so later calls to toolConfig on this
     * instance also skip validateDbAndFileSystemInSync.
     */
    private boolean _bSkipSyncTest = false;
    
    /**
     * Filled by validateDbAndFileSystemInSync with the row it reads, and updated in place when
     * that check writes creation dates.
     */
    private JSSystemInfoModel _oSystemInfoModel = null;

    /**
     * The singleton. initInstance fills it, and closeInstance nulls it after tearing down the pool
     * and driver.
     */
    private static ResourceFactory _oSelf = null;
    private EJHandler _oEJHandler = null;

    /**
     * shared class loader for jobserver deploys
     */
    private ClassLoader _oJobServerSharedClassLoader = null;
    /**
     * shared class loader for jobserver deploys with mule
     */
    private ClassLoader _oJobServerWithMuleSharedClassLoader = null;
    
    /**
     * shared class loader for the web server
     */
    private ClassLoader _oWebServerSharedClassLoader = null;

    /**
     * Mule full jar classloader used for jobs needing mule support.
     */
    private ClassLoader _oMuleFullClassLoader = null;
    /**
     * Mule minimum jar classloader used for jobs needing mule support.
     */
    private ClassLoader _oMuleMinClassLoader = null;

    /**
     * The pool wraps _oDriver, so createDriver must run before createPool or createServletPool.
     */
    private DbPoolMgr _oPool = null;
    private DbManager _oDriver = null;
    /**
     * True from the constructor for the JVMSERVER role. configDebug gives it precedence when it
     * picks the debug file name.
     */
    private boolean _bExternalJVMCofig = false;
    private long _lExternalJVMRunID = -1;
    /**
     * Set at the end of each successful entry point, so an exception leaves it false. Later calls
     * to webServletConfig, serverConfigPart1, externalJVMConfig and toolConfig then return early;
     * serverConfigPart2 does not check it.
     */
    private boolean _bInitialized = false;

    private Muftah _oMuftah = null;
    private String _stRootPath = null;
    private String _stServletRealPath = null;
    private String _stCustomJDBCURL = null;
    /**
     * HSQL is only the starting value. loadSettings overwrites it with the validated
     * js.dbDriverType.
     */
    private String _stDriverType = HSQL;
    private String _stJdbcUrl = null;
    private String _stPass = null;
    private String _stUserId = null;
    private String _stSchemaName = null;
    private String _stDbHost = null;
    private String _stDbName = null;

    /**
     * Container and servlet pool sizes. loadSettings makes the max values required. When hold or
     * init is missing or empty, it copies the matching max into them. A max of -1 makes the pool
     * builders use the fixed-size constructor instead.
     */
    private int _iMaxPoolSize = 1;
    private int _iHoldPoolSize = -1;
    private int _iInitPoolSize = -1;
    private int _iServletMaxPoolSize = 1;
    private int _iServletHoldPoolSize = -1;
    private int _iServletInitPoolSize = -1;
    private String _stLidInfo = null;
    private boolean _bToolConfig = false;
    private boolean _bWebConfig = false;
    /**
     * Cleared when js.webappLaunch is exactly "YES"; any other value leaves it true.
     */
    private boolean _bIsManualLaunch = true;
    private boolean _bTaskletClassloaderCache = false;

    /**
     * Loaded from product-config.properties. The getters and the flush methods lock on this object
     * itself; loadSettings reads it without that lock while loading.
     */
    private Properties _oProductConfigProps = new Properties();
    /**
     * Captured in loadSettings before syncTimeZone can replace the JVM default, so it keeps the
     * original process zone. It stays null when product-config.properties is absent, because
     * loadSettings returns before reaching that line.
     */
    private String _stOSTimeZoneID = null;
    
    private MuleContext _oDefaultMuleContext = null;
    private MuleClient _oDefaultMuleClient = null;
    private MuleClientInitializeSetup _oMuleClientInitializeSetup = null;

    /**
     * Container runtime configuration settings
     */
    private int _iSchedulerScanTime = 300;
    /**
     * These defaults apply only when product-config.properties is absent. When the file exists,
     * each value is re-derived from it using its own fallback numbers, which can differ from the
     * ones here; for example, DBPoolWaitTime falls back to 3 rather than 1.
     */
    private int _iPartitionThreadCache = 0;
    private int _iDBErrorRetryTime = 300;
    private int _iDBErrorRetryCount = 3;
    private int _iDBPoolWaitTime = 1;
    private String _stAgentContainerStartupListenerImpl = null;
    private String _stJVMContainerStartupListenerImpl = null;
    private String _stContainerStartupListenerImpl = null;
    private String _stWebContainerStartupListenerImpl = null;
    private boolean _bTaskBeanThreadJoin = true;
    private boolean _bRetryJVMFailedJob = true;
    private boolean _bNorteraViewerPre260Enabled = false;
    private int _iCustomStatusMsgMaxTip = 48;
    private int _iNorteRaDirScanTime = 120;
    private int _iEmailAlertScanTime = 120;
    private int _iWebServerSystemCacheScanTime = 120;    
    private int _iWebServiceTimeout = 30;
    private int _iDualInstanceCheckScanTime = 60;
    private int _iFailoverScanTime = 30;
    private boolean _bIsMuleClientInitialize = true;
    private boolean _bIsMuleServerWSEnabled = false;
    private boolean _bIsMuleConfigGUIEnabled = true;
    
    private int _iGWTCompilerQueueThreadSize = 1;
    /**
     * Values below 60 other than -1 are raised to 60 when the product config is read.
     */
    private int _iWebGUISessionTimeout = -1; //-1 is use default config
    private int _iMaxSchedScanThreads = 4;

    private boolean _bPrimaryRestartFailoverEnabled = false;

    // for debug config
    private String _stDebug = null;
    private String _stDebugLevel = null;
    private String _stDebugClasses = null;

    private ResourceFactory() {
        // must use getInstance();
    }

    private ResourceFactory(String stRootPath, RFactoryType tRFactoryType) {
        _stRootPath = stRootPath;
        _oResourceFactoryType = tRFactoryType;

        // The external-JVM flag is set this early so that isExternalJVMConfig is already true if
        // anything queries it before externalJVMConfig runs.
        if (_oResourceFactoryType == RFactoryType.JVMSERVER) {
            _bExternalJVMCofig = true;
        }

    }

    /**
     * Web server startup. The order matters: settings and LDAP are read first, then stale
     * downloads are cleared, then the driver is built and the sync tag is checked, and only then
     * are the servlet-sized pool and the database-backed caches created.
     */
    public synchronized void webServletConfig(String webServletRealPath) throws Exception {
        if (_oResourceFactoryType == null || _oResourceFactoryType != RFactoryType.WEBSERVER) {
            throw new Exception("ResourceFactory not configured properly for webserver mode:" + _oResourceFactoryType);
        }
        // The role check comes before the early return, so a wrong role still throws even after
        // initialization.
        if (_bInitialized) {
            return;
        }
        _stServletRealPath = webServletRealPath;
        // _bWebConfig must be true before loadSettings runs, because configDebug inside it uses
        // isWebConfig to choose debug-web.txt as the debug file.
        _bWebConfig = true;
        // Must come before loadLdapSettings. That method returns at once unless _bIsLdapAuth is
        // set, and only loadSettings sets it from js.ldapAuth.
        loadSettings(true);
        // load LDAP settings
        loadLdapSettings();

        // cleanup if needed
        cleanJobxExportDir();

        _oMuftah = SystemInfo.loadMuftah(_stRootPath);

        // create driver
        createDriver();
        // The sync check takes its own connection straight from the driver, before any pool
        // exists. A mismatch throws here, which leaves no pool and _bInitialized false.
        validateDbAndFileSystemInSync();
        createServletPool();

        // Fills the group and system caches, this host's node identity and the JVM time zone. It
        // uses a driver connection, not the pool.
        loadProductConfigSettingsFromDB();

        // The instance is handed to RemoteAppResourceProxy only after the pool and database
        // settings are in place.
        RemoteAppResourceProxy.initInstance(this);

        // Set last, so any exception above leaves the factory uninitialized.
        _bInitialized = true;
    }

    /**
     * First half of job server or agent startup. It does not call loadSettings, so the JDBC URL
     * and credentials that createDriver reads must already be loaded, for example through
     * loadResources.
     */
    public synchronized void serverConfigPart1() throws Exception {
        if (_oResourceFactoryType == null || (_oResourceFactoryType != RFactoryType.JOBSERVER && _oResourceFactoryType != RFactoryType.AGENT)) {
            throw new Exception("ResourceFactory not configured properly for jobserver mode:" + _oResourceFactoryType);
        }
        if (_bInitialized) {
            return;
        }

        StartupLog.getInstance().logMsg("Server settings loaded from config file.");

        // Loaded before the sync check, which asks getMuftah whether the product is standard.
        _oMuftah = SystemInfo.loadMuftah(_stRootPath);
        StartupLog.getInstance().logMsg("License configured");

        // configure log4j
        configureLog4j();
        // create driver
        createDriver();
        StartupLog.getInstance().logMsg("Driver setup");
        // A sync-tag mismatch throws here, before serverConfigPart2 creates the pool.
        validateDbAndFileSystemInSync();
    }
    
    /**
     * Second half of job server or agent startup. It must follow serverConfigPart1, because
     * createPool wraps the driver that only Part1 creates on this path. With no initialized check,
     * a repeated call runs loadProductConfigSettingsFromDB again, while createPool's null check
     * keeps the existing pool.
     */
    public synchronized void serverConfigPart2() throws Exception {
        if (_oResourceFactoryType == null || (_oResourceFactoryType != RFactoryType.JOBSERVER && _oResourceFactoryType != RFactoryType.AGENT)) {
            throw new Exception("ResourceFactory not configured properly for jobserver mode:" + _oResourceFactoryType);
        }

        createPool();
        StartupLog.getInstance().logMsg("DB Connection pool configured");

        loadProductConfigSettingsFromDB();

        _bInitialized = true;
    }

    /**
     * Startup for an external JVM. Unlike the web server and job server paths, it does not run the
     * sync-tag check and does not load LDAP settings.
     */
    public synchronized void externalJVMConfig(long externalJVMRunID) throws Exception {
        if (_oResourceFactoryType == null || _oResourceFactoryType != RFactoryType.JVMSERVER) {
            throw new Exception("ResourceFactory not configured properly for jvmserver mode:" + _oResourceFactoryType);
        }

        if (_bInitialized) {
            return;
        }
        // Stored before loadSettings because configDebug, called inside it, puts the run ID in the
        // debug file name, for example extjvm-17-debug.txt.
        _lExternalJVMRunID = externalJVMRunID;
        _bExternalJVMCofig = true;
        loadSettings(true);

        // configure log4j
        configureLog4j();
        // create driver
        createDriver();
        createPool();
        loadProductConfigSettingsFromDB();
        RemoteAppResourceProxy.initInstance(this);

        _bInitialized = true;
    }

    /**
     * returns e.g. http://hostname:port/simplesoa or
     * https://hostname:port/simplesoa
     */
    public String getMainWebServerUrl(String str) {
        String uri = "http://";
        if (isSSLEnabled()) {
            uri = "https://";
        }
        uri += str;
        uri += ":" + getHttpPort() + "/simplesoa";
        return uri;
    }

    /**
     * returns e.g. http://hostname:port/simplesoa
     */
    public String getNodeWebServerUrl(String str) {
        String uri = "http://";
        uri += str + ":" + getNodeRmiPort() + "/simplesoa";
        return uri;
    }

    public long getExternalJVMRunID() {
        return _lExternalJVMRunID;
    }

    public boolean isMuleAvailable() {
        return _bUseMule;
    }

    public boolean isWebServerPreStopFlag() {
        return _bWebServerPreStopFlag;
    }

    public void setWebServerPreStopFlag(boolean bStop) {
        _bWebServerPreStopFlag = bStop;
    }

    public boolean isPutNodeIdleAtStartup() {
        return _bPutNodeIdleAtStartup;
    }

    public boolean isWebServerNodeManualShutdown() {
        return _bWebServerNodeManualShutdown;
    }

    public void setWebServerNodeManualShutdownFlag(boolean bManual) {
        _bWebServerNodeManualShutdown = bManual;
    }

    public int getNodeRmiPort() {
        return _iNodeRmiPort;
    }
    
    public String getNodeName() {
        return _stNodeName;
    }

    public void setNodeName(String stNodeName) {
        _stNodeName = stNodeName;
    }

    /**
     * Returns the ID applied from the node row. While it is still -99, returns -1 on the primary
     * sched server, -2 on the secondary, and -99 otherwise. With no primary configured,
     * isClientOnPrimarySchedServer is true, so a non-weblet process reports -1.
     */
    public long getNodeID() {
        if (_lNodeID == -99) {
            if (isClientOnPrimarySchedServer()) {
                return -1;
            } else if (isClientOnSecondarySchedServer()) {
                return -2;
            }
            return _lNodeID;
        } else {
            return _lNodeID;
        }
    }

    public void setNodeID(long newID) {

        _lNodeID = newID;
    }

    public boolean isNodeOnly() {
        return _bNodeOnly;
    }

    public void setNodeOnly(boolean b) {
        _bNodeOnly = b;
    }

    /**
     * True once any ID other than -99 has been set, which happens through
     * loadProductConfigSettingsFromDB or a direct call to setNodeID.
     */
    public boolean isNode() {
        if (_lNodeID == -99) {
            return false;
        }
        return true;
    }

    public void setNodeMaxJvmMem(int iValue) {
        _iNodeMaxMem = iValue;
    }

    public int getNodeMaxJvmMem() {
        return _iNodeMaxMem;
    }

    public void setNodeOtherJvmOptions(String stValue) {
        _stNodeOtherJvmOptions = stValue;
    }

    public String getNodeOtherJvmOptions() {
        return _stNodeOtherJvmOptions;
    }

    public boolean isExternalJVMConfig() {
        return _bExternalJVMCofig;
    }

    /**
     * Depends only on the role given to initInstance and not on any loaded setting.
     */
    public boolean isNodeServer() {
        if (_oResourceFactoryType == RFactoryType.AGENT) {
            return true;
        }
        return false;
    }

    public boolean isToolConfig() {
        return _bToolConfig;
    }

    public boolean isWebConfig() {
        return _bWebConfig;
    }

    /**
     * Sets the skip flag permanently for this instance before delegating to toolConfig.
     */
    public void toolConfigSkipSyncTagCheck(boolean configDB) throws IOException, ConfigPropertiesException {
        _bSkipSyncTest = true;
        toolConfig(configDB);
    }

    /**
     * Tool startup. It is not synchronized, unlike the other entry points. No pool is created
     * here, and no database-backed caches are loaded.
     */
    public void toolConfig(boolean configDB) throws IOException, ConfigPropertiesException {
        if (_oResourceFactoryType == null || _oResourceFactoryType != RFactoryType.TOOL) {
            throw new ConfigPropertiesException("ResourceFactory not configured properly for tool mode:" + _oResourceFactoryType);
        }
        if (_bInitialized) {
            return;
        }

        // Tool debug settings come from the TOOL_* properties, so loadSettings is then called with
        // false to keep configDebug from replacing them.
        toolConfigDebug();
        loadSettings(false);
        configureLog4j();
        // With configDB false, the driver stays null and getDriver returns null.
        if (configDB) {
            createDriver();
            if (!_bSkipSyncTest) {
                validateDbAndFileSystemInSync();
            }
        }
        _bToolConfig = true;
        RemoteAppResourceProxy.initInstance(this);

        _bInitialized = true;
    }

    /**
     * Only the first call has any effect. Later calls with a different root or role are ignored
     * until closeInstance clears the singleton.
     */
    public synchronized static void initInstance(String stRoot, RFactoryType tRFactoryType) {
        if (_oSelf == null) {
            _oSelf = new ResourceFactory(stRoot, tRFactoryType);
        }
    }

    /**
     * Returns null before initInstance and after closeInstance.
     */
    public static ResourceFactory getInstance() {
        return _oSelf;
    }

    /**
     * Destroys the pool, drops the driver reference, clears the initialized flag and cleans up
     * Debug, then nulls the singleton so that initInstance can build a fresh one.
     */
    public static void closeInstance() {
        if (_oSelf != null) {
            _oSelf.destroyPool();
            _oSelf.destroyDriver();
            _oSelf.cleanup();
            Debug.cleanup();
        }
        _oSelf = null;
    }

    public boolean isClearPW() {
        return _bClearPW;
    }

    public boolean isChildFirstCL() {
        return _bUseChildFirstCL;
    }

    /**
     * if mule jars are available to server, then this allows tasklets to use
     * mule's classloader for use in tasklets that are mule aware otherwise this
     * will always return false
     */
    public boolean isMuleUseCLForTasklet() {
        // Needs both js.useMule=true and UseMuleCLForTasklet not set to "false".
        if (!isMuleAvailable()) {
            return false;
        }
        return _bUseMuleCLForTasklet;
    }

    public boolean isSSLEnabled() {
        return _bIsSSLEnabled;
    }

    public String getInstanceVersion() {
        return _stInstanceVersion;
    }

    public String getHostName() {
        return _stServerHostName;
    }

    public String getDatabaseType() {
        return _stDriverType;
    }

    public String getJdbcUrl() {
        return _stJdbcUrl;
    }

    public String getSchemaName() {
        return _stSchemaName;
    }

    public String getDbHostname() {
        return _stDbHost;
    }

    public int getRmiPort() {
        return _iRmiPort;
    }

    public int getHttpPort() {
        return _iWebServerHttpPort;
    }

    public int getSoapPort() {
        return _iWebServerSoapPort;
    }

    public int getHttpShutdownPort() {
        return _iWebServerShutdownPort;
    }

    public int getDatabasePort() {
        return _iDatabasePort;
    }

    public String getWebServerJvmOptions() {
        return _stWebServerJvmOptions;
    }

    public String getContainerJvmOptions() {
        return _stContainerJvmOptions;
    }

    public String getDatabaseJvmOptions() {
        return _stDatabaseJvmOptions;
    }

    public int getContainerMaxPoolSize() {
        return _iMaxPoolSize;
    }

    public int getContainerHoldPoolSize() {
        return _iHoldPoolSize;
    }

    public int getContainerInitPoolSize() {
        return _iInitPoolSize;
    }

    public int getServletMaxPoolSize() {
        return _iServletMaxPoolSize;
    }

    public int getServletHoldPoolSize() {
        return _iServletHoldPoolSize;
    }

    public int getServletInitPoolSize() {
        return _iServletInitPoolSize;
    }

    /**
     * RETURN IF PARENT TASKLET CL IS CACHED OR NOT
     */
    public boolean isTaskletClassloaderCache() {
        return _bTaskletClassloaderCache;
    }

    /**
     * false when launched by the webapp (js.webappLaunch=YES)
     */
    public boolean isManualLaunch() {
        return _bIsManualLaunch;
    }

    public int getPartitionThreadCache() {
        return _iPartitionThreadCache;
    }

    public boolean isSchedulerSharedDBCon() {
        // Read from the SystemEmailCache filled by loadProductConfigSettingsFromDB.
        return SystemEmailCache.getInstance().isSchedulerSharedDB();
    }

    public int getSchedulerScanTime() {
        return _iSchedulerScanTime;
    }

    public int getDBErrorRetryTime() {
        return _iDBErrorRetryTime;
    }

    public int getDBErrorRetryCount() {
        return _iDBErrorRetryCount;
    }

    public int getDBPoolWaitTime() {
        return _iDBPoolWaitTime;
    }

    public boolean getTaskBeanThreadJoin() {
        return _bTaskBeanThreadJoin;
    }

    public boolean isRetryJVMFailedJob() {
        return _bRetryJVMFailedJob;
    }

    public boolean isNorteraViewerPre260Enabled() {
        return _bNorteraViewerPre260Enabled;
    }

    public int getCustomStatusMsgMaxTip() {
        return _iCustomStatusMsgMaxTip;
    }

    public String getContainerStartupListenerImpl() {
        return _stContainerStartupListenerImpl;
    }

    public String getAgentContainerStartupListenerImpl() {
        return _stAgentContainerStartupListenerImpl;
    }

    public String getJVMContainerStartupListenerImpl() {
        return _stJVMContainerStartupListenerImpl;
    }

    public String getWebContainerStartupListenerImpl() {
        return _stWebContainerStartupListenerImpl;
    }

    public boolean getSchedulerPerPartition() {
        return SystemEmailCache.getInstance().isSchedulerPerPartition();
    }

    public int getSchedulerDefaultThreadSize() {
        return SystemEmailCache.getInstance().getDefaultThreadSize();
    }

    public int getNorteRaDirScanTime() {
        return _iNorteRaDirScanTime;
    }

    public int getEmailAlertScanTime() {
        return _iEmailAlertScanTime;
    }
    
    public int getWebServerSystemCacheScanTime() {
        return _iWebServerSystemCacheScanTime;
    }
    
    public int getWebServiceTimeout() {
        return _iWebServiceTimeout;
    }
    
    public int getDualInstanceCheckScanTime() {
        return _iDualInstanceCheckScanTime;
    }
    
    public int getJSFailoverScanTime() {
        return _iFailoverScanTime;
    }
    
    public int getGWTCompilerQueueThreadSize() {
        return _iGWTCompilerQueueThreadSize;
    }
    
    /**
     * True only when Mule is available, UseMuleCLForTasklet is not "false" and
     * MuleClientInitialize is not "false"; the first two are both checked through
     * isMuleUseCLForTasklet.
     */
    public boolean isMuleClientInitialize() {
        if (!isMuleAvailable()) {
            return false;
        }
        if (!isMuleUseCLForTasklet()) {
            return false;
        }
        return _bIsMuleClientInitialize;
    }

    public boolean isMuleServerWSEnabled() {
        if (!isMuleAvailable()) {
            return false;
        }
        return _bIsMuleServerWSEnabled;
    }
    
    public boolean isMuleConfigGUIEnabled() {
        if (!isMuleAvailable()) {
            return false;
        }
        return _bIsMuleConfigGUIEnabled;
    }        
    
    public boolean isMuleServerEnabled() {
        if (!isMuleAvailable()) {
            return false;
        }
        // Combines the local js.useMule switch with the enabled flag stored in the database-backed
        // SystemEmailCache.
        return SystemEmailCache.getInstance().isMuleEnabled();
    }    

    public int getWebGUISessionTimeout() {
        return _iWebGUISessionTimeout;
    }
    
    public int getMaxSchedScanThreads() {
        return _iMaxSchedScanThreads;
    }
    
    public boolean isPrimaryRestartFailoverEnabled() {
        return _bPrimaryRestartFailoverEnabled;
    }

    public String getPrimaryServer() {
        return _stPrimarySchedServer;
    }

    public String getSecondaryServer() {
        return _stSecondarySchedServer;
    }
    
    public boolean isWebletModeOnly() {
        return _bIsWebletModeOnly;
    }     
    
    public boolean isDBLockingAllowed() {
        return _bIsDbLockingSupported;
    }    

    /**
     * LDAP settings
     */
    /**
     * indicates if user authentication is LDAP based or not
     */
    public boolean isLdapAuth() {
        return _bIsLdapAuth;
    }

    public boolean isLdapAllowOnlyLocal() {
        return _bLdapAllowOnlyLocal;
    }

    public String getLdapCustomProp() {
        return _stLdapCustomProp;
    }

    public LdapJsProtocol getLdapJsProtocol() {
        return _tLdapJsProtocol;
    }

    public LdapUserSearchScope getLdapUserSearchScope() {
        return _tLdapUserSearchScope;
    }

    public String getLdapAdminEmail() {
        return _stLdapAdminEmail;
    }

    public String getLdapUserEmail() {
        return _stLdapUserEmail;
    }

    public String getLdapUserFirst() {
        return _stLdapUserFirst;
    }

    public String getLdapUserLast() {
        return _stLdapUserLast;
    }

    public String getLdapSearchFilter() {
        return _stLdapSearchFilter;
    }

    public String getLdapSearchBase() {
        return _stLdapSearchBase;
    }

    public String getLdapSearchAttribute() {
        return _stLdapSearchAtt;
    }

    public String getLdapDefaultDomain() {
        return _stLdapDefaultDomain;
    }

    public String getLdapLoginDN() {
        return _stLdapLoginDN;
    }

    public String getLdapPass() {
        return _stLdapPass;
    }

    public String getLdapPasswordName() {
        return _stLdapPasswordName;
    }
    
    public int getLdapPort() {
        return _iLdapPort;
    }

    public String getLdapServer() {
        return _stLdapServer;
    }

    public LdapSecurity getLdapSecurity() {
        return _tLdapSecurity;
    }

    public LdapVersion getLdapVersion() {
        return _tLdapVersion;
    }

    public String getLdapKeyPass() {
        return _stLdapKeyPass;
    }

    public String getLdapKeyStore() {
        return _stLdapKeyStore;
    }

    public String getLdapKeyType() {
        return _stLdapKeyType;
    }

    public String getLdapTrustPass() {
        return _stLdapTrustPass;
    }

    public String getLdapTrustStore() {
        return _stLdapTrustStore;
    }
    
    public String getCurrentSchedServer() {
        return _stCurrentSchedServer;
    }
    
    /**
     * true when no primary sched server is configured
     */
    public boolean isSingleNodeConfiguration() {
        if (getPrimaryServer() == null) {
            return true;
        }
        return false;
    }
    
    /**
     * In weblet-only mode this host never counts as a sched server. Otherwise the match is an
     * exact equals between the lowercased js.serverHostname and the trimmed secondary name.
     */
    public boolean isClientOnSecondarySchedServer() {
        if (isWebletModeOnly()) {
            return false;
        }
        if (getSecondaryServer() == null) {
            return false;
        } else if (_stServerHostName.equals(getSecondaryServer())) {
            return true;
        }
        return false;
    }
    
    /**
     * With no primary configured, every non-weblet process counts as the primary; this is what
     * makes single-node setups behave as primary.
     */
    public boolean isClientOnPrimarySchedServer() {
        if (isWebletModeOnly()) {
            return false;
        }
        if (getPrimaryServer() == null) {
            return true;
        } else if ((getPrimaryServer() != null) && (_stServerHostName.equals(getPrimaryServer()))) {
            return true;
        }
        return false;
    }

    /**
     * true if this server is the primary or secondary sched server; when no
     * primary is defined every server counts as primary
     */
    public boolean isClientOnPrimaryOrSecondarySchedServer() {
        if (isClientOnPrimarySchedServer() || isClientOnSecondarySchedServer()) {
            return true;
        }
        return false;
    }
    
    /**
     * For example, with primary "a", secondary "b" and current switched to "b", only the process
     * whose host name is "b" returns true. With no primary configured, every non-weblet process
     * returns true.
     */
    public boolean isClientOnCurrentSchedServer() {
        if (isWebletModeOnly()) {
            return false;
        }
        if (getPrimaryServer() == null) {
            return true;
        } else if ((_stCurrentSchedServer != null) && (_stServerHostName.equals(_stCurrentSchedServer))) {
            return true;
        }
        return false;
    }
    
    /**
     * Does nothing when no primary is configured, so current keeps the host name that loadSettings
     * gave it.
     */
    public void setCurrentSchedServerToPrimary() {
        if (_stPrimarySchedServer != null) {
            _stCurrentSchedServer = _stPrimarySchedServer;
        }
    }
    
    public void setCurrentSchedServerToSecondary() {
        if (_stSecondarySchedServer != null) {
            _stCurrentSchedServer = _stSecondarySchedServer;
        }
    }
    
    /**
     * Returns true when neither server is configured or current is unset. Otherwise it is true
     * only while current equals the primary; for example, after setCurrentSchedServerToSecondary
     * with primary "a" and secondary "b", it returns false.
     */
    public boolean isPrimaryActive() {
        if ((_stPrimarySchedServer == null) && (_stSecondarySchedServer == null)) {
            return true;
        }
        if (_stCurrentSchedServer == null) {
            return true;
        } else if (_stCurrentSchedServer.equals(_stPrimarySchedServer)) {
            return true;
        }
        return false;
    }

    public String getLidInfo() {
        return _stLidInfo;
    }

    public String getRootPath() {
        return _stRootPath;
    }

    public DbPoolMgr getPool() {
        return _oPool;
    }

    public DbManager getDriver() {
        return _oDriver;
    }

    /**
     * Only drops the reference; DbManager gets no close call here.
     */
    private void destroyDriver() {
        _oDriver = null;
    }

    /**
     * Destroys the pool before dropping it, so pooled connections are released through
     * DbPoolMgr.destroy.
     */
    private void destroyPool() {
        if (_oPool != null) {
            _oPool.destroy();
        }
        _oPool = null;
    }

    /**
     * Builds the pool only if none exists, using the servlet sizes. For example,
     * servletMaxPoolSize=10 with hold and init left blank gives DbPoolMgr(driver, 10, 10, 10), and
     * a max of -1 selects the three-argument constructor with 3.
     */
    public void createServletPool() {
        if (_oPool == null) {
            if (_iServletMaxPoolSize == -1) {
                _oPool = new DbPoolMgr(_oDriver, 3);
            } else {
                _oPool = new DbPoolMgr(_oDriver, _iServletMaxPoolSize, _iServletInitPoolSize, _iServletHoldPoolSize);
            }
        }
    }

    /**
     * Same as createServletPool but with the container sizes. Whichever of the two runs first
     * decides the pool's sizing.
     */
    public void createPool() {
        if (_oPool == null) {
            if (_iMaxPoolSize == -1) {
                _oPool = new DbPoolMgr(_oDriver, 3);
            } else {
                _oPool = new DbPoolMgr(_oDriver, _iMaxPoolSize, _iInitPoolSize, _iHoldPoolSize);
            }
        }
    }

    /**
     * loadSettings lets through only the six driver types handled below, so after settings are
     * loaded one branch always assigns _oDriver. The HSQL and MySQL branches blank the schema name
     * and do not pass it to Schema; the Oracle and PostgreSQL branches do.
     */
    private void createDriver() {
        if (_stDriverType.equals(ORACLE)) {
            _oDriver = new DbManagerOracle(_stJdbcUrl, _stUserId, _stPass);
            Schema.setSchemaName(_stSchemaName);
        } else if (_stDriverType.equals(ORACLE2)) {
            _oDriver = new DbManagerOracle2(_stJdbcUrl, _stUserId, _stPass);
            Schema.setSchemaName(_stSchemaName);
        } else if (_stDriverType.equals(HSQL)) {
            _oDriver = new DbManagerHsql(_stJdbcUrl, _stUserId, _stPass);
            _stSchemaName = "";
        } else if (_stDriverType.equals(PSQL)) {
            _oDriver = new DbManagerPostgresql(_stJdbcUrl, _stUserId, _stPass);
            Schema.setSchemaName(_stSchemaName);
        } else if (_stDriverType.equals(MSQL)) {
            _oDriver = new DbManagerMysql(_stJdbcUrl, _stUserId, _stPass);
            _stSchemaName = "";
        } else if (_stDriverType.equals(MSQL2)) {
            _oDriver = new DbManagerMysql2(_stJdbcUrl, _stUserId, _stPass);
            _stSchemaName = "";
        }
        // The condition 1=-1 matches no rows, so the test query only succeeds if the Schema.JOB
        // table can be reached, and it returns no data.
        String stTestSql = "SELECT 'xyz' AS ttt FROM " + Schema.JOB + " WHERE 1=-1";
        _oDriver.setTestSql(stTestSql);

    }

    private void configureLog4j() {
        Object obj = null;
        //load log4j stuff here
        String stLog4JPropsPath = getRootPath() + FILESEP + "conf" + FILESEP + "log4j.properties";
        // Reads <root>/conf/log4j.properties through log4j's PropertyConfigurator, which
        // configures the whole process.
        PropertyConfigurator.configure(stLog4JPropsPath);

    }

    /**
     * Public access to loadSettings. Because of its run-once guard, only the first call on an
     * instance reads anything.
     */
    public void loadResources(boolean bRunDebug) throws IOException, ConfigPropertiesException {
        loadSettings(bRunDebug);
    }

    /**
     * Reads <root>/conf/ldap.properties when LDAP authentication is on. String values are kept
     * only when non-empty, so defaults survive absent keys.
     */
    private void loadLdapSettings() throws IOException, ConfigPropertiesException {
        if (_bLoadLdapSettingsLoaded) {
            return;
        }
        _bLoadLdapSettingsLoaded = true;

        if (!isLdapAuth()) {
            return;
        }

        Object obj = null;

        int iValue = 0;
        String stValue = null;
        String stConfigPath = getRootPath() + FILESEP + "conf" + FILESEP;
        String stLdapPropsPath = stConfigPath + LDAP_CONFIG_FILE;
        // A missing file returns quietly even with LDAP authentication on, which leaves the server
        // null and the port -1.
        if (!(new File(stLdapPropsPath)).exists()) {
            //this means we aren't using ldap
            return;
        }

        Properties ldap = new Properties();
        FileInputStream in = new FileInputStream(new File(stLdapPropsPath));
        try {
            ldap.load(in);
        } finally {
            in.close();
        }

        // This point is reached only with _bIsLdapAuth true, so a missing or blank ldapServer
        // always throws here.
        String stName = "ldapServer";
        stValue = ldap.getProperty(stName);
        if (stValue != null && stValue.trim().length() > 0) {
            _stLdapServer = stValue;
        } else {
            if (_bIsLdapAuth) {
                throw new ConfigPropertiesException("ldapServer property not set");
            }
        }

        stName = "ldapPort";
        stValue = ldap.getProperty(stName);
        // Optional. A non-numeric value throws, while an absent one keeps -1.
        if (stValue != null && stValue.trim().length() > 0) {
            try {
                iValue = Integer.parseInt(stValue);
                _iLdapPort = iValue;
            } catch (NumberFormatException nfe) {
                throw new ConfigPropertiesException("ldapPort property not a number: " + nfe.getMessage());
            }
        }

        stName = "ldapSecurity";
        stValue = ldap.getProperty(stName, "basic");
        if (stValue.equals("securetls")) {
            _tLdapSecurity = LdapSecurity.SECURE_TLS;
        } else if (stValue.equals("securessl")) {
            _tLdapSecurity = LdapSecurity.SECURE_SSL;
        } else if (stValue.equals("clientcert")) {
            _tLdapSecurity = LdapSecurity.CLIENT_CERT;
        }

        stName = "ldapLoginDN";
        stValue = ldap.getProperty(stName);
        if (stValue != null && stValue.trim().length() > 0) {
            _stLdapLoginDN = stValue;
        }

        stName = "ldapPass";
        stValue = ldap.getProperty(stName);
        if (stValue != null && stValue.trim().length() > 0) {
            _stLdapPass = stValue;
        }
        // When clear passwords are off, the value read above, including the field's previous value
        // if the key was absent, is run through PWShufflerUtil.unwackUsingDes. A
        // PWShuffleException becomes a ConfigPropertiesException.
        if (!isClearPW()) {
            try {
                _stLdapPass = PWShufflerUtil.unwackUsingDes(_stLdapPass);
            } catch (PWShuffleException pe) {
                throw new ConfigPropertiesException("Problem decrypting LDAP DN password");
            }
        }

        stName = "ldapDefaultDomain";
        stValue = ldap.getProperty(stName);
        // From here on, values are checked with length() only, without trim, so a value made only
        // of spaces is stored. The checks above for server, port, DN and password trim first.
        if (stValue != null && stValue.length() > 0) {
            _stLdapDefaultDomain = stValue;
        }

        stName = "ldapPasswordName";
        stValue = ldap.getProperty(stName);
        if (stValue != null && stValue.length() > 0) {
            _stLdapPasswordName = stValue;
        }

        stName = "ldapUserSearchBase";
        stValue = ldap.getProperty(stName);
        if (stValue != null && stValue.length() > 0) {
            _stLdapSearchBase = stValue;
        }

        stName = "ldapUserSearchFilter";
        stValue = ldap.getProperty(stName);
        if (stValue != null && stValue.length() > 0) {
            _stLdapSearchFilter = stValue;
        }

        stName = "ldapUserSearchAtt";
        stValue = ldap.getProperty(stName);
        if (stValue != null && stValue.length() > 0) {
            _stLdapSearchAtt = stValue;
        }

        stName = "ldapUserSearchScope";
        stValue = ldap.getProperty(stName);
        if (stValue != null && stValue.length() > 0) {
            if (stValue.equals("base")) {
                _tLdapUserSearchScope = LdapUserSearchScope.BASE;
            } else if (stValue.equals("one")) {
                _tLdapUserSearchScope = LdapUserSearchScope.ONE;
            } else if (stValue.equals("sub")) {
                _tLdapUserSearchScope = LdapUserSearchScope.SUB;
            } else if (stValue.equals("subtree")) {
                _tLdapUserSearchScope = LdapUserSearchScope.SUBTREE;
            }
        }

        stName = "ldapTrustStore";
        stValue = ldap.getProperty(stName);
        if (stValue != null && stValue.length() > 0) {
            _stLdapTrustStore = stValue;
        }

        stName = "ldapTrustPass";
        stValue = ldap.getProperty(stName);
        if (stValue != null && stValue.length() > 0) {
            _stLdapTrustPass = stValue;
        }
        // Same unwrapping as for the bind password, applied to the trust store password.
        if (!isClearPW()) {
            try {
                _stLdapTrustPass = PWShufflerUtil.unwackUsingDes(_stLdapTrustPass);
            } catch (PWShuffleException pe) {
                throw new ConfigPropertiesException("Problem decrypting LDAP trust password");
            }
        }

        stName = "ldapKeyStore";
        stValue = ldap.getProperty(stName);
        if (stValue != null && stValue.length() > 0) {
            _stLdapKeyStore = stValue;
        }

        stName = "ldapKeyPass";
        stValue = ldap.getProperty(stName);
        if (stValue != null && stValue.length() > 0) {
            _stLdapKeyPass = stValue;
        }
        // Same unwrapping again, applied to the key store password.
        if (!isClearPW()) {
            try {
                _stLdapKeyPass = PWShufflerUtil.unwackUsingDes(_stLdapKeyPass);
            } catch (PWShuffleException pe) {
                throw new ConfigPropertiesException("Problem decrypting LDAP key password");
            }
        }
        stName = "ldapKeyType";
        stValue = ldap.getProperty(stName);
        if (stValue != null && stValue.length() > 0) {
            _stLdapKeyType = stValue;
        }

        stName = "ldapUserFirst";
        stValue = ldap.getProperty(stName);
        if (stValue != null && stValue.length() > 0) {
            _stLdapUserFirst = stValue;
        }

        stName = "ldapUserLast";
        stValue = ldap.getProperty(stName);
        if (stValue != null && stValue.length() > 0) {
            _stLdapUserLast = stValue;
        }

        stName = "ldapUserEmail";
        stValue = ldap.getProperty(stName);
        if (stValue != null && stValue.length() > 0) {
            _stLdapUserEmail = stValue;
        }

        stName = "ldapAdminEmail";
        stValue = ldap.getProperty(stName);
        if (stValue != null && stValue.length() > 0) {
            _stLdapAdminEmail = stValue;
        }

        stName = "ldapAllowOnlyLocal";
        // Only the exact value "false" changes this setting, so an absent key or any other text
        // keeps local logins allowed.
        stValue = ldap.getProperty(stName, "true");
        if (stValue.equals("false")) {
            _bLdapAllowOnlyLocal = false;
        }        

        stName = "ldapCustomProp";
        stValue = ldap.getProperty(stName);
        if (stValue != null && stValue.length() > 0) {
            _stLdapCustomProp = stValue;
        }
    }

    /**
     * Reads the js.* system properties in a fixed order and stops at the first required value that
     * is missing or malformed with a ConfigPropertiesException. It then reads
     * product-config.properties if present. Runs at most once per instance.
     */
    private void loadSettings(boolean bRunDebug) throws IOException, ConfigPropertiesException {
        if (_bLoadSettingsLoaded) {
            return;
        }
        _bLoadSettingsLoaded = true;

        Object obj = null;
        Object obj2 = null;

        int iValue = 0;
        String stValue = null;
        String stConfigPath = null;
        String stPropsPath = null;
        // Switch values are matched as exact strings: ldapAuth only on "true", clearPW only on
        // "false", webappLaunch only on "YES".
        if (System.getProperty("js.ldapAuth", "false").equals("true")) {
            _bIsLdapAuth = true;
        }

        if (System.getProperty("js.clearPW", "true").equals("false")) {
            _bClearPW = false;
        }

        if (System.getProperty("js.webappLaunch", "NO").equals("YES")) {
            _bIsManualLaunch = false;
        } else {
            _bIsManualLaunch = true;
        }
        
        
        try {
            // Boolean.valueOf accepts "true" in any letter case; every other value gives false.
            _bIsWebletModeOnly = Boolean.valueOf(System.getProperty("js.webletModeOnly", "false")).booleanValue();
        } catch (Exception e) {
            _bIsWebletModeOnly = false;
        }
        
        stValue = System.getProperty("js.primarySchedServer");
        if (stValue != null && !stValue.trim().equals("")) {
            _stPrimarySchedServer = stValue.trim();
        }
        stValue = System.getProperty("js.secondarySchedServer");
        if (stValue != null && !stValue.trim().equals("")) {
            _stSecondarySchedServer = stValue.trim();
        }
        // A secondary without a primary is rejected. For example, js.secondarySchedServer=b with
        // no primary throws, while primary a and secondary b is accepted.
        if ((_stPrimarySchedServer == null || _stPrimarySchedServer.trim().length() == 0) && (_stSecondarySchedServer != null && _stSecondarySchedServer.trim().length() > 0)) {
            throw new ConfigPropertiesException("primarySchedServer property must be set if secondary is set");
        }
        _stCurrentSchedServer = _stPrimarySchedServer;

        // Required. It is trimmed and lowercased, and becomes the current sched server when no
        // primary is set, which is why isClientOnCurrentSchedServer holds on a single node.
        stValue = System.getProperty("js.serverHostname");
        if (stValue != null && !stValue.trim().equals("")) {
            _stServerHostName = stValue.trim().toLowerCase();
            if (_stCurrentSchedServer == null) {
            _stCurrentSchedServer = _stServerHostName;
            }
        } else {
            throw new ConfigPropertiesException("JS_SERVER_HOSTNAME env property is not set");
        }

        stValue = System.getProperty("js.useSSL", "false");
        _bIsSSLEnabled = Boolean.valueOf(stValue).booleanValue();

        // Required. An empty string is rejected just as a missing one is.
        _stInstanceVersion = System.getProperty("js.jsInstanceVersion");
        if (_stInstanceVersion == null || _stInstanceVersion.equals("")) {
            throw new ConfigPropertiesException("jsInstanceVersion property not set and is requried");
        }
        Debug.print_1("jsInstanceVersion=" + _stInstanceVersion, this);

        stValue = System.getProperty("js.agentPort");
        if (stValue != null && stValue.trim().length() > 0) {
            try {
                iValue = Integer.parseInt(stValue);
                _iNodeRmiPort = iValue;
            } catch (NumberFormatException nfe) {
                throw new ConfigPropertiesException("agentPort property not a valid number: " + stValue);
            }
        }
        Debug.print_1("agentPort=" + _iNodeRmiPort, this);

        stValue = System.getProperty("js.putNodeIdle", "NO");
        if (stValue.equals("YES")) {
            _bPutNodeIdleAtStartup = true;
        }
        Debug.print_1("putNodeIdle=" + _bPutNodeIdleAtStartup, this);

        // Required. Integer.parseInt does not trim, so a value such as " 8080" is rejected as not
        // a number.
        stValue = System.getProperty("js.containerRemotePort");
        if (stValue == null) {
            throw new ConfigPropertiesException("containerRemotePort property not set and is requried");
        }
        try {
            iValue = Integer.parseInt(stValue);
            _iRmiPort = iValue;
        } catch (NumberFormatException nfe) {
            throw new ConfigPropertiesException("containerRemotePort property not a valid number");
        }
        Debug.print_1("containerRemotePort=" + _iRmiPort, this);

        stValue = System.getProperty("js.webServerHttpPort");
        if (stValue == null) {
            throw new ConfigPropertiesException("webServerHttpPort property not set and is requried");
        }
        try {
            iValue = Integer.parseInt(stValue);
            _iWebServerHttpPort = iValue;
        } catch (NumberFormatException nfe) {
            throw new ConfigPropertiesException("webServerHttpPort property not a valid number");
        }
        Debug.print_1("webServerHttpPort=" + _iWebServerHttpPort, this);

        stValue = System.getProperty("js.webServerShutdownPort");
        if (stValue == null) {
            throw new ConfigPropertiesException("webServerShutdownPort property not set and is requried");
        }
        try {
            iValue = Integer.parseInt(stValue);
            _iWebServerShutdownPort = iValue;
        } catch (NumberFormatException nfe) {
            throw new ConfigPropertiesException("webServerShutdownPort property not a valid number");
        }
        Debug.print_1("webServerShutdownPort=" + _iWebServerShutdownPort, this);

        // Optional, unlike the HTTP and shutdown ports. It stays -1 when absent or blank.
        stValue = System.getProperty("js.soapPort");
        if (stValue != null && stValue.trim().length() > 0) {
            try {
                iValue = Integer.parseInt(stValue);
                _iWebServerSoapPort = iValue;
            } catch (NumberFormatException nfe) {
                throw new ConfigPropertiesException("soapPort property not a valid number: " + stValue);
            }
        }
        Debug.print_1("soapPort=" + _iWebServerSoapPort, this);

        // look for mule this way
        stValue = System.getProperty("js.useMule", "false");
        if (stValue.equals("true")) {
            _bUseMule = true;
        }
        Debug.print_1("useMule=" + _bUseMule, this);

        // When a custom URL is set and the driver is not HSQL, the port, host and name properties
        // are skipped and the username becomes optional.
        stValue = System.getProperty("js.dbCustomJDBCURL");
        if (stValue != null && stValue.trim().length() > 0) {
            _stCustomJDBCURL = stValue;
        }

        // The three JVM option strings default to "" rather than null, so callers can concatenate
        // them directly.
        _stWebServerJvmOptions = System.getProperty("js.webServerJvmOptions");
        if (_stWebServerJvmOptions == null) {
            _stWebServerJvmOptions = "";
        }
        Debug.print_1("webServerJvmOptions=" + _stWebServerJvmOptions, this);

        _stContainerJvmOptions = System.getProperty("js.containerJvmOptions");
        if (_stContainerJvmOptions == null) {
            _stContainerJvmOptions = "";
        }
        Debug.print_1("conainerJvmOptions=" + _stContainerJvmOptions, this);

        _stDatabaseJvmOptions = System.getProperty("js.dbJvmOptions");
        if (_stDatabaseJvmOptions == null) {
            _stDatabaseJvmOptions = "";
        }
        Debug.print_1("dbJvmOptions=" + _stDatabaseJvmOptions, this);

        // Captured raw here. configDebug and webServletDebugConfig interpret them later.
        if (System.getProperty("js.debug") != null) {
            _stDebug = System.getProperty("js.debug");
        }
        if (System.getProperty("js.debugLevel") != null) {
            _stDebugLevel = System.getProperty("js.debugLevel");
        }
        if (System.getProperty("js.debugClasses") != null) {
            _stDebugClasses = System.getProperty("js.debugClasses");
        }

        // Tool mode passes false here, so its own earlier Debug setup stays in force.
        if (bRunDebug) {
            configDebug();
            Debug.print_1("debug=" + _stDebug, this);
            Debug.print_1("debugLevel=" + _stDebugLevel, this);
            Debug.print_1("debugClasses=" + _stDebugClasses, this);
        }
        stValue = System.getProperty("js.dbDriverType");
        if ("JobServer-Pro".equals("JobServer-Standard")) {
            if (stValue != null && !stValue.equals("") && !stValue.equals(HSQL)) {
                throw new ConfigPropertiesException("JobServer-Standard version only allows dbDriverType property of HSQL");
            }
            _stDriverType = HSQL;
        } else {
            // Required. Only the six supported codes pass, and any other text throws with the
            // rejected value in the message.
            if (stValue == null) {
                throw new ConfigPropertiesException("dbDriverType property not set and is requried");
            } else if (stValue.equals(HSQL) || stValue.equals(MSQL) || stValue.equals(MSQL2) || stValue.equals(ORACLE) || stValue.equals(ORACLE2) || stValue.equals(PSQL)) {
                _stDriverType = stValue;
            } else {
                throw new ConfigPropertiesException("dbDriverType property not a valid type: " + stValue);
            }
        }
        Debug.print_1("dbDriverType=" + _stDriverType, this);

        // The port is required whenever the URL is built from parts, and always for HSQL, even
        // when a custom URL is set.
        if (_stCustomJDBCURL == null || _stDriverType.equals(HSQL)) {
            stValue = System.getProperty("js.dbPort");
            if (stValue == null) {
                throw new ConfigPropertiesException("dbPort property not set and is requried");
            }
            try {
                iValue = Integer.parseInt(stValue);
                _iDatabasePort = iValue;
            } catch (NumberFormatException nfe) {
                throw new ConfigPropertiesException("databasePort property not a valid number");
            }
            Debug.print_1("dbPort=" + _iDatabasePort, this);
        }

        if (_stCustomJDBCURL == null || _stDriverType.equals(HSQL)) {
            // An absent or blank dbHost falls back to this server's host name. dbName may be empty
            // only for HSQL, whose URL has no database part.
            _stDbHost = System.getProperty("js.dbHost");
            if (_stDbHost == null || _stDbHost.trim().equals("")) {
                _stDbHost = getHostName();
            }
            Debug.print_1("dbHost=" + _stDbHost, this);

            _stDbName = System.getProperty("js.dbName");
            if (_stDbName == null || _stDbName.trim().equals("")) {
                if (!_stDriverType.equals(HSQL)) {
                    throw new ConfigPropertiesException("dbName property not set and is requried");
                }
            }
            Debug.print_1("dbName=" + _stDbName, this);
        }

        // The username is required only when no custom URL is given.
        _stUserId = System.getProperty("js.dbUsername");
        if (_stUserId == null || _stUserId.trim().equals("")) {
            if (_stCustomJDBCURL == null) {
                throw new ConfigPropertiesException("dbUsername property not set and is requried");
            }
        }
        Debug.print_1("dbUsername=" + _stUserId, this);

        // A defined username makes the password required. For example, js.dbUsername=app without
        // js.dbPassword throws.
        if (_stUserId != null && _stUserId.trim().length() > 0) {
            _stPass = System.getProperty("js.dbPassword");
            if (_stPass == null || _stPass.trim().equals("")) {
                throw new ConfigPropertiesException("dbPassword property not set and is requried when username is defined");
            }
            if (!isClearPW()) {
                try {
                    _stPass = PWShufflerUtil.unwackUsingDes(_stPass);
                } catch (PWShuffleException pe) {
                    throw new ConfigPropertiesException("Problem decrypting db password key", pe);
                }
            }
        }

        _stSchemaName = System.getProperty("js.dbSchemaName");
        if (_stSchemaName == null || _stSchemaName.trim().equals("")) {
            _stSchemaName = "";
        }
        Debug.print_1("dbSchemaName=" + _stSchemaName, this);

        if (_stCustomJDBCURL != null) {
            _stJdbcUrl = _stCustomJDBCURL;
        } else if (_stDriverType.equals(HSQL)) {
            _stJdbcUrl = "jdbc:hsqldb:hsql://" + _stDbHost + ":" + _iDatabasePort;
        } else if (_stDriverType.equals(MSQL) || _stDriverType.equals(MSQL2)) { // mysql
            _stJdbcUrl = "jdbc:mysql://" + _stDbHost + ":" + _iDatabasePort + "/" + _stDbName;
        } else if (_stDriverType.equals(PSQL)) { // postgresql
            _stJdbcUrl = "jdbc:postgresql://" + _stDbHost + ":" + _iDatabasePort + "/" + _stDbName;
        } else if (_stDriverType.equals(ORACLE)) { // oracle sid based
            _stJdbcUrl = "jdbc:oracle:thin:@" + _stDbHost + ":" + _iDatabasePort + ":" + _stDbName;
        } else if (_stDriverType.equals(ORACLE2)) { // oracle service based
            _stJdbcUrl = "jdbc:oracle:thin:@//" + _stDbHost + ":" + _iDatabasePort + "/" + _stDbName;
        } else {
            throw new ConfigPropertiesException("database driver type not valid: " + _stDriverType);
        }
        Debug.print_1("jdbcUrl=" + _stJdbcUrl, this);

        // Required. holdPoolSize and initPoolSize copy this value when absent or empty, so
        // maxPoolSize=8 alone gives 8/8/8.
        stValue = System.getProperty("js.maxPoolSize");
        if (stValue == null) {
            throw new ConfigPropertiesException("maxPoolSize property not set and is requried");
        }
        try {
            iValue = Integer.parseInt(stValue);
            _iMaxPoolSize = iValue;
        } catch (NumberFormatException nfe) {
            throw new ConfigPropertiesException("maxPoolSize property not a valid number");
        }
        Debug.print_1("maxPoolSize=" + _iMaxPoolSize, this);

        if (System.getProperty("js.holdPoolSize") == null || System.getProperty("js.holdPoolSize").equals("")) {
            _iHoldPoolSize = _iMaxPoolSize;
        } else {
            stValue = System.getProperty("js.holdPoolSize");
            try {
                iValue = Integer.parseInt(stValue);
                _iHoldPoolSize = iValue;
            } catch (NumberFormatException nfe) {
                throw new ConfigPropertiesException("holdPoolSize property not a valid number");
            }
        }
        Debug.print_1("holdPoolSize=" + _iHoldPoolSize, this);

        if (System.getProperty("js.initPoolSize") == null || System.getProperty("js.initPoolSize").equals("")) {
            _iInitPoolSize = _iMaxPoolSize;
        } else {
            stValue = System.getProperty("js.initPoolSize");
            try {
                iValue = Integer.parseInt(stValue);
                _iInitPoolSize = iValue;
            } catch (NumberFormatException nfe) {
                throw new ConfigPropertiesException("initPoolSize property not a valid number");
            }
        }
        Debug.print_1("initPoolSize=" + _iInitPoolSize, this);

        // servlet pool stuff
        stValue = System.getProperty("js.servletMaxPoolSize");
        // Required like the container max, with the same copy-down rule for the servlet hold and
        // init sizes.
        if (stValue == null) {
            throw new ConfigPropertiesException("servletMaxPoolSize property not set and is requried");
        }
        try {
            iValue = Integer.parseInt(stValue);
            _iServletMaxPoolSize = iValue;
        } catch (NumberFormatException nfe) {
            throw new ConfigPropertiesException("maxPoolSize property not a valid number");
        }
        Debug.print_1("servletMaxPoolSize=" + _iServletMaxPoolSize, this);

        if (System.getProperty("js.servletHoldPoolSize") == null || System.getProperty("js.servletHoldPoolSize").equals("")) {
            _iServletHoldPoolSize = _iServletMaxPoolSize;
        } else {
            stValue = System.getProperty("js.servletHoldPoolSize");
            try {
                iValue = Integer.parseInt(stValue);
                _iServletHoldPoolSize = iValue;
            } catch (NumberFormatException nfe) {
                throw new ConfigPropertiesException("servletHoldPoolSize property not a valid number");
            }
        }
        Debug.print_1("servletHoldPoolSize=" + _iServletHoldPoolSize, this);

        if (System.getProperty("js.servletInitPoolSize") == null || System.getProperty("js.servletInitPoolSize").equals("")) {
            _iServletInitPoolSize = _iServletMaxPoolSize;
        } else {
            stValue = System.getProperty("js.servletInitPoolSize");
            try {
                iValue = Integer.parseInt(stValue);
                _iServletInitPoolSize = iValue;
            } catch (NumberFormatException nfe) {
                throw new ConfigPropertiesException("servletInitPoolSize property not a valid number");
            }
        }
        Debug.print_1("servletInitPoolSize=" + _iServletInitPoolSize, this);

        /**
         * LOAD PRODUCT CONFIG PROPS FILE PROPERTIES, if the file exists
         */
        stConfigPath = getRootPath() + FILESEP + "conf" + FILESEP;
        stPropsPath = stConfigPath + PRODUCT_CONFIG_FILE;
        // Without product-config.properties, loading stops here. The runtime settings keep their
        // field defaults and the OS time zone ID stays null.
        if (!(new File(stPropsPath)).exists()) {
            return;
        }

        FileInputStream in = new FileInputStream(new File(stPropsPath));
        try {
            _oProductConfigProps.load(in);
        } finally {
            in.close();
        }

        _stOSTimeZoneID = TimeZone.getDefault().getID();

        String stName = "SchedulerScanTime";
        String stValue2 = _oProductConfigProps.getProperty(stName, "300");
        // Pattern used for these four settings: an absent key gives the default string, a negative
        // number resets to the default, and an unparseable value keeps the default assigned just
        // before the parse. For example, "-5" and "abc" both give 300, while "0" stays 0.
        _iSchedulerScanTime = 300;
        try {
            _iSchedulerScanTime = Integer.parseInt(stValue2);
            if (_iSchedulerScanTime < 0) {
                _iSchedulerScanTime = 300;
            }
        } catch (NumberFormatException nfe) {
            //use default
        }

        stName = "DBErrorRetryTime";
        stValue2 = _oProductConfigProps.getProperty(stName, "300");
        _iDBErrorRetryTime = 300;
        try {
            _iDBErrorRetryTime = Integer.parseInt(stValue2);
            if (_iDBErrorRetryTime < 0) {
                _iDBErrorRetryTime = 300;
            }
        } catch (NumberFormatException nfe) {
            //use default
        }

        stName = "DBErrorRetryCount";
        stValue2 = _oProductConfigProps.getProperty(stName, "3");
        _iDBErrorRetryCount = 3;
        try {
            _iDBErrorRetryCount = Integer.parseInt(stValue2);
            if (_iDBErrorRetryCount < 0) {
                _iDBErrorRetryCount = 3;
            }
        } catch (NumberFormatException nfe) {
            //use default
        }

        // An absent key here gives 3, not the field initializer 1, which applies only when the
        // file is missing.
        stName = "DBPoolWaitTime";
        stValue2 = _oProductConfigProps.getProperty(stName, "3");
        _iDBPoolWaitTime = 3;
        try {
            _iDBPoolWaitTime = Integer.parseInt(stValue2);
            if (_iDBPoolWaitTime < 0) {
                _iDBPoolWaitTime = 3;
            }
        } catch (NumberFormatException nfe) {
            //use default
        }

        // optional startup listener implementations; blank values count as not set
        _stContainerStartupListenerImpl = _oProductConfigProps.getProperty("ContainerStartupListenerImpl");
        if (_stContainerStartupListenerImpl != null) {
            if (_stContainerStartupListenerImpl.trim().length() == 0) {
                _stContainerStartupListenerImpl = null;
            }
        }
        _stAgentContainerStartupListenerImpl = _oProductConfigProps.getProperty("AgentContainerStartupListenerImpl");
        if (_stAgentContainerStartupListenerImpl != null) {
            if (_stAgentContainerStartupListenerImpl.trim().length() == 0) {
                _stAgentContainerStartupListenerImpl = null;
            }
        }
        _stJVMContainerStartupListenerImpl = _oProductConfigProps.getProperty("JVMContainerStartupListenerImpl");
        if (_stJVMContainerStartupListenerImpl != null) {
            if (_stJVMContainerStartupListenerImpl.trim().length() == 0) {
                _stJVMContainerStartupListenerImpl = null;
            }
        }
        _stWebContainerStartupListenerImpl = _oProductConfigProps.getProperty("WebContainerStartupListenerImpl");
        if (_stWebContainerStartupListenerImpl != null) {
            if (_stWebContainerStartupListenerImpl.trim().length() == 0) {
                _stWebContainerStartupListenerImpl = null;
            }
        }

        // default is true; only allows false now
        stValue = _oProductConfigProps.getProperty("RetryJVMFailedJob", "true");
        if (stValue.equals("false")) {
            _bRetryJVMFailedJob = false;
        }

        // default is false; only allows true now
        stValue = _oProductConfigProps.getProperty("SoafacesViewerPre260Enabled", "false");
        if (stValue.equals("true")) {
            _bNorteraViewerPre260Enabled = true;
        }

        stName = "CustomStatusMsgMaxTip";
        stValue2 = _oProductConfigProps.getProperty(stName, "48");
        try {
            // Any parseable integer is accepted, including zero and negatives; only an unparseable
            // value falls back to 48.
            _iCustomStatusMsgMaxTip = Integer.valueOf(stValue2);
        } catch (NumberFormatException nfe) {
            _iCustomStatusMsgMaxTip = 48; //use default
        }

        stValue = _oProductConfigProps.getProperty("TaskBeanThreadJoin", "true");
        if (stValue.equals("false")) {
            _bTaskBeanThreadJoin = false;
        }

        stValue = _oProductConfigProps.getProperty("DBLockingSupport", "false");
        if (stValue.equals("true")) {
            _bIsDbLockingSupported = true;
        }
       
        stValue = _oProductConfigProps.getProperty("MaxSchedScanThreads", "4");
        try {
            _iMaxSchedScanThreads = Integer.parseInt(stValue);
            // Values below 2 are raised to 2, so "1" or "0" gives 2, and unparseable text gives 4.
            if (_iMaxSchedScanThreads < 2) {
                _iMaxSchedScanThreads = 2;
            }
        } catch (NumberFormatException nfe) {
            _iMaxSchedScanThreads = 4; //use default
        }
        
        stValue = _oProductConfigProps.getProperty("WebSessionTimeout", "-1"); //seconds
        try {
            _iWebGUISessionTimeout = Integer.parseInt(stValue);
            // -1 keeps the container's default timeout. Any other value under 60 seconds is raised
            // to 60, for example 30, 0 or -5 → 60.
            if (_iWebGUISessionTimeout < 60 && _iWebGUISessionTimeout != -1) _iWebGUISessionTimeout = 60;
        } catch (NumberFormatException nfe) {
            _iWebGUISessionTimeout = -1; //use default
        }
        
        stValue = _oProductConfigProps.getProperty("GWTCompilerQueueThreadSize", "1");
        try {
            _iGWTCompilerQueueThreadSize = Integer.parseInt(stValue);
            // Values below 1 are raised to 1.
            if (_iGWTCompilerQueueThreadSize < 1 ) _iGWTCompilerQueueThreadSize = 1;
        } catch (NumberFormatException nfe) {
            _iGWTCompilerQueueThreadSize = 1; //use default
        }
        
        stValue = _oProductConfigProps.getProperty("NorteRaDirScanTime", "120"); //seconds
        try {
            _iNorteRaDirScanTime = Integer.parseInt(stValue);
            // Values below 30 are raised to 30 rather than reset to the default, so "10" gives 30.
            if (_iNorteRaDirScanTime < 30) {
                _iNorteRaDirScanTime = 30;
            }        
        } catch (NumberFormatException nfe) {
            _iNorteRaDirScanTime = 120; //(default 120 seconds=2 minutes)
        }

        stValue = _oProductConfigProps.getProperty("EmailAlertScanTime", "120"); //seconds
        try {
            _iEmailAlertScanTime = Integer.parseInt(stValue);
            // 0 is kept. Every other value below 10, negatives included, resets to 120; for
            // example "5" → 120 and "-1" → 120.
            if (_iEmailAlertScanTime < 10 && _iEmailAlertScanTime != 0) {
                _iEmailAlertScanTime = 120;
            }
        } catch (NumberFormatException nfe) {
            _iEmailAlertScanTime = 120; //(default 120 seconds=2 minutes)
        }

        stValue = _oProductConfigProps.getProperty("WebServerSystemCacheScanTime", "120"); //seconds
        try {
            _iWebServerSystemCacheScanTime = Integer.parseInt(stValue);
            // Values below 10 are raised to 10, while unparseable text gives 120.
            if (_iWebServerSystemCacheScanTime < 10) {
                _iWebServerSystemCacheScanTime = 10;
            }
        } catch (NumberFormatException nfe) {
            _iWebServerSystemCacheScanTime = 120; //(default 120 seconds=2 minutes)
        }
        
         // An absent key gives 50, a value below 1 is raised to 1, and unparseable text gives 20;
         // the field initializer 30 applies only when the file is missing.
         stValue = _oProductConfigProps.getProperty("WebServiceTimeout", "50"); //seconds
        try {
            _iWebServiceTimeout = Integer.parseInt(stValue);
            if (_iWebServiceTimeout < 1) {
                _iWebServiceTimeout = 1;
            }
        } catch (NumberFormatException nfe) {
            _iWebServiceTimeout = 20; //(default 20 seconds)
        }
        
        stValue = _oProductConfigProps.getProperty("DualInstanceCheckScanTime", "60"); //seconds
        try {
            _iDualInstanceCheckScanTime = Integer.parseInt(stValue);
            // Negatives reset to 60, while 0 is kept as a value.
            if (_iDualInstanceCheckScanTime < 0) {
                _iDualInstanceCheckScanTime = 60;
            }
        } catch (NumberFormatException nfe) {
            _iDualInstanceCheckScanTime = 60; //(default 60 seconds=1 minutes)
        }

        stValue = _oProductConfigProps.getProperty("FailoverScanTime", "30"); //seconds
        try {
            _iFailoverScanTime = Integer.parseInt(stValue);
            if (_iFailoverScanTime == 0) {
            }
            // Zero and negatives both reset to 30.
            if (_iFailoverScanTime < 1) {
                _iFailoverScanTime = 30;
            }
        } catch (NumberFormatException nfe) {
            _iFailoverScanTime = 30; //(default 30 seconds)
        }
        
        stValue = _oProductConfigProps.getProperty("PrimeFailoverRestartEnabled", "false");
        if (stValue.equals("true")) {
            _bPrimaryRestartFailoverEnabled = true;
        }
        
        // The three Mule flags below take effect only through getters that also require
        // js.useMule=true.
        stValue = _oProductConfigProps.getProperty("MuleConfigGUIEnabled","true");
        if (stValue.equals("false")) {
            _bIsMuleConfigGUIEnabled = false;
        }
        
        stValue = _oProductConfigProps.getProperty("MuleClientInitialize","true");
        if (stValue.equals("false")) {
            _bIsMuleClientInitialize = false;
        }
        
        stValue = _oProductConfigProps.getProperty("MuleServerWSEnabled", "false");
        if (stValue.equals("true")) {
            _bIsMuleServerWSEnabled = true;
        }
        
        // default is true; only allows false now
        stValue = _oProductConfigProps.getProperty("ChildFirstClassloading", "true");
        if (stValue.equals("false")) {
            _bUseChildFirstCL = false;
        }
 
        // default is true; only allows false now
        stValue = _oProductConfigProps.getProperty("UseMuleCLForTasklet", "true");
        if (stValue.equals("false")) {
            _bUseMuleCLForTasklet = false;
        }        
        
        // default is false; only allows true to enable cl caching
        stValue = _oProductConfigProps.getProperty("TaskletClassloaderCache", "false");
        if (stValue.equals("true")) {
            _bTaskletClassloaderCache = true;
        }

    }

    /**
     * Resets only the initialized flag. The load guards and loaded values stay on the instance.
     */
    private synchronized void cleanup() {
        _bInitialized = false;
    }

    /**
     * Writes the whole in-memory property set to <root>/conf/product-config.properties, replacing
     * the file. Properties.store adds the comment header and a timestamp line. The lock on the
     * property object makes getProdConfigProperty callers wait during the write.
     */
    public void xflushProductConfigPropertyFile() throws IOException {
        synchronized (_oProductConfigProps) {

            String stConfigPath = getRootPath() + FILESEP + "conf" + FILESEP;
            String stPropsPath = stConfigPath + PRODUCT_CONFIG_FILE;
            File f = new File(stPropsPath);
            if (!f.exists()) {
                f.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(new File(stPropsPath));
            try {
                _oProductConfigProps.store(out, "JobServer Product Configuration Settings");
            } finally {
                out.close();
            }
        }
    }

    /**
     * Pairs names and values by index, so stValues must be at least as long as stNames, and
     * Properties rejects null values. The in-memory properties change before the file is written,
     * so an IOException leaves memory and file out of step.
     */
    private synchronized void xflushProductConfigPropertyFileAndSave(String[] stNames, String[] stValues) throws IOException {
        synchronized (_oProductConfigProps) {

            String stConfigPath = getRootPath() + FILESEP + "conf" + FILESEP;
            String stPropsPath = stConfigPath + PRODUCT_CONFIG_FILE;
            File f = new File(stPropsPath);
            if (!f.exists()) {
                f.createNewFile();
            }
            for (int i = 0; i < stNames.length; i++) {
                _oProductConfigProps.setProperty(stNames[i], stValues[i]);
            }

            FileOutputStream out = new FileOutputStream(new File(stPropsPath));
            try {
                _oProductConfigProps.store(out, "JobServer Product Configuration Settings");
            } finally {
                out.close();
            }
        }
    }

    public String getOSTimeZoneID() {
        return _stOSTimeZoneID;
    }

    public String getProductTimeZoneID() {
        return SystemEmailCache.getInstance().getTimeZone();
    }

    /**
     * Loads lazily when no entry point has loaded it yet, for example in tool mode.
     */
    public Muftah getMuftah() {
        if (_oMuftah == null) {
            _oMuftah = SystemInfo.loadMuftah(_stRootPath);
        }
        return _oMuftah;
    }

    /**
     * Tool debug output goes to TOOL_DEBUG_FILE, or /tmp/debug.txt with the platform separator,
     * and is on unless TOOL_DEBUG_MODE is "off". TOOL_DEBUG_LEVEL must parse as an integer or a
     * NumberFormatException escapes. This runs before loadSettings, so the three values printed at
     * the end are still null.
     */
    private void toolConfigDebug() {
        Debug.setDebugPath(System.getProperty("TOOL_DEBUG_FILE", FILESEP + "tmp" + FILESEP + "debug.txt"));
        String modeString = System.getProperty("TOOL_DEBUG_MODE", "on");
        if (modeString.equals("off")) {
            Debug.setDebug(false);
        } else {
            Debug.setDebug(true);
        }
        String level = System.getProperty("TOOL_DEBUG_LEVEL", "3");
        int intFilterLevel = 3;
        Debug.setLevel(Integer.parseInt(level));
        Debug.setDebugClasses(System.getProperty("TOOL_DEBUG_CLASSES", "ALL"));
        Debug.print_1("debug=" + _stDebug, this);
        Debug.print_1("debugLevel=" + _stDebugLevel, this);
        Debug.print_1("debugClasses=" + _stDebugClasses, this);

    }

    /**
     * The debug file is <root>/EJS-DATA/debug-log/<host>/ followed by a file name chosen in this
     * order: external JVM, agent, web, default. For example, an agent on host h1 writes
     * debug-node.txt there. It uses the singleton's host name, which loadSettings has already set
     * by the time this runs.
     */
    private void configDebug() {
        if (isExternalJVMConfig()) {
            Debug.setDebugPath(getRootPath() + FILESEP + EJS_LOG_DIR_ROOT + FILESEP + DEBUG_DIR + FILESEP + getInstance().getHostName() + FILESEP + "extjvm-" + _lExternalJVMRunID + "-" + DEBUG_FILE);
        } else if (isNodeServer()) {
            Debug.setDebugPath(getRootPath() + FILESEP + EJS_LOG_DIR_ROOT + FILESEP + DEBUG_DIR + FILESEP + getInstance().getHostName() + FILESEP + DEBUG_NODE_FILE);
        } else if (isWebConfig()) {
            Debug.setDebugPath(getRootPath() + FILESEP + EJS_LOG_DIR_ROOT + FILESEP + DEBUG_DIR + FILESEP + getInstance().getHostName() + FILESEP + DEBUG_WEB_FILE);
        } else {
            Debug.setDebugPath(getRootPath() + FILESEP + EJS_LOG_DIR_ROOT + FILESEP + DEBUG_DIR + FILESEP + getInstance().getHostName() + FILESEP + DEBUG_FILE);
        }

        // Only "true" or "false", after trimming, change Debug. Any other value leaves its current
        // on/off state.
        if (_stDebug != null) {
            if (_stDebug.trim().equals("true")) {
                Debug.setDebug(true);
            } else if (_stDebug.trim().equals("false")) {
                Debug.setDebug(false);
            }
        }
        int intFilterLevel = 0;
        if (_stDebugLevel != null) {
            // A non-numeric js.debugLevel throws NumberFormatException from here. js.debugClasses
            // is passed on even when null.
            Debug.setLevel(Integer.parseInt(_stDebugLevel));
        }
        Debug.setDebugClasses(_stDebugClasses);
    }

    /**
     * Sends debug output to <path>/WEB-INF/debug.txt using the js.debug values captured by
     * loadSettings, so it reflects them only after settings are loaded.
     */
    public void webServletDebugConfig(String stPath) {
        Debug.setDebugPath(stPath + FILESEP + "WEB-INF" + FILESEP + "debug.txt");
        if (_stDebug != null) {
            if (_stDebug.trim().equals("true")) {
                Debug.setDebug(true);
            } else if (_stDebug.trim().equals("false")) {
                Debug.setDebug(false);
            }
        }
        int intFilterLevel = 0;
        if (_stDebugLevel != null) {
            Debug.setLevel(Integer.parseInt(_stDebugLevel));
        }
        Debug.setDebugClasses(_stDebugClasses);
    }

    /**
     * For example, root /opt/js with lEjID 5, lRunID 7 and oBeanID 9 gives
     * /opt/js/EJS-DATA/ej-run/perm-data/5/run-log/7/tb-9.txt.
     */
    public String getTaskLogFilePath(long lEjID, long lRunID, long oBeanID) {
        // run repository
        String stFilePath = getRootPath() + FILESEP + EJS_LOG_DIR_ROOT + FILESEP + EJ_DATA_DIR;
        stFilePath += FILESEP + PERM_DIR + FILESEP + lEjID + FILESEP + RUN_LOG_DIR + FILESEP + lRunID + FILESEP + TASKBEAN_LOG_FILE + oBeanID + ".txt";
        return stFilePath;
    }

    public String getSysLogFilePath(long lSysLogID) {
        // For example, ID 42 gives <root>/EJS-DATA/sys-log/sys-log-42.txt.
        return getRootPath() + FILESEP + EJS_LOG_DIR_ROOT + FILESEP + SYS_LOG_DIR + FILESEP + SYS_LOG_FILE + lSysLogID + ".txt";
    }
    
    public String getAgentSysLogFilePath(long lNodeID, long lSysLogID) {
        // Agent logs go one level deeper, for example node 3 and ID 42 →
        // <root>/EJS-DATA/node-log/3/sys-log-42.txt.
        return getRootPath() + FILESEP + EJS_LOG_DIR_ROOT + FILESEP + NODE_LOG_DIR + FILESEP + lNodeID + FILESEP + SYS_LOG_FILE + lSysLogID + ".txt";
    }
    
    public File getTaskBeanRepositoryDir() {
        String stFilePath = getInstance().getRootPath() + FILESEP + JOBBEAN_DIR;
        return new File(stFilePath);
    }
    
    public String getProdConfigProperty(String stKey) {
        String stValue = null;
        // Reads under the same lock as the flush methods, so a reader never sees a half-applied
        // save.
        synchronized (_oProductConfigProps) {
            stValue = _oProductConfigProps.getProperty(stKey);
        }
        return stValue;
    }

    public String getProdConfigProperty(String stKey, String stDefault) {
        String stValue = null;
        synchronized (_oProductConfigProps) {
            stValue = _oProductConfigProps.getProperty(stKey, stDefault);
        }
        return stValue;
    }

    public static boolean isMicrosoft() {
        // True for any separator other than "/", for example "\" on Windows.
        return !FILESEP.equals("/") ? true : false;
    }

    public void setEJHandler(EJHandler oEJ) {
        _oEJHandler = oEJ;
    }

    public EJHandler getEJHandler() {
        return _oEJHandler;
    }

    /**
     * Uses a connection taken straight from the driver rather than the pool. The web server path
     * calls this after the pool exists, while the others call it right after creating their pool,
     * so either way the driver must be built first.
     */
    private void loadProductConfigSettingsFromDB() throws Exception {
        DbConnection oDbCon = getDriver().getDbConnection();
        try {
            GroupPartitionEmailCache.getInstance().loadFromDb(oDbCon);
            SystemEmailCache.getInstance().loadFromDb(oDbCon);
            // Only WEBSERVER, AGENT and TOOL look up the row for this host name. JOBSERVER and
            // JVMSERVER keep the -99 node ID, so getNodeID falls back to -1 or -2 for them.
            if (_oResourceFactoryType == RFactoryType.WEBSERVER || _oResourceFactoryType == RFactoryType.AGENT || _oResourceFactoryType == RFactoryType.TOOL) {
                NodeEngineModel oModel = NodeEngineReader.findNode(oDbCon, getHostName());
                // When no row matches the host, the node fields keep their previous values.
                if (oModel != null) {
                    setNodeID(oModel.idNode);
                    setNodeName(oModel.stName);
                    setNodeOnly(oModel.bNodeOnly);
                    setNodeMaxJvmMem(oModel.iMaxJvmMem);
                    setNodeOtherJvmOptions(oModel.stOtherJvmOptions);
                }
            }
        } catch (Exception e) {
            // logged, then rethrown so that the start fails
            WebLog.getInstance().logError("Problem accessing database when loading GroupPartition/SystemEmail info", e);
            WebLog.getInstance().logError("Shutting down the Server due to severe error. Server type: " + _oResourceFactoryType);
            throw e;
        } finally {
            if (oDbCon != null) {
                // Closed in finally, so the connection is returned even when a cache load throws.
                oDbCon.close();
            }
        }
        // Throws when the product zone id is not valid.
        syncTimeZone();
    }

    /**
     * makes the product time zone the JVM default when it differs
     *
     * @throws Exception if the configured time zone is not valid
     */
    public void syncTimeZone() throws Exception {
        // TimeZone.getTimeZone returns GMT for an ID it does not know, so comparing the result's
        // ID with the requested text detects invalid names. For example, "Europe/Paris" becomes
        // the default, while "Foo/Bar" yields GMT and throws. This changes the default for the
        // whole JVM; getOSTimeZoneID still reports the zone captured before.
        String stTZ = SystemEmailCache.getInstance().getTimeZone();
        if (stTZ != null && stTZ.length() > 0) {
            stTZ = stTZ.trim();
            String stSysDefTZ = TimeZone.getDefault().getID();
            if (!stSysDefTZ.equals(stTZ)) {
                TimeZone tz = TimeZone.getTimeZone(stTZ);
                if (!tz.getID().equals(stTZ)) {
                    throw new Exception("TimeZone property not a valid value: " + stTZ);
                } else {
                    TimeZone.setDefault(tz);
                }
            }
        }
    }

    /**
     * The class loader, Mule context and Mule client holders below only store and return what
     * callers set; this class creates none of them.
     */
    public void setMuleFullClassLoader(ClassLoader oClassLoader) {
        _oMuleFullClassLoader = oClassLoader;
    }

    public ClassLoader getMuleFullClassLoader() {
        return _oMuleFullClassLoader;
    }

    public void setMuleMinClassLoader(ClassLoader oClassLoader) {
        _oMuleMinClassLoader = oClassLoader;
    }

    public ClassLoader getMuleMinClassLoader() {
        return _oMuleMinClassLoader;
    }

    public ClassLoader getWebServerSharedClassLoader() {
        return _oWebServerSharedClassLoader;
    }

    public void setWebServerSharedClassLoader(ClassLoader oClassLoader) {
        _oWebServerSharedClassLoader = oClassLoader;
    }

    public ClassLoader getJobServerSharedClassLoader() {
        return _oJobServerSharedClassLoader;
    }

    public void setJobServerSharedClassLoader(ClassLoader oClassLoader) {
        _oJobServerSharedClassLoader = oClassLoader;
    }

    public void setMuleContext(MuleContext oMuleContext) {
        _oDefaultMuleContext = oMuleContext;
    }

    public MuleContext getMuleContext() {
        return _oDefaultMuleContext;
    }

    public void setMuleClient(MuleClient oMuleClient) {
        _oDefaultMuleClient = oMuleClient;
    }

    public MuleClient getMuleClient() {
        return _oDefaultMuleClient;
    }

    public void setMuleClientInitializeSetup(MuleClientInitializeSetup oMuleClientInitializeSetup) {
        _oMuleClientInitializeSetup = oMuleClientInitializeSetup;
    }

    public MuleClientInitializeSetup getMuleClientInitializeSetup() {
        return _oMuleClientInitializeSetup;
    }

    /**
     * Compares the sync tag stored in the database with the one in
     * <root>/EJS-DATA/version/sync-system-info, so an install cannot run against another
     * installation's database. If no connection can be obtained, it returns quietly. Blank tags
     * count as missing; a tag on only one side, or two different tags, throws; no tag on either
     * side makes a new one. SQL and IO errors are rethrown as ConfigPropertiesException, and the
     * connection is closed in finally.
     */
    private void validateDbAndFileSystemInSync() throws ConfigPropertiesException {
        DbConnection oDbCon = null;
        try {
            try {
                oDbCon = _oDriver.getDbConnection();
            } catch (SQLException sqlex) {
                //do nothing..let regular startup errors catch this
                return;
            }
            JSSystemInfoModel oModel = JSSystemInfoReader.getSystemInfoModel(oDbCon);
            _oSystemInfoModel = oModel;

            //check token from db to file
            File oSysSyncFile;
            ResourceFactory.getInstance();
            oSysSyncFile = new File(ResourceFactory.getInstance().getRootPath() + ResourceFactory.FILESEP + ResourceFactory.EJS_LOG_DIR_ROOT + FILESEP + "version" + ResourceFactory.FILESEP + "sync-system-info");
            // First start for this install directory. A database that already has a tag belongs to
            // another installation, so the check fails before any file is created.
            if (!oSysSyncFile.exists()) {
                if (oModel.getSystemSyncTag() != null) {
                    throw new ConfigPropertiesException("\nYour environment is not in sync; please check that your installation is using the correct database. Sync key exists in database but not in file. Contact Kestrel Systems support for assistance.\n");
                }
                oSysSyncFile.getParentFile().mkdirs();
                boolean bCreated = oSysSyncFile.createNewFile();
                if (!bCreated) {
                    throw new ConfigPropertiesException("Not able to create sync key file: " + oSysSyncFile.getAbsolutePath());
                }
                if (oModel.getSystemSyncTag() != null) {
                    throw new ConfigPropertiesException("\nYour environment is not in sync; please check that your installation is using the correct database. Sync key exists in database but not in file. Contact Kestrel Systems support for assistance.\n");
                }
                Date oDate = new Date();
                // When the Muftah reports a standard product and the database has no creation
                // date, both dates are written to the database and the cached model before the tag
                // is made.
                if (getInstance().getMuftah().isStandardProduct() && oModel.getSystemSyncTagCreate() == null) {
                    JSSystemInfoModel oModel2 = new JSSystemInfoModel();
                    oModel2.setSystemSyncTagCreate(oDate);
                    oModel2.setSystemSyncTagUpdate(oDate);
                    JSSystemInfoWriter.updateModel(oDbCon, oModel2);
                    _oSystemInfoModel.setSystemSyncTagCreate(oDate);
                    _oSystemInfoModel.setSystemSyncTagUpdate(oDate);
                }
                boolean bSaved = createSyncTagInDbAndFile(oDbCon, oSysSyncFile, oDate);
            } else {
                //file exists
                String stTagFileToken = JSSystemInfoReader.getSystemSyncTagFromFile(oSysSyncFile);
                // Both sides are trimmed and blank values become null, so "  " in the file counts
                // as no tag at all.
                if (stTagFileToken != null && stTagFileToken.trim().length() == 0) {
                    stTagFileToken = null;
                } else if (stTagFileToken != null) {
                    stTagFileToken = stTagFileToken.trim();
                }
                String stTagDb = oModel.getSystemSyncTag();
                if (stTagDb != null && stTagDb.trim().length() == 0) {
                    stTagDb = null;
                } else if (stTagDb != null) {
                    stTagDb = stTagDb.trim();
                }
                if (stTagFileToken == null && stTagDb != null) {
                    throw new ConfigPropertiesException("\nYour environment is not in sync; please check that your installation is using the correct database. Installation sync key exists in database but not in file. Contact Kestrel Systems support for assistance.\n");
                } else if (stTagFileToken != null && stTagDb == null) {
                    throw new ConfigPropertiesException("\nYour environment is not in sync; please check that your installation is using the correct database. Installation sync key exists in file but not in database. Contact support for assistance.\n");
                } else if (stTagFileToken == null && stTagDb == null) {
                    //we need to regenerate a new key
                    boolean bSaved = createSyncTagInDbAndFile(oDbCon, oSysSyncFile, new Date());
                } else if (!stTagDb.equals(stTagFileToken)) {
                    throw new ConfigPropertiesException("\nYour environment is not in sync; please check that your installation is using the correct database: database tag:" + stTagDb + " | install tag:" + stTagFileToken + ". Contact Kestrel Systems support for assistance.\n");
                }
            }
        } catch (SQLException se) {
            throw new ConfigPropertiesException(se.getMessage(), se);
        } catch (IOException ioe) {
            throw new ConfigPropertiesException(ioe.getMessage(), ioe);
        } finally {
            if (oDbCon != null) {
                oDbCon.close();
            }
        }
    }

    /**
     * Builds the tag as a quick hex hash of the current milliseconds followed by a Math.random
     * string. It writes the database first and the file second, and the returned flag reflects
     * only the database update.
     */
    public boolean createSyncTagInDbAndFile(DbConnection oDbCon, File oSysSyncFile, Date oDate) throws SQLException, IOException {
        Object obj = null;
        JSSystemInfoModel oModel = new JSSystemInfoModel();
        String stRandom = String.valueOf(Math.random());
        String stSyncTag = Hasher.getQuickHexHash(System.currentTimeMillis() + stRandom);
        oModel.setSystemSyncTag(stSyncTag);
        oModel.setSystemSyncTagUpdate(oDate);
        boolean bSaved = JSSystemInfoWriter.updateModel(oDbCon, oModel);
        JSSystemInfoWriter.updateSystemSyncTagToFile(oSysSyncFile, stSyncTag);
        return bSaved;
    }

    public JSSystemInfoModel getJSSystemInfoModel() {
        return _oSystemInfoModel;
    }

    public void setJSSystemInfoModel(JSSystemInfoModel oModel) {
        _oSystemInfoModel = oModel;
    }

    /**
     * removes leftovers in the webapp's tmp-dwnld directory for this host
     */
    private void cleanJobxExportDir() {
        String stFS = ResourceFactory.FILESEP;
        String stRootFullPath = getRootPath();
        //tmpdir
        String stFilePath = stRootFullPath + stFS + "sys" + stFS + "app" + stFS + "webapps" + stFS + "jobserver" + stFS + "tmp-dwnld" + stFS + getHostName();
        File f = new File(stFilePath);
        if (f.exists()) {
            // The whole directory is removed with DirectoryUtil.deleteDirList only when it exists.
            DirectoryUtil.deleteDirList(f);
        }
    }

}

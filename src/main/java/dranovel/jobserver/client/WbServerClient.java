/*
 * Command-line front end for a job server. main reads the command name from the COMMAND system
 * property and up to nine arguments from PARAM1 to PARAM9, builds one client and dispatches to one
 * handler per command. Most handlers create a fresh access object, make one call and print a
 * readable result. Several handlers end the process themselves with System.exit so scripts can
 * read a status code; the rest return, and main then exits with 0. init must run before any
 * handler that needs ResourceFactory, SysLog or the database manager. Export and import move .jobx
 * files between the working directory and a local or remote server.
 */
package dranovel.jobserver.client;

import com.caucho.hessian.client.HessianProxyFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import dranovel.common.db.DbConnection;
import dranovel.common.db.DbManager;
import dranovel.common.util.Debug;
import dranovel.jobserver.access.AgentAccess;
import dranovel.jobserver.access.ContainerException;
import dranovel.jobserver.access.DebugAccess;
import dranovel.jobserver.access.DomainProcAccess;
import dranovel.jobserver.access.JobAccess;
import dranovel.jobserver.access.JobImportException;
import dranovel.jobserver.access.JobImportResult;
import dranovel.jobserver.access.JobNotFoundException;
import dranovel.jobserver.access.LogAccess;
import dranovel.jobserver.access.SchedulerAccess;
import dranovel.jobserver.access.ServerAccess;
import dranovel.jobserver.access.ServerStateException;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.access.UserAccess;
import dranovel.jobserver.core.acl.JobGroupModel;
import dranovel.jobserver.core.acl.UserModel;
import dranovel.jobserver.core.flow.SchedNextDateCalcException;
import dranovel.jobserver.core.flow.WbMgrInfo;
import dranovel.jobserver.core.flow.dba.JobModelRO;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.core.view.EngineStatusModel;
import dranovel.jobserver.core.view.MsgRecordModel;
import dranovel.jobserver.util.FilenameCleaner;
import dranovel.jobserver.util.JobServerService;
import dranovel.jobserver.util.Muftah;
import dranovel.jobserver.util.PWShuffleException;
import dranovel.jobserver.util.PWShufflerUtil;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.wsi.JobExportInfo;
import dranovel.jobserver.wsi.RemoteJobActionException;

public class WbServerClient {
    /**
     * Set from ResourceFactory at the end of init. It stays null when init is skipped or returns
     * early for -shadow and -unshadow. Only dbheartbeat and dbLocalShutdown read it.
     */
    private DbManager _oDbMgr = null;
    /**
     * Static, so it is shared by every instance. It is assigned in init and handed to
     * Debug.print_1 on each failure report, so it is null if no instance ever ran init.
     */
    private static Deb innerDebug = null;
    /**
     * Format for the start and end arguments of webServiceRuleConfig, with 24-hour time to the
     * second. SimpleDateFormat keeps internal parse state, so this per-instance field relies on
     * the tool running on one thread.
     */
    private SimpleDateFormat _oDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    /**
     * Empty inner class. Its one instance, created in init, is the last argument of every
     * Debug.print_1 call in this class.
     */
    class Deb {
    }

    /**
     * Initialises the tool environment. Any exception from init prints a message and ends the
     * process with status 0, so a caller never gets back a half-initialised client.
     */
    public WbServerClient() {
        try {
            init();
        } catch (Exception e) {
            System.out.println("Could not startup tool");
            System.exit(0);
        }

    }

    /**
     * Behaves like the default constructor, except that with initDb false nothing is initialised.
     * _oDbMgr and innerDebug are then left unset, so only handlers that touch neither, nor
     * ResourceFactory, can be used.
     */
    public WbServerClient(boolean initDb) {
        try {
            if (initDb)
                init();
        } catch (Exception e) {
            System.out.println("Could not startup tool");
            System.exit(0);
        }

    }

    /**
     * The order matters. ResourceFactory must be created from EJS_HOME before it is configured,
     * and configuration must succeed before SysLog and the database manager are set up. COMMAND is
     * read again here, so it must be set; a missing value throws inside the constructor, which
     * then exits.
     */
    private void init() throws Exception {
        innerDebug = new Deb();

        // Tool-mode setup rooted at the EJS_HOME property. Every later ResourceFactory.getInstance
        // call in this class depends on this having run first.
        ResourceFactory.initInstance(System.getProperty("EJS_HOME"), ResourceFactory.RFactoryType.TOOL);

        String stCommand = System.getProperty("COMMAND");
        // Shadow & Unshadow do not need resources or DB connectivity
        if (stCommand.equals("-shadow") || stCommand.equals("-unshadow")) {
            // Returning here leaves ResourceFactory unconfigured, SysLog uninitialised and _oDbMgr
            // null; the shadow handlers touch none of these.
            return;
        }

        try {
            // Resetting the installation tag skips the sync tag check
            if (stCommand.equals("-resetInstallTag")) {
                // resetInstallationTag relies on this branch, because it rewrites the very tag
                // that toolConfig would otherwise check.
                ResourceFactory.getInstance().toolConfigSkipSyncTagCheck(true);
            } else {
                ResourceFactory.getInstance().toolConfig(true);
            }
        } catch (Exception e) {
            // A configuration failure ends the process here with status 0, after printing the
            // stack trace, rather than reaching the constructor's handler.
            e.printStackTrace();
            System.out.println("Problem initializing environment\n");
            System.exit(0);
        }
        // Reached only after configuration has succeeded. The null arguments and -1 are forwarded
        // unchanged.
        SysLog.initInstance(null, null, -1);

        // resetInstallationTag fetches its driver from ResourceFactory directly rather than from
        // this field.
        _oDbMgr = ResourceFactory.getInstance().getDriver();
    }


    /**
     * Arguments come from system properties, not from args, so absent ones arrive as null and each
     * handler decides how to treat null. Commands are compared exactly and case-sensitively; an
     * unknown command prints a notice and exits 0.
     */
    public static void main(String[] args) {
        String stCommand = System.getProperty("COMMAND");
        String param1 = System.getProperty("PARAM1");
        String param2 = System.getProperty("PARAM2");
        String param3 = System.getProperty("PARAM3");
        String param4 = System.getProperty("PARAM4");
        String param5 = System.getProperty("PARAM5");
        String param6 = System.getProperty("PARAM6");
        String param7 = System.getProperty("PARAM7");
        String param8 = System.getProperty("PARAM8");
        String param9 = System.getProperty("PARAM9");

        // Constructing the client runs init, so configuration and database setup happen before
        // dispatch for every command except the shadow pair.
        WbServerClient oWbServerClient = new WbServerClient();

        // Start modes sent to the server: -start uses 1, -gstart 3 and -hstart 4. The numbers go
        // to ServerAccess.start unchanged.
        if (stCommand.equals("-start")) {
            oWbServerClient.startServer(1);
        } else if (stCommand.equals("-gstart")) {
            oWbServerClient.startServer(3);
        } else if (stCommand.equals("-hstart")) {
            oWbServerClient.startServer(4);
        } else if (stCommand.equals("-bootup")) {
            oWbServerClient.bootup();
        } else if (stCommand.equals("-gstop")) {
            oWbServerClient.gracefullShutdown();
        } else if (stCommand.equals("-xstop")) {
            oWbServerClient.shutdownNow();
        } else if (stCommand.equals("-killcontainer")) {
            oWbServerClient.killContainer();
        } else if (stCommand.equals("-ping")) {
            oWbServerClient.ping();
        } else if (stCommand.equals("-pingagent")) {
            oWbServerClient.pingNode();
        } else if (stCommand.equals("-killagent")) {
            oWbServerClient.killAgent();
        } else if (stCommand.equals("-mode")) {
            oWbServerClient.getMode();
        } else if (stCommand.equals("-status")) {
            oWbServerClient.getStatus();
        } else if (stCommand.equals("-disableAll")) {
            oWbServerClient.disableServer();
        } else if (stCommand.equals("-enableAll")) {
            oWbServerClient.enableServer();
        } else if (stCommand.equals("-disableSchedOnly")) {
            oWbServerClient.disableSched();
        } else if (stCommand.equals("reloadAllJobs")) {
            oWbServerClient.reloadAllJobs();
        } else if (stCommand.equals("-resetAdmin")) {
            oWbServerClient.resetAdmin(param1);
        } else if (stCommand.equals("-dbheartbeat")) {
            oWbServerClient.dbheartbeat();
        } else if (stCommand.equals("-dblocalshutdown")) {
            oWbServerClient.dbLocalShutdown();
        } else if (stCommand.equals("-export")) {
            oWbServerClient.exportJobByJobID(param1, param2, param3, param4, param5);
        } else if (stCommand.equals("-exportpartition")) {
            oWbServerClient.exportJobByPartition(param1, param2, param3, param4, param5);
        } else if (stCommand.equals("-exportgroup")) {
            oWbServerClient.exportJobByGroup(param1, param2, param3, param4, param5);
        } else if (stCommand.equals("-import")) {
            oWbServerClient.importJob(param1, param2, param3, param4, param5, param6);
        } else if (stCommand.equals("-importpartition")) {
            oWbServerClient.remoteImportPartition(param1, param2, param3, param4, param5);
        } else if (stCommand.equals("-importgroup")) {
            oWbServerClient.remoteImportGroup(param1, param2, param3, param4, param5);
        } else if (stCommand.equals("-resetInstallTag")) {
            oWbServerClient.resetInstallationTag();
        } else if (stCommand.equals("-activate")) {
            oWbServerClient.activateWb(param1);
        } else if (stCommand.equals("-stop")) {
            oWbServerClient.stopWb(param1);
        } else if (stCommand.equals("-pause")) {
            oWbServerClient.pauseWb(param1);
        } else if (stCommand.equals("-delete")) {
            oWbServerClient.deleteWb(param1);
        } else if (stCommand.equals("-clone")) {
            oWbServerClient.cloneWb(param1);
        } else if (stCommand.equals("-reload")) {
            oWbServerClient.reloadWb(param1);
        } else if (stCommand.equals("-run")) {
            oWbServerClient.run(param1);
        } else if (stCommand.equals("-syslog")) {
            oWbServerClient.logfile(param1);
        } else if (stCommand.equals("-syslogdetail")) {
            oWbServerClient.syslogdetail(param1, param2);
        } else if (stCommand.equals("-startuplog")) {
            oWbServerClient.startuplogfile();
        } else if (stCommand.equals("-webserverlog")) {
            oWbServerClient.webserverlogfile();
        } else if (stCommand.equals("-idebug")) {
            oWbServerClient.getDebugInfo();
        } else if (stCommand.equals("-setdebug")) {
            oWbServerClient.setDebug(param1);
        } else if (stCommand.equals("-setdebuglevel")) {
            oWbServerClient.setDebugLevel(param1);
        } else if (stCommand.equals("-setdebugclasses")) {
            oWbServerClient.setDebugClasses(param1);
        } else if (stCommand.equals("-wsrule")) {
            oWbServerClient.webServiceRuleConfig(param1, param2, param3, param4, param5, param6);
        } else if (stCommand.equals("-wstrigger")) {
            oWbServerClient.webServiceTrigger(param1, param2, param3, param4, param5, param6, param7, param8, param9);
        } else if (stCommand.equals("-wsjobserverstatus")) {
            oWbServerClient.webServiceJobserverContainerStatus();
        } else if (stCommand.equals("-wswebserverstatus")) {
            // Both -wswebserverstatus and -simplewebserverstatus reach the same simple ping
            // handler.
            oWbServerClient.webServiceWebserverContainerPingSimple();
        } else if (stCommand.equals("-wswebserverstatusmule")) {
            oWbServerClient.webServiceWebserverContainerPingMule();
        } else if (stCommand.equals("-simplewebserverstatus")) {
            oWbServerClient.webServiceWebserverContainerPingSimple();
        } else if (stCommand.equals("-simplewsprestopwebserver")) {
            oWbServerClient.webServiceSimplePreStopWebServer();
        } else if (stCommand.equals("-shadow")) {
            oWbServerClient.shadowString(param1);
        } else if (stCommand.equals("-unshadow")) {
            oWbServerClient.unShadowString(param1);
        } else {
            System.out.println("Command not available");
        }

        // Reached only by handlers that return normally. ping, pingNode, getMode, killAgent,
        // dbheartbeat and the web-service status checks exit earlier with their own status.
        System.exit(0);
    }

    /**
     * Resets the installation sync tag stored in the database and in the sync file.
     */
    public void resetInstallationTag() {
        final int NEW = 1;

        try {
            ResourceFactory rFactory = ResourceFactory.getInstance();

            // The sync file lives under the root path in EJS-DATA, then version, then
            // sync-system-info, joined with ResourceFactory.FILESEP.
            File syncTagFile = new File(ResourceFactory.getInstance().getRootPath() +
                                        ResourceFactory.FILESEP + "EJS-DATA" +
                                        ResourceFactory.FILESEP + "version" +
                                        ResourceFactory.FILESEP + "sync-system-info");
            // Just touch file if doesn't exist.
            if (!syncTagFile.exists()) {
                // createNewFile returns false when the name already exists at that moment; an I/O
                // failure throws IOException instead and lands in the outer catch. Either way, the
                // database is not touched.
                if (!syncTagFile.createNewFile()) {
                    System.out.println("Error: Not able to create sync file: " + syncTagFile.getName());
                    return;
                }
            }

            // Store in db and file
            DbConnection dbCon = null;
            try {
                // A SQLException while getting the connection ends the method with its own
                // message. Later SQLExceptions go to the outer catch.
                dbCon = rFactory.getDriver().getDbConnection();
            } catch (SQLException e) {
                System.out.println("Error: Database not available");
                return;
            }

            // Update
            if (!rFactory.createSyncTagInDbAndFile(dbCon, syncTagFile, new Date())) {
                System.out.println("Error: Problem updating js_systeminfo record to reset sync key. Probably record was manually deleted. Contact Acme Systems support for assistance.");
            } else {
                System.out.println("Installation sync tag is reset");
            }

        } catch (IOException e) {
            System.out.println("Error: Problem resetting installation tag");
            e.printStackTrace();
        } catch (SQLException e) {
            System.out.println("Error: Problem resetting installation tag");
            e.printStackTrace();
        }
    }

    /**
     * Maps pingServer's code to a message: 1 running, 2 not running with the container up, 3
     * graceful shutdown, 4 immediate shutdown, 5 container unreachable. Only 5 exits with status
     * 1. Any other code, including one outside 1 to 5, prints nothing and exits 0.
     */
    public void ping() {
        int iPingStatus = 0;
        iPingStatus = pingServer();

        int iExitStatus = 0;  // default: 0 unless JS Container is unavailable

        if (iPingStatus == 1) {

            System.out.println("JobServer Running Normally");
        } else if (iPingStatus == 2) {

            System.out.println("JobServer NOT Running: JS Container Available");
        } else if (iPingStatus == 3) {

            System.out.println("JobServer Running but in Graceful Shutdown Mode");
        } else if (iPingStatus == 4) {
            System.out.println("JobServer Running but in Immediate Shutdown Mode");
        } else if (iPingStatus == 5) {
            System.out.println("JobServer NOT Running: JS Container NOT Available");

            iExitStatus = 1; // JS Container unavailable
        }

        System.exit(iExitStatus);
    }

    /**
     * Agent codes 0 to 3 print a state and exit 0. Every other value, for example -1, is reported
     * as an agent that is down or silent and exits 1.
     */
    public void pingNode() {
        int iPingStatus = 0;
        iPingStatus = pingNodeServer();

        int iExitStatus = 0;

        if (iPingStatus == 0) {

            System.out.println("Agent Idle");
        } else if (iPingStatus == 1) {

            System.out.println("Agent Running");
        } else if (iPingStatus == 2) {

            System.out.println("Agent in Graceful Shutdown");
        } else if (iPingStatus == 3) {
            System.out.println("Agent in Immediate Shutdown");
        } else {
            System.out.println("Agent Server not running or not responding");

            iExitStatus = 1; // JS Agent unavailable
        }

        System.exit(iExitStatus);
    }

    /**
     * The exit status is exactly the value returned by shutdownAgentRmiChannel, so scripts see the
     * channel's own code.
     */
    public void killAgent() {
        AgentAccess oClient = new AgentAccess();
        int iPingStatus = 0;
        iPingStatus = oClient.shutdownAgentRmiChannel();

        System.exit(iPingStatus);

    }

    /**
     * The whole health check is obtaining one connection: exit 0 on success and 1 on SQLException.
     * The process ends at once, so the connection is not used further.
     */
    private void dbheartbeat() {
        try {
            DbManager dbMgr = _oDbMgr;
            DbConnection dbCon = dbMgr.getDbConnection();
            System.exit(0);

        } catch (SQLException e) {
            System.exit(1);
        }
    }

    /**
     * Runs a shutdown statement on a connection from _oDbMgr, so init must have set that field.
     * Exits 0 if the statement executes and 1 on any SQLException.
     */
    private void dbLocalShutdown() {
        try {
            DbManager dbMgr = _oDbMgr;
            DbConnection dbCon = dbMgr.getDbConnection();

            // local database shutdown
            Connection cCon = dbCon.getJdbcConnection();
            Statement stat = cCon.createStatement();
            // The statement text is database-specific and is sent as is.
            stat.execute("SHUTDOWN COMPACT;");
            System.exit(0);
        } catch (SQLException e) {
            System.exit(1);
        }
    }

    /**
     * The exit status equals the mode code from getModeOfServer, 1 to 8, so scripts can branch on
     * the mode without parsing text. An unreachable container also yields 7.
     */
    public void getMode() {
        int iCurrentMode = getModeOfServer();
        String stmsg = getModeDescription(iCurrentMode);
        System.out.println(stmsg);

        int iExitStatus = iCurrentMode;

        System.exit(iExitStatus);

    }

    /**
     * Shows the resulting mode after state-changing commands. Unlike getMode, it does not exit.
     */
    private void printMode() {
        int iCurrentMode = getModeOfServer();
        String stmsg = getModeDescription(iCurrentMode);
        System.out.println(stmsg);
    }


    /**
     * Codes 1 to 8 each have fixed text. Any other code leaves stmsg null, which prints as "null".
     */
    private String getModeDescription(int iCurrentMode) {
        String stmsg = null;

        if (iCurrentMode == 1) {

            stmsg = "JobServer Shutdown: JS Idling";

        } else if (iCurrentMode == 2) {

            stmsg = "JobServer Running: JS Scheduler/Queue Enabled";

        } else if (iCurrentMode == 3) {

            stmsg = "JobServer Running: JS Scheduler/Queue Disabled";

        } else if (iCurrentMode == 4) {

            stmsg = "JobServer Running: Queue Enabled & Scheduler Diabled";

        } else if (iCurrentMode == 5) {

            stmsg = "JobServer Running: JS in Graceful Shutdown Mode";

        } else if (iCurrentMode == 6) {

            stmsg = "JobServer Running: JS in Immediate Shutdown Mode";

        } else if (iCurrentMode == 7) {

            stmsg = "JobServer Container Shutdown";

        } else if (iCurrentMode == 8) {

            stmsg = "JobServer Running: Queue Disabled & Scheduler Enabled";

        }

        return stmsg;
    }

    /**
     * Prints a banner, then a license warning if the Muftah from ResourceFactory reports itself
     * invalid, then whatever status text the server returns.
     */
    public void getStatus() {
        ServerAccess oClient = new ServerAccess();
        System.out.println("\t\t*** JobServer Environment Status ***");
        System.out.println("JobServer-Pro 3.4.26 build 2013-06-13");

        // Display license error if any
        ResourceFactory resFactory = ResourceFactory.getInstance();
        Muftah muftah = resFactory.getMuftah();
        if (!muftah.isMuftahValid()) {
            System.out.println("\t***");
            System.out.println("\t*** License Problem: " + muftah.muftahParseMsg());
            System.out.println("\t***");
        }

        String isStatus = oClient.status();
        System.out.println(isStatus);
    }


    /**
     * A return of 0 from ServerAccess.start means startup failed, and the mode is not printed. A
     * ServerTxException means the container could not be reached. Any other value prints the mode
     * the server reports afterwards.
     */
    public void startServer(int mode) {
        int iStarted = 0;
        ServerAccess oClient = new ServerAccess();

        try {
            iStarted = oClient.start(mode);
            if (iStarted == 0) {
                System.out.println("JobServer Startup failure: Check startup log for details");
                return;
            }

        } catch (ServerTxException e) {
            System.out.println("JS Container NOT Available");
            Debug.print_1(e.getMessage(), e, innerDebug);
            return;
        }

        printMode();
    }

    /**
     * Calls initForDebug, then exits 0 on success or 1 when the container cannot be reached.
     */
    public void bootup() {
        ServerAccess oClient = new ServerAccess();

        try {
            oClient.initForDebug();
        } catch (ServerTxException e) {
            System.out.println("JS Container NOT Available");
            Debug.print_1(e.getMessage(), e, innerDebug);
            System.exit(1);
        }
        System.exit(0);
    }

    /**
     * Prints the shadowed form of PARAM1 produced by PWShufflerUtil.wackUsingDes. It needs no
     * configuration, because init returns early for -shadow.
     */
    public void shadowString(String pParam1) {
        try {
            String outString = PWShufflerUtil.wackUsingDes(pParam1);
            System.out.println("Shadow string: " + outString);
        } catch (PWShuffleException e) {
            System.out.println("Not able to create shadow string");
            e.printStackTrace();
        }
    }

    public void unShadowString(String pParam1) {
        System.out.println("hey");
    }

    /**
     * A ServerTxException means the container is unreachable, so there is no mode to show and the
     * method returns. A ServerStateException means the server was already shut down, and the mode
     * is still printed.
     */
    public void gracefullShutdown() {
        ServerAccess oClient = new ServerAccess();
        try {
            oClient.shutdownGracefully();
        } catch (ServerTxException e) {
            System.out.println("JS Container NOT Available");
            Debug.print_1(e.getMessage(), e, innerDebug);
            return;
        } catch (ServerStateException e) {
            System.out.println("JobServer already shutdown");
        }
        printMode();
    }

    /**
     * Always exits: 0 after the container accepts the shutdown, and 1 when it is unreachable or
     * reports a state error.
     */
    public void killContainer() {
        ServerAccess oClient = new ServerAccess();
        try {
            oClient.shutdownContainer();
            System.out.println("JobServer Container Shutdown");

            System.exit(0);
        } catch (ServerTxException e) {
            System.out.println("JobServer Container - Already Shutdown");
            Debug.print_1(e.getMessage(), e, innerDebug);
            System.exit(1);
        } catch (ServerStateException e) {
            Debug.print_1(e.getMessage(), e, innerDebug);
            System.err.println("JobServer Shutdown: JS Container not responding");
            System.exit(1);
        }

    }

    /**
     * Same error split as gracefullShutdown: only reachability failures skip the final mode print.
     */
    public void shutdownNow() {
        ServerAccess oClient = new ServerAccess();
        try {
            oClient.shutdownNow();
        } catch (ServerTxException e) {
            System.out.println("JS Container NOT Available");
            Debug.print_1(e.getMessage(), e, innerDebug);
            return;
        } catch (ServerStateException e) {
            System.out.println("JobServer Already Shutdown");
        }
        printMode();
    }


    /**
     * Unlike disableServer, a ServerTxException prints the exception's own message rather than
     * fixed text, then returns without printing the mode.
     */
    public void disableSched() {
        ServerAccess oClient = new ServerAccess();
        try {
            oClient.disableSched();
        } catch (ServerStateException e) {
            System.out.println(e.getMessage());
        } catch (ServerTxException e) {
            System.out.println(e.getMessage());
            Debug.print_1(e.getMessage(), e, innerDebug);
            return;
        }
        printMode();
    }

    /**
     * Builds a UserModel for the "admin" user that carries the password from PARAM1, and sends it
     * through updateUser. Nothing is printed on success.
     */
    public void resetAdmin(String pPassword) {
        UserModel oUserModel = new UserModel("admin");
        oUserModel.stPassword = pPassword;

        UserAccess oClient = new UserAccess();
        try {
            oClient.updateUser(oUserModel);
        } catch (ServerTxException e) {
            System.out.println(e.getMessage());
            Debug.print_1(e.getMessage(), e, innerDebug);
        }
    }


    /**
     * A state error still prints the resulting mode. A transport error returns early without it.
     */
    public void enableServer() {
        ServerAccess oClient = new ServerAccess();
        try {
            oClient.enableAll();
        } catch (ServerStateException e) {
            System.out.println(e.getMessage());
        } catch (ServerTxException e) {
            System.out.println(e.getMessage());
            Debug.print_1(e.getMessage(), e, innerDebug);
            return;
        }
        printMode();
    }

    /**
     * A transport failure prints a fixed "not available" text and returns. A state error prints
     * its message and still shows the mode.
     */
    public void disableServer() {
        ServerAccess oClient = new ServerAccess();
        try {
            oClient.disableAll();
        } catch (ServerTxException e) {
            System.out.println("JS Container NOT Available");
            Debug.print_1(e.getMessage(), e, innerDebug);
            return;
        } catch (ServerStateException e) {
            System.out.println(e.getMessage());
        }
        printMode();
    }


    /**
     * Reloads jobs through SchedulerAccess and uses the same error handling as enableServer.
     */
    public void reloadAllJobs() {
        SchedulerAccess oClient = new SchedulerAccess();
        try {
            oClient.reloadAllJobs();
        } catch (ServerStateException e) {
            System.out.println(e.getMessage());
        } catch (ServerTxException e) {
            System.out.println(e.getMessage());
            Debug.print_1(e.getMessage(), e, innerDebug);
            return;
        }
        printMode();
    }


    /**
     * The id must parse as a long; otherwise NumberFormatException propagates out of main. Both
     * failure types print their message; success prints nothing.
     */
    public void activateWb(String stJobID) {
        long jobid = Long.parseLong(stJobID);

        JobAccess oClient = new JobAccess();
        try {
            oClient.activateJobTX(jobid);
        } catch (ServerTxException e) {
            System.out.println(e.getMessage());
            Debug.print_1(e.getMessage(), e, innerDebug);
        } catch (SchedNextDateCalcException e) {
            System.out.println(e.getMessage());
            Debug.print_1(e.getMessage(), e, innerDebug);

        }
    }

    /**
     * Same id rule as activateWb; only transport failures are reported.
     */
    public void pauseWb(String pJobID) {

        long jobid = Long.parseLong(pJobID);
        JobAccess oClient = new JobAccess();
        try {
            oClient.pauseJobTX(jobid);
        } catch (ServerTxException e) {
            System.out.println(e.getMessage());
            Debug.print_1(e.getMessage(), e, innerDebug);
            return;
        }
    }

    /**
     * Same id rule as activateWb; only transport failures are reported.
     */
    public void stopWb(String pJobID) {
        long jobid = Long.parseLong(pJobID);
        JobAccess oClient = new JobAccess();
        try {
            oClient.stopJobTX(jobid);
        } catch (ServerTxException e) {
            System.out.println(e.getMessage());
            Debug.print_1(e.getMessage(), e, innerDebug);
            return;
        }
    }

    /**
     * Same id rule as activateWb; only transport failures are reported.
     */
    public void deleteWb(String pJobID) {
        long jobid = Long.parseLong(pJobID);
        JobAccess oClient = new JobAccess();
        try {
            oClient.deleteJobTX(jobid);
        } catch (ServerTxException e) {
            System.out.println(e.getMessage());
            Debug.print_1(e.getMessage(), e, innerDebug);
            return;
        }
    }

    /**
     * A result of -2 means the server has no such job. Any other result is silent. The true flag
     * is forwarded unchanged.
     */
    public void reloadWb(String pJobID) {
        long jobid = Long.parseLong(pJobID);
        int result = -1;
        JobAccess oClient = new JobAccess();
        try {
            result = oClient.reloadJobTX(jobid, true);
            if (result == -2) {
                System.out.println("Job not found in Server");
                return;
            }

        } catch (ServerTxException e) {
            System.out.println(e.getMessage());
            Debug.print_1(e.getMessage(), e, innerDebug);
            return;
        }
    }

    /**
     * Same id rule as activateWb; success prints nothing.
     */
    public void cloneWb(String pJobID) {
        long jobid = Long.parseLong(pJobID);
        JobAccess oClient = new JobAccess();
        try {
            oClient.cloneJobTX(jobid);
        } catch (ServerTxException e) {
            System.out.println(e.getMessage());
            Debug.print_1(e.getMessage(), e, innerDebug);
        }
    }

    /**
     * PARAM2 selects the mode. Empty or null exports from the local server. "-r" pulls every job
     * of the named partition from the server at pImportServer and writes each to a local .jobx
     * file. Any other value is rejected. Remote mode needs the server, user and password all
     * non-blank.
     */
    public void exportJobByPartition(String pPartitionName, String pImport, String pImportServer, String pUserName, String pPasswd) {
        if (pImport == null || pImport.trim().length() == 0) {

            exportJobByPartitionLocal(pPartitionName);

        } else if (pImport.equals("-r")) {
            if (pImportServer == null || pImportServer.trim().length() == 0 ||
                    pUserName == null || pUserName.trim().length() == 0 ||
                    pPasswd == null || pPasswd.trim().length() == 0) {
                System.out.println("Error: Command not proper format. Check -help");
                return;
            }

            JobServerService jobService = null;
            // pImportServer is used as given, so it must carry scheme and host; the service path
            // is appended directly.
            String url = pImportServer + "/jobserver/simplesoa";
            HessianProxyFactory factory = new HessianProxyFactory();
            JobServerService service = null;
            try {
                // Hessian's create only builds a proxy; network traffic starts with the
                // exportJobPartition call. A malformed URL surfaces here as MalformedURLException.
                service = (JobServerService) factory.create(JobServerService.class, url);

                List<JobExportInfo> lJobExportInfo = service.exportJobPartition(pUserName, pPasswd, pPartitionName);

                long lSourceJobId = -1;
                String stJobName = null;
                String stJobxml = null;

                // Each job is written under its source id from the remote server. For example, id
                // 42 named "Nightly" becomes "Nightly-42.jobx". A failure on one job is printed
                // inside exportJobByJobIDInternal, and the loop moves on.
                for (JobExportInfo oJobExportInfo : lJobExportInfo) {
                    lSourceJobId = oJobExportInfo.getJobId();
                    stJobName = oJobExportInfo.getJobName();
                    stJobxml = oJobExportInfo.getJobxml();
                    exportJobByJobIDInternal(lSourceJobId, true, stJobName, stJobxml);
                }

            } catch (RemoteJobActionException e) {
                System.out.println("Error during remote export: " + e.getMessage());
                return;
            } catch (MalformedURLException e) {
                System.out.println("Error with import URL: " + e.getMessage());
                return;
            } catch (RuntimeException e) {
                System.out.println("Error during remote export: " + e.getMessage());
                return;
            }
            return;
        } else {
            System.out.println("Error: Command not proper format. Check -help");
            return;
        }
    }

    /**
     * Resolves the partition name to a group id by scanning every partition, then exports each
     * listed job to its own .jobx file through exportJobByJobIDInternal.
     */
    public void exportJobByPartitionLocal(String pPartitionName) {
        long lGrpId = -1;

        try {
            DomainProcAccess objDomainProcAccess = new DomainProcAccess();

            List<WbMgrInfo> lWbMgrInfoList = null;
            lWbMgrInfoList = objDomainProcAccess.getDpInfoListRO();
            Iterator<WbMgrInfo> iterator = lWbMgrInfoList.iterator();

            while (iterator.hasNext()) {
                WbMgrInfo oWbMgrInfo = iterator.next();
                // Names are matched exactly. If several partitions share a name, the last one in
                // the list wins.
                if (oWbMgrInfo.getName().equals(pPartitionName))
                    lGrpId = oWbMgrInfo.getGrpId();
            }

            if (lGrpId == -1) {
                System.out.println("Warning: No Partition found with name: " + pPartitionName);
                return;
            }

            SchedulerAccess objSchedulerAccess = new SchedulerAccess();
            List<JobModelRO> lJobModelRO = null;
            // The group id, -1 and 1 are forwarded unchanged.
            lJobModelRO = objSchedulerAccess.getJobModelListRO(lGrpId, -1, 1);
            Iterator<JobModelRO> iteratorJobModelRO = lJobModelRO.iterator();

            while (iteratorJobModelRO.hasNext()) {
                JobModelRO oJobModelRO = iteratorJobModelRO.next();
                exportJobByJobIDInternal(oJobModelRO.getJobId());
            }

            // Printed even when individual exports reported errors, because those are handled
            // inside exportJobByJobIDInternal.
            System.out.println("Success: Partition Jobs Exported: " + pPartitionName);

        } catch (ServerTxException e) {
            e.printStackTrace();
        } catch (ServerStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same mode selection and remote flow as exportJobByPartition, except that jobs are fetched by
     * job group name through exportJobGroup.
     */
    public void exportJobByGroup(String pGroupName, String pImport, String pImportServer, String pUserName, String pPasswd) {
        if (pImport == null || pImport.trim().length() == 0) {
            exportJobByGroupLocal(pGroupName);

        } else if (pImport.equals("-r")) {
            if (pImportServer == null || pImportServer.trim().length() == 0 ||
                    pUserName == null || pUserName.trim().length() == 0 ||
                    pPasswd == null || pPasswd.trim().length() == 0) {
                System.out.println("Error: Command not proper format. Check -help");
                return;
            }

            JobServerService jobService = null;
            String url = pImportServer + "/jobserver/simplesoa";
            HessianProxyFactory factory = new HessianProxyFactory();
            JobServerService service = null;
            try {
                service = (JobServerService) factory.create(JobServerService.class, url);

                List<JobExportInfo> lJobExportInfo = service.exportJobGroup(pUserName, pPasswd, pGroupName);

                long lSourceJobId = -1;
                String stJobName = null;
                String stJobxml = null;

                for (JobExportInfo oJobExportInfo : lJobExportInfo) {
                    lSourceJobId = oJobExportInfo.getJobId();
                    stJobName = oJobExportInfo.getJobName();
                    stJobxml = oJobExportInfo.getJobxml();
                    exportJobByJobIDInternal(lSourceJobId, true, stJobName, stJobxml);
                }

            } catch (RemoteJobActionException e) {
                System.out.println("Error during remote export: " + e.getMessage());
                return;
            } catch (MalformedURLException e) {
                System.out.println("Error with import URL: " + e.getMessage());
                return;
            } catch (RuntimeException e) {
                System.out.println("Error during remote export: " + e.getMessage());
                return;
            }
            return;
        } else {
            System.out.println("Error: Command not proper format. Check -help");
            return;
        }
    }

    /**
     * Looks up the group id by exact name among the groups returned for a null argument (the last
     * match wins), then exports every job or app listed for that id.
     */
    private void exportJobByGroupLocal(String pGroupName) {
        long lGroupId = -1;

        try {
            UserAccess objUserAccess = new UserAccess();
            ArrayList<JobGroupModel> lJobGroupModel = objUserAccess.getAvailableJobGroups(null);
            Iterator<JobGroupModel> iterator = lJobGroupModel.iterator();

            while (iterator.hasNext()) {
                JobGroupModel oJobGroupModel = iterator.next();
                if (oJobGroupModel.stName.equals(pGroupName))
                    lGroupId = oJobGroupModel.lId;
            }

            if (lGroupId == -1) {
                System.out.println("Warning: No Job Group found with name: " + pGroupName);
                return;
            }

            SchedulerAccess objSchedulerAccess = new SchedulerAccess();
            List<JobModelRO> lJobModelRO = null;
            lJobModelRO = objSchedulerAccess.getJobAppModelListRO(lGroupId);
            Iterator<JobModelRO> iteratorJobModelRO = lJobModelRO.iterator();

            while (iteratorJobModelRO.hasNext()) {
                JobModelRO oJobModelRO = iteratorJobModelRO.next();
                exportJobByJobIDInternal(oJobModelRO.getJobId());
            }

            System.out.println("Success: Job Group Exported: " + pGroupName);

        } catch (ServerTxException e) {
            e.printStackTrace();
        }
    }


    /**
     * Unlike the partition and group variants, the id is parsed first, so a non-numeric value is
     * reported before the mode is checked. In remote mode, the same id is fetched from the remote
     * server and used in the local file name.
     */
    public void exportJobByJobID(String pJobID, String pImport, String pImportServer, String pUserName, String pPasswd) {
        long lJobID = -1;
        try {
            lJobID = Long.parseLong(pJobID);
        } catch (NumberFormatException e) {
            System.out.println("job id is not a number: " + pJobID);
            return;
        }

        if (pImport == null || pImport.trim().length() == 0) {
            exportJobByJobIDInternal(lJobID);

        } else if (pImport.equals("-r")) {
            if (pImportServer == null || pImportServer.trim().length() == 0 ||
                    pUserName == null || pUserName.trim().length() == 0 ||
                    pPasswd == null || pPasswd.trim().length() == 0) {
                System.out.println("Error: Command not proper format. Check -help");
                return;
            }

            JobServerService jobService = null;
            String url = pImportServer + "/jobserver/simplesoa";
            HessianProxyFactory factory = new HessianProxyFactory();
            JobServerService service = null;
            try {
                service = (JobServerService) factory.create(JobServerService.class, url);

                JobExportInfo oJobExportInfo = service.exportJob(pUserName, pPasswd, lJobID);
                String stJobName = oJobExportInfo.getJobName();
                String stJobxml = oJobExportInfo.getJobxml();
                exportJobByJobIDInternal(lJobID, true, stJobName, stJobxml);
            } catch (RemoteJobActionException e) {
                System.out.println("Error during remote export: " + e.getMessage());
                return;
            } catch (MalformedURLException e) {
                System.out.println("Error with import URL: " + e.getMessage());
                return;
            } catch (RuntimeException e) {
                System.out.println("Error during remote export: " + e.getMessage());
                return;
            }
            return;
        } else {
            System.out.println("Error: Command not proper format. Check -help");
            return;
        }
    }


    ///////////////////////////////////////////////////////////////////////
    //  Export: Description:
    //                  Implement the call to a Job Action to exports job/app and creates an external file of the job.
    ////////////////////////////////////////////////////////////////////////

    // Used by Local Export
    private void exportJobByJobIDInternal(long pJobID) {
        // The null name and XML are placeholders; local export takes both from exportJobToWriter.
        exportJobByJobIDInternal(pJobID, false, null, null);
    }
    // Used by Remote Export

    private void exportJobByJobIDInternal(long pJobID, boolean pRemoteXML, String pJobXMLShortName, String pJobXML) {
        JobAccess oClient = new JobAccess();
        File oFile = null;
        String userDir = System.getProperty("user.dir");
        String fileSeparator = System.getProperty("file.separator");
        try
        {
            // On Windows prefer js.user.dir when it is set
            if (ResourceFactory.isMicrosoft()) {
                userDir = System.getProperty("js.user.dir", userDir);
            }

            oFile = new File(userDir + fileSeparator + pJobID + ".jobx");

            // Deleting first means createNewFile starts from an empty file. If the delete fails,
            // the method stops without writing.
            if (oFile.exists()) {
                if (!oFile.delete()) {
                    System.out.println("Error: Problem deleting existing file for job/app id: " + pJobID);
                    return;
                }
            }
            try {
                // The boolean result is ignored; only an IOException stops the export.
                oFile.createNewFile();
            } catch (IOException e) {
                System.out.println("Error: Problem creating file for job/app id: " + pJobID);
                return;
            }

            FileWriter fileWriter = null;
            String stJobxFileName = null;
            String stRenamedJobxFileName = null;
            try {
                fileWriter = new FileWriter(oFile);
                String stShortName = null;

                if (!pRemoteXML) {
                    // Streams the XML into the file and returns the job's short name. A
                    // JobNotFoundException from here is caught at the end, where the empty file is
                    // removed.
                    stShortName = oClient.exportJobToWriter(pJobID, fileWriter);
                }
                else
                {
                    stShortName = pJobXMLShortName;
                    fileWriter.write(pJobXML);
                }

                // For example, "Sales Report v2" becomes "Sales_Report_v2" before the cleaner
                // runs.
                stShortName = stShortName.replace(' ', '_');
                stShortName = FilenameCleaner.cleanFileName(stShortName, '_');
                stRenamedJobxFileName = stShortName + "-" + pJobID + ".jobx";
                File newNameFile = new File(userDir + fileSeparator + stRenamedJobxFileName);
                // File.renameTo can fail when the target exists, so an older export with the same
                // name is removed first.
                if (newNameFile.exists()) {
                    if (!newNameFile.delete()) {
                        System.out.println("Error: Problem deleting existing file for job/app name: " + stRenamedJobxFileName);
                        return;
                    }
                }

                // Closing flushes the buffered XML before the rename. Setting the writer to null
                // stops the finally block from closing it twice.
                fileWriter.close();
                fileWriter = null;
                if (!oFile.renameTo(newNameFile)) {
                    System.out.println("Error: Problem renaming file for job/app id: " + pJobID);
                    return;
                }

                System.out.println("Success: Job/App Exported: " + pJobID);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fileWriter != null) {
                        fileWriter.close();
                    }
                 } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (ServerTxException e) {
            System.out.println("Error: " + e.getMessage());
            e.printStackTrace();
        } catch (JobNotFoundException e) {
            // Removes the empty file named by id, so a missing job leaves no file behind.
            if (oFile != null && oFile.exists()) {
                oFile.delete();
            }
            System.out.println("Warning: " + e.getMessage());
        }
    }

    /**
     * The server-side JobAccess pulls the partition's jobs from pRemoteServer and imports them.
     * This method makes no Hessian call itself; it only prints each result's message and the
     * mapping from source id to new id. pJobRunStatus is forwarded without the checks importJob
     * applies.
     */
    public void remoteImportPartition(String pPartitionName, String pRemoteServer, String pUserName, String pPasswd,
                                      String pJobRunStatus) {
        try {
            JobAccess oClient = new JobAccess();

            List<JobImportResult> lJobImportResultList =
                    oClient.remoteImportPartition(pPartitionName, pRemoteServer, pUserName, pPasswd, pJobRunStatus);

            // For example, source id 42 named "Nightly" imported as id 107 prints "Success:
            // Imported Job [ 42/Nightly ] to [ new id=107 ]".
            for (JobImportResult oJobImportResult : lJobImportResultList) {
                String stJobApp = "App";
                boolean isJob = oJobImportResult.isJob();
                if (isJob) {
                    stJobApp = "Job";
                }

                String stResultMsg = oJobImportResult.getResultMsg();
                System.out.println(stResultMsg);

                long stSourceJobId = oJobImportResult.getSourceJobID();
                long stDestJobId = oJobImportResult.getJobID();
                String stJobName = oJobImportResult.getJobName();

                System.out.println("Success: Imported " + stJobApp + " [ " + stSourceJobId + "/" + stJobName + " ] to [ " +
                        "new id=" + stDestJobId + " ]");
            }

            System.out.println("Partition Import Complete");
        } catch (RemoteJobActionException e) {
            System.out.println("Error during remote export: " + e.getMessage());
        } catch (ServerTxException e) {
            System.out.println(e.getMessage());

        }
    }

    /**
     * Same as remoteImportPartition, except that jobs are selected by job group name.
     */
    public void remoteImportGroup(String pGroupName, String pRemoteServer, String pUserName, String pPasswd,
                                  String pJobRunStatus) {
        try {
            JobAccess oClient = new JobAccess();

            List<JobImportResult> lJobImportResultList =
                    oClient.remoteImportGroup(pGroupName, pRemoteServer, pUserName, pPasswd, pJobRunStatus);

            for (JobImportResult oJobImportResult : lJobImportResultList) {
                String stJobApp = "App";
                boolean isJob = oJobImportResult.isJob();
                if (isJob) {
                    stJobApp = "Job";
                }

                String stResultMsg = oJobImportResult.getResultMsg();
                System.out.println(stResultMsg);

                long stSourceJobId = oJobImportResult.getSourceJobID();
                long stDestJobId = oJobImportResult.getJobID();
                String stJobName = oJobImportResult.getJobName();

                System.out.println("Success: Imported " + stJobApp + " [ " + stSourceJobId + "/" + stJobName + " ] to [ " +
                        "new id=" + stDestJobId + " ]");
            }

            System.out.println("Group Import Complete");
        } catch (RemoteJobActionException e) {
            System.out.println("Error during remote export: " + e.getMessage());
        } catch (ServerTxException e) {
            System.out.println(e.getMessage());

        }
    }

    /**
     * The parameter order here is id, status, server, user, password, whichever command layout led
     * here. A null status arrives when importJob saw "-r" directly after the job.
     */
    private void remoteImportJob(String pJobID, String pJobRunStatus, String pRemoteServer, String pUserName,
                                 String pPasswd) {
        long lJobID = -1;
        try {
            lJobID = Long.parseLong(pJobID);
        } catch (NumberFormatException e) {
            System.out.println("Error: job id is not a number: " + pJobID);
            return;
        }

        try {
            JobAccess oClient = new JobAccess();

            JobImportResult oJobImportResult =
                    oClient.remoteImportJob(lJobID, pJobRunStatus, pRemoteServer, pUserName, pPasswd);
            String stJobApp = "App";
            boolean isJob = oJobImportResult.isJob();
            if (isJob) {
                stJobApp = "Job";
            }

            String stResultMsg = oJobImportResult.getResultMsg();
            System.out.println(stResultMsg);

            long stSourceJobId = oJobImportResult.getSourceJobID();
            long stDestJobId = oJobImportResult.getJobID();
            String stJobName = oJobImportResult.getJobName();

            System.out.println("Success: Imported " + stJobApp + " [ " + stSourceJobId + "/" + stJobName + " ] to [ " +
                    "new id=" + stDestJobId + " ]");

        } catch (RemoteJobActionException e) {
            System.out.println("Error during remote extract: " + e.getMessage());
        } catch (ServerTxException e) {
            System.out.println("Error: " + e.getMessage());
        }
    }

    /**
     * The argument layout decides the mode. With "-r" in pParm2, pParm1 must be active, pause or
     * stop, and pParm3 to pParm5 are server, user and password. With "-r" in pParm1, the same
     * three follow it and no run status is sent. Otherwise the import is local: pJob names one
     * .jobx file in the working directory, or "?" for all of them, and pParm1 is an optional run
     * status.
     */
    public void importJob(String pJob, String pParm1, String pParm2, String pParm3, String pParm4, String pParm5) {
        // For example, -import with PARAM1 "42", PARAM2 "pause", PARAM3 "-r", then server, user
        // and password, calls remoteImportJob("42", "pause", server, user, password).
        if (pParm2 != null && pParm2.equals("-r")) {
            if (!pParm1.equals("active") && !pParm1.equals("pause") && !pParm1.equals("stop")) {
                System.out.println("Error: Not a valid job run status to import job with: " + pParm1);
                System.out.println("Valid values are: active | pause | stop");
                return;
            } else {
                // must be active, paused, or stopped
                String stJobRunStatus = pParm1;
                remoteImportJob(pJob, stJobRunStatus, pParm3, pParm4, pParm5);
            }
            return;
        }

        // Remote import without a run status: server, user and password follow the -r flag
        if (pParm1 != null && pParm1.equals("-r")) {
            remoteImportJob(pJob, null, pParm2, pParm3, pParm4);
            return;
        }

        String stFileWbName = pJob;
        String stJobRun = null;

        // A null or blank pParm1 leaves stJobRun null, which is sent to the server as no run
        // status.
        if (pParm1 != null && pParm1.trim().length() != 0) {
            if (pParm1.equals("active") || pParm1.equals("pause") || pParm1.equals("stop")) {
                stJobRun = pParm1;
            } else {
                System.out.println("Error: Not a valid job run status to import job with: " + pParm1);
                System.out.println("Valid values are: active | pause | stop");
                return;
            }
        }
        String stVariables = null;
        Map m_props = null;
        Map m_PropsRepl = null;

        if (stVariables != null && stVariables.trim().length() != 0) {
            m_props = new HashMap();
            m_PropsRepl = new HashMap();

            StringTokenizer tokenizerProps = new StringTokenizer(stVariables, "&&");
            StringTokenizer tokenizerPropsRepl = null;
            StringTokenizer tokenizerReplaceName = null;

            while (tokenizerProps.hasMoreTokens()) {
                String stpair = tokenizerProps.nextToken();

                if (stpair.indexOf("::") != -1) {
                    tokenizerPropsRepl = new StringTokenizer(stpair, "::");
                    String stJobName = tokenizerPropsRepl.nextToken();
                    String stJonPairs = tokenizerPropsRepl.nextToken();
                    tokenizerReplaceName = new StringTokenizer(stJonPairs, "=");
                    String stfromChar = tokenizerReplaceName.nextToken();
                    String sttoPairs = tokenizerReplaceName.nextToken();
                    Map m_PropsRepl2 = new HashMap();
                    m_PropsRepl2.put(stfromChar, sttoPairs);
                    m_PropsRepl.put(stJobName, m_PropsRepl2);
                } else {
                    tokenizerReplaceName = new StringTokenizer(stpair, "=");
                    String stName = tokenizerReplaceName.nextToken();
                    String stValue = tokenizerReplaceName.nextToken();
                    m_props.put(stName, stValue);
                }
            }
        } else {
            m_props = null;
        }

        int iReturn = -1;

        // Handle single job or all jobs in directory
        // if job name provided use it
        // if ? provided collect all jobx files in dir

        String jobxPath = System.getProperty("user.dir");
        // On Windows prefer js.user.dir when it is set
        if (ResourceFactory.isMicrosoft()) {
            jobxPath = System.getProperty("js.user.dir", jobxPath);
        }
        String fileSeparator = System.getProperty("file.separator");

        // Accepts only names ending in ".jobx", compared case-sensitively.
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File directory, String fileName) {
                if (fileName.endsWith(".jobx")) {
                    return true;
                } else {
                    return false;
                }
            }
        };

        File[] fileListIn = null;
        // Starting with an empty array lets the length check below also catch a single name that
        // does not exist.
        fileListIn = new File[0];

        // Handle single or wildcard according to the input job parameter
        if (pJob.trim().equals("?")) {
            // Gets all jobx files from directory
            File fileDir = new File(jobxPath);
            // listFiles gives no guaranteed order, so files import in whatever order the file
            // system lists them.
            fileListIn = fileDir.listFiles(filter);
        } else {
            // Makes array of one and stuffs single file name in for collection
            File file1 = new File(jobxPath + fileSeparator + pJob);
            if (file1.exists()) {
                fileListIn = new File[1];
                fileListIn[0] = file1;
            }
        }

        // not found error message if no files could be picked up from file system
        if (fileListIn.length == 0) {
            System.out.println("Warning:" + pJob + ": No job/app import file(s) exist.");
            return;
        }

        JobAccess oClient = null;
        JobImportResult oJobImportResult = null;
        FileReader fileReader = null;


        // Files are imported one at a time, and each success deletes its .jobx file, so a rerun
        // with "?" picks up only files not yet imported. A JobImportException stops the whole run
        // and leaves the failed and remaining files in place.
        for (int i = 0; i < fileListIn.length; i++) {

            File f = fileListIn[i];
            String stJobShortName = f.getName();

            try {
                // A file that cannot be opened is reported and skipped; the loop continues with
                // the next one.
                fileReader = new FileReader(f);
            } catch (FileNotFoundException e1) {
                System.out.println("Error: Not able to import file: " + stJobShortName);
                continue;
            }

            oClient = new JobAccess();
            oJobImportResult = null;
            boolean fileImported = false;
            try {
                // The same stJobRun applies to every file in the batch.
                oJobImportResult = oClient.importJoborAppTx(fileReader, stJobRun);

                String stJobApp = "App";
                boolean isJob = oJobImportResult.isJob();
                if (isJob)
                    stJobApp = "Job";

                String stResultMsg = oJobImportResult.getResultMsg();
                System.out.println(stResultMsg);
                fileImported = true;

                long stSourceJobId = oJobImportResult.getSourceJobID();
                long stDestJobId = oJobImportResult.getJobID();
                String stJobName = oJobImportResult.getJobName();

                System.out.println("Success: Imported " + stJobApp + " [ " + stSourceJobId + "/" + stJobName + " ] to [ " +
                        "new id=" + stDestJobId + " ]");

                // The delete result is ignored. A file that cannot be deleted stays, and would be
                // imported again by a later "?" run.
                f.delete();

            } catch (JobImportException e) {
                if (!fileImported && oJobImportResult != null) {
                    System.out.println(oJobImportResult.getResultMsg());
                }
                System.out.println("Error: import terminating due to low level error for jobx file: " + stJobShortName +
                        " : " + e.getMessage());
                e.printStackTrace();
                return;
            } finally {
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        System.out.println("Import process done");
    }


    /**
     * Fetches the whole startup log from the server as one buffer and prints it. A transport
     * failure prints fixed text and nothing else.
     */
    public void startuplogfile() {
        LogAccess oClient = new LogAccess();

        StringBuffer oStringBuffer = null;

        try
        {
            oStringBuffer = oClient.getStartupLogfile();
        } catch (ServerTxException e) {
            System.out.println("Error: Not able to access Startup Log File");

            return;
        }

        System.out.println("Startup Log File");
        System.out.println(oStringBuffer.toString());
    }

    /**
     * Same flow as startuplogfile, for the web server log.
     */
    public void webserverlogfile() {
        LogAccess oClient = new LogAccess();

        StringBuffer oStringBuffer = null;

        try
        {
            oStringBuffer = oClient.getWebserverLogfile();
        } catch (ServerTxException e) {
            System.out.println("Error: Not able to access Webserver Log File");

            return;
        }

        System.out.println("WebServer Log File");
        System.out.println(oStringBuffer.toString());
    }

    /**
     * A missing or empty PARAM1 sends -1 as the job id; a non-numeric value raises
     * NumberFormatException out of the method. The 0 and -1 arguments are forwarded unchanged. The
     * header line prints even when no records come back.
     */
    public void logfile(String pJobID) {
        long jobid = -1;
        if (pJobID != null && !pJobID.equals(""))
            jobid = Long.parseLong(pJobID);

        LogAccess oClient = new LogAccess();

        LinkedList <MsgRecordModel> oMsgRecordModels = null;

        try {
            oMsgRecordModels = oClient.getServerLogFile(jobid, 0, -1);
        } catch (ServerTxException e) {
            System.out.println(e.getMessage());
            Debug.print_1(e.getMessage(), e, innerDebug);
            return;
        }

        if (oMsgRecordModels.size() == 0) {
            System.out.println("No Syslog records were found");
        }
        System.out.println("sequence \t level \t msg \t tstamp \t exception");
        displayMsgRecordModel(oMsgRecordModels);
    }

    /**
     * Either bound may be omitted and is then sent as null. Both are parsed as yyyy-MM-dd, so they
     * carry no time of day. The -1 arguments are forwarded unchanged, and the header prints even
     * when the result is empty.
     */
    public void syslogdetail(String pFromDate, String pToDate) {
        Date fromDate = null;
        Date toDate = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        try {
            if (pFromDate != null && !pFromDate.equals(""))
                fromDate = format.parse(pFromDate);
            if (pToDate != null && !pToDate.equals(""))
                toDate = format.parse(pToDate);
        } catch (ParseException e1) {
            System.out.println("parameters not in proper format yyyy-mm-dd");
            return;
        }

        LogAccess oClient = null;
        LinkedList <EngineStatusModel> oEngineStatusModels = null;
        oClient = new LogAccess();

        try {
            oEngineStatusModels = oClient.getEngineStatusModel(fromDate, toDate, -1, -1);
        } catch (ServerTxException e2) {
            System.out.println(e2.getMessage());
            Debug.print_1(e2.getMessage(), e2, innerDebug);
            return;
        }

        if (oEngineStatusModels.size() == 0) {
            System.out.println("No Syslog records were found");
        }

        System.out.println("idrun \t dateIdle \t dateStart \t dateEnd \t existstatus");
        displayEngineStatusModelList(oEngineStatusModels);

    }

    /**
     * A class list that contains a comma is printed one name per line; for example, "A,B" gives
     * two tab-indented lines. A list without a comma, or null, is printed on one line.
     */
    public void getDebugInfo() {
        DebugAccess oClient = new DebugAccess();
        try {
            boolean compiled = oClient.getDebugCompiled();
            boolean isdebug = oClient.getDebug();
            int level = oClient.getLevel();
            String stringClasses = oClient.getDebugClasses();

            System.out.println("Debug Compiled = " + compiled);
            System.out.println("Debug Enabled = " + isdebug);
            System.out.println("Debug Level = " + level);
            if (stringClasses != null && stringClasses.indexOf(",") != -1) {
                System.out.println("Debug Classes = ");
                StringTokenizer tokenizer = new StringTokenizer(stringClasses, ",");

                while (tokenizer.hasMoreElements()) {
                    System.out.println("\t" + tokenizer.nextElement());

                }
            } else {
                System.out.println("Debug Classes = " + stringClasses);
            }

        } catch (ContainerException e) {
            System.out.println(e.getMessage());
        }

    }

    /**
     * Only "on", after trimming, enables debugging. Any other non-null text, such as "off" or
     * "ON", disables it.
     */
    public void setDebug(String pMode) {
        boolean isdebug = false;
        if (pMode == null) {
            System.out.println("must specify mode \"on/off\"");
            return;
        } else if (pMode.trim().equals("on")) {
            isdebug = true;
        }
        DebugAccess oClient = new DebugAccess();

        try {
            oClient.setDebug(isdebug);
            System.out.println("Debug mode set to " + isdebug);
        } catch (ContainerException e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Non-numeric input is rejected. Numbers are clamped to 1 through 3, so "0" sends 1 and "7"
     * sends 3.
     */
    public void setDebugLevel(String pLevel) {
        int iValue = 1;
        if (pLevel == null) {
            System.out.println("must specify level \"1/2/3 \"");
            return;
        } else {
            try {
                iValue = Integer.parseInt((pLevel));
            } catch (NumberFormatException e) {
                System.out.println("must specify level \"1/2/3 \"");
                return;
            }
        }

        if (iValue < 1)
            iValue = 1;
        else if (iValue > 3)
            iValue = 3;
        DebugAccess oClient = new DebugAccess();

        try {
            oClient.setLevel(iValue);
            System.out.println("Debug level set to " + iValue);
        } catch (ContainerException e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * The value is sent unchanged; getDebugInfo later splits it on commas for display.
     */
    public void setDebugClasses(String pValue) {
        if (pValue == null) {
            System.out.println("must specify level classes ");
            return;
        }

        DebugAccess oClient = new DebugAccess();
        try {
            oClient.setDebugClasses(pValue);
            System.out.println("New Debug classes set to " + pValue);
        } catch (ContainerException e) {
            System.out.println(e.getMessage());
        }


    }


    /**
     * Both dates are set to the current time, and "-bash-", -1 and null are forwarded unchanged. A
     * result of -2 means the job was not found, and -3 means a one-at-a-time conflict. Any other
     * result prints nothing.
     */
    public void run(String pJobID) {
        long jobid = Long.parseLong(pJobID);
        long result = -1;
        JobAccess oClient = new JobAccess();
        try {
            result = oClient.runJobTX(jobid, new Date(), new Date(), "-bash-", -1, null);
            if (result == -2) {
                System.out.println("Job not found in Server");
            } else if (result == -3) {
                System.out.println("One-At-A-Time conflict - Job not run");
            }
        } catch (ServerTxException e) {
            System.out.println(e.getMessage());
            Debug.print_1(e.getMessage(), e, innerDebug);
        } catch (ServerStateException e1) {
            System.out.println(e1.getMessage());
            Debug.print_1(e1.getMessage(), e1, innerDebug);
        }
    }


    /**
     * Starts at 5, so a transport failure reports the container as unavailable, the one code that
     * ping turns into exit status 1.
     */
    private int pingServer() {
        int iPingStatus = 5;
        ServerAccess oClient = new ServerAccess();
        try {
            iPingStatus = oClient.ping();
        } catch (ServerTxException e) {
            iPingStatus = 5;
            Debug.print_1(e.getMessage(), e, innerDebug);
        }

        return iPingStatus;
    }

    /**
     * The initial 1 is always replaced by the RMI status result; no exception is caught here.
     */
    private int pingNodeServer() {
        int iPingStatus = 1;
        AgentAccess oClient = new AgentAccess();
        iPingStatus = oClient.serverStatusRmiChannel();

        return iPingStatus;
    }

    /**
     * 7 is the fallback for an unreachable container, which getModeDescription shows as "JobServer
     * Container Shutdown".
     */
    private int getModeOfServer() {
        int iCurrentMode = 7; //iCurrentMode set to not available.
        ServerAccess oClient = new ServerAccess();

        try {
            iCurrentMode = oClient.getServerModeSimple();
        } catch (ServerTxException e) {
            iCurrentMode = 7; //iCurrentMode set to not available.
            Debug.print_1(e.getMessage(), e, innerDebug);
        }
        return iCurrentMode;
    }


    /**
     * Takes a raw List, so every element must be a MsgRecordModel or the loop throws
     * ClassCastException. Prints one tab-separated line per record, in list order.
     */
    private void displayMsgRecordModel(List pLinkedList) {
        Iterator<MsgRecordModel> loIterator = null;
        loIterator = pLinkedList.iterator();
        MsgRecordModel oMsgRecordModel = null;
        while (loIterator.hasNext()) {
            oMsgRecordModel = loIterator.next();
            System.out.println(oMsgRecordModel.sequence + " \t   " + oMsgRecordModel.level + " \t   " + oMsgRecordModel.msg + "   " +
                    "\t  " + oMsgRecordModel.tstamp + "   \t  " + oMsgRecordModel.excep);
        }
    }

    /**
     * Each record is printed after a leading line break and ends with its own line end, so records
     * appear separated by empty lines. Elements must be EngineStatusModel objects.
     */
    private void displayEngineStatusModelList(List pLlinkedList) {
        Iterator <EngineStatusModel> loIterator = null;
        loIterator = pLlinkedList.iterator();
        EngineStatusModel oEngineStatusModel = null;
        while (loIterator.hasNext()) {
            oEngineStatusModel = loIterator.next();
            System.out.print("\n");
            System.out.print("\t " + oEngineStatusModel.idRun);
            System.out.print("\t " + oEngineStatusModel.dtIdle);
            System.out.print("\t " + oEngineStatusModel.dtStart);
            System.out.print("\t " + oEngineStatusModel.dtEnd);
            System.out.print("\t " + oEngineStatusModel.iExitStatus);

            System.out.println("");
        }
    }


    /**
     * Exits with status 1 when the check returns normally and 0 when it throws any exception.
     */
    private void webServiceWebserverContainerPingSimple() {
        try {

            ServerAccess oServerAccess = new ServerAccess();
            oServerAccess.simpleWebserverContainerStatusCheck();
            System.out.println("JS WebServer is Running");
            System.exit(1);

        } catch (Exception e) {
            System.out.println("JS WebServer is Shutdown");
            System.exit(0);
        }
    }


    /**
     * Prints nothing. Exits with status 1 when the pre-stop call returns and 0 on any exception.
     */
    private void webServiceSimplePreStopWebServer() {
        try {

            ServerAccess oServerAccess = new ServerAccess();
            oServerAccess.simpleWebServicePreStopWebServer();
            System.exit(1);

        } catch (Exception e) {
            System.exit(0);
        }
    }


    /**
     * Same exit codes and messages as the simple ping, but through
     * muleWebserverContainerStatusCheck.
     */
    private void webServiceWebserverContainerPingMule() {
        try {

            ServerAccess oServerAccess = new ServerAccess();
            oServerAccess.muleWebserverContainerStatusCheck();
            System.out.println("JS WebServer is Running");
            System.exit(1);

        } catch (Exception e) {
            System.out.println("JS WebServer is Shutdown");
            System.exit(0);
        }
    }

    /**
     * The exit status is the code returned by the check. Any exception exits with 7, the same
     * fallback getModeOfServer uses.
     */
    private void webServiceJobserverContainerStatus() {
        int iMuleRespCode = 7;
        try {
            ServerAccess oServerAccess = new ServerAccess();
            iMuleRespCode = oServerAccess.simpleWebServiceJobserverContainerStatusCheck();
            System.out.println("Web Services Heart Beat Successful");
            System.exit(iMuleRespCode);
        } catch (Exception e) {
            System.out.println("JobServer Container not avaiable");
            System.exit(7);
        }

    }

    /**
     * The rule is enabled only when pEnable is exactly "yes". A non-empty pStart requires pEnd as
     * well, both in yyyy-MM-dd HH:mm:ss; with no start, both calendars stay null. Result codes: 0
     * updated, -1 unknown rule, -2 bad credentials, -3 internal error; other codes print nothing.
     */
    private void webServiceRuleConfig(String pRuleName, String pUserName, String pPasswd, String pEnable, String pStart,
                                      String pEnd) {
        int isKilled = 6;
        Date startDate = null;
        Date endDate = null;

        String ruleName = pRuleName;
        String userName = pUserName;
        String passwd = pPasswd;
        boolean enable = false;

        if (pEnable.equals("yes")) {
            enable = true;
        }

        Calendar calStartDate = null;
        Calendar calEndDate = null;

        if (pStart != null && !pStart.equals(""))
        {
            try {
                startDate = _oDateFormat.parse(pStart);
                endDate = _oDateFormat.parse(pEnd);
            } catch (ParseException e1) {
                System.out.println("Error: Dates not formatted properly");
                // A date that cannot be parsed ends the process with status 0 before any service
                // call.
                System.exit(0);
            }

            calStartDate = Calendar.getInstance();
            calStartDate.setTime(startDate);

            calEndDate = Calendar.getInstance();
            calEndDate.setTime(endDate);
        }
        try {
            ServerAccess oClient = new ServerAccess();
            isKilled = oClient.simpleWebServiceJobserverRuleConfigure(userName, passwd, ruleName, enable, calStartDate, calEndDate);

            if (isKilled == 0) {
                System.out.println("Dependency Rule Successfully Updated");
            } else if (isKilled == -1) {
                System.out.println("rule name not found");
            } else if (isKilled == -2) {
                System.out.println("Invalid username/password");
            } else if (isKilled == -3) {
                System.out.println("Internal error");
            }

        } catch (Exception e) {
            System.out.println("Not able to access WS - " + e.getMessage());
        }
    }

    /**
     * Up to six "name=value" arguments become variables for the triggered run; null arguments and
     * those without '=' are skipped. A non-numeric job id ends the process with status 0. A result
     * of zero or more counts as success; negative codes map to messages.
     */
    private void webServiceTrigger(String pUserName, String pPasswd, String pJobId, String pVarPair1, String pVarPair2, String pVarPair3,
                                   String pVarPair4, String pVarPair5, String pVarPair6) {
        Map variables = null;
        String[] varInput = null;
        long jobId = 0;
        String userName = pUserName;
        String passwd = pPasswd;

        try {
            jobId = Long.parseLong(pJobId);
        } catch (NumberFormatException e) {
            System.out.println("Job id not formatted correctly");
            System.exit(0);
        }

        try {


            ServerAccess oClient = new ServerAccess();

            Map<String, Object> a_varPairs = new HashMap<String, Object>();
            String[] varPair = null;

            // Must unroll these to put in map
            if (pVarPair1 != null && pVarPair1.indexOf('=') != -1) {
                // split treats the text before the first '=' as the name and the text up to the
                // next '=' as the value, so "env=a=b" stores env -> "a". A repeated name keeps the
                // last value.
                varPair = pVarPair1.split("=");
                a_varPairs.put(varPair[0], varPair[1]);
            }

            if (pVarPair2 != null && pVarPair2.indexOf('=') != -1) {
                varPair = pVarPair2.split("=");
                a_varPairs.put(varPair[0], varPair[1]);
            }

            if (pVarPair3 != null && pVarPair3.indexOf('=') != -1) {
                varPair = pVarPair3.split("=");
                a_varPairs.put(varPair[0], varPair[1]);
            }

            if (pVarPair4 != null && pVarPair4.indexOf('=') != -1) {
                varPair = pVarPair4.split("=");
                a_varPairs.put(varPair[0], varPair[1]);
            }

            if (pVarPair5 != null && pVarPair5.indexOf('=') != -1) {
                varPair = pVarPair5.split("=");
                a_varPairs.put(varPair[0], varPair[1]);
            }

            if (pVarPair6 != null && pVarPair6.indexOf('=') != -1) {
                varPair = pVarPair6.split("=");
                a_varPairs.put(varPair[0], varPair[1]);
            }


            long returnedRunIdOrStat = oClient.simpleWebServiceJobserverJobTrigger(userName, passwd, jobId, a_varPairs);

            // Codes below -5 print nothing.
            if (returnedRunIdOrStat >= 0) {
                System.out.println("Job Triggered Successfully");

            } else if (returnedRunIdOrStat == -1) {
                System.out.println("Not able to trigger Job: JobServer NOT Running");
            } else if (returnedRunIdOrStat == -2) {
                System.out.println("Job Not Found");
            } else if (returnedRunIdOrStat == -3) {
                System.out.println("One-at-at-time conflict - Job not run");
            } else if (returnedRunIdOrStat == -4) {
                System.out.println("Invalid user/pass or job rights");
            } else if (returnedRunIdOrStat == -5) {
                System.out.println("Internal error");
            }


        } catch (Exception e) {
            System.out.println("Not able to access WS - " + e.getMessage());
        }
    }
}

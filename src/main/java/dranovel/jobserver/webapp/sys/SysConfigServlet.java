/*
 * Starts and stops the web server side of the job system as a servlet. The static block registers
 * the two UI installers when the class loads. init runs configureEJResources, reads the "debug"
 * init parameter, optionally runs configureMule, and then runs initJSWebContainer.
 * configureEJResources sets up config, logging, ResourceFactory, servlet context attributes, the
 * database proxy and the background threads. The last step builds the shared class loader and runs
 * an optional startup listener. The order matters: each later step reads singletons or class
 * loaders that an earlier step stored on ResourceFactory. A failure in any step is logged and ends
 * the JVM with System.exit(1). destroy tears down the same singletons and stops the threads held
 * in the fields.
 */
package dranovel.jobserver.webapp.sys;

import echopoint.ui.Installer;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;
import org.nortera.bundle.container.ContainerStartupListener;

import dranovel.common.util.Debug;
import dranovel.jobserver.core.flow.LazyProcessor;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.gwt.rpc.JSSerializationPolicyFinder;
import dranovel.jobserver.server.MuleClientInitializeThread;
import dranovel.jobserver.util.CheckRuksawWebTypeThread;
import dranovel.jobserver.util.ChildClassLoader;
import dranovel.jobserver.util.ContainerLogger;
import dranovel.jobserver.util.EJobServerProxy;
import dranovel.jobserver.util.JSMonitorFailoverThread;
import dranovel.jobserver.util.MuleLoaderUtil;
import dranovel.jobserver.util.MuleWebServerConfig;
import dranovel.jobserver.util.MuleWebServerMuleClientAccess;
import dranovel.jobserver.util.NodeMonitorFailoverThread;
import dranovel.jobserver.util.NodeSystemAlertThread;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.util.SOAFaceletsJarExpanderThread;
import dranovel.jobserver.util.SystemAlertThread;
import dranovel.jobserver.util.WebServerCacheRefreshThread;
import dranovel.wgf.acl.User;
import dranovel.wgf.base.WebAppConfig;
import dranovel.wgf.base.WebEmailHandler;
import dranovel.wgf.base.WebHandler;
import dranovel.wgf.base.WebLog;

public final class SysConfigServlet extends HttpServlet {

    /**
     * Runs once when the class is loaded, so both installers are registered before the container
     * calls init.
     */
    static 
    {
        Installer.register();
        dranovel.wgf.base.Installer.register();
    }

    /**
     * Maps user name to User; addUser with a name already present replaces the earlier entry, as
     * HashMap.put does.
     */
    private HashMap database = new HashMap();
    /**
     * Stays 0 while configureEJResources runs, because init parses the parameter only afterwards;
     * a value of 1 or more turns on the servlet log lines in init and destroy.
     */
    private int debug = 0;
    
    /**
     * The thread fields are set only when configureEJResources starts that thread, so each one
     * stays null when its feature is switched off. destroy checks each field for null before
     * calling shutdownThread.
     */
    private SOAFaceletsJarExpanderThread _oSOAJarExpanderThread = null;
    private SystemAlertThread _oEmailAlertJSAvailCheckThread = null;
    private NodeSystemAlertThread _oNodeEmailAlertJSAvailCheckThread = null;
    private JSMonitorFailoverThread _oJSMonitorFailoverThread = null;
    private NodeMonitorFailoverThread _oNodeMonitorFailoverThread = null;
    private WebServerCacheRefreshThread _oWebServerCacheRefreshThread = null;
    private DetectDownNodesJobsThread _oDetectDownNodesJobsThread = null;
    
    /**
     * Releases resources in a fixed order: context attribute, log and config singletons, the
     * ResourceFactory pool, the started threads, then LazyProcessor.
     */
    public void destroy() {
        
        if (debug >= 1) log("Destroying JobServer Servlet");
        
        getServletContext().removeAttribute("ejob_database_key");
        
        WebLog.closeInstance();
        WebAppConfig.closeInstance();

        ResourceFactory.getInstance().getPool().destroy();

        if(_oSOAJarExpanderThread!=null)
        	_oSOAJarExpanderThread.shutdownThread();
        
        if(_oEmailAlertJSAvailCheckThread!=null)
        	_oEmailAlertJSAvailCheckThread.shutdownThread();
        
        if(_oNodeEmailAlertJSAvailCheckThread!=null)
        	_oNodeEmailAlertJSAvailCheckThread.shutdownThread();
        
        if(_oJSMonitorFailoverThread!=null)
        	_oJSMonitorFailoverThread.shutdownThread();

        if(_oNodeMonitorFailoverThread!=null)
        	_oNodeMonitorFailoverThread.shutdownThread();

        if(_oWebServerCacheRefreshThread!=null)
        	_oWebServerCacheRefreshThread.shutdownThread();
        
        LazyProcessor.getInstance().close();
        
        // Exits the JVM with status 1 after cleanup, so destroying this servlet stops the whole
        // process, not just the web application.
        System.exit(1);
    }
    
    public void init() throws ServletException {
        
        configureEJResources();
        
        // A missing parameter gives null, and parseInt then throws, which the catch below turns
        // into 0. For example "2" gives level 2 and "abc" gives 0.
        String sDebug = getServletConfig().getInitParameter("debug");
        try {
            debug = Integer.parseInt(sDebug);
        } catch(Throwable t) {
            debug=0;
        }
        
        if (debug >= 1) log("Initializing JobServer Servlet");

        Debug.print_1("init()", this);
        
        //if Mule is enabled on the WebServer, start it
        if(ResourceFactory.getInstance().isMuleAvailable()) {
            // configureMule tests isMuleAvailable again internally, so it does nothing if called
            // when Mule is off.
            configureMule(); 
        }
        
        // Must follow configureMule because it reads the Mule class loader that configureMule
        // stores on ResourceFactory, falling back to the context loader when none was stored.
        initJSWebContainer();
        
    }

    public void addUser(User u) {
        database.put(u.getName(), u);
    }

    /**
     * Every step relies on the ones before it. WebAppConfig and the handlers come first so SysLog,
     * ContainerLogger and WebLog can use them, and WebLog exists before ResourceFactory so later
     * failures can be logged. ResourceFactory then feeds the proxy and all thread scan times. Any
     * Throwable ends the process in the catch block.
     */
    private void configureEJResources() throws ServletException  {

        try {
            WebAppConfig.initInstance(this);
            WebHandler whmFEAdapter = new WebHandler(this);
            WebEmailHandler whmMAdapter = new WebEmailHandler();
            
            //WebServer log
            SysLog.initInstance(whmFEAdapter, whmMAdapter);
            
            //Container log
            ContainerLogger.initialize(whmFEAdapter, whmMAdapter);
            
            WebLog.initInstance(this);
            Logger.getLogger(SysConfigServlet.class).info("JS with log4j logging setup");
            
            // Roots ResourceFactory at the EJS_HOME system property; the next line passes the real
            // file-system path of the web application root.
            ResourceFactory.initInstance(System.getProperty("EJS_HOME"), ResourceFactory.RFactoryType.WEBSERVER);
            ResourceFactory.getInstance().webServletConfig(getServletContext().getRealPath(ResourceFactory.FILESEP));

            // Maps the license type string to a short label. "PRODUCT-PURCHASE" and
            // "PRODUCT-TRIAL" give "", "PRODUCT-QA" gives "QA", "PRODUCT-DEV" gives "DEV",
            // "DEMO-TRIAL" gives "TRIAL", and any other value is used as it stands.
            String instanceType = "";
            String instanceDisplayName = ResourceFactory.getInstance().getJSSystemInfoModel().getInstanceDisplayName();
            
            if(ResourceFactory.getInstance().getMuftah().getLicenseTypeInfo().equals("PRODUCT-PURCHASE")
               || ResourceFactory.getInstance().getMuftah().getLicenseTypeInfo().equals("PRODUCT-TRIAL")) 
                instanceType = "";
            else if(ResourceFactory.getInstance().getMuftah().getLicenseTypeInfo().equals("PRODUCT-QA")) 
                instanceType="QA";
            else if(ResourceFactory.getInstance().getMuftah().getLicenseTypeInfo().equals("PRODUCT-DEV")) 
                instanceType="DEV";
            else if(ResourceFactory.getInstance().getMuftah().getLicenseTypeInfo().equals("DEMO-TRIAL")) 
                instanceType="TRIAL";
            else 
                instanceType = ResourceFactory.getInstance().getMuftah().getLicenseTypeInfo();
            
            // Adds the separator only when both parts will show. For example "DEV" with display
            // name "Nightly" gives "DEV: ", while "DEV" with a blank name stays "DEV".
            if(instanceType.length()>0 && instanceDisplayName!=null && instanceDisplayName.trim().length()>0)
                instanceType = instanceType + ": ";
            // Published as context attributes so pages of the web application can read the label
            // and display name.
            getServletContext().setAttribute("JS_ENV_INSTANCE_TYPE", instanceType);
            getServletContext().setAttribute("JS_ENV_INSTANCE_DISPLAY_NAME", instanceDisplayName);
            
            Debug.print_1("debug test", this);
            
            // creates the LazyProcessor instance if it does not exist yet
            LazyProcessor.getInstance();
            // Started here and closed in destroy; getInstance on the line above creates the shared
            // instance on first use.
            LazyProcessor.getInstance().start();
            
            // An invalid result only logs a warning; startup continues.
            if (!ResourceFactory.getInstance().getMuftah().isMuftahValid() ) {
                WebLog.getInstance().logWarn("License not valid - " + ResourceFactory.getInstance().getMuftah().muftahParseMsg());
            }

            // Needs ResourceFactory to be fully initialized, since the proxy is built from it and
            // the checks below read its driver and pool.
            EJobServerProxy.initInstance(ResourceFactory.getInstance());
            JSSerializationPolicyFinder.initInstance();
            
            // A missing driver only warns, but a missing pool below is fatal and exits at once.
            if (EJobServerProxy.getInstance().getDbDriver() != null) {
                WebLog.getInstance().logMsg("DB Mgr ready");
            }
            else {
                WebLog.getInstance().logWarn("Problem with db Mgr");
            }
            
            if (EJobServerProxy.getInstance().getDbPool() != null) {
                WebLog.getInstance().logMsg("DB pool ready");
            }
            else {
                WebLog.getInstance().logWarn("Problem creating db pool");
                WebLog.getInstance().logError("Shutting down the Web Server due to severe error");
                System.exit(1);
            }
            
            GWTCompilerQueueThread.initInstance();
            GWTCompilerQueueThread.getInstance().start();
            WebLog.getInstance().logMsg("GWT Compiler Thread Started");
            
            
            // Each scan time comes from ResourceFactory and goes straight to the thread
            // constructor.
            int bundleScanTime = ResourceFactory.getInstance().getNorteRaDirScanTime();
            _oSOAJarExpanderThread = new SOAFaceletsJarExpanderThread(bundleScanTime);
            _oSOAJarExpanderThread.start();
            WebLog.getInstance().logMsg("SFB Expander Thread Started");
            
            int cacheRefreshScanTime = ResourceFactory.getInstance().getWebServerSystemCacheScanTime();
            _oWebServerCacheRefreshThread = new WebServerCacheRefreshThread(cacheRefreshScanTime);
            _oWebServerCacheRefreshThread.start();
            WebLog.getInstance().logMsg("WebServer System Cache Thread Started");
            
            CheckRuksawWebTypeThread rwSupportedUIQCheck = new CheckRuksawWebTypeThread();
            rwSupportedUIQCheck.start();
            
            // Agent-side threads start only when ResourceFactory is not in weblet-only mode and
            // isStandardProduct is false. A scan time of 0 skips that thread, leaving its field
            // null.
            if(!ResourceFactory.getInstance().isWebletModeOnly() && !ResourceFactory.getInstance().getMuftah().isStandardProduct()){
                
                int systemAlertScanTime = ResourceFactory.getInstance().getEmailAlertScanTime();
                
                if(systemAlertScanTime==0)
                	WebLog.getInstance().logMsg("Agent System Alert Thread Disabled");
                else {
                	_oNodeEmailAlertJSAvailCheckThread = new NodeSystemAlertThread(systemAlertScanTime);
                	_oNodeEmailAlertJSAvailCheckThread.start();
                	WebLog.getInstance().logMsg("Agent System Alert Thread Started");
                }
                
                int jsFailoverScanTime = ResourceFactory.getInstance().getJSFailoverScanTime();
                
                if(jsFailoverScanTime==0)
                	WebLog.getInstance().logMsg("Agent JS Failover Thread Disabled");
                else {
                	// The failover thread is a singleton: initInstance creates it and getInstance
                	// returns that same object, which is kept so destroy can stop it.
                	NodeMonitorFailoverThread.initInstance(jsFailoverScanTime);
                	_oNodeMonitorFailoverThread = NodeMonitorFailoverThread.getInstance();
                	_oNodeMonitorFailoverThread.start();
                	WebLog.getInstance().logMsg("Agent JS Failover Thread Started");
                }
                
            } 
            
            // Scheduler-side threads run only when this client is on the primary or secondary
            // scheduler server. This block and the agent block above can both run, and they read
            // the same two scan times.
            if(!ResourceFactory.getInstance().isWebletModeOnly() && 
                ResourceFactory.getInstance().isClientOnPrimaryOrSecondarySchedServer()) {
   
                int systemAlertScanTime = ResourceFactory.getInstance().getEmailAlertScanTime();
                
                if(systemAlertScanTime==0)
                	WebLog.getInstance().logMsg("System Alert Thread Disabled");
                else {
                	_oEmailAlertJSAvailCheckThread = new SystemAlertThread(systemAlertScanTime);
                	_oEmailAlertJSAvailCheckThread.start();
                	WebLog.getInstance().logMsg("System Alert Thread Started");
                }
                
                int jsFailoverScanTime = ResourceFactory.getInstance().getJSFailoverScanTime();
                
                if(jsFailoverScanTime==0)
            		WebLog.getInstance().logMsg("JS Failover Thread Disabled");
                else {                    	
                	JSMonitorFailoverThread.initInstance(jsFailoverScanTime);
                	_oJSMonitorFailoverThread = JSMonitorFailoverThread.getInstance();
                   _oJSMonitorFailoverThread.start();                    	
                	WebLog.getInstance().logMsg("JS Failover Thread Started");
                }
                
                if(!ResourceFactory.getInstance().getMuftah().isStandardProduct()) {
                    // Created with fixed arguments through the same initInstance/getInstance
                    // singleton pattern.
                    DetectDownNodesJobsThread.initInstance(120, 900);
                    _oDetectDownNodesJobsThread = DetectDownNodesJobsThread.getInstance();
                    _oDetectDownNodesJobsThread.start();
                }
            }
            
            WebLog.getInstance().logMsg("JobServer Web Applications Initialized.");
        
        } catch (Throwable t) {
	        	// A failure before WebLog.initInstance leaves no logger, so the stack trace goes
	        	// to standard error before exiting.
	        	if (WebLog.getInstance()==null) {
	        		t.printStackTrace();
	        		System.exit(1);
	        	}
            WebLog.getInstance().logError("Shutting down the Web Server due to severe error",t);
            System.exit(1);
        }

    }
    
    /**
     * Builds a class loader over the Mule jars, with the current context loader as parent, and
     * stores it on ResourceFactory for initJSWebContainer. The server config and the client setup
     * each run on their own thread via execute, and join makes init wait for it. An error flag, or
     * a missing client after client setup, becomes an Exception that is logged before the process
     * exits.
     */
    private void configureMule() {
        try {
            Object started = null;
            if(ResourceFactory.getInstance().isMuleAvailable()) {
                //load the jar containing the mule container code
                ClassLoader currentTCL = Thread.currentThread().getContextClassLoader();
                ClassLoader muleRwServerMuleJsClassLoader = 
                    MuleLoaderUtil.loadJSWebServerMuleJARs(currentTCL, true, false);
                
                ResourceFactory.getInstance().setMuleFullClassLoader(muleRwServerMuleJsClassLoader);
                
                MuleWebServerMuleClientAccess.initInstance(muleRwServerMuleJsClassLoader);
                
                //start mule
                if(ResourceFactory.getInstance().isMuleServerWSEnabled()) {
                    MuleWebServerConfig muleServerConfig = new MuleWebServerConfig();
                    muleServerConfig.execute(muleRwServerMuleJsClassLoader);
                    
                    // join blocks until the config thread ends, so isError is read only after the
                    // thread has set its final state.
                    muleServerConfig.join();                           
                    if(muleServerConfig.isError())
                        throw new Exception();
                }                
                // the web server's MuleClient (muleclientservice), made as the containers make it
                if(ResourceFactory.getInstance().isMuleClientInitialize()) {
                    MuleClientInitializeThread muleClientInit = new MuleClientInitializeThread();
                    muleClientInit.execute(muleRwServerMuleJsClassLoader);
                    muleClientInit.join();
                    // The client must exist on ResourceFactory after the thread ends; a null
                    // client counts as a startup failure even if isError is false.
                    if(muleClientInit.isError() || ResourceFactory.getInstance().getMuleClient() == null)
                        throw new Exception();
                }
            }
            
        } catch (Exception e) {
            WebLog.getInstance().logError("Shutting down the Web Serve due to Mule startup error",e);
            System.exit(1);
        }
    }
    
    /**
     * Builds the shared class loader on top of the Mule loader, or on the context loader when Mule
     * was not set up, and stores it on ResourceFactory. If ResourceFactory names a startup
     * listener class, the listener is then run through that loader.
     */
    private void initJSWebContainer() {
        
        try {
            ClassLoader muleClassLoader = ResourceFactory.getInstance().getMuleFullClassLoader();
            if(muleClassLoader==null)
                muleClassLoader = Thread.currentThread().getContextClassLoader();
            ClassLoader gwtClassLoader = createServersGWTServicesSharedClazzLoader(muleClassLoader);
            ResourceFactory.getInstance().setWebServerSharedClassLoader(gwtClassLoader);
            
            // A null name means no listener is configured, and the step is skipped.
            String wcsl = ResourceFactory.getInstance().getWebContainerStartupListenerImpl();
            if(wcsl!=null) {
                initWebContainerStartupListener(gwtClassLoader, wcsl);
                WebLog.getInstance().logMsg("Found and executed WebContainerStartupListener: " + wcsl);
            }

        } catch (Exception e) {
            WebLog.getInstance().logError("Problem during ContainerStartupListener execution",e);
            System.exit(1);
        }
        
    }
    
    /**
     * Collects the regular files ending in ".jar" from root/common-lib/services and then
     * root/common-lib/gwt, so services jars come first in the URL list. If neither directory
     * exists, parentCL is returned unchanged. If a directory exists but holds no jars, the list is
     * empty and a loader with zero URLs is made. isChildFirstCL picks ChildClassLoader over
     * URLClassLoader.newInstance.
     */
    private ClassLoader createServersGWTServicesSharedClazzLoader(ClassLoader parentCL) throws MalformedURLException { 
        
        URL[] gwtSharedClazzUrls = null;
                
        //load common-lib/services jars
        String gwtServicesSharedClassPath =  ResourceFactory.getInstance().getRootPath() 
                + ResourceFactory.FILESEP + "common-lib" 
                + ResourceFactory.FILESEP + "services";
                
        File serversGwtSharedClazzDir = new File(gwtServicesSharedClassPath);
        ArrayList gwtSharedClazzPaths = null; 
        if (serversGwtSharedClazzDir.exists() && serversGwtSharedClazzDir.isDirectory()) {
            gwtSharedClazzPaths = new ArrayList();
            // File.listFiles gives no guaranteed order, so the order of jars within one directory
            // may vary.
            File[] jarFiles = serversGwtSharedClazzDir.listFiles();
                    
            for (int i=0; i < jarFiles.length; i++) {
                if (jarFiles[i].isFile() && jarFiles[i].getName().endsWith(".jar"))
                    gwtSharedClazzPaths.add("file:" + jarFiles[i].getAbsolutePath());
            }
        } 
        
        //load common-lib/gwt jars
        String gwtSharedClassPath =  ResourceFactory.getInstance().getRootPath() 
                + ResourceFactory.FILESEP + "common-lib" 
                + ResourceFactory.FILESEP + "gwt"; 
        
        File gwtDir= new File(gwtSharedClassPath);
        if (gwtDir.exists() && gwtDir.isDirectory()) {
            if(gwtSharedClazzPaths==null)
                gwtSharedClazzPaths = new ArrayList();
            File[] jarFiles = gwtDir.listFiles();
                    
            for (int i=0; i < jarFiles.length; i++) {
                if (jarFiles[i].isFile() && jarFiles[i].getName().endsWith(".jar"))
                    gwtSharedClazzPaths.add("file:" + jarFiles[i].getAbsolutePath());
            }
        }        
        
        if(gwtSharedClazzPaths!=null)
            gwtSharedClazzUrls = new URL[gwtSharedClazzPaths.size()];
        int i = 0;
        if(gwtSharedClazzPaths!=null) {
            Iterator pathItr = gwtSharedClazzPaths.iterator();
            while (pathItr.hasNext()) {
                // A malformed path makes new URL throw MalformedURLException, which reaches
                // initJSWebContainer and ends the process there.
                gwtSharedClazzUrls[i++] = new URL((String)pathItr.next());
            }
        }
        
        ClassLoader gwtSharedClazzLoader = null;
        if (gwtSharedClazzUrls!=null) {
            if(ResourceFactory.getInstance().isChildFirstCL())
                gwtSharedClazzLoader = new ChildClassLoader(gwtSharedClazzUrls, parentCL);  //service loader
            else
                gwtSharedClazzLoader = URLClassLoader.newInstance(gwtSharedClazzUrls, parentCL);  //service loader
        } else
            gwtSharedClazzLoader = parentCL;
        
        return gwtSharedClazzLoader;
    }  
    
    /**
     * Loads and initializes the listener class through the given loader, then requires it to be
     * assignable to ContainerStartupListener. The single-argument Class.forName resolves that
     * interface through this servlet's own loader. newInstance needs an accessible no-argument
     * constructor. The context loader is switched to the given loader only for the onStartup call,
     * and the finally block restores it even if onStartup throws.
     */
    private void initWebContainerStartupListener(ClassLoader loader, String listener) throws Exception {
        Class oClass = Class.forName(listener, true, loader); 
        
        Class oBaseClass = Class.forName("org.nortera.bundle.container.ContainerStartupListener");
        if(!oBaseClass.isAssignableFrom(oClass)) {
            WebLog.getInstance().logError("WebContainerStartupListener not instance of ContainerStartupListener");
            throw new Exception();
        }
        
        ClassLoader oOriginalClassLoader = null;
        try {
            oOriginalClassLoader = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(loader);
            ((ContainerStartupListener)oClass.newInstance()).onStartup();
        } finally {
            // Restores the previous loader only when one was captured; if getContextClassLoader
            // returned null, the given loader stays set.
            if(oOriginalClassLoader!=null)
                Thread.currentThread().setContextClassLoader(oOriginalClassLoader);
        }
        
    }
}

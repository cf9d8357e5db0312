/*
 * Reads a bundle's META-INF/MANIFEST.MF from the task bean repository into a key/value map. It
 * then uses the declared class names to build a URL class loader over the bundle's classes folder
 * and lib jars, and to load and instantiate the tasklet, input bean and output bean. Each
 * constructor runs init, which parses the manifest; the two web client constructors also check
 * each declared GWT module for a precompiled nocache.js, or else for its .gwt.xml descriptor on
 * the bundle's class path. The class loader, the loaded classes and the GWT found flags are
 * computed lazily on first request and cached per instance, so every getter depends on init having
 * filled the map. A manifest timestamp taken at init lets callers detect a changed file, and the
 * compile checks compare generated JavaScript against the client jars' modification times.
 */
package dranovel.jobserver.util;

import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.nortera.bundle.workflow.Tasklet;

import dranovel.jobserver.core.flow.ChildEJClassLoader;
import dranovel.jobserver.core.flow.EJClassLoader;

public class TBClassloadHandler 
{
	/**
	 * Fully qualified name of the interface a service class must implement; getServiceClazz
	 * resolves it with this handler's own loader to test assignability.
	 */
	private final static String MFACE_SERVICE = "org.nortera.bundle.workflow.Tasklet";
	
	/**
	 * Selector values passed to getInOutBeanClazz; only OUTPUT_TAG is compared, so any other value
	 * selects the input bean entry.
	 */
	private final static String INPUT_TAG = "InputBean";
	private final static String OUTPUT_TAG = "OutputBean";

	// MANIFEST.MF	
	private final static String MULEFACES_NAME 	           = "NorteRa-Name";
	private final static String MULEFACES_SYMBOLICNAME 	   = "NorteRa-SymbolicName";	
	private final static String MULEFACES_VERSION		   = "NorteRa-Version";	
	private final static String MULEFACES_DESCRIPTION 	   = "NorteRa-Description";
	private final static String MULEFACES_VENDOR 		   = "NorteRa-Vendor";	
	private final static String MULEFACES_CATEGORY 		   = "NorteRa-Category";
	/**
	 * Manifest key whose value init copies into _stTbaClassName; getServicesClass reads the same
	 * key live from the map.
	 */
	private final static String MULEFACES_SERVICE          = "NorteRa-Tasklet";
	private final static String MULEFACES_INPUTBEAN       = "NorteRa-InputBean";
	private final static String MULEFACES_OUTPUTBEAN      = "NorteRa-OutputBean";
	/**
	 * The key text differs from the constant's name; getCustomizerClazz, getCustomizerClass and
	 * parseBundles all read this Weblet entry.
	 */
	private final static String MULEFACES_INPUTCUSTOMIZER = "NorteRa-Weblet";
	private final static String MULEFACES_INPUTVIEWER 	   = "NorteRa-InputViewer";
	private final static String MULEFACES_OUTPUTVIEWER    = "NorteRa-OutputViewer";
	private final static String MULEFACES_RUNTIMEVIEWER   = "NorteRa-RuntimeViewer";
	
	/**
	 * Filled by parseManifestFile with trimmed keys and values; a key that appears twice keeps its
	 * last value, and the getters return null for an absent key.
	 */
	private Map _oManifestPropMap = null;	
	/**
	 * Chooses the parent in createClassLoader: true gives the job server's shared loader plus the
	 * permission list, false gives the web server's shared loader.
	 */
	private boolean _bUseForTaskletClassLoader = false;
	/**
	 * Passed only to the EJ loaders; the web client loaders do not receive it.
	 */
	private List _oPermissionsList = null;
	private boolean _bUseMuleClassloader = false;
	private String _stTbaDirName = null;
	private String _stTbaClassName = null;
	
	private boolean _bGwtCustomizerFound = false;
	private boolean _bGwtInputViewerFound = false;
	private boolean _bGwtOutputViewerFound = false;
	private boolean _bGwtRuntimeViewerFound = false;
	private boolean _bGwtServiceFound = false;

	/**
	 * Assigned in init before parsing, because parseManifestFile reads from this field.
	 */
	private File _oManifestFile = null;
	/**
	 * Modification time captured at construction; isCacheNeedUpdating compares the file's current
	 * time against it.
	 */
	private long _lManifestTimestamp = -1;
	
	// classloading
	private ClassLoader _oClassLoader = null;
	
	// class reflection
	boolean _bServiceClazzCached = false;
	/**
	 * Each loaded class is paired with a Cached flag because null is a legitimate result (no entry
	 * declared) and must not trigger another lookup.
	 */
	private Class _oServiceClazz = null;
	
	private boolean _bInputBeanClazzCached = false;
	private Class _oInputBeanClazz = null;
	
	private boolean _bOutputBeanClazzCached = false;
	private Class _oOutputBeanClazz = null;
	
	private boolean _bInputViewerClazzCached = false;
	private Class _oInputViewerClazz = null;
	
	private boolean _bOutputViewerClazzCached = false;
	private Class _oOutputViewerClazz = null;
	
	private boolean _bRuntimeViewerClazzCached = false;
	private Class _oRuntimeViewerClazz = null;		
	
	private boolean _bCustomizerClazzCached = false;
	private Class _oCustomizerClazz = null;				
	
	/**
	 * These stay true unless parseBundles finds a declared module without its precompiled
	 * nocache.js, so an undeclared module counts as static and never needs compiling.
	 */
	private boolean _bStaticGwtAppletCompile = true;
	private boolean _bStaticGwtInputViewerCompile = true;
	private boolean _bStaticGwtOutputViewerCompile = true;
	private boolean _bStaticGwtRuntimeViewerCompile = true;	

	/**
	 * Accepts the client jars by file name prefix alone, whatever their extension;
	 * isGWTNeedsCompile uses it to pick the jars whose timestamps are compared.
	 */
	FilenameFilter norteraJarFilenameFilter = new FilenameFilter() 
	{
		public boolean accept(File dir, String name) 
		{
			if (name.startsWith("nortera-bundle-client-")
				|| name.startsWith("nortera-services-client-")) 
			{
				return true;
			}
			else 
			{
				return false;
			}
		}
	};

	
	private TBClassloadHandler() {}
	
	/**
	 * Web client mode: parses the manifest and runs the GWT checks, which may already create the
	 * loader with the web server's shared loader as parent.
	 */
	public TBClassloadHandler(String stTbaFolderName) throws TBClassloadException
	{
		init(stTbaFolderName, true);
	}
	
	TBClassloadHandler(String stTbaFolderName, ClassLoader classLoader) throws TBClassloadException
	{
		// init runs parseBundles, which can build a web client loader through getClazzLoader.
		// Assigning the supplied loader afterwards replaces and closes any loader built that way.
		init(stTbaFolderName, true);
		if(_oClassLoader instanceof URLClassLoader && _oClassLoader != classLoader)
		{
			try { ((URLClassLoader)_oClassLoader).close(); } catch(IOException e) {}
		}
		_oClassLoader = classLoader;
	}	
	
	/**
	 * Tasklet mode: bundles are not parsed, so no loader exists yet, and the flag and permissions
	 * set below are in place before getClazzLoader first builds the loader with the job server's
	 * shared parent.
	 */
	TBClassloadHandler(String stTbaFolderName, List oPerms, boolean bUseMuleCL) throws TBClassloadException
	{ 
		init(stTbaFolderName, false);
		_bUseForTaskletClassLoader = true;
		_oPermissionsList = oPerms;
		_bUseMuleClassloader = bUseMuleCL;
	}	
	
	private void init(String stTbaFolderName, boolean bInitBundles) throws TBClassloadException
	{
		// Path is <repository>/<folder>/META-INF/MANIFEST.MF; a missing file aborts construction
		// before anything else is set.
		String stManifestFileName = ResourceFactory.getInstance().getTaskBeanRepositoryDir()
				+ ResourceFactory.FILESEP + stTbaFolderName
				+ ResourceFactory.FILESEP + "META-INF"
				+ ResourceFactory.FILESEP + "MANIFEST.MF";
		_oManifestFile = new File(stManifestFileName);		
		if(!_oManifestFile.exists())
		{
			throw new TBClassloadException("Tasklet "+stTbaFolderName+": MANIFEST.MF file not present in SFB");
		}
		// save timestamp for future sync with cache
		_lManifestTimestamp = _oManifestFile.lastModified();

		// parse manifest
		parseManifestFile();
		
		// getHandlerName, the class loader paths and the GWT web paths are all built from this
		// folder name.
		_stTbaDirName = stTbaFolderName;
		// This is null when the manifest has no NorteRa-Tasklet entry; getServiceClazz then
		// returns null.
		_stTbaClassName = (String)_oManifestPropMap.get(MULEFACES_SERVICE);
		
		// check the GWT modules declared in the manifest
		if(bInitBundles)
		{
			parseBundles();
		}
	}
	
	
	public boolean isStaticGwtAppletCompile()
	{
		return _bStaticGwtAppletCompile;
	}

	public boolean isStaticGwtInputViewerCompile()
	{
		return _bStaticGwtInputViewerCompile;
	}

	public boolean isStaticGwtOutputViewerCompile()
	{
		return _bStaticGwtOutputViewerCompile;
	}

	public boolean isStaticGwtRuntimeViewerCompile()
	{
		return _bStaticGwtRuntimeViewerCompile;
	}	
	
	/**
	 * True only when the file on disk is newer than at construction, e.g. stored 1000 and current
	 * 2000; a deleted manifest yields -1 and so reads as unchanged.
	 */
	public boolean isCacheNeedUpdating()
	{
		if(getCurrentManifestTimestamp() > getOriginalManifestTimestamp())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	

	private long getOriginalManifestTimestamp()
	{
		return _lManifestTimestamp;
	}	
	
	public String getHandlerName()
	{
		return _stTbaDirName;
	}
	
	/**
	 * Rebuilds the path from the folder name rather than reusing _oManifestFile, and returns -1
	 * when the file is gone.
	 */
	private long getCurrentManifestTimestamp()
	{
		String stManifestFileName = ResourceFactory.getInstance().getTaskBeanRepositoryDir()
			+ ResourceFactory.FILESEP + _stTbaDirName
			+ ResourceFactory.FILESEP + "META-INF" 
			+ ResourceFactory.FILESEP + "MANIFEST.MF";
		File oManifestFile = new File(stManifestFileName);
		if(!oManifestFile.exists())
		{
			return -1;
		}
		else
		{
			return oManifestFile.lastModified();
		}
	}
	
	
	
	
	//*****************************************************************************
	//
	// MULEFACE BEAN CREATION : input, output, service (tasklet)
	//																							
	//*****************************************************************************	
	
	
	public Class getInputBeanClazz() throws TBClassloadException
	{
		// The lookup runs once per instance even when it returns null; a thrown exception leaves
		// the flag false, so the next call retries.
		if(!_bInputBeanClazzCached)
		{
			_oInputBeanClazz = getInOutBeanClazz(INPUT_TAG);
			_bInputBeanClazzCached = true;
		}
		return _oInputBeanClazz;
	}
	
	
	public Class getOutputBeanClazz() throws TBClassloadException
	{
		if(!_bOutputBeanClazzCached)
		{
			_oOutputBeanClazz = getInOutBeanClazz(OUTPUT_TAG);
			_bOutputBeanClazzCached = true;
		}
		return _oOutputBeanClazz;
	}
	
	
	/**
	 * Instantiates through the class's no-argument constructor, which must be accessible; returns
	 * null when the manifest names no output bean.
	 */
	public Object getDefaultOutputBean() throws TBClassloadException
	{
		Class oBeanClazz = getOutputBeanClazz();
		if(oBeanClazz==null)
		{								
			return null;
		}
		Object oBeanObj = null;
		try 
		{
			oBeanObj = oBeanClazz.newInstance();
		} 
		catch (InstantiationException e) 
		{
			throw new TBClassloadException(getHandlerName(), e);
		} 
		catch (IllegalAccessException e) 
		{
			throw new TBClassloadException(getHandlerName(), e);
		}
		return oBeanObj;
	}
	
	/**
	 * Same as getDefaultOutputBean but for the input bean entry; each call creates a new instance.
	 */
	public Object getDefaultInputBean() throws TBClassloadException
	{
		Class oBeanClazz = getInputBeanClazz();
		if(oBeanClazz==null)
		{								
			return null;
		}
		Object oBeanObj = null;
		try 
		{
			oBeanObj = oBeanClazz.newInstance();
		} 
		catch (InstantiationException e) 
		{
			throw new TBClassloadException(getHandlerName(), e);
		} 
		catch (IllegalAccessException e) 
		{
			throw new TBClassloadException(getHandlerName(), e);
		}
		return oBeanObj;		
	}
	
	/**
	 * loads the tasklet class named by the NorteRa-Tasklet entry in
	 * the bundle's META-INF/MANIFEST.MF
	 * @return the tasklet class, or null if none is declared
	 * @throws TBClassloadException
	 */
	public Class getServiceClazz() throws TBClassloadException
	{
		// A failed load or failed type check throws before the flag is set, so later calls try
		// again; a missing or empty class name caches null.
		if(!_bServiceClazzCached)
		{
			String stClassName = _stTbaClassName;
			if(_oServiceClazz==null && stClassName!=null && stClassName.length()>0)
			{
				try 
				{
					// Loads without running static initializers; they run when getTaskBeanService
					// first instantiates the class.
					_oServiceClazz= Class.forName(stClassName, false, getClazzLoader());
					// the class must implement Tasklet
					if(!Class.forName(MFACE_SERVICE).isAssignableFrom(_oServiceClazz))
					{
						_oServiceClazz = null;
						throw new TBClassloadException(getHandlerName()+": NorteRa Service class not of type: "+MFACE_SERVICE);
					}
					_bGwtServiceFound = true;
				} 
				catch (ClassNotFoundException e) 
				{					
					throw new TBClassloadException(getHandlerName()+": Class not found: "+e.getMessage());
				} 
				catch (LinkageError e) 
				{
					throw new TBClassloadException(getHandlerName()+": Class not found: "+e.getMessage());
				}
			}
			_bServiceClazzCached = true;
		}
		return _oServiceClazz;
	}
	
	/**
	 * Calls the public no-argument constructor; every failure, including anything thrown by the
	 * constructor itself, is wrapped in TBClassloadException with the handler name, and null is
	 * returned when no tasklet is declared.
	 */
	public Tasklet getTaskBeanService() throws TBClassloadException
	{
		Tasklet oBaseService = null;
		try 
		{
			Class[] oConstructorArgs = new Class[0];
			Class oServiceClazz = getServiceClazz();
			if(oServiceClazz==null)
			{				
				return null;
			}
			oBaseService = (Tasklet)oServiceClazz.getConstructor(oConstructorArgs).newInstance();
		} 
		catch (InstantiationException e) 
		{
			throw new TBClassloadException(getHandlerName(), e);
		} 
		catch (IllegalAccessException e) 
		{
			throw new TBClassloadException(getHandlerName(), e);
		} 
		catch (IllegalArgumentException e) 
		{
			throw new TBClassloadException(getHandlerName(), e);
		} 
		catch (InvocationTargetException e) 
		{
			throw new TBClassloadException(getHandlerName(), e);
		} 
		catch (NoSuchMethodException e) 
		{
			throw new TBClassloadException(getHandlerName(), e);
		} 
		catch (SecurityException e) 
		{
			throw new TBClassloadException(getHandlerName(), e);
		}
		catch (Throwable t)
		{
			throw new TBClassloadException(getHandlerName(), t);
		}
		return oBaseService;
	}
	
	
	//*****************************************************************************
	//
	// CLASSLOADING and OBJECT CREATION
	//						
	//																							
	//*****************************************************************************
	public ClassLoader getClazzLoader() throws TBClassloadException
	{
		// Created on the first call and kept for the instance's lifetime; the mode flag in effect
		// at that first call decides which parent loader is used.
		if(_oClassLoader==null)
		{
			createClassLoader();
		}
		return _oClassLoader;
	}
	
	private void createClassLoader() throws TBClassloadException
	{
		// Builds the search path <repository>/<folder>/classes/ followed by each regular .jar file
		// directly inside <folder>/lib; subdirectories and other files are skipped.
		File oRepositoryDir = ResourceFactory.getInstance().getTaskBeanRepositoryDir();
		
		// classes folder
		String stClassDirName = "file:" + oRepositoryDir.getAbsolutePath()  
								+ ResourceFactory.FILESEP + _stTbaDirName 
							    + ResourceFactory.FILESEP + "classes"
							    + ResourceFactory.FILESEP;
	
		// URL for jar file(s) in lib folder
		List oJarURLList = null;
		
		// get library jar files
		String stLibDirName = oRepositoryDir.getAbsolutePath() + ResourceFactory.FILESEP + _stTbaDirName 
							  + ResourceFactory.FILESEP + "lib";
		// A missing lib folder leaves oJarURLList null, which gives a one-element URL array
		// holding only the classes folder.
		File oLibDir = new File(stLibDirName);
		File[] oFileList = null;
		if(oLibDir.isDirectory())
		{
			oJarURLList = new ArrayList();  
			oFileList = oLibDir.listFiles();
			for(int i=0; i< oFileList.length; i++)
			{
				if(oFileList[i].isFile() && oFileList[i].getName().endsWith(".jar"))
				{
					oJarURLList.add("file:"+oFileList[i].getAbsolutePath());
				}
			}
		}
		// create classloader
		URL oURLs[]=null;
		try 
		{
			// The trailing separator matters: URLClassLoader treats a URL ending in '/' as a
			// directory and anything else as a jar; with '/' as FILESEP, repository /r and folder
			// b give file:/r/b/classes/.
			URL oClassDirURL = new URL(stClassDirName);
		
			// jar paths must follow after class folder path
			if(oJarURLList!=null)
			{
				// Slot 0 is the classes folder, so its classes are searched before the lib jars;
				// for two jars the array has three entries.
				oURLs = new URL[oJarURLList.size()+1];
			}
			else
			{
				oURLs = new URL[1];
			}
			oURLs[0] = oClassDirURL;
			if(oJarURLList!=null)
			{
				int iCnt = 1;
				for (Iterator oI = oJarURLList.iterator(); oI.hasNext(); )
				{
					String stOneURL = (String) oI.next();
					oURLs[iCnt++] = new URL(stOneURL);
				}
			}
		}
		catch (MalformedURLException e) 
		{
			throw new TBClassloadException(getHandlerName(), e);
		}
		
		// create new ClassLoader
		ClassLoader oParentCL = null;
		// The mode flag is read only here, so it must be set before the first getClazzLoader call.
		if(_bUseForTaskletClassLoader)  
		{	// tasklet class loader
			oParentCL = ResourceFactory.getInstance().getJobServerSharedClassLoader();
			// child-first: bundle classes are loaded before the parent's
			if(ResourceFactory.getInstance().isChildFirstCL())
			{
				_oClassLoader = new ChildEJClassLoader(oURLs, oParentCL, _oPermissionsList);
			}
			else
			{
				_oClassLoader = new EJClassLoader(oURLs, oParentCL, _oPermissionsList);
			}
		}
		else
		{	// web client class loader
			oParentCL = ResourceFactory.getInstance().getWebServerSharedClassLoader();
			// child-first: bundle classes are loaded before the parent's
			if(ResourceFactory.getInstance().isChildFirstCL())
			{
				_oClassLoader = new ChildClassLoader(oURLs, oParentCL);
			}
			else
			{
				// Parent-first delegation through the standard URLClassLoader factory.
				_oClassLoader = URLClassLoader.newInstance(oURLs, oParentCL);
			}
		}
	}
	
	//*****************************************************************************
	//
	// MULEFACES GWT BEAN CREATION
	//																							
	//*****************************************************************************		
	public Class getCustomizerClazz() throws TBClassloadException
	{
		// Computed once: a non-empty Weblet entry yields a non-null Class and sets
		// _bGwtCustomizerFound, while an empty or absent entry yields null.
		if(!_bCustomizerClazzCached)
		{
			String stClassName = (String)_oManifestPropMap.get(MULEFACES_INPUTCUSTOMIZER);
			if(_oCustomizerClazz==null && stClassName!=null && stClassName.length()>0)
			{
				// placeholder class: the GWT class itself is not loaded here
				_oCustomizerClazz = this.getClass(); 
				_bGwtCustomizerFound = true;
			}
			_bCustomizerClazzCached = true;
		}
		return _oCustomizerClazz;
	}
	
	
	/**
	 * Same presence test as getCustomizerClazz, for the InputViewer entry.
	 */
	public Class getInputViewerClazz() throws TBClassloadException
	{
		if(!_bInputViewerClazzCached)
		{
			String stClassName = (String)_oManifestPropMap.get(MULEFACES_INPUTVIEWER);
			if(_oInputViewerClazz==null && stClassName!=null && stClassName.length()>0)
			{
				_oInputViewerClazz = this.getClass(); 
				_bGwtInputViewerFound = true;
			}
			_bInputViewerClazzCached = true;
		}
		return _oInputViewerClazz;
	}

	
	/**
	 * Same presence test, for the OutputViewer entry.
	 */
	public Class getOutputViewerClazz() throws TBClassloadException
	{
		if(!_bOutputViewerClazzCached)
		{
			String stClassName = (String)_oManifestPropMap.get(MULEFACES_OUTPUTVIEWER);
			if(_oOutputViewerClazz==null && stClassName!=null && stClassName.length()>0)
			{
				_oOutputViewerClazz = this.getClass(); 
				_bGwtOutputViewerFound = true;
			}
			_bOutputViewerClazzCached = true;
		}
		return _oOutputViewerClazz;
	}
	
	
	/**
	 * Same presence test, for the RuntimeViewer entry.
	 */
	public Class getRuntimeViewerClazz() throws TBClassloadException
	{
		if(!_bRuntimeViewerClazzCached)
		{
			String stClassName = (String)_oManifestPropMap.get(MULEFACES_RUNTIMEVIEWER);
			if(_oRuntimeViewerClazz==null && stClassName!=null && stClassName.length()>0)
			{
				_oRuntimeViewerClazz = this.getClass(); 
				_bGwtRuntimeViewerFound = true;
			}
			_bRuntimeViewerClazzCached = true;
		}
		return _oRuntimeViewerClazz;
	}	
	

	/**
	 * returns whether a GWT customizer (Weblet) is declared in the manifest
	 * 
	 * @return
	 * @throws TBClassloadException
	 */
	public boolean isGWTCustomizer() throws TBClassloadException
	{
		// Runs the getter first if needed, since only the getter sets the found flag; an entry of
		// a.b.Editor makes this true, and an empty value keeps it false.
		if(!_bCustomizerClazzCached)
		{
			getCustomizerClazz();
		}
		return _bGwtCustomizerFound;
	}

	
	/**
	 * Same pattern for the InputViewer entry; the OutputViewer and RuntimeViewer variants below
	 * follow it too.
	 */
	public boolean isGWTInputViewer() throws TBClassloadException
	{
		if(!_bInputViewerClazzCached)
		{
			getInputViewerClazz();
		}
		return _bGwtInputViewerFound;
	}

	
	public boolean isGWTOutputViewer() throws TBClassloadException
	{
		if(!_bOutputViewerClazzCached)
		{
			getOutputViewerClazz();
		}
		return _bGwtOutputViewerFound;
	}

	
	public boolean isGWTRuntimeViewer() throws TBClassloadException
	{
		if(!_bRuntimeViewerClazzCached)
		{
			getRuntimeViewerClazz();
		}
		return _bGwtRuntimeViewerFound;
	}	
	
	
	
	//*****************************************************************************
	//
	// INTERNAL METHODS
	//																							
	//*****************************************************************************	
	private Class getInOutBeanClazz(String kind) throws TBClassloadException
	{
		Class retval = null;
		try
		{
			String className = null;
			// Any kind other than OUTPUT_TAG falls through to the input bean entry.
			if(kind.equals(OUTPUT_TAG))
			{
				className = (String)_oManifestPropMap.get(MULEFACES_OUTPUTBEAN);
			}
			else
			{
				className = (String)_oManifestPropMap.get(MULEFACES_INPUTBEAN);
			}

			if(className!=null && className.length()>0)
			{
				retval = Class.forName(className, false, getClazzLoader());
			}
		}
		catch (ClassNotFoundException e) 
		{
			throw new TBClassloadException(getHandlerName()+": Class not found: "+e.getMessage());
		}				
		catch (LinkageError e) 
		{
			// LinkageError gets the same message, so a broken dependency inside the bundle
			// surfaces as a checked TBClassloadException.
			throw new TBClassloadException(getHandlerName()+": Class not found: "+e.getMessage());
		}		
		return retval;
	}
	
	
	/**
	 * For each of the four GWT entries that is non-empty, looks for
	 * <root>/sys/app/webapps/jobserver/www-gwt/<folder>/www/<module>/<module>.nocache.js. When it
	 * is absent, clears that module's static flag and requires <module path>.gwt.xml on the bundle
	 * class path, otherwise throwing out of the constructor.
	 */
	private void parseBundles() throws TBClassloadException
	{
		// first check if Bundle module's compiled JS exists
		ResourceFactory.getInstance();
		String stWWWDir = ResourceFactory.getInstance().getRootPath()
			+ ResourceFactory.FILESEP + "sys" + ResourceFactory.FILESEP + "app"
			+ ResourceFactory.FILESEP + "webapps" + ResourceFactory.FILESEP + "jobserver"
			+ ResourceFactory.FILESEP + "www-gwt" + ResourceFactory.FILESEP + _stTbaDirName					
			+ ResourceFactory.FILESEP + "www" + ResourceFactory.FILESEP;
		// signature of clientside cached module
		String stNoCacheJs = null;
		File oTestFile = null;
	
		// customizer Applet
		if(getCustomizerClass()!=null && getCustomizerClass().length()>0)
		{
			stNoCacheJs = stWWWDir + getCustomizerClass() + ResourceFactory.FILESEP 
						  + getCustomizerClass() + ".nocache.js";					
			oTestFile = new File(stNoCacheJs);
			if(!oTestFile.exists())
			{
				_bStaticGwtAppletCompile = false;
			}
			// if used then still need to verify presence of bundle
			if(!_bStaticGwtAppletCompile)
			{
				// Example: module a.b.Editor becomes resource a/b/Editor.gwt.xml, looked up
				// through the bundle loader and therefore in the classes folder and lib jars.
				String stGwtModuleXMLFile = getCustomizerClass().replace('.', '/') + ".gwt.xml";
				InputStream iStr = null;
				try 
				{
					// This may be the first getClazzLoader call, which fixes the loader in web
					// client mode; the stream is opened only to prove the resource exists.
					iStr = getClazzLoader().getResourceAsStream(stGwtModuleXMLFile);
					if(iStr==null)
					{
						throw new TBClassloadException(getHandlerName()+": Not able to find GWT Module for Weblet in Bundle.gwt.xml");
					}
					iStr.close();
					// Setting the stream to null after closing stops the finally block from
					// closing it a second time.
					iStr = null;
				}
				catch(IOException e)
				{
					throw new TBClassloadException(getHandlerName()+": Not able to close IO Bundle.gwt.xml stream");
				}
				finally
				{					
					try { if(iStr!=null) iStr.close(); } catch(IOException e) {}
				}
			}
		}
		// input viewer
		if(getInputViewerClass()!=null && getInputViewerClass().length()>0)
		{
			// Same check as for the Weblet, using the InputViewer entry and its own static flag.
			stNoCacheJs = stWWWDir + getInputViewerClass() + ResourceFactory.FILESEP 
						  + getInputViewerClass() + ".nocache.js";					
			oTestFile = new File(stNoCacheJs);
			if(!oTestFile.exists())
			{
				_bStaticGwtInputViewerCompile = false;
			}
			// if used then still need to verify presence of bundle
			if(!_bStaticGwtInputViewerCompile)
			{
				String stGwtModuleXMLFile = getInputViewerClass().replace('.', '/') + ".gwt.xml";
				InputStream iStr = null;
				try 
				{
					iStr = getClazzLoader().getResourceAsStream(stGwtModuleXMLFile);
					if(iStr==null)
					{
						throw new TBClassloadException(getHandlerName()+": Not able to find GWT Module for InputViewer in Bundle.gwt.xml");
					}
					iStr.close();
					iStr = null;
				}
				catch(IOException e)
				{
					throw new TBClassloadException(getHandlerName()+": Not able to close IO Bundle.gwt.xml stream");
				}
				finally
				{
					try { if(iStr!=null) iStr.close(); } catch(IOException e) {}
				}
			}			
		}
		
		// output viewer
		if(getOutputViewerClass()!=null && getOutputViewerClass().length()>0)
		{
			// Same check, using the OutputViewer entry and its own static flag.
			stNoCacheJs = stWWWDir + getOutputViewerClass() + ResourceFactory.FILESEP 
						  + getOutputViewerClass() + ".nocache.js";					
			oTestFile = new File(stNoCacheJs);
			if(!oTestFile.exists())
			{
				_bStaticGwtOutputViewerCompile = false;
			}
			// if used then still need to verify presence of bundle
			if(!_bStaticGwtOutputViewerCompile)
			{
				String stGwtModuleXMLFile = getOutputViewerClass().replace('.', '/') + ".gwt.xml";
				InputStream iStr = null;
				try 
				{
					iStr = getClazzLoader().getResourceAsStream(stGwtModuleXMLFile);
					if(iStr==null)
					{
						throw new TBClassloadException(getHandlerName()+": Not able to find GWT Module for OutputViewer in Bundle.gwt.xml");
					}
					iStr.close();
					iStr = null;
				}
				catch(IOException e)
				{
					throw new TBClassloadException(getHandlerName()+": Not able to close IO Bundle.gwt.xml stream");
				}
				finally
				{					
					try { if(iStr!=null) iStr.close(); } catch(IOException e) {}
				}
			}			
		}		
		
		// runtime viewer
		if(getRuntimeViewerClass()!=null && getRuntimeViewerClass().length()>0)
		{
			// Same check, using the RuntimeViewer entry and its own static flag.
			stNoCacheJs = stWWWDir + getRuntimeViewerClass() + ResourceFactory.FILESEP 
						  + getRuntimeViewerClass() + ".nocache.js";					
			oTestFile = new File(stNoCacheJs);
			if(!oTestFile.exists())
			{
				_bStaticGwtRuntimeViewerCompile = false;
			}
			// if used then still need to verify presence of bundle
			if(!_bStaticGwtRuntimeViewerCompile)
			{
				String stGwtModuleXMLFile = getRuntimeViewerClass().replace('.', '/') + ".gwt.xml";
				InputStream iStr = null;
				try 
				{
					iStr = getClazzLoader().getResourceAsStream(stGwtModuleXMLFile);
					if(iStr==null)
					{
						throw new TBClassloadException(getHandlerName()+": Not able to find GWT Module for RuntimeViewer in Bundle.gwt.xml");
					}
					iStr.close();
					iStr = null;
				}
				catch(IOException e)
				{
					throw new TBClassloadException(getHandlerName()+": Not able to close RuntimeViewer gwt.xml stream");
				}
				finally
				{					
					try { if(iStr!=null) iStr.close(); } catch(IOException e) {}
				}
			}			
		}				
	}
	
	/**
	 * Reads the manifest line by line. Each line is split at its first colon into a trimmed key
	 * and value, and lines without a colon are skipped. A line starting with a space is appended,
	 * minus that space, to the previous value.
	 */
	private void parseManifestFile() throws TBClassloadException
	{
		File oManifestFile = _oManifestFile;
		
		// alloc map
		_oManifestPropMap = new HashMap();
		
		FileReader oFileReader = null;
		LineNumberReader oLineReader = null;		
		try
		{
			oFileReader = new FileReader(oManifestFile);
			oLineReader = new LineNumberReader(oFileReader);
			
			String stLine = null;
			String stProp = null;
			String stValue = null;
			String stSeparator = ":";
			int iSep = 0;
			while ((stLine = oLineReader.readLine()) != null) 
			{
				// continuation lines start with a space and extend the previous entry
				if(stLine.startsWith(" ") && stValue!=null)
				{
					// Example: NorteRa-Tasklet: a.b.Long followed by the line " Name" stores
					// a.b.LongName; the appended text is not trimmed.
					stValue += stLine.substring(1, stLine.length());
					_oManifestPropMap.put(stProp, stValue);
					continue;
				}					
				
				// separate string into property and value
				iSep = stLine.indexOf(stSeparator);
				if(iSep==-1)
				{
					continue; // not a valid property
				}
				// Only the first colon splits, so Key: x:y stores x:y.
				stProp = stLine.substring(0, iSep).trim();					
				stValue = stLine.substring(iSep+1, stLine.length()).trim();
				// put into cache
				_oManifestPropMap.put(stProp, stValue);
			}
		} 
		catch(IOException e)
		{
			throw new TBClassloadException(getHandlerName(), e);
		}
		finally
		{
			// Close errors are ignored; the map already holds everything that was read.
			try 
			{
				if(oLineReader!=null)
					oLineReader.close();
				if(oFileReader!=null)
					oFileReader.close();
			}
			catch(IOException e) {}
		}
	}
	
	/**
	 * Returns false when the module had a precompiled nocache.js; otherwise defers to
	 * isGWTNeedsCompile on the Weblet entry.
	 */
	public boolean isAppletNeedsGWTCompile()
	{
		if(isStaticGwtAppletCompile())
		{
			// static
			return false;
		}		
		return isGWTNeedsCompile(getCustomizerClass());
	}

	/**
	 * Same rule for the InputViewer entry; the OutputViewer and RuntimeViewer variants below
	 * follow it too.
	 */
	public boolean isInputViewerNeedsGWTCompile()
	{
		if(isStaticGwtInputViewerCompile())
		{
			// static
			return false;
		}		
		return isGWTNeedsCompile(getInputViewerClass());
	}

	public boolean isOutputViewerNeedsGWTCompile()
	{
		if(isStaticGwtOutputViewerCompile())
		{
			// static
			return false;
		}		
		return isGWTNeedsCompile(getOutputViewerClass());
	}
	
	public boolean isRuntimeViewerNeedsGWTCompile()
	{
		if(isStaticGwtRuntimeViewerCompile())
		{
			// static
			return false;
		}		
		return isGWTNeedsCompile(getRuntimeViewerClass());
	}	
	
	/**
	 * Looks under www-dynamic rather than the www folder that parseBundles checks. Compiling is
	 * needed when the module's nocache.js is absent or any client jar in <root>/sys/lib/gwt is
	 * newer: nocache.js at 100 and a jar at 150 gives true, while jars at 90 and 100 give false.
	 */
	private boolean isGWTNeedsCompile(String stGWTClassName)
	{
		// check if no compiled file exists
		ResourceFactory.getInstance();
		String stWebappDir = ResourceFactory.getInstance().getRootPath()
			+ ResourceFactory.FILESEP + "sys" + ResourceFactory.FILESEP + "app"
			+ ResourceFactory.FILESEP + "webapps" + ResourceFactory.FILESEP + "jobserver"
			+ ResourceFactory.FILESEP + "www-gwt" + ResourceFactory.FILESEP + _stTbaDirName					
			+ ResourceFactory.FILESEP + "www-dynamic";				

		// signature of clientside cached module
		String stNoCacheJs = stWebappDir + ResourceFactory.FILESEP + stGWTClassName + ResourceFactory.FILESEP 
							 + stGWTClassName + ".nocache.js";					
		File oTestFile = new File(stNoCacheJs);
		long lNoCacheTimestamp = -1;
		if(!oTestFile.exists())		
		{  // must do compile
			return true;
		}
		else
		{
			lNoCacheTimestamp = oTestFile.lastModified();
		}
	
		// now compare time stamp against the nortera client jar files
		String stGWTLibDir = ResourceFactory.getInstance().getRootPath()
			+ ResourceFactory.FILESEP + "sys" + ResourceFactory.FILESEP + "lib"
			+ ResourceFactory.FILESEP + "gwt";

		File oGWTLibDir = new File(stGWTLibDir);
		
		File[] oGWTJars = oGWTLibDir.listFiles(norteraJarFilenameFilter);
		for(int idx=0; idx<oGWTJars.length; idx++)
		{
			// Strictly newer: a jar with the same timestamp does not force a compile.
			if(oGWTJars[idx].lastModified() > lNoCacheTimestamp)
			{
				return true;
			}
		}
		// default
		return false;
	}
	
	//*****************************************************************************
	//
	// GETTER METHODS
	//																							
	//*****************************************************************************
	public String getName()
	{ return (String)_oManifestPropMap.get(MULEFACES_NAME); }
	
	/**
	 * Each getter reads the raw manifest map and returns the trimmed string, or null for an absent
	 * key.
	 */
	public String getSymbolicName()
	{ return (String)_oManifestPropMap.get(MULEFACES_SYMBOLICNAME); }	

	public String getVersion()
	{ return (String)_oManifestPropMap.get(MULEFACES_VERSION); }	

	public String getDescription()
	{ return (String)_oManifestPropMap.get(MULEFACES_DESCRIPTION); }

	public String getVendor()
	{ return (String)_oManifestPropMap.get(MULEFACES_VENDOR); }		
	
	public String getCategory()
	{ return (String)_oManifestPropMap.get(MULEFACES_CATEGORY); }
	
	/**
	 * Reads the same entry as _stTbaClassName, but from the map rather than the copy taken in
	 * init.
	 */
	public String getServicesClass()
	{ return (String)_oManifestPropMap.get(MULEFACES_SERVICE); }
	
	public String getInputBeanClass()
	{ return (String)_oManifestPropMap.get(MULEFACES_INPUTBEAN); }	

	public String getOutputBeanClass()
	{ return (String)_oManifestPropMap.get(MULEFACES_OUTPUTBEAN); }
	
	/**
	 * Also drives parseBundles and isAppletNeedsGWTCompile, where an empty value counts as not
	 * declared.
	 */
	public String getCustomizerClass()
	{ return (String)_oManifestPropMap.get(MULEFACES_INPUTCUSTOMIZER); }

	public String getInputViewerClass()
	{ return (String)_oManifestPropMap.get(MULEFACES_INPUTVIEWER); }	

	public String getOutputViewerClass()
	{ return (String)_oManifestPropMap.get(MULEFACES_OUTPUTVIEWER); }

	public String getRuntimeViewerClass()
	{ return (String)_oManifestPropMap.get(MULEFACES_RUNTIMEVIEWER); }	
}

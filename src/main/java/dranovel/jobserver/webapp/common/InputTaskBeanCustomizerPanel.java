/*
 * Loads the customizer UI for a named task bean into an Echo panel, either as a TaskBeanCustomizer
 * built by reflection or as an iframe running a GWT module, and later reports its input bean and
 * its save result. loadCustomizer resolves the classes through the TBCLCache handler, falls back
 * to a stock customizer when the handler names none, and on success leaves one of _oCustomizer or
 * _oGwtCustomizer set. customizerSaveState, getInputTaskBean and the two presence checks read only
 * those fields, so they reflect the most recent successful load. The holding grid is built lazily
 * on the first load.
 */
package dranovel.jobserver.webapp.common;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.Date;

import nextapp.echo.Container;
import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.Insets;
import nextapp.echo.Panel;

import org.nortera.bundle.client.rpc.impl.MapWebletViewerEnums;
import org.nortera.bundle.client.ui.Weblet;

import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.util.TBCLCache;
import dranovel.jobserver.util.TBClassloadException;
import dranovel.jobserver.util.TBClassloadHandler;
import dranovel.wgf.acl.UserThreadLocal;
import dranovel.wgf.base.ServerSideGWTCustomizer;
import dranovel.wgf.base.WebLog;

public class InputTaskBeanCustomizerPanel extends Panel 
{

	private Container _oInputBeanCustomizerContainer = new Container();
	private TaskBeanCustomizer _oCustomizer = null;
	private ServerSideGWTCustomizer _oGwtCustomizer = null;
	/**
	 * Holds the bean passed in or defaulted during a GWT load; getInputTaskBean returns it because
	 * a GWT customizer has no Java object to ask.
	 */
	private Object _oGwtInputBean = null;
	private String _stSelectedTaskBean = null;
	private boolean _bGuiSet = false;
	/**
	 * When set, the GWT frame is created with this name, which is "jsgwtiframe" followed by the
	 * constructor argument; null selects the no-argument frame constructor.
	 */
	private String _stGwtIFrameName = null;
	private Boolean _bIsApp = null;

	public InputTaskBeanCustomizerPanel(String stName) 
	{
		// Calling this() first applies the zero insets and the top strut before the frame name is
		// stored.
		this();
		_stGwtIFrameName = "jsgwtiframe" + stName;
	}


	/**
	 * This constructor does not call this(), so it sets no insets and adds no top strut; it only
	 * stores the flag.
	 */
	public InputTaskBeanCustomizerPanel(boolean bIsApp) 
	{
		_bIsApp = new Boolean(bIsApp);
	}
	
	public InputTaskBeanCustomizerPanel() 
	{
		this.setInsets(new Insets(0,0));
		// put padding here
		this.add(Filler.createVerticalStrut(10));
	}

	/**
	 * The flag makes the grid build happen once, so repeated loads only replace the container's
	 * contents.
	 */
	private void initGui()
	{
		if (! _bGuiSet)
		{
			_bGuiSet = true;
			final Grid oGrid = new Grid();
			oGrid.setBorderSize(0);
			oGrid.setHeightUnits(2);
			oGrid.setHeight(100);
			oGrid.setWidthUnits(2);
			oGrid.setWidth(99);
			// add the top grid's content
			this.add(oGrid);
			oGrid.add(0,0,_oInputBeanCustomizerContainer);
		}
	}

	/** 
	 * @param stBeanName String - Name of Weblet to be loaded
	 * @param oOriginalInputBean Object - the input bean to use
	 * @param fDefaultInputBeanDir File - currently unused
	 * @param eMode Weblet.Mode - the display mode
	 * @param lJobId long - jobid
	 * @param lTaskId long - taskid
	 * @param dtEffDate Date - effective date to be used
	 */
	public void loadCustomizer(String stBeanName, Object oOriginalInputBean, File fDefaultInputBeanDir, Weblet.Mode eMode, long lJobId, long lTaskId, Date dtEffDate) 
	throws TaskBeanLoadException
	{
		loadCustomizer(stBeanName, oOriginalInputBean, fDefaultInputBeanDir, eMode, lJobId, lTaskId, dtEffDate, false);
	}
	
	public void loadCustomizer(String stBeanName) 
	throws TaskBeanLoadException
	{
		// Demo load with no bean, ids of -1, no effective date and bIsApp false, which makes
		// js_appjobtype 1.
		loadCustomizer(stBeanName, null, null, Weblet.Mode.DEMO, -1, -1, null, false);
	}

	/** 
	 * @param stBeanName String - Name of Weblet to be loaded
	 * @param oOriginalInputBean Object - the input bean to use
	 * @param fDefaultInputBeanDir File - currently unused
	 * @param eMode Weblet.Mode - the display mode
	 * @param lJobId long - jobid
	 * @param lTaskId long - taskid
	 * @param dtEffDate Date - effective date to be used
	 * @param bIsApp boolean - a application? set true, otherwise false
	 */
	public void loadCustomizer(String stBeanName, Object oOriginalInputBean, File fDefaultInputBeanDir, Weblet.Mode eMode, long lJobId, long lTaskId, Date dtEffDate, boolean bIsApp) 
	throws TaskBeanLoadException
	{
		try
		{
			initGui();
			_stSelectedTaskBean = stBeanName;
			_oInputBeanCustomizerContainer.removeAll();
			TaskBeanCustomizer oCustomizer = null;
			Object oInputBean = oOriginalInputBean;
			TBClassloadHandler oHandler = null;
			Class clInputBean = null;
			Class clCustomizerBean = null;
			boolean bIsGwtCustomizer = false;
			// Both branches look up the handler by name only and take the bean class from the
			// handler, even when a bean is supplied; only the debug message differs.
			if (oInputBean == null)
			{
				WebLog.getInstance().logDebug("beanName: "+stBeanName);
				// load the base classes
				oHandler = TBCLCache.getInstance().getHandler(stBeanName);
				clInputBean = oHandler.getInputBeanClazz();
				clCustomizerBean = oHandler.getCustomizerClazz();
				bIsGwtCustomizer = oHandler.isGWTCustomizer();
			}
			else
			{
				WebLog.getInstance().logDebug("inputBean not null - beanName: "+stBeanName);
				oHandler = TBCLCache.getInstance().getHandler(stBeanName);
				clInputBean = oHandler.getInputBeanClazz();
				clCustomizerBean = oHandler.getCustomizerClazz();
				bIsGwtCustomizer = oHandler.isGWTCustomizer();
			}
			// Fallbacks: with neither class it uses DefaultInputBeanCustomizer, and with a bean
			// class but no customizer it uses PropertyEditorCustomizer. A customizer class named
			// by the handler is kept whether or not a bean class exists.
			if (clInputBean == null && clCustomizerBean == null)
			{
				try
				{
					// load the default customizer class
					clCustomizerBean = Class.forName("dranovel.jobserver.webapp.common.DefaultInputBeanCustomizer");
				}
				catch(ClassNotFoundException e)
				{
					WebLog.getInstance().logError(e);
					throw new TaskBeanLoadException("Not able to find DefaultInputBeanCustomizer");
				}
			}
			else if (clInputBean != null && clCustomizerBean == null)
			{
				try
				{
					// load the default customizer class
					clCustomizerBean = Class.forName("dranovel.jobserver.webapp.common.PropertyEditorCustomizer");
				}
				catch(ClassNotFoundException e)
				{
					WebLog.getInstance().logWarn("Default PropertyEditorCustomizer not found", e);
					throw new TaskBeanLoadException("Not Able to load PropertyEditorCustomizer");
				}
			}
			
			// oIpBean may take the handler's default while oInputBean keeps the caller's value; a
			// null bean class leaves both null.
			Object oIpBean = oInputBean;
			if (oIpBean == null && clInputBean != null)
			{
				// no bean given, use the default
				oIpBean = oHandler.getDefaultInputBean();
			}
			
			if (!bIsGwtCustomizer)
			{
				try
				{
					Object oInputBeanObj = new Object(); 
					File fDir = new File("");
					Integer iVerScale = new Integer(0);
					// The class needs a declared constructor of exactly (Object, File, int);
					// newInstance unboxes the Integer. Any failure, including the cast to
					// TaskBeanCustomizer, is logged and becomes TaskBeanLoadException.
					Constructor con = clCustomizerBean.getDeclaredConstructor(new Class[] {oInputBeanObj.getClass(), fDir.getClass(), int.class});
					oCustomizer = (TaskBeanCustomizer) con.newInstance(new Object[] {oIpBean, fDir, iVerScale});
				}
				catch(Exception ex)
				{
					WebLog.getInstance().logError(ex);
					throw new TaskBeanLoadException("Not able to create Weblet class");
				}
			}
			_oCustomizer = null;
			_oGwtCustomizer = null;
			if (bIsGwtCustomizer)
			{
				// Static compiles use "www" and others "www-dynamic" inside the per-bean module
				// path built below.
				String stMatsDir = "www";
				if (!oHandler.isStaticGwtAppletCompile())
					stMatsDir = "www-dynamic";

				ResourceFactory.getInstance();
				long lJobId2 = lJobId;
				long lTaskId2 = lTaskId;
				int iMode = MapWebletViewerEnums.getWebletInt(eMode);
				long lEffDate = -1;
				// The effective date is sent as epoch milliseconds, or -1 when no date is given.
				if (dtEffDate != null)
					lEffDate = dtEffDate.getTime();
				String stUsername = UserThreadLocal.getUsername();

				ServerSideGWTCustomizer frmCustomizer;

				if (_stGwtIFrameName == null)
				{
					frmCustomizer = new ServerSideGWTCustomizer();
				}
				else
				{
					frmCustomizer = new ServerSideGWTCustomizer(_stGwtIFrameName);
				}
				frmCustomizer.setScrolling("no");

				// js_appjobtype is 0 for an app load and 1 otherwise, and the run id is always
				// sent as -1.
				int iUIType = 0;
				if (!bIsApp)
				{
					iUIType = 1;
				}
				String stSep = "/";
				String stWebletDirectory = "www-gwt" + stSep + _stSelectedTaskBean + stSep + stMatsDir + stSep
					+ oHandler.getCustomizerClass() + stSep + oHandler.getCustomizerClass() + ".nocache.js";

				String stTmp = "js_appjobtype="+iUIType + "&" +
					"js_uitype="+"weblet" + "&" +
					"js_username=" + stUsername + "&" +
					"js_jobid=" + lJobId2 + "&" +
					"js_runid=" + -1 + "&" +
					"js_taskid=" + lTaskId2 + "&" +
					"js_mode=" + iMode + "&" +
					"js_effdate=" + lEffDate + "&" +
					"js_tasktype=" + _stSelectedTaskBean + "&" +
					"js_webletdir=" + stWebletDirectory;
				// Escaping & and = folds every js_ pair into the single js_superarg value, so
				// appRedirect receives only anyid and js_superarg.
				stTmp =escapeParam(stTmp);
				frmCustomizer.setFrameSrc("appRedirect?anyid="+lJobId2+"&js_superarg="+stTmp);
				frmCustomizer.setWidth("100%");
				frmCustomizer.setHeight("100%");
				_oGwtCustomizer = frmCustomizer;

				_oInputBeanCustomizerContainer.add(_oGwtCustomizer);
				_oGwtInputBean = oIpBean;
			}
			else
			{
				_oCustomizer = oCustomizer;
				_oInputBeanCustomizerContainer.add(oCustomizer);
			}
		}
		catch(TBClassloadException e)
		{
			WebLog.getInstance().logError(e);
			throw new TaskBeanLoadException("Problem creating Weblet UI: "+e.getMessage(), e);
		}
	}


	/**
	 * A reflective customizer decides the result through saveState; a GWT customizer, or no
	 * customizer at all, yields true.
	 */
	public boolean customizerSaveState()
	{
		if (_oCustomizer != null)
			return _oCustomizer.saveState();
		// gwt currently do not allow state to be saved
		else if (_oGwtCustomizer != null)
		{
			// allows state to be saved without confirming
			return true;
		}
		return true;
	}
	
	public boolean isTaskBeanCustomizerPresent()
	{
		if (_oCustomizer == null && _oGwtCustomizer == null)
			return false;
		return true;
	}
	
	public boolean isGWTCustomizer()
	{
		if (_oGwtCustomizer != null)
			return true;
		return false;
	}

	/**
	 * Returns the reflective customizer's bean, the bean stored at GWT load time, or null before
	 * any successful load.
	 */
	public Object getInputTaskBean()
	{
		if (_oCustomizer != null)
			return _oCustomizer.getInputBean();
		else if (_oGwtCustomizer != null)
			return _oGwtInputBean;
		return null;
	}
	
	/**
	 * Only the container is emptied; the customizer fields stay set, so the query methods still
	 * describe the last load.
	 */
	public void clearGui()
	{
		_oInputBeanCustomizerContainer.removeAll();
	}


	/**
	 * & and = are not special in a regex, so both replaceAll calls match them literally.
	 */
	private String escapeParam(String stInst)
	{
		stInst = stInst.replaceAll("&", "%26");
		stInst = stInst.replaceAll("=", "%3D");
		return stInst;
	}
}

/*
 * Shows the input viewer for a named task bean inside an Echo panel, either as an Echo component
 * built by reflection or as an iframe that loads a GWT module. loadViewer asks the TBCLCache
 * handler for the bean and viewer classes, swaps in a stock viewer class when either is missing,
 * and then fills _oInputContainer with one of the two kinds. The grid that holds the container is
 * built on the first load, so until then the panel shows only its top strut. Each load empties the
 * container first, so repeated calls switch from one bean to another.
 */
package dranovel.jobserver.webapp.common;

import java.io.File;
import java.lang.reflect.Constructor;

import nextapp.echo.Container;
import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.Panel;

import org.nortera.bundle.client.rpc.impl.MapWebletViewerEnums;
import org.nortera.bundle.client.ui.BaseIOViewer;

import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.util.TBCLCache;
import dranovel.jobserver.util.TBClassloadException;
import dranovel.jobserver.util.TBClassloadHandler;
import dranovel.wgf.acl.UserThreadLocal;
import dranovel.wgf.base.ServerSideGWTCustomizer;
import dranovel.wgf.base.WebLog;

public class InputJavaBeanViewerPanel extends Panel 
{

	/**
	 * Each load empties and refills this holder; initGui places it in the first grid cell.
	 */
	private Container _oInputContainer = new Container();
	/**
	 * After a successful load at most one of this and _oGwtViewer is non-null, depending on the
	 * kind of viewer chosen.
	 */
	private TaskBeanInputViewer _oViewer = null;
	private String _stSelectedTaskBean = null;
	private boolean _bGuiSet = false;
	private ServerSideGWTCustomizer _oGwtViewer = null;


	public InputJavaBeanViewerPanel() 
	{
		// put padding here
		add(Filler.createVerticalStrut(10));
	}

	/**
	 * The flag makes this run once per panel, so later loads do not add a second grid and only
	 * swap the container's contents.
	 */
	private void initGui()
	{
		if (! _bGuiSet)
		{
			_bGuiSet = true;
			final Grid oGrid = new Grid();
			oGrid.setWidthUnits(2);
			oGrid.setWidth(100);
			oGrid.setHeightUnits(2);
			oGrid.setHeight(99);
			// add the top grid's content
			add(oGrid);
			oGrid.add(0,0,_oInputContainer);
		}
	}

	public void loadViewer(String stBeanName)
	throws TaskBeanLoadException
	{
		// Demo load with no input bean and -1 for the job, run and task ids, so the handler's
		// default bean is used when a bean class exists.
		loadViewer(stBeanName, null, null, BaseIOViewer.Mode.DEMO, -1, -1, -1);
	}

	public void loadViewer(String stBeanName, Object oOriginalInputBean, File fDefaultInputBeanDir, BaseIOViewer.Mode eMode, long lJobId, long lRunId, long lTaskId) 
	throws TaskBeanLoadException
	{
		try
		{
			initGui();
			_stSelectedTaskBean = stBeanName;
			_oInputContainer.removeAll();
			TaskBeanInputViewer oViewer = null;
			Object oInputBean = oOriginalInputBean;
			TBClassloadHandler oHandler = null;
			Class clInputBean = null;
			Class clViewer = null;
			boolean bIsGwtViewer = false;
			// With no bean the handler is looked up by name alone; with a bean it is looked up
			// with the bean's own class loader, and the bean's class serves as the input class.
			if (oInputBean == null)
			{
				// load the base classes
				oHandler = TBCLCache.getInstance().getHandler(stBeanName);
				clInputBean = oHandler.getInputBeanClazz();
				clViewer = oHandler.getInputViewerClazz();
				bIsGwtViewer = oHandler.isGWTInputViewer();
			}
			else
			{
				oHandler = TBCLCache.getInstance().getHandler(stBeanName, oInputBean.getClass().getClassLoader());
				clInputBean = oInputBean.getClass();
				clViewer = oHandler.getInputViewerClazz();
				bIsGwtViewer = oHandler.isGWTInputViewer();
			}
			// Fallbacks by case: with neither class it uses NoViewerOrInputBeanViewer, with a bean
			// class but no viewer NoInputBeanViewer, and with a viewer but no bean class
			// NoInputBeanForViewer, which replaces the handler's viewer. When both classes exist
			// the handler's viewer is kept.
			if (clInputBean == null && clViewer == null)
			{
				try
				{
					// load the default viewer class
					clViewer = Class.forName("dranovel.jobserver.webapp.common.NoViewerOrInputBeanViewer");
				}
				catch(ClassNotFoundException e)
				{
					WebLog.getInstance().logError(e);
					throw new TaskBeanLoadException("Not able to find NoViewerOrInputBeanViewer");
				}
			}
			else if (clInputBean != null && clViewer == null)
			{
				try
				{
					// load the default viewer class
					clViewer = Class.forName("dranovel.jobserver.webapp.common.NoInputBeanViewer");
				}
				catch(ClassNotFoundException e)
				{
					WebLog.getInstance().logWarn("NoInputBeanViewer not found", e);
					throw new TaskBeanLoadException("Not able to load NoInputBeanViewer");
				}
			}
			else if (clInputBean == null && clViewer != null)
			{
				try
				{
					// load the default viewer class
					clViewer = Class.forName("dranovel.jobserver.webapp.common.NoInputBeanForViewer");
				}
				catch(ClassNotFoundException e)
				{
					WebLog.getInstance().logWarn("NoInputBeanForViewer not found", e);
					throw new TaskBeanLoadException("Not able to load NoInputBeanForViewer");
				}
			}
			
			// A null bean class leaves the bean null, and it is passed to the viewer constructor
			// that way.
			if (oInputBean == null && clInputBean != null)
			{
				// no bean given, use the default
				oInputBean = oHandler.getDefaultInputBean();
			}
			
			if (!bIsGwtViewer)
			{
				try
				{
					Object oInputBeanObj = new Object(); 
					File fDir = new File("");
					Integer iVerScale = new Integer(0);
					// getDeclaredConstructor matches declared types exactly, so the viewer needs a
					// constructor taking (Object, File, int); newInstance unboxes the Integer to
					// int. Any reflection or cast failure is logged and rethrown as
					// TaskBeanLoadException.
					Constructor con = clViewer.getDeclaredConstructor(new Class[] {oInputBeanObj.getClass(), fDir.getClass(), int.class});
					oViewer = (TaskBeanInputViewer) con.newInstance(new Object[] {oInputBean, fDir, iVerScale});
				}
				catch(Exception ex)
				{
					WebLog.getInstance().logError(ex);
					throw new TaskBeanLoadException("Not able to create InputViewer class for Tasklet");
				}
			}
			// Reached only after a successful construction, because a failure above throws before
			// either field is touched.
			_oViewer = null;
			_oGwtViewer = null;

			if (bIsGwtViewer)
			{
				// Static compiles live under "www" and others under "www-dynamic"; for bean Foo
				// and viewer class Bar with a static compile, the script path is
				// www-gwt/Foo/www/Bar/Bar.nocache.js.
				String stMatsDir = "www";
				if (!oHandler.isStaticGwtAppletCompile())
					stMatsDir = "www-dynamic";

				ResourceFactory.getInstance();
				long lJobId2 = lJobId;
				long lRunId2 = lRunId;
				long lTaskId2 = lTaskId;
				int iMode = MapWebletViewerEnums.getViewerInt(eMode);
				long lEffDate = -1;
				String stUsername = UserThreadLocal.getUsername();

				ServerSideGWTCustomizer frmCustomizer = new ServerSideGWTCustomizer();
				frmCustomizer.setScrolling("no");

				String stSep = "/";
				String stWebletDirectory = "www-gwt" + stSep + _stSelectedTaskBean + stSep + stMatsDir + stSep
					+ oHandler.getInputViewerClass() + stSep + oHandler.getInputViewerClass() + ".nocache.js";

				// all arguments are escaped into the single js_superarg parameter
				String stTmp = "js_appjobtype=1&"+"js_uitype=inputviewer&"+"js_username=" + stUsername + "&" +
				"js_jobid=" + lJobId2 + "&" +
				"js_runid=" + lRunId2 + "&" +
				"js_taskid=" + lTaskId2 + "&" +
				"js_mode=" + iMode + "&" +
				"js_effdate=" + lEffDate + "&" +
				"js_tasktype=" + _stSelectedTaskBean + "&" +
				"js_webletdir=" + stWebletDirectory;
				// Escaping & and = makes the whole inner query one value, so appRedirect sees only
				// anyid and js_superarg; for example js_jobid=7&js_runid=-1 becomes
				// js_jobid%3D7%26js_runid%3D-1.
				stTmp =escapeParam(stTmp);
				frmCustomizer.setFrameSrc("appRedirect?anyid="+lJobId2+"&js_superarg="+stTmp);
				frmCustomizer.setWidth("100%");
				frmCustomizer.setHeight("100%");
				_oGwtViewer = frmCustomizer;

				_oInputContainer.add(_oGwtViewer);
			}
			else
			{
				_oViewer = oViewer;
				_oInputContainer.add(oViewer);
			}
		}
		catch(TBClassloadException e)
		{
			WebLog.getInstance().logError(e);
			throw new TaskBeanLoadException("Problem creating InputViewer UI", e);
		}
	}


	/**
	 * Only the container is emptied; the grid and the viewer fields stay as they are until the
	 * next loadViewer.
	 */
	public void clearGui()
	{
		_oInputContainer.removeAll();
	}


	/**
	 * replaceAll takes regexes, but & and = are not special there and match literally; neither
	 * replacement contains the other character, so the order of the two steps does not change the
	 * result.
	 */
	private String escapeParam(String stInst)
	{
		stInst = stInst.replaceAll("&", "%26");
		stInst = stInst.replaceAll("=", "%3D");
		return stInst;
	}
}

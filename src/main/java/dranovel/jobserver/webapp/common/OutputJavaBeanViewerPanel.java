/*
 * Shows a task's output viewer inside an Echo panel. loadViewer gets the task's class-load handler
 * from TBCLCache, picks a viewer class (falling back to placeholder viewers when the bean or
 * viewer class is missing), then either builds a Java viewer by reflection or builds a GWT frame
 * whose source carries the job context in one escaped query parameter. The grid holding the output
 * container is built once, on the first load; each load empties the container before adding the
 * new viewer. After a successful load, at most one of _oViewer and _oGwtViewer is non-null.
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

public class OutputJavaBeanViewerPanel
	extends Panel
{
	private Container			_oOutputContainer 		= new Container();

	private TaskBeanOutputViewer 	_oViewer				= null;
	private String		_stSelectedTaskBean  	= null;
	private boolean 			_bGuiSet				= false;
	private ServerSideGWTCustomizer	_oGwtViewer				= null;

	public OutputJavaBeanViewerPanel()
	{
		super();
		// Added before the grid, so the grid from initGui always sits below this spacer.
		add(Filler.createVerticalStrut(10));
	}

	private void initGui()
	{
		// The flag makes the grid a one-time setup; later loads reuse the same container.
		if(!_bGuiSet)
		{
			// initializing gui
			_bGuiSet = true;
			Grid 			oGrid 	= new Grid();
			oGrid.setHeightUnits(2);
			oGrid.setHeight(100);
			oGrid.setWidthUnits(2);
			oGrid.setWidth(99);
			add(oGrid);

			oGrid.add(0, 0, _oOutputContainer);
		}
	}

	public void loadViewer(String stTaskType)
		throws TaskBeanLoadException
	{
		// Demo call: no bean, so the handler's default output bean is used, and -1 for the job,
		// run and task ids.
		this.loadViewer(stTaskType, null, null, BaseIOViewer.Mode.DEMO, -1, -1, -1);
	}


	/**
	 *
	 * loads a generated gui for a task given by the tasks dynamically loaded class
	 *
	 * @param stTaskType name of tasklet
	 * @param oTaskType beanobject to render UI for
	 * @param oEffectiveDateTag unused
	 * @param nPrimaryMode primary call mode of viewer
	 * @param nJobId jobId from calling task
	 * @param nRunId runid
	 * @param nTaskId task Id
	 * @throws TaskBeanLoadException if custom gui cannot be instantiated
	 */
	public void loadViewer(	String	stTaskType, Object oTaskType, File oEffectiveDateTag,
							 BaseIOViewer.Mode nPrimaryMode, long nJobId, long nRunId, long nTaskId)
		throws TaskBeanLoadException
	{
		try
		{
			// initialize gui if not done
			initGui();

			_stSelectedTaskBean = stTaskType;

			_oOutputContainer.removeAll();

			Class 				oOutputBeanClass 	= null;
			Class 				oMainOutputViewerClass 		= null;
			TaskBeanOutputViewer oMainOutputViewer 	= null;
			boolean 			bGwt 				= false;

			TBClassloadHandler oTaskloader;
			if(oTaskType == null)
			{
				// With no bean given, both the handler and the bean class come from the cache by
				// task name alone.
				oTaskloader 		= TBCLCache.getInstance().getHandler(stTaskType);
				oOutputBeanClass 		= oTaskloader.getOutputBeanClazz();
			}
			else
			{
				// With a bean given, the handler is looked up with the bean's own class loader,
				// and the bean's runtime class counts as the output bean class.
				oTaskloader 		= TBCLCache.getInstance().getHandler(stTaskType, oTaskType.getClass().getClassLoader());
				oOutputBeanClass 		= oTaskType.getClass();
			}
			oMainOutputViewerClass 		= oTaskloader.getOutputViewerClazz();
			bGwt 				= oTaskloader.isGWTOutputViewer();


			// Four cases: both classes null uses NoViewerOrOutputBeanViewer; bean only uses
			// NoOutputBeanViewer; viewer only is replaced by NoOutputBeanForViewer; both present
			// keeps the handler's viewer.
			if(oOutputBeanClass == null && oMainOutputViewerClass == null)
			{
				try
				{
					oMainOutputViewerClass 		= Class.forName("dranovel.jobserver.webapp.common.NoViewerOrOutputBeanViewer");
				}
				catch(ClassNotFoundException e)
				{
					WebLog.getInstance().logError(e);
					throw new TaskBeanLoadException("Not able to find NoViewerOrOutputBeanViewer");
				}
			}
			else if(oOutputBeanClass != null && oMainOutputViewerClass == null)
			{
				try
				{
					oMainOutputViewerClass 		= Class.forName("dranovel.jobserver.webapp.common.NoOutputBeanViewer");
				}
				catch(ClassNotFoundException e)
				{
					WebLog.getInstance().logWarn("NoOutputBeanViewer not found",e);
					throw new TaskBeanLoadException("Not Able to load NoOutputBeanViewer");
				}
			}
			else if(oOutputBeanClass == null && oMainOutputViewerClass != null)
			{
				try
				{
					oMainOutputViewerClass 		= Class.forName("dranovel.jobserver.webapp.common.NoOutputBeanForViewer");
				}
				catch(ClassNotFoundException e)
				{
					WebLog.getInstance().logWarn("NoOutputBeanForViewer not found",e);
					throw new TaskBeanLoadException("Not able to load NoOutputBeanForViewer");
				}
			}

			// If the bean class is null, oTaskType stays null and is passed to the viewer
			// constructor as null.
			if(oTaskType == null 	&& oOutputBeanClass != null)oTaskType = oTaskloader.getDefaultOutputBean();

			if(!bGwt)
			{
				// instantiating output viewer
				try
				{
					Object oTaskObj	= new Object();
					File oEffFileObj = new File("");
					Integer oModeObj	= new Integer(0);
					// Resolves to the constructor (Object, File, int); every viewer class chosen
					// above must declare it.
					Class []	oConstructorTypes 	= new Class[]{oTaskObj.getClass(), oEffFileObj.getClass(), int.class};

					Constructor oConstructor 		= oMainOutputViewerClass.getDeclaredConstructor(oConstructorTypes);

					Object oIOBeanConstructorArgs[] 	= new Object[3];
					oIOBeanConstructorArgs[0] = oTaskType;
					oIOBeanConstructorArgs[1] = oEffFileObj;
					oIOBeanConstructorArgs[2] = oModeObj;

					// The viewer receives the bean, an empty-path File and mode 0, whatever
					// oEffectiveDateTag and nPrimaryMode hold.
					oMainOutputViewer 		= (TaskBeanOutputViewer)oConstructor.newInstance(oIOBeanConstructorArgs);

				}
				catch(Exception e)
				{
					WebLog.getInstance().logError(e);
					throw new TaskBeanLoadException("Not able to create OutputViewer class for Tasklet");
				}
			}

			// Both are cleared so that only the kind built below stays set.
			_oViewer = null;
			_oGwtViewer = null;

			// init gui
			if(bGwt)
			{
				String stWebDir = "www";

				// check whether static compile or dynamic compile possible for gwt weblet
				if(!oTaskloader.isStaticGwtAppletCompile())
				{
					stWebDir += "-dynamic";
				}


				/**
				 * passing variables into gwt application as super arguments (js_superarg)
				 */
				ResourceFactory.getInstance();
				int	nInt_PrimaryMode = MapWebletViewerEnums.getViewerInt(nPrimaryMode);

				String stUserName = UserThreadLocal.getUsername();

				ServerSideGWTCustomizer oCus	= new ServerSideGWTCustomizer();

				oCus.setScrolling("no");

				/**
				 * calculate frame source
				 */
				String stWebletDir_Slash = "/";
				// Example: task "T", dynamic compile, viewer class "V" gives
				// "www-gwt/T/www-dynamic/V/V.nocache.js".
				String stWebletDir = "www-gwt" + stWebletDir_Slash + _stSelectedTaskBean + stWebletDir_Slash + stWebDir + stWebletDir_Slash + oTaskloader.getOutputViewerClass() + stWebletDir_Slash + oTaskloader.getOutputViewerClass() + ".nocache.js";

				// replace special chars in super args
				String stSuperArg = "js_appjobtype=1&"
					+"js_uitype=outputviewer&"
					+"js_username="     +stUserName	+"&"
					+"js_jobid="        +nJobId			+"&"
					+"js_runid="        +nRunId			+"&"
					+"js_taskid="       +nTaskId 		+"&"
					+"js_mode="         +nInt_PrimaryMode	+"&"
					+"js_effdate=-1"    +"&"
					+"js_tasktype="     +_stSelectedTaskBean+"&"
					+"js_webletdir="    +stWebletDir;
				stSuperArg = escapeParam(stSuperArg);

				// After escaping, only the "&" before js_superarg splits the query, e.g.
				// "appRedirect?anyid=5&js_superarg=js_appjobtype%3D1%26js_uitype%3Doutputviewer...".
				oCus.setFrameSrc("appRedirect?anyid="+nJobId+"&js_superarg="+stSuperArg);
				oCus.setWidth("100%");
				oCus.setHeight("100%");
				_oGwtViewer =  oCus;

				_oOutputContainer.add(_oGwtViewer);
			}
			else
			{
				_oViewer = oMainOutputViewer;
				_oOutputContainer.add(oMainOutputViewer);
			}
		}
		catch(TBClassloadException e)
		{
			// Only class-load failures from the handler are wrapped here, keeping the cause; the
			// TaskBeanLoadExceptions thrown above pass through unchanged.
			WebLog.getInstance().logError(e);
			throw new TaskBeanLoadException("Problem creating OutputViewer UI",e);
		}

	}

	public void clearGui()
	{
		// Leaves the grid and the flag in place, so the next load reuses them.
		_oOutputContainer.removeAll();

	}
	
	/**
	 * escapes & and = so the super arguments pass as a single query parameter
	 */
	private String escapeParam(String stParam)
	{
		// replaceAll takes a regex, but "&" and "=" have no special meaning there, so they are
		// replaced literally; "js_jobid=5&" becomes "js_jobid%3D5%26".
		stParam = stParam.replaceAll("&", "%26");
		stParam = stParam.replaceAll("=", "%3D");

		return stParam;
	}
}

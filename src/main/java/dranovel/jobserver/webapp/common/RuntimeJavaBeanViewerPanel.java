package dranovel.jobserver.webapp.common;

import java.io.File;
import java.lang.reflect.Constructor;

import nextapp.echo.Container;
import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.Panel;

import org.nortera.bundle.client.rpc.impl.MapWebletViewerEnums;
import org.nortera.bundle.client.ui.RuntimeViewer;

import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.util.TBCLCache;
import dranovel.jobserver.util.TBClassloadException;
import dranovel.jobserver.util.TBClassloadHandler;
import dranovel.wgf.acl.UserThreadLocal;
import dranovel.wgf.base.ServerSideGWTCustomizer;
import dranovel.wgf.base.WebLog;

/**
 * same loading scheme as the output panel but for the runtime viewer, without a bean-specific
 * class loader
 */
public class RuntimeJavaBeanViewerPanel
	extends Panel
{
	private Container			_oInputContainer 		= new Container();
	private TaskBeanInputViewer 	_oViewer				= null;
	private String		_stSelectedTaskBean  	= null;
	private boolean 	_bGuiSet				= false;
	private ServerSideGWTCustomizer	_oGwtViewer				= null;

	public RuntimeJavaBeanViewerPanel()
	{
		super();
		add(Filler.createVerticalStrut(10));
	}

	private void initGui()
	{
		if(!_bGuiSet)
		{
			// initializing gui
			_bGuiSet = true;
			Grid 			oGrid 	= new Grid();
			oGrid.setWidthUnits(2);
			oGrid.setWidth(100);
			oGrid.setHeightUnits(2);
			oGrid.setHeight(99);
			add(oGrid);

			oGrid.add(0, 0, _oInputContainer);
		}
	}

	public void loadViewer(String stTaskType)
		throws TaskBeanLoadException
	{
		this.loadViewer(stTaskType, null, null, RuntimeViewer.Mode.DEMO, -1, -1, -1);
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
							RuntimeViewer.Mode nPrimaryMode, long nJobId, long nRunId, long nTaskId)
		throws TaskBeanLoadException
	{
		try
		{
			// initialize gui if not done
			initGui();

			_stSelectedTaskBean = stTaskType;

			// removed first, so a failed load leaves the container empty
			_oInputContainer.removeAll();

			TBClassloadHandler oTaskloader;
			TaskBeanInputViewer oMainInputViewer =null;
			Class 				oMainInputViewerClass 		= null;
			boolean 			bGwt 				= false;

			// the handler is looked up by task type only; oTaskType never influences the class
			// loader
			oTaskloader 		= TBCLCache.getInstance().getHandler(stTaskType);
			oMainInputViewerClass 		= oTaskloader.getRuntimeViewerClazz();
			bGwt 				= oTaskloader.isGWTRuntimeViewer();

			// NoRuntimeViewer is the only fallback; with bGwt set no viewer class is instantiated
			// at all
			if(oMainInputViewerClass == null)
			{
				try
				{
					oMainInputViewerClass 		= Class.forName("dranovel.jobserver.webapp.common.NoRuntimeViewer");
				}
				catch(ClassNotFoundException e)
				{
					WebLog.getInstance().logError(e);
					throw new TaskBeanLoadException("Not able to find dranovel.jobserver.webapp.common.NoRuntimeViewer");
				}
			}
			if(!bGwt)
			{
				// instantiating runtime viewer
				try
				{
					Object oTaskObj	= new Object();
					File oEffFileObj = new File("");
					Integer oModeObj	= new Integer(0);
					// the viewer class must declare exactly (Object, File, int); it gets an
					// empty-path File and 0 whatever the arguments are
					Class []	oConstructorTypes 	= new Class[]{oTaskObj.getClass(), oEffFileObj.getClass(), int.class};
					Constructor oConstructor 		= oMainInputViewerClass.getDeclaredConstructor(oConstructorTypes);
					Object oIOBeanConstructorArgs[] 	= new Object[3];
					// may be null, as the single-argument loadViewer passes null and no default
					// bean is fetched here
					oIOBeanConstructorArgs[0] = oTaskType;
					oIOBeanConstructorArgs[1] = oEffFileObj;
					oIOBeanConstructorArgs[2] = oModeObj;

					oMainInputViewer 		= (TaskBeanInputViewer)oConstructor.newInstance(oIOBeanConstructorArgs);

				}
				catch(Exception e)
				{
					// reflection and cast failures end here with the cause only logged
					WebLog.getInstance().logError(e);
					throw new TaskBeanLoadException("Not able to create RuntimeViewer class for Tasklet");
				}
			}

			// both are reset so only the viewer of the current mode stays referenced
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
				int	nInt_PrimaryMode = MapWebletViewerEnums.getRuntimeViewerInt(nPrimaryMode);

				String stUserName = UserThreadLocal.getUsername();

				ServerSideGWTCustomizer oCus	= new ServerSideGWTCustomizer();

				oCus.setScrolling("no");

				/**
				 * calculate frame source
				 */
				String stWebletDir_Slash = "/";
				String stWebletDir = "www-gwt" + stWebletDir_Slash + _stSelectedTaskBean + stWebletDir_Slash + stWebDir + stWebletDir_Slash + oTaskloader.getRuntimeViewerClass() + stWebletDir_Slash + oTaskloader.getRuntimeViewerClass() + ".nocache.js";

				// replace special chars in super args
				String stSuperArg = "js_appjobtype=1&"
					+"js_uitype=runtimeviewer&"
					+"js_username="     +stUserName	+"&"
					+"js_jobid="        +nJobId			+"&"
					+"js_runid="        +nRunId			+"&"
					+"js_taskid="       +nTaskId 		+"&"
					+"js_mode="         +nInt_PrimaryMode	+"&"
					+"js_effdate=-1"    +"&"
					+"js_tasktype="     +_stSelectedTaskBean+"&"
					+"js_webletdir="    +stWebletDir;
				// turns & into %26 and = into %3D so the whole string stays one js_superarg value
				stSuperArg = escapeParam(stSuperArg);
				
				oCus.setFrameSrc("appRedirect?anyid="+nJobId+"&js_superarg="+stSuperArg);
				oCus.setWidth("100%");
				oCus.setHeight("100%");
				_oGwtViewer =  oCus;

				_oInputContainer.add(_oGwtViewer);
			}
			else
			{
				_oViewer = oMainInputViewer;
				_oInputContainer.add(oMainInputViewer);
			}
		}
		catch(TBClassloadException e)
		{
			WebLog.getInstance().logError(e);
			throw new TaskBeanLoadException("Problem creating RuntimeViewer UI",e);
		}

	}

	public void clearGui()
	{
		_oInputContainer.removeAll();

	}
	
	/**
	 * escapes & and = so the super arguments pass as a single query parameter
	 */
	private String escapeParam(String stParam)
	{
		stParam = stParam.replaceAll("&", "%26");
		stParam = stParam.replaceAll("=", "%3D");

		return stParam;
	}
}

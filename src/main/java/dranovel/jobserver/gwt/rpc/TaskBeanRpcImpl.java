/*
 * Serves a job task's input and output beans, tasklet status and app cookie to RPC clients. Each
 * public path runs checkSecureJobToken before touching data. Stored data is then read or written
 * through a fresh TaskBeanAccess per call; when an id is -1, default beans come instead from the
 * TBClassloadHandler stored on the current request. POJO variants cast the raw object to
 * IsSerializable, while JSON variants encode with wrapAsJSONObject or decode with an XStream JSON
 * instance tied to the thread's context class loader. ServerTxException is logged and rethrown as
 * BeanTransferException; TBClassloadException is logged and turns into a null result.
 */
package dranovel.jobserver.gwt.rpc;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.nortera.bundle.client.rpc.AppCookie;
import org.nortera.bundle.client.rpc.BeanTransferException;
import org.nortera.bundle.client.rpc.TaskletStatus;
import org.nortera.bundle.client.rpc.impl.BundleDataAccessRPC;

import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.access.TaskBeanAccess;
import dranovel.jobserver.core.flow.dba.TaskModelW;
import dranovel.jobserver.util.TBClassloadException;
import dranovel.jobserver.util.TBClassloadHandler;
import dranovel.jobserver.util.XStreamManager;
import dranovel.wgf.base.WebLog;

/**
 * Server side implementation of the RPC service.
 */
public class TaskBeanRpcImpl extends BaseRpcImpl implements BundleDataAccessRPC
{
	private static final String ORIG_CLASSLOADER = "ORIG_CLASSLOADER";
	/**
	 * Single session slot, so each cache call, JSON or POJO, overwrites whatever bean was cached
	 * before in that session.
	 */
	private static final String TB_INPUTBEAN_CACHE = "TB_INPUTBEAN_CACHE";

	public TaskletStatus getTaskletStatus(long lJobID, long lTaskID, long lTaskletRuntimeID) throws BeanTransferException
	{
		return getInternalTaskletStatus(lJobID, lTaskID, lTaskletRuntimeID);
	}

	public IsSerializable getInputBeanPOJO(long lJobID, long lTaskID, String classNameBean, long oid) throws BeanTransferException
	{
		// A null result passes through the cast; a non-null bean that is not IsSerializable throws
		// ClassCastException here.
		return ((IsSerializable) getInputBeanRaw(lJobID, lTaskID, classNameBean, oid));
	}

	public String getInputBeanJSON(long lJobID, long lTaskID, String classNameBean, long oid) throws BeanTransferException
	{
		Object temp = getInputBeanRaw(lJobID, lTaskID, classNameBean, oid);
		checkSecureJobToken(lJobID, lTaskID);
		return wrapAsJSONObject(temp);
	}

	public IsSerializable getInputBeanRuntimePOJO(long lJobID, long lTaskID, long lTaskletRuntimeID, String classNameBean) throws BeanTransferException
	{
		return ((IsSerializable) getInputBeanRuntimeRaw(lJobID, lTaskID, lTaskletRuntimeID, classNameBean));
	}

	public String getInputBeanRuntimeJSON(long lJobID, long lTaskID, long lTaskletRuntimeID, String classNameBean) throws BeanTransferException
	{
		return wrapAsJSONObject(getInputBeanRuntimeRaw(lJobID, lTaskID, lTaskletRuntimeID, classNameBean));
	}

	public IsSerializable getOutputBeanRuntimePOJO(long lJobID, long lTaskID, long lTaskletRuntimeID, String classNameBean) throws BeanTransferException
	{
		return ((IsSerializable) getOutputBeanRuntimeRaw(lJobID, lTaskID, lTaskletRuntimeID, classNameBean));
	}

	public String getOutputBeanRuntimeJSON(long lJobID, long lTaskID, long lTaskletRuntimeID, String classNameBean) throws BeanTransferException
	{
		// The token check uses the tasklet runtime id as its second argument, matching the raw
		// runtime helpers below.
		checkSecureJobToken(lJobID, lTaskletRuntimeID);
		return wrapAsJSONObject(getOutputBeanRuntimeRaw(lJobID, lTaskID, lTaskletRuntimeID, classNameBean));
	}

	public void cacheTmpInputBeanPOJO(long lJobID, long lTaskID, IsSerializable beanTmpBean) throws BeanTransferException
	{
		checkSecureJobToken(lJobID, lTaskID);
		HttpServletRequest req = this.getThreadLocalRequest();
		// Kept only in the HTTP session; nothing here writes it to storage.
		req.getSession().setAttribute(TB_INPUTBEAN_CACHE, beanTmpBean);
	}

	public void cacheTmpInputBeanJSON(long lJobID, long lTaskID, String beanTmp) throws BeanTransferException
	{
		checkSecureJobToken(lJobID, lTaskID);
		HttpServletRequest req = this.getThreadLocalRequest();
		// The bean classes named in the JSON must be loadable by the thread's context class
		// loader, or parsing fails.
		Object inputBean = XStreamManager.getInstance().getJSONXStream(Thread.currentThread().getContextClassLoader()).fromXML(beanTmp);
		req.getSession().setAttribute(TB_INPUTBEAN_CACHE, inputBean);
	}

	public void setInputBeanPOJO(long lJobID, long lTaskID, boolean bAppTask, IsSerializable beanTmpBean, String classNameBean, long oid)
			throws BeanTransferException
	{
		checkSecureJobToken(lJobID, lTaskID);
		TaskBeanAccess tba = new TaskBeanAccess();

		// Defaults to now unless an oid time is given
		Calendar cal = Calendar.getInstance();
		// -1 means now; otherwise oid is read as epoch milliseconds, e.g. 60000 sets the time to
		// one minute after the epoch.
		if (oid != -1)
		{
			cal.setTimeInMillis(oid);
		}
		TaskModelW tdbw = new TaskModelW(lJobID, lTaskID);
		// The calendar becomes the timestamp stored with the bean for this job and task.
		tdbw.setInputBean(beanTmpBean,cal);

		try
		{
			// bAppTask chooses between the app-task update and the plain task update; both take
			// the same wrapper.
			if (bAppTask)
				tba.updateAppTaskBeanTX(tdbw);
			else
				tba.updateTaskBeanTX(tdbw);
		} catch (ServerTxException e)
		{
			WebLog.getInstance().logError(e);
			// Only the message text reaches the client; the full exception stays in the server
			// log.
			throw new BeanTransferException("Internal Error: " + e.getMessage());
		}

	}

	public void setInputBeanJSON(long lJobID, long lTaskID, boolean bAppTask, String beanTmp, String classNameBean, long oid) throws BeanTransferException
	{
		// convert json to the input bean (object)
		checkSecureJobToken(lJobID, lTaskID);
		Object inputBean = XStreamManager.getInstance().getJSONXStream(Thread.currentThread().getContextClassLoader()).fromXML(beanTmp);
		TaskBeanAccess tba = new TaskBeanAccess();

		// Defaults to now unless an oid time is given
		Calendar cal = Calendar.getInstance();
		// Same rule as the POJO setter: -1 keeps the current time, any other value is taken as
		// epoch milliseconds.
		if (oid != -1)
		{
			cal.setTimeInMillis(oid);
		}

		TaskModelW tdbw = new TaskModelW(lJobID, lTaskID);
		tdbw.setInputBean(inputBean,  cal);

		try
		{
			if (bAppTask)
				tba.updateAppTaskBeanTX(tdbw);
			else
				tba.updateTaskBeanTX(tdbw);
		} catch (ServerTxException e)
		{
			WebLog.getInstance().logError(e);
			throw new BeanTransferException("Internal Error: " + e.getMessage());
		}

	}

	// Internal Use only here to use TaskBeanAccess methods
	private Object getInputBeanRaw(long lJobID, long lTaskID, String classNameBean, long oid) throws BeanTransferException
	{
		checkSecureJobToken(lJobID, lTaskID);
		TaskBeanAccess tba = new TaskBeanAccess();
		Object inputBean = null;
		// Both ids must be set to read a stored bean; e.g. lTaskID 5 with oid -1 takes the
		// default-bean branch instead.
		if (lTaskID != -1 && oid != -1)
		{
			Calendar cal = Calendar.getInstance();
			// new Date(oid) gives the same instant as setTimeInMillis(oid), so oid is again epoch
			// milliseconds.
			cal.setTime(new Date(oid));
			try
			{
				// The fourth argument is passed as null; the lookup uses job, task, class name and
				// the oid time.
				inputBean = tba.readInputBean(lJobID, lTaskID, classNameBean, null, cal);
				return inputBean;
			} catch (ServerTxException e)
			{
				WebLog.getInstance().logError(e);
				throw new BeanTransferException("Internal Error: " + e.getMessage());
			}
		}
		else
		{
			try
			{
				// Default input bean from the request's classload handler
				TBClassloadHandler cl = (TBClassloadHandler) this.getThreadLocalRequest().getAttribute("TBClassloadHandler");
				inputBean = cl.getDefaultInputBean();
				return inputBean;

			} catch (TBClassloadException e)
			{
				// The exception is swallowed here, so control falls through to the final return
				// null.
				WebLog.getInstance().logError(e);
			}
		}
		return null;
	}

	// Internal Use only here to use TaskBeanAccess methods
	private TaskletStatus getInternalTaskletStatus(long lJobID, long lTaskID, long lTaskletRuntimeID) throws BeanTransferException
	{
		// Token is checked against the tasklet runtime id, not lTaskID, while the status read
		// below uses all three ids.
		checkSecureJobToken(lJobID, lTaskletRuntimeID);
		TaskBeanAccess tba = new TaskBeanAccess();
		TaskletStatus ts = null;
		try
		{
			ts = tba.readTaskletStatus(lJobID, lTaskID, lTaskletRuntimeID);
			return ts;
		} catch (ServerTxException e)
		{
			WebLog.getInstance().logError(e);
			throw new BeanTransferException("Internal Error: " + e.getMessage());
		}
	}

	// Internal Use only here to use TaskBeanAccess methods
	private Object getInputBeanRuntimeRaw(long lJobID, long lTaskID, long lTaskletRuntimeID, String classNameBean) throws BeanTransferException
	{
		checkSecureJobToken(lJobID, lTaskletRuntimeID);
		TaskBeanAccess tba = new TaskBeanAccess();
		Object result = null;
		// A runtime id of -1 means no specific tasklet run, so the class's default input bean is
		// returned instead of a stored one.
		if (lTaskletRuntimeID == -1)
		{
			try
			{

				TBClassloadHandler cl = (TBClassloadHandler) this.getThreadLocalRequest().getAttribute("TBClassloadHandler");
				result = cl.getDefaultInputBean();
				return result;

			} catch (TBClassloadException e)
			{
				WebLog.getInstance().logError(e);
			}

		}
		else
		{
			try
			{
				// Stored beans are looked up by job, task and runtime ids together with the bean
				// class name.
				result = tba.readInputJavaBean(lJobID, lTaskID, lTaskletRuntimeID, classNameBean);
				return result;
			} catch (ServerTxException e)
			{
				WebLog.getInstance().logError(e);
				throw new BeanTransferException("Internal Error: " + e.getMessage());
			}
		}
		return null;
	}

	private Object getOutputBeanRuntimeRaw(long lJobID, long lTaskID, long lTaskletRuntimeID, String classNameBean) throws BeanTransferException
	{
		checkSecureJobToken(lJobID, lTaskletRuntimeID);
		TaskBeanAccess tba = new TaskBeanAccess();
		Object result = null;
		// Same -1 rule as the input path, but it yields the default output bean.
		if (lTaskletRuntimeID == -1)
		{
			try
			{
				TBClassloadHandler cl = (TBClassloadHandler) this.getThreadLocalRequest().getAttribute("TBClassloadHandler");
				result = cl.getDefaultOutputBean();
				return result;
			} catch (TBClassloadException e)
			{
				// Logged and swallowed; the method then returns null.
				WebLog.getInstance().logError(e);
			}
		}
		else
		{
			try
			{
				result = tba.readOutputJavaBean(lJobID, lTaskID, lTaskletRuntimeID, classNameBean);
				return result;
			} catch (ServerTxException e)
			{
				WebLog.getInstance().logError(e);
				throw new BeanTransferException("Internal Error: " + e.getMessage());
			}
		}
		return null;
	}

	public AppCookie getAppCookie(long lJobID, long lTaskID) throws BeanTransferException
	{
		checkSecureJobToken(lJobID, lTaskID);
		TaskBeanAccess tba = new TaskBeanAccess();
		AppCookie ac = null;
		try
		{
			// Reads the cookie for this job and task; a storage failure is mapped to
			// BeanTransferException below.
			ac = tba.readAppCookie(lJobID, lTaskID);
			return ac;
		} catch (ServerTxException e)
		{
			WebLog.getInstance().logError(e);
			throw new BeanTransferException("Internal Error: " + e.getMessage());
		}
	}

	public AppCookie setAppCookie(long lJobID, long lTaskID, Map<String, String> map) throws BeanTransferException
	{
		checkSecureJobToken(lJobID, lTaskID);
		TaskBeanAccess tba = new TaskBeanAccess();
		AppCookie ac = null;

		try
		{
			// The map is handed to saveAppCookie, and the AppCookie it returns is what the client
			// receives.
			ac = tba.saveAppCookie(lJobID, lTaskID, map);
			return ac;
		} catch (ServerTxException e)
		{
			WebLog.getInstance().logError(e);
			throw new BeanTransferException("Internal Error: " + e.getMessage());
		}
	}

}
